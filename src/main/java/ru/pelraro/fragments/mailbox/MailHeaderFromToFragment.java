/*
 * Header fragment variant with its own header and hidden-block layouts. It shows the To addresses
 * in the primary letter view and From and CC in the secondary and tertiary ones, and it hides the
 * CC and To dividers when those fields are empty.
 */
package ru.pelraro.fragments.mailbox;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

public class MailHeaderFromToFragment extends MailViewFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.mailview_header_from_to_sent;
    }

    @Override
    protected int getHiddenLayoutId() {
        return R.layout.hidden_block_from_to_sent;
    }

    @Override
    protected void bindHeader(HeaderInfo<?> headerInfo, boolean isMyMessage) {
        // A label for an empty To is passed as the extra view only for the user's own messages;
        // otherwise null is passed.
        View emptyToView = isMyMessage ? createLabelView(R.string.to_is_empty) : null;
        findToBlock();
        fillAddressBlockWithExtra(getPrimaryLetterView(), headerInfo.getTo(), R.string.mailbox_to, getToBlockView(), emptyToView);
    }

    @Override
    protected void bindToAndCc() {
        // With no mail content loaded, none of the From, CC or divider views are touched.
        if (null == getMailContent()) {
            return;
        }
        findFromBlock();
        fillAddressBlock(getSecondaryLetterView(), getMailContent().getFrom(), R.string.mailbox_from);
        findCcBlock();
        fillAddressBlock(getTertiaryLetterView(), getMailContent().getCC(), R.string.mailbox_cc);
        findCcDivider();
        // The Cc divider is hidden when CC is empty. In the same way, the To divider is hidden
        // when To is empty.
        getCcDivider().setVisibility(TextUtils.isEmpty(getMailContent().getCC()) ? View.GONE : View.VISIBLE);
        findToDivider();
        getToDivider().setVisibility(TextUtils.isEmpty(getMailContent().getTo()) ? View.GONE : View.VISIBLE);
    }

    private View createLabelView(int emptyStringRes) {
        // Inflated without a parent, so the caller decides where the label is attached.
        View emptyToView = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
        TextView label = (TextView) emptyToView.findViewById(R.id.label);
        label.setText(emptyStringRes);
        return emptyToView;
    }

    @Override
    protected boolean updateHiddenBlock(boolean animate) {
        if (super.updateHiddenBlock(animate)) {
            // When the hidden block changed, the primary view is expanded only for a non-animated
            // update, and it is then redrawn.
            getPrimaryLetterView().setExpanded(!animate);
            getPrimaryLetterView().invalidate();
            return true;
        }
        return false;
    }
}
