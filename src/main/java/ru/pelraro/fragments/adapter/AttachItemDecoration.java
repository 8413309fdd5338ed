/*
 * Reads one spacing dimension at construction and gives every card that space on all four sides.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.my.mail.R;

/**
 * Spaces the attachment cards of a message.
 */
public class AttachItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public AttachItemDecoration(Context context) {
        space = context.getResources().getDimensionPixelSize(R.dimen.mail_view_line_height_padding);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring cards each add their own space, so the gap between them is twice the space:
        // 8 px on each card gives 16 px.
        outRect.set(space, space, space, space);
    }
}
