package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.pelraro.fragments.adapter.CardListAdapter;
import ru.pelraro.mailbox.content.impl.SortedList;

/**
 * Keeps header views in a vertical LinearLayout in the same order as the sorted items, so child i
 * of the container always belongs to items.get(i). removeItem and the height lookups rely on that
 * match.
 */
public class SortedHeaderContainer<T extends Enum<T>> implements CardListAdapter.VisibleRectProvider {

    @NonNull
    private final VisibilityGate visibilityGate;

    @NonNull
    private LinearLayout container;

    @NonNull
    private SortedList<T> items = new SortedList<>();

    private int bottomPadding;

    public SortedHeaderContainer(@NonNull Context context, @NonNull VisibilityGate visibilityGate) {
        initContainer(context);
        this.visibilityGate = visibilityGate;
    }

    private void initContainer(Context  context) {
        this.container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The new padding goes to the current last child. Views added or removed later pass it on to
     * the new last child through insertView and removeItem.
     */
    public void setBottomPadding(int bottomPadding) {
        View lastChild = getLastChild();
        this.bottomPadding = bottomPadding;
        applyBottomPadding(lastChild);
    }

    /**
     * Insert item in sorted position
     *
     * @param item - item to add
     * @param view - item view to add
     */
    public void addItem(@NonNull View view, T item) {
        // Does nothing for a null view or one already in this container. Any old entry for the
        // item is removed first, so items and child views stay one-to-one. The index from
        // items.insert is reused as the view index.
        if (isDetachedFromContainer(view)) {
            removeItem(item);
            insertView(view, items.insert(item));
        }
    } // addItem()

    public void removeItem(T item) {
        int itemIndex = items.binarySearch(item);
        // binarySearch gives a negative index for a missing item, so nothing is removed in that
        // case.
        if (itemIndex >= 0 && itemIndex < items.size()) {
            container.removeViewAt(itemIndex);
            items.remove(itemIndex);
            // The child that is now last takes over the bottom padding.
            applyBottomPadding(getLastChild());
        }
    } // removeItem()

    /**
     * Return height of the view right before item or 0 if no such item
     *
     * @param item - target element
     */
    public int getPreviousItemHeight(T item) {
        int height = 0;
        if (!containsItem(item)) {
            return 0;
        }

        // Stops at the first match by reference and keeps the height of the child just before it.
        // If the item is first, the result is 0.
        for (int i = 0; i < items.size() && items.get(i) != item; ++i) {
            height = container.getChildAt(i).getHeight();
        }
        return height;
    } // getPreviousItemHeight()

    /**
     * Return view height of item or 0  if no such item
     *
     * @param item - target element
     */
    public int findItemHeight(T item) {
        int height = 0;
        if (!containsItem(item)) {
            return 0;
        }

        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i) == item) {
                height = container.getChildAt(i).getHeight();
            }
        }
        return height;
    } // findItemHeight()

    public boolean containsItem(T id) {
        return items.contains(id);
    }

    private boolean isDetachedFromContainer(View view) {
        return view != null && view.getParent() != container;
    }

    private void insertView(View view, int index) {
        if (view != null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The old last child gives the bottom padding up. The view just added may now be the
            // last child, so it gets the bottom padding.
            setViewPaddingBottom(getLastChild(), 0);
            container.addView(view, index);
            applyBottomPadding(getLastChild());
        }
    }

    private View getLastChild() {
        return container.getChildAt(container.getChildCount() - 1);
    }

    private void applyBottomPadding(View child) {
        setViewPaddingBottom(child, bottomPadding);
    }

    private void setViewPaddingBottom(View child, int paddingBottom) {
        if (child != null) {
            child.setPadding(
                    child.getPaddingLeft(),
                    child.getPaddingTop(),
                    child.getPaddingRight(),
                    paddingBottom);
        }
    }

    public View getContainer() {
        return container;
    }

    public void computeVisibleRect(@NonNull View view, @NonNull RectF target) {
        // The rect is empty unless the view is a visible child, the container has a parent, and
        // the gate allows it.
        if (isVisibleInContainer(view) && isContainerAttached() && visibilityGate.isAllowed()) {
            View parent = (View) container.getParent();
            // Clamps to the parent's height. For example, container Y 100, view Y 50, height 80
            // and parent 200 give top 150 and bottom 200 instead of 230.
            float top = Math.max(0, Math.min(container.getY() + view.getY(), parent.getHeight()));
            float bottom = Math.max(0, Math.min(container.getY() + view.getY() + view.getHeight(), parent.getHeight()));
            target.set(container.getLeft(), top, container.getRight(), bottom);
        } else {
            target.setEmpty();
        }
    }

    @Override
    public void updateVisibleRect(@NonNull View view, @NonNull RectF rectF) {
        computeVisibleRect(view, rectF);
    }

    private boolean isVisibleInContainer(View view) {
        return view != null && view.getParent() == container && view.getVisibility() == View.VISIBLE;
    }

    private boolean isContainerAttached() {
        return container.getParent() != null;
    }

    public interface VisibilityGate {

        boolean isAllowed();
    }
}
