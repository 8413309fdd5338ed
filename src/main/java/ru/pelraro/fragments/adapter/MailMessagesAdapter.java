package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.mailbox.content.MailMessage;

/**
 * The rows of a list of message headers; a tap on a row tells the click listener, when there is one.
 * A long press on a row starts the edit mode of the list (its EditModeHost) with the row's message
 * checked; in edit mode taps check and uncheck rows.
 */
public class MailMessagesAdapter extends BaseMailMessagesAdapter<MailMessage, MailItemViewHolder> {

    private ClickableItemAdapter.OnItemClickListener onItemClickListener;
    private final Set<String> checkedIds = new LinkedHashSet<>();
    private EditModeHost editModeHost;

    public MailMessagesAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(ClickableItemAdapter.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * The list whose edit mode the rows enter.
     */
    public interface EditModeHost {
        boolean isEditMode();

        void enterEditMode(View row);
    }

    public void setEditModeHost(EditModeHost host) {
        editModeHost = host;
    }

    /**
     * The ids of the messages checked in edit mode.
     */
    public Set<String> getCheckedIds() {
        return checkedIds;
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
        final String id = message.getId();
        holder.itemView.setActivated(checkedIds.contains(id));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View row) {
                if (editModeHost == null) {
                    return false;
                }
                if (!editModeHost.isEditMode()) {
                    editModeHost.enterEditMode(row);
                }
                toggleChecked(id);
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                if (editModeHost != null && editModeHost.isEditMode()) {
                    toggleChecked(id);
                } else if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    private void toggleChecked(String id) {
        if (!checkedIds.remove(id)) {
            checkedIds.add(id);
        }
        notifyDataSetChanged();
    }
}
