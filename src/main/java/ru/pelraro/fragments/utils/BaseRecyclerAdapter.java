package ru.pelraro.fragments.utils;

import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter whose subclasses give the view type of a position by getViewType.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    public int getViewType(int position) {
        return 0;
    }
}
