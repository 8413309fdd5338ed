package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailMessage;

/**
 * The rows of a list of message headers.
 */
public class MailMessagesAdapter extends BaseMailMessagesAdapter<MailMessage, MailItemViewHolder> {

    public MailMessagesAdapter(Context context) {
        super(context);
    }

    @Override
    public MailItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MailItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_header_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MailItemViewHolder holder, int position) {
        MailMessage message = getItem(position);
        holder.from.setText(message.getFrom());
        holder.subject.setText(message.getSubject());
    }
}
