/*
 * Footer view for a mail screen that shows the sender's name and avatar, a description and an
 * action button. The constructor inflates the mailview_footer layout into this view and keeps its
 * children. bind fills in the sender and the button listener from a MailInfo, and setButtonText
 * and setDescription can be called separately at any time.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.AvatarLoader;
import ru.pelraro.mailbox.content.MailInfo;
import ru.pelraro.uikit.view.FontButton;
import ru.pelraro.util.bitmapfun.upgrade.AvatarUrlCreator;

public class MailFooterView extends RelativeLayout {
    private final TextView description;
    private final ImageView avatar;
    private final FontButton button;
    private final TextView fromName;
    private MailInfo mailInfo;
    private boolean bound;

    public MailFooterView(Context context) {
        super(context);
        // Inflating with this view as root attaches the layout's views here, so the findViewById
        // calls below find them.
        inflate(context, R.layout.mailview_footer, this);
        description = (TextView) findViewById(R.id.footer_description);
        fromName = (TextView) findViewById(R.id.from_name);
        button = (FontButton) findViewById(R.id.footer_button);
        avatar = (ImageView) findViewById(R.id.avatar);
    }

    public void bind(MailInfo mailInfo, View.OnClickListener listener) {
        this.mailInfo = mailInfo;
        button.setOnClickListener(listener);
        fromName.setText(this.mailInfo.getName());
        // Starts the avatar load for the sender's email and name; the loader fills the ImageView
        // itself.
        loadAvatar(this.mailInfo.getEmail(), this.mailInfo.getName());
        bound = true;
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    private void loadAvatar(String from, String name) {
        // getDimension returns a float pixel value; the cast truncates it to whole pixels for the
        // URL and the load.
        int avatarSize = (int) getResources().getDimension(R.dimen.account_avatar_size);
        String urlAvatar = AvatarUrlCreator.createUrl(getContext(), from, name, avatarSize);
        AvatarLoader.with(getContext()).withEmail(from).load(avatar, name, getContext(), urlAvatar);
    }
}
