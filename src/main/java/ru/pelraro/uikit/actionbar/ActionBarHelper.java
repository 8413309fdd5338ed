package ru.pelraro.uikit.actionbar;

import android.content.Context;
import android.view.View;

import com.my.mail.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.ui.ActionBarOwner;

/**
 * Shows and hides a screen's toolbar as its content scrolls: while unlocked it may slide up out
 * of sight, unless a listener of the screen's Config does not allow it; locked, it shows.
 */
public class ActionBarHelper {

    private final View container;
    private final View toolbar;
    private final boolean hideOnScroll;

    ActionBarHelper(View container, View toolbar, boolean hideOnScroll) {
        this.container = container;
        this.toolbar = toolbar;
        this.hideOnScroll = hideOnScroll;
    }

    /**
     * How much of the toolbar shows above the content, in pixels.
     */
    public int getToolbarOffset() {
        return toolbar == null ? 0 : Math.round(toolbar.getHeight() + toolbar.getTranslationY());
    }

    public void onResume() {
        setVisibleAnimated(true, false);
    }

    public void update(boolean locked, boolean hasMail) {
        setVisibleAnimated(locked || !hideOnScroll, true);
    }

    public void setVisibleAnimated(boolean visible, boolean animate) {
        if (toolbar == null || (!visible && !isHidingAllowed())) {
            return;
        }
        float translation = visible ? 0 : -toolbar.getHeight();
        if (animate) {
            toolbar.animate().translationY(translation);
        } else {
            toolbar.setTranslationY(translation);
        }
    }

    private boolean isHidingAllowed() {
        Context context = container == null ? null : container.getContext();
        return !(context instanceof ActionBarOwner) || ((ActionBarOwner) context).getActionBarConfig().isAllowed();
    }

    /**
     * Told whether the toolbar is locked in sight.
     */
    public interface ActionModeHolder {
        void onDrawerLockChanged(boolean isLocked);
    }

    public static class ActionBarStateListenerBase implements ActionModeHolder {
        @Override
        public void onDrawerLockChanged(boolean isLocked) {
        }
    }

    /**
     * A listener of the toolbar's moves.
     */
    public interface Listener {
    }

    /**
     * Decides whether the toolbar may hide now.
     */
    public interface UiListener {
        boolean isAllowed();
    }

    /**
     * The listeners of a screen that may keep its toolbar in sight.
     */
    public static class Config {
        private final List<UiListener> listeners = new CopyOnWriteArrayList<UiListener>();

        public void addListener(UiListener listener) {
            listeners.add(listener);
        }

        public void removeListener(UiListener listener) {
            listeners.remove(listener);
        }

        public boolean isAllowed() {
            for (UiListener listener : listeners) {
                if (!listener.isAllowed()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Follows the steps of the content's scroll: scrolled down by the toolbar's height, the toolbar
     * is unlocked and may hide; scrolled up by as much, it is locked in sight.
     */
    public static class ScrollTracker {
        private final ActionModeHolder holder;
        private final int threshold;
        private Boolean locked;
        private int distance;

        public ScrollTracker(Context context, ActionModeHolder holder) {
            this.holder = holder;
            threshold = context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
        }

        public void onScroll(int dy) {
            // The distance starts again when the scroll turns.
            distance = (dy < 0) == (distance < 0) ? distance + dy : dy;
            boolean nowLocked = distance < 0;
            if (Math.abs(distance) >= threshold && (locked == null || locked != nowLocked)) {
                locked = nowLocked;
                holder.onDrawerLockChanged(nowLocked);
            }
        }
    }
}
