package ru.pelraro.util.immerse;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The gallery's immersive mode: a tap hides the toolbar (and, out of multi-window mode, the system
 * bars) and the next tap brings them back. The loading page's effect is off.
 */
public class ImmerseEffect {

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;

    private final boolean enabled;
    private final boolean hidesSystemUi;
    private Activity activity;
    private boolean immersed;

    private ImmerseEffect(boolean enabled, boolean hidesSystemUi) {
        this.enabled = enabled;
        this.hidesSystemUi = hidesSystemUi;
    }

    public static ImmerseEffect createDefault() {
        return new ImmerseEffect(true, true);
    }

    public static ImmerseEffect createMultiWindow() {
        return new ImmerseEffect(true, false);
    }

    public static ImmerseEffect createLoadingEffect() {
        return new ImmerseEffect(false, false);
    }

    /**
     * The screen whose bars the effect hides; it starts shown.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        immersed = false;
        apply();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isImmersed() {
        return immersed;
    }

    public void toggle() {
        if (immersed) {
            exit(true);
        } else {
            immersed = true;
            apply();
        }
    }

    /**
     * Shows the bars again; the action bar animates its return when it can.
     */
    public void exit(boolean animate) {
        immersed = false;
        apply();
    }

    private void apply() {
        if (activity == null) {
            return;
        }
        ActionBar actionBar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (actionBar != null) {
            if (immersed) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
        if (hidesSystemUi) {
            activity.getWindow().getDecorView().setSystemUiVisibility(immersed ? IMMERSIVE_FLAGS : View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
