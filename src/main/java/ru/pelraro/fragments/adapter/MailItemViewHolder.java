/*
 * Looks up the sender and subject text views of an inflated mail row once, so that binding sets
 * them without searching the row again.
 */
package ru.pelraro.fragments.adapter;

import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

/**
 * The holder of a mail row: sender and subject.
 */
public class MailItemViewHolder extends BaseViewHolder {

    public final TextView from;
    public final TextView subject;

    public MailItemViewHolder(View itemView) {
        super(itemView);
        from = (TextView) itemView.findViewById(R.id.from);
        subject = (TextView) itemView.findViewById(R.id.subject);
    }
}
