package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;

/**
 * The attachment cards of a message: files, links and cloud files open on a tap and offer their
 * actions on a long tap; a money transfer goes to its own listener.
 */
public class MailItemAdapter extends ClickableItemAdapter<MailItemAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final MailItemListener listener;
    private final OnItemClickListener moneyListener;
    private List<AttachItem> items;

    public MailItemAdapter(Context context, List<? extends AttachItem> items, String accountName, MailItemListener listener,
                           OnItemClickListener moneyListener) {
        inflater = LayoutInflater.from(context);
        this.items = new ArrayList<AttachItem>(items);
        this.listener = listener;
        this.moneyListener = moneyListener;
    }

    public AttachItem getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<? extends AttachItem> items) {
        this.items = new ArrayList<AttachItem>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.attach_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AttachItem item = items.get(position);
        final boolean money = item instanceof AttachMoneyViewModel;
        holder.name.setText(money ? ((AttachMoneyViewModel) item).getLabel() : ((AttachInformation) item).getFullName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (money) {
                    moneyListener.onItemClick(holder.getAdapterPosition());
                } else {
                    listener.onAttachClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(money ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onAttachLongClick(holder.getAdapterPosition());
                return true;
            }
        });
    }

    public interface MailItemListener {
        void onAttachClick(int position);

        void onAttachLongClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.attach_name);
        }
    }
}
