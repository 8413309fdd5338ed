package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of the items of several adapters, merged by its positions mapper; a change in any of
 * them merges them again. C is the controller that ties the adapters together.
 */
public abstract class CompositeAdapter<C> extends RecyclerView.Adapter<BaseViewHolder> {

    private final PositionsMapper delegate;
    private final C controller;
    /**
     * The view types: each is an index in this list of its adapter and that adapter's own type.
     */
    private final List<Object[]> viewTypes = new ArrayList<>();

    @SafeVarargs
    protected CompositeAdapter(PositionsMapper delegate, C controller, RecyclerView.Adapter<? extends BaseViewHolder>... adapters) {
        this.delegate = delegate;
        this.controller = controller;
        for (RecyclerView.Adapter<? extends BaseViewHolder> adapter : adapters) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    getDelegate().update();
                    notifyDataSetChanged();
                }
            });
        }
    }

    protected PositionsMapper getDelegate() {
        return delegate;
    }

    protected C getController() {
        return controller;
    }

    @Override
    public int getItemCount() {
        return getDelegate().getCount();
    }

    @Override
    public long getItemId(int position) {
        return getDelegate().getAdapter(position).getItemId(getDelegate().getInnerPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        RecyclerView.Adapter adapter = getDelegate().getAdapter(position);
        int type = adapter.getItemViewType(getDelegate().getInnerPosition(position));
        for (int i = 0; i < viewTypes.size(); i++) {
            if (viewTypes.get(i)[0] == adapter && (Integer) viewTypes.get(i)[1] == type) {
                return i;
            }
        }
        viewTypes.add(new Object[]{adapter, type});
        return viewTypes.size() - 1;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Object[] type = viewTypes.get(viewType);
        return (BaseViewHolder) ((RecyclerView.Adapter) type[0]).onCreateViewHolder(parent, (Integer) type[1]);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        getDelegate().getAdapter(position).onBindViewHolder(holder, getDelegate().getInnerPosition(position));
    }
}
