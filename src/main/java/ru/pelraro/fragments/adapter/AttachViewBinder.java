package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.fragments.view.AttachImageView;
import ru.pelraro.mailbox.content.AttachInformation;
import ru.pelraro.util.bitmapfun.upgrade.ImageLoader;

/**
 * Shows an attachment in an item of an attachment list: its name and size.
 */
public class AttachViewBinder {

    private final Context context;

    /**
     * The image loader is for thumbnails of files on the device; the items bound here have none.
     */
    public AttachViewBinder(Context context, ImageLoader imageLoader) {
        this.context = context;
    }

    public void bind(AttachHolder holder, AttachInformation item) {
        holder.name.setText(item.getFullName());
        holder.size.setText(Formatter.formatShortFileSize(context, item.getFileSizeInBytes()));
    }

    public abstract static class BaseHolder extends RecyclerView.ViewHolder {
        public final AttachImageView thumbnail;

        BaseHolder(View itemView) {
            super(itemView);
            thumbnail = (AttachImageView) itemView.findViewById(R.id.attachment_thumbnail);
        }
    }

    /**
     * A file; with a delete button when the item has one.
     */
    public static class AttachHolder extends BaseHolder {
        final TextView name;
        final TextView size;

        public AttachHolder(ViewGroup itemView, AttachmentsAdapter.AttachRemoveListener removeListener) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.attach_name);
            size = (TextView) itemView.findViewById(R.id.attach_size);
            AttachDeleteHelper.createDeleteButton(this, removeListener);
        }
    }

    /**
     * A money transfer, with its delete button.
     */
    public static class MoneyHolder extends BaseHolder {
        final TextView label;

        public MoneyHolder(ViewGroup itemView, AttachmentsAdapter.AttachRemoveListener removeListener) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.attach_name);
            AttachDeleteHelper.createDeleteButton(this, removeListener);
        }
    }
}
