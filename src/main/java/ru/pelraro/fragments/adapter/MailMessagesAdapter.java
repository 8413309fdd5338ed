package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.mailbox.content.MailMessage;

/**
 * The rows of a list of message headers; a tap on a row tells the click listener, when there is one.
 */
public class MailMessagesAdapter extends BaseMailMessagesAdapter<MailMessage, MailItemViewHolder> {

    private ClickableItemAdapter.OnItemClickListener onItemClickListener;

    public MailMessagesAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(ClickableItemAdapter.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public MailItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MailItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_header_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MailItemViewHolder holder, final int position) {
        MailMessage message = getItem(position);
        holder.from.setText(message.getFrom());
        holder.subject.setText(message.getSubject());
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position);
                }
            });
        }
    }
}
