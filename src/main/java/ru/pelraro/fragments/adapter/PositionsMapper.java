/*
 * Builds the merged list as a list of slots, each naming an adapter and a position inside it.
 * update asks each inner adapter's placement where its items want to go, sorts those by wanted
 * position, fills the gap before each with main items in order and appends the main items left
 * over. getAdapter, getInnerPosition and findPosition read the slots of the last update only, so
 * update has to run again after any item count changes.
 */
package ru.pelraro.fragments.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Merges the items of inner adapters (by tag, each with its placement) into the items of a main
 * adapter; update works the merged list out again.
 */
public class PositionsMapper {

    /**
     * Tag of every main slot, so findPosition(MAIN_TAG, i) gives the merged position of main item
     * i.
     */
    private static final int MAIN_TAG = 0;

    private final IdProviders.CustomIdProvider mainIdProvider;
    /**
     * Iterated in the merge strategy's order, so items of lower tags are added to placed first;
     * adding a tag already present replaces its adapter.
     */
    private final Map<Integer, Inner> inner;
    /**
     * Empty until update runs; reset does not clear it.
     */
    private final List<Slot> slots = new ArrayList<>();

    public PositionsMapper(IdProviders.CustomIdProvider mainIdProvider, MergeStrategy mergeStrategy) {
        this.mainIdProvider = mainIdProvider;
        this.inner = new TreeMap<>(mergeStrategy);
    }

    public void addAdapter(int tag, IdProviders.CustomIdProvider idProvider, Placement placement) {
        inner.put(tag, new Inner(idProvider, placement));
    }

    /**
     * Drops the inner adapters.
     */
    public void reset() {
        inner.clear();
    }

    public void update() {
        int mainCount = mainIdProvider.getAdapter().getItemCount();
        List<Slot> placed = new ArrayList<>();
        for (Map.Entry<Integer, Inner> entry : inner.entrySet()) {
            Inner adapter = entry.getValue();
            for (int i = 0; i < adapter.idProvider.getAdapter().getItemCount(); i++) {
                int position = adapter.placement.getPosition(i, mainCount);
                // The first item without a place ends this adapter, and its later items are never
                // asked for.
                if (position < 0) {
                    break;
                }
                placed.add(new Slot(entry.getKey(), adapter.idProvider.getAdapter(), i, position));
            }
        }
        // A stable sort: inner items that want the same position keep the merge strategy's order.
        Collections.sort(placed, new Comparator<Slot>() {
            @Override
            public int compare(Slot slot, Slot other) {
                return slot.wanted - other.wanted;
            }
        });
        // Rebuilt from scratch, so no slot from an earlier update survives.
        slots.clear();
        int main = 0;
        for (Slot slot : placed) {
            // Example: ten main items and inner items wanting 2, 7 and 12 give main 0-1, inner 0,
            // main 2-5, inner 1, main 6-9, inner 2, thirteen slots in all. Once the main items run
            // out, an inner item goes right after the last slot, before its wanted position.
            while (slots.size() < slot.wanted && main < mainCount) {
                slots.add(new Slot(MAIN_TAG, mainIdProvider.getAdapter(), main++, -1));
            }
            slots.add(slot);
        }
        while (main < mainCount) {
            slots.add(new Slot(MAIN_TAG, mainIdProvider.getAdapter(), main++, -1));
        }
    }

    public int getCount() {
        return slots.size();
    }

    RecyclerView.Adapter getAdapter(int position) {
        return slots.get(position).adapter;
    }

    int getInnerPosition(int position) {
        return slots.get(position).innerPosition;
    }

    /**
     * The merged position of the item of the tagged adapter; -1 when it has none.
     */
    protected int findPosition(int tag, int innerPosition) {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).tag == tag && slots.get(i).innerPosition == innerPosition) {
                return i;
            }
        }
        return -1;
    }

    private static class Inner {
        final IdProviders.CustomIdProvider idProvider;
        final Placement placement;

        Inner(IdProviders.CustomIdProvider idProvider, Placement placement) {
            this.idProvider = idProvider;
            this.placement = placement;
        }
    }

    private static class Slot {
        final int tag;
        final RecyclerView.Adapter adapter;
        final int innerPosition;
        /**
         * The merged position an inner item asked for; -1 in main slots, where it is not read.
         */
        final int wanted;

        Slot(int tag, RecyclerView.Adapter adapter, int innerPosition, int wanted) {
            this.tag = tag;
            this.adapter = adapter;
            this.innerPosition = innerPosition;
            this.wanted = wanted;
        }
    }
}
