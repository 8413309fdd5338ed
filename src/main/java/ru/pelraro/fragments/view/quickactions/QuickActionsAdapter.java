package ru.pelraro.fragments.view.quickactions;

import android.support.v7.widget.RecyclerView;

/**
 * A list adapter whose rows open quick actions; its listener is told when a row's actions are
 * opened or closed.
 */
public abstract class QuickActionsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private OnActionToggledListener<QuickActionItem> mOnActionToggledListener;

    public void setOnActionToggledListener(OnActionToggledListener<QuickActionItem> listener) {
        mOnActionToggledListener = listener;
    }

    public interface OnActionToggledListener<I> {
        void onActionToggled(boolean enabled, I item);
    }

    public interface QuickActionItem {
    }
}
