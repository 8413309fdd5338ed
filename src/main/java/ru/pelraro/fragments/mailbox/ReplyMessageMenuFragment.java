package ru.pelraro.fragments.mailbox;

import com.my.mail.R;

/**
 * The reply menu of a received message: reply, reply to all, forward.
 */
public class ReplyMessageMenuFragment extends MailMenuFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.reply_menu_fragment;
    }
}
