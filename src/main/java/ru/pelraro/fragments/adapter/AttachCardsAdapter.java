/*
 * Keeps its own copy of the items, which setItems replaces wholesale before redrawing every card.
 * Each bind picks the card's kind from the item's class. Money items show their label and send
 * taps to the money listener, with no long tap. Other items show their full name, send taps and
 * long taps to the attach listener, and may get a thumbnail from a downloaded image file.
 * Listeners get the holder's adapter position, read at the time of the tap.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.AvatarLoader;
import ru.pelraro.mailbox.cmd.server.LoadAttachCommand;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.mailbox.content.AttachMoneyViewModel;
import ru.pelraro.util.bitmapfun.upgrade.ImageDownloader;
import ru.pelraro.util.bitmapfun.upgrade.ImageViewTarget;

/**
 * The attachment cards of a message: files, links and cloud files open on a tap and offer their
 * actions on a long tap; a money transfer goes to its own listener.
 */
public class AttachCardsAdapter extends ClickableItemAdapter<AttachCardsAdapter.ViewHolder> {

    private final Context context;
    private final String accountName;
    private final LayoutInflater inflater;
    private final AttachCardListener listener;
    private final OnItemClickListener moneyListener;
    private List<AttachItem> items;

    public AttachCardsAdapter(Context context, List<? extends AttachItem> items, String accountName, AttachCardListener listener,
                           OnItemClickListener moneyListener) {
        this.context = context;
        this.accountName = accountName;
        inflater = LayoutInflater.from(context);
        // Copies the caller's list, so later changes to it reach the adapter only through
        // setItems.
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
        // Any item that is not a money item is cast to AttachInformation for its name, so such
        // items must implement it.
        final boolean money = item instanceof AttachMoneyViewModel;
        holder.name.setText(money ? ((AttachMoneyViewModel) item).getLabel() : ((AttachInformation) item).getFullName());
        bindThumbnail(holder, item);
        // Listeners are set again on each bind, because a recycled holder may have shown the other
        // kind of item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (money) {
                    // The position is read at the tap, not at the bind, so it stays right after
                    // items move; it is RecyclerView.NO_POSITION if the holder has been removed.
                    moneyListener.onItemClick(holder.getAdapterPosition());
                } else {
                    listener.onAttachClick(holder.getAdapterPosition());
                }
            }
        });
        // Null clears a long-tap listener left by an earlier bind of an item that was not money.
        holder.itemView.setOnLongClickListener(money ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onAttachLongClick(holder.getAdapterPosition());
                return true;
            }
        });
    }

    /**
     * An image attachment downloaded before (to be seen in the gallery) shows its picture.
     */
    private void bindThumbnail(ViewHolder holder, AttachItem item) {
        // Cleared first, so a recycled holder does not keep the previous item's picture when no
        // file is loaded for this one.
        holder.thumbnail.setImageDrawable(null);
        Attach attach = item instanceof Attach ? (Attach) item : null;
        // A file is looked up only for an Attach with message content and an image content type;
        // for example "image/png" passes and "application/pdf" does not.
        File file = attach == null || attach.getMessageContent() == null || !attach.getContentType().startsWith("image/") ? null
                : LoadAttachCommand.getFile(context, accountName, attach.getMessageContent().getId(), attach);
        // Only a file that already exists is shown, loaded from its path at the thumbnail size
        // dimension.
        if (file != null && file.exists()) {
            AvatarLoader.from(context).getImageLoader(accountName).loadImage(context, new ImageViewTarget(holder.thumbnail),
                    file.getPath(), context.getResources().getDimensionPixelSize(R.dimen.attach_thumbnail_size), ImageDownloader.FILE);
        }
    }

    public interface AttachCardListener {
        void onAttachClick(int position);

        void onAttachLongClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView thumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.attachment_thumbnail);
            name = (TextView) itemView.findViewById(R.id.attach_name);
        }
    }
}
