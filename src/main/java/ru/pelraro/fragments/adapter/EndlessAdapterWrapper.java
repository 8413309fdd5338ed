/*
 * Appends a footer row after the items of a wrapped adapter; binding that footer asks the listener
 * for more rows. mMoreAvailable and mRefreshError decide whether the footer exists. mLoading stops
 * repeated footer binds from asking again until the wrapped adapter reports a change or
 * setRefreshError resets it. Any change in the wrapped adapter is passed on as a full redraw.
 */
package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

/**
 * The rows of the wrapped adapter and, while more rows are left (or their load failed), a last row:
 * showing it asks the listener for more once, and after a failure its retry button asks again.
 */
public class EndlessAdapterWrapper<A extends RecyclerView.Adapter<? extends BaseViewHolder>> extends RecyclerView.Adapter<BaseViewHolder>
        implements EndlessAdapter {

    /**
     * The footer's type is its layout id; the wrapped adapter must never use this value as one of
     * its own types, or its row would be taken for the footer.
     */
    private static final int FOOTER_TYPE = R.layout.endless_footer;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final A mAdapter;
    private final OnLoadMoreListener mListener;
    /**
     * Starts true, so a non-empty list shows the footer until setMoreAvailable(false) is called.
     */
    private boolean mMoreAvailable = true;
    private boolean mRefreshError;
    private boolean mLoading;

    public EndlessAdapterWrapper(A adapter, OnLoadMoreListener listener) {
        mAdapter = adapter;
        mListener = listener;
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Any change in the wrapped data ends the current load, so the next footer bind
                // asks for more again.
                mLoading = false;
                notifyDataSetChanged();
            }
        });
    }

    public A getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public void setRefreshError(boolean error) {
        mRefreshError = error;
        mLoading = false;
        notifyDataSetChanged();
    }

    @Override
    public void setMoreAvailable(boolean moreAvailable) {
        mMoreAvailable = moreAvailable;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        // An empty list gets no footer, so it never triggers a load from here. For example, 10
        // items with more available give 11 rows; with none available and no error, 10.
        return mAdapter.getItemCount() > 0 && (mMoreAvailable || mRefreshError);
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the wrapped count is the footer slot; when there is no footer,
        // RecyclerView never asks for that position.
        return position == mAdapter.getItemCount() ? FOOTER_TYPE : mAdapter.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_TYPE) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.endless_footer, parent, false));
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Wrapped rows keep their own positions, since the footer always comes after them.
        if (getItemViewType(position) != FOOTER_TYPE) {
            ((RecyclerView.Adapter) mAdapter).onBindViewHolder(holder, position);
            return;
        }
        holder.itemView.findViewById(R.id.progress).setVisibility(mRefreshError ? View.GONE : View.VISIBLE);
        View retry = holder.itemView.findViewById(R.id.retry);
        retry.setVisibility(mRefreshError ? View.VISIBLE : View.GONE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry clears the error and redraws; the footer is then bound again showing
                // progress, and that bind asks for more.
                setRefreshError(false);
            }
        });
        // mLoading stops a second request while the footer is rebound during a load still in
        // progress.
        if (!mRefreshError && !mLoading) {
            mLoading = true;
            mListener.onLoadMore();
        }
    }
}
