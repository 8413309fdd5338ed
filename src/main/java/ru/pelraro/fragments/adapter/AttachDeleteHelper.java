/*
 * Helpers for attachment rows. createDeleteButton finds the row's delete button, routes clicks to
 * a remove listener by adapter position, and gives it a three-layer vector icon and a wider tap
 * area. inflateCloseButton adds the close-button layout to a parent view.
 */
package ru.pelraro.fragments.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.my.mail.R;

import ru.pelraro.uikit.utils.TapAreaUtils;

class AttachDeleteHelper {
    public static <T extends RecyclerView.ViewHolder> View createDeleteButton(final T holder, final AttachmentsAdapter.AttachRemoveListener listener) {
        final ImageButton delete = (ImageButton) holder.itemView.findViewById(R.id.attachment_delete_btn);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so later
                // inserts and removals are reflected. NO_POSITION clicks, as when the holder's
                // item was removed, are ignored.
                final int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onRemove(adapterPosition);
                }

            }
        });
        delete.setImageDrawable(createDeleteDrawable(delete.getResources()));
        // Enlarges the touchable area by the attach_delete_expand_tap_area dimension without
        // changing the drawn size.
        TapAreaUtils.expandTapArea(delete, delete.getResources().getDimensionPixelSize(R.dimen.attach_delete_expand_tap_area));
        return delete;
    }

    /**
     * Because a parent is passed, the layout is attached to it and inflate returns the parent
     * itself, which makes the cast to ViewGroup valid.
     */
    public static ViewGroup inflateCloseButton(ViewGroup parent) {
        return (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.attach_item_close_button, parent);
    }

    /**
     * LayerDrawable paints in array order, so the focused layer is at the bottom, the background
     * is in the middle and the delete glyph is on top.
     */
    private static Drawable createDeleteDrawable(Resources resources) {
        return new LayerDrawable(new Drawable[]{
                VectorDrawableCompat.create(resources, R.drawable.ic_compose_attach_delete_focused, null),
                VectorDrawableCompat.create(resources, R.drawable.ic_compose_attach_delete_bg, null),
                VectorDrawableCompat.create(resources, R.drawable.ic_compose_attach_delete, null)});
    }
}
