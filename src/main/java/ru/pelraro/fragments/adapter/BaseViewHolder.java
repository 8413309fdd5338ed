package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder of a row of the app's lists.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
