package ru.pelraro.fragments.view.drawer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's drawer layout: the support one, with its listener under the app's name.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface DrawerListener extends android.support.v4.widget.DrawerLayout.DrawerListener {
    }
}
