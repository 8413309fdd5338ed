/*
 * Draws section labels and separators over a RecyclerView whose items the SectionAdapter groups by
 * section id, where a negative id marks an item outside any section. getItemOffsets reserves a gap
 * above each section start for a separator. onDrawOver then draws a sticky label for the first
 * visible child's section, pushed up as the next section arrives, plus a label and separator at
 * each later visible section start. Label drawables are created by the adapter once per section id
 * and cached.
 */
package ru.pelraro.fragments.mailbox;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class SectionDecoration extends RecyclerView.ItemDecoration {

    /**
     * Keyed by section id and not cleared in this class, so a section keeps the first drawable
     * created for it.
     */
    private final SparseArray<Drawable> drawableCache = new SparseArray<>();
    private final SectionAdapter adapter;

    public SectionDecoration(SectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int position = parent.getChildPosition(view);
        // Position 0 never gets a gap, so no separator space appears above the first item.
        if (position > 0) {
            if (isSectionStart(position)) {
                // The gap equals the separator's intrinsic height, matching where
                // drawSectionHeaders draws it just above the child.
                outRect.top = adapter.getSeparatorDrawable().getIntrinsicHeight();
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Nothing to draw with no visible children or an empty adapter; this also makes
        // getChildAt(0) in drawHeader safe.
        if (parent.getChildCount() <= 0 || adapter.getItemCount() <= 0) {
            return;
        }
        drawHeader(c, parent);
        drawSectionHeaders(c, parent);
    }

    private void drawHeader(Canvas canvas, RecyclerView parent) {
        final View first = parent.getChildAt(0);
        final int firstPosition = parent.getChildPosition(first);
        final int sectionId = adapter.getSectionId(firstPosition);

        if (sectionId < 0) {
            return;
        }

        final Drawable drawable = getSectionDrawable(parent, firstPosition);
        // The label is right-aligned with the first child; its top is the child's top clamped at 0
        // plus the label height, so it stays pinned while the child scrolls off.
        int drawableLeft = first.getRight() - drawable.getBounds().width();
        int drawableTop = Math.max(first.getTop(), 0) + drawable.getBounds().height();
        final View second = findNextHeader(parent);
        if (second != null) {
            final int secondPosition = parent.getChildPosition(second);
            // Example: with a first child 100 px tall and the next header's decorated top at 80,
            // deltaTop is -20 and the sticky label moves up 20 px, as if pushed by the next
            // section.
            int deltaTop = parent.getLayoutManager().getDecoratedTop(second) - first.getHeight();

            if (secondPosition > 0 && isSectionStart(secondPosition) && deltaTop < 0) {
                drawableTop += deltaTop;
            }
        }

        drawDrawable(canvas, drawable, drawableLeft, drawableTop);
    }

    private void drawSectionHeaders(Canvas canvas, RecyclerView parent) {
        // Starts at 1 because drawHeader already draws the label for child 0.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            final int childPosition = parent.getChildPosition(child);
            if (isSectionStart(childPosition)) {
                Drawable sectionDrawable = getSectionDrawable(parent, childPosition);
                drawDrawable(canvas, sectionDrawable,
                        child.getRight() - sectionDrawable.getBounds().width(),
                        child.getTop() + sectionDrawable.getBounds().height());

                // Children at indices up to getStickyCount get no separator; with a sticky count
                // of 1, index 1 is skipped and separators start at index 2.
                if (i > adapter.getStickyCount()) {
                    final Drawable separator = adapter.getSeparatorDrawable();
                    // The separator spans from x 0 to the child's right edge and sits just above
                    // the child, in the gap getItemOffsets reserved.
                    separator.setBounds(0, 0, child.getRight(), separator.getIntrinsicHeight());
                    drawDrawable(canvas, separator, 0, child.getTop() - separator.getIntrinsicHeight());
                }
            }
        }
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, int left, int top) {
        // save and restore undo the translation, so drawables keep their bounds at the origin and
        // each call positions them independently.
        canvas.save();
        canvas.translate(left, top);
        drawable.draw(canvas);
        canvas.restore();
    }

    private View findNextHeader(RecyclerView parent) {
        View next = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            final int top = parent.getLayoutManager().getDecoratedTop(child);
            // Returns the first child whose decorated top is below the parent's top edge, or null
            // when there is none.
            if (top > 0) {
                next = child;
                break;
            }
        }
        return next;
    }

    public Drawable getSectionDrawable(RecyclerView parent, int position) {
        final int sectionId = adapter.getSectionId(position);
        Drawable drawable = drawableCache.get(sectionId);

        if (drawable == null) {
            drawable = adapter.createSectionDrawable(position);
            drawableCache.put(sectionId, drawable);
        }
        return drawable;
    }

    private boolean isSectionStart(int position) {
        // The first item with a non-negative id always counts as a start, even at position 0 with
        // nothing before it. Example: ids [-1, 2, 2, 5] give starts at positions 1 and 3.
        if (findFirstSectionPosition() == position) {
            return true;
        }
        final int sectionId = adapter.getSectionId(position);
        if (sectionId < 0) {
            return false;
        }
        if (position <= 0 || position >= adapter.getItemCount()) {
            return false;
        }
        final int previousSectionId = adapter.getSectionId(position - 1);
        return sectionId != previousSectionId;
    }

    /**
     * Scans the adapter on every call, so each isSectionStart costs time linear in the item count;
     * -1 means no item belongs to a section.
     */
    private int findFirstSectionPosition() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getSectionId(i) >= 0) {
                return i;
            }
        }
        return -1;
    }

    public interface SectionAdapter {
        Drawable createSectionDrawable(int position);

        int getSectionId(int position);

        /**
         * @return number of leading children that are drawn without a separator
         */
        int getStickyCount();

        Drawable getSeparatorDrawable();

        int getItemCount();
    }
}
