package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * A list whose items tell a listener of their clicks, by position.
 */
public abstract class ClickableItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
