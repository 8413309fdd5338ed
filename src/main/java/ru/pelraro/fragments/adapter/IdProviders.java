package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * The ids of the items of the adapters in a merged list.
 */
public final class IdProviders {

    private IdProviders() {
    }

    /**
     * Gives the id of the adapter's item at a position.
     */
    public abstract static class CustomIdProvider<VH extends BaseViewHolder, ID extends Comparable> {

        private final RecyclerView.Adapter<? extends VH> adapter;

        public CustomIdProvider(RecyclerView.Adapter<? extends VH> adapter) {
            this.adapter = adapter;
        }

        public abstract ID getCustomId(int position);

        protected RecyclerView.Adapter getAdapter() {
            return adapter;
        }
    }

    /**
     * The adapter's own item ids.
     */
    public static class AdapterIdProvider extends CustomIdProvider<BaseViewHolder, Long> {

        public AdapterIdProvider(RecyclerView.Adapter<? extends BaseViewHolder> adapter) {
            super(adapter);
        }

        @Override
        public Long getCustomId(int position) {
            return getAdapter().getItemId(position);
        }
    }
}
