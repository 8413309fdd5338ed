/*
 * Keeps the mail items behind a quick-actions list adapter. setItems copies the given list and
 * redraws, and getItem, getItemCount and getMailItems all read that copy; subclasses build and
 * bind the rows.
 */
package ru.pelraro.fragments.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.mailbox.content.MailItem;

/**
 * The rows of a list of mail items T.
 */
public abstract class BaseMailMessagesAdapter<T extends MailItem<?>, VH extends BaseViewHolder> extends QuickActionsAdapter<VH> {

    private final Context mContext;
    private List<T> mItems = new ArrayList<>();

    protected BaseMailMessagesAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setItems(List<T> items) {
        // Because the list is copied, later changes to the caller's list never reach the adapter
        // until setItems is called again.
        mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public List<T> getMailItems() {
        // Returns the internal copy itself, so changes made through it bypass any notify call.
        return mItems;
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
