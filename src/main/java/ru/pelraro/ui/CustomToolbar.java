/*
 * Records which child views the base toolbar adds for its title, navigation button and action
 * menu, so callers can reach them through getters. Each overridden base call that may create such
 * a view raises a flag for its duration. addView passes every child to attachChildView, which
 * keeps the first child seen while each flag is raised. The kept title view also backs
 * setTitleAlpha, and setBackgroundAlpha changes the alpha of a plain colour background.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

public class CustomToolbar extends Toolbar {

    private View titleView;
    /**
     * Each attached flag makes its capture one-shot: once set, no later child is recorded in that
     * slot.
     */
    private boolean titleViewAttached;
    private boolean settingTitle;
    private View navigationView;
    private boolean navigationViewAttached;
    private boolean settingNavigation;
    private View menuView;
    private boolean menuViewAttached;
    private boolean inflatingMenu;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Remembers the first child added while the title, navigation or menu is being set up.
    protected void attachChildView(View child) {
        // Checked in order title, navigation, menu, so one child fills at most one slot.
        if (settingTitle && !titleViewAttached) {
            titleView = child;
            titleViewAttached = true;
            // Lowered at once so a second child added within the same call is not mistaken for
            // this slot.
            settingTitle = false;
        } else if (settingNavigation && !navigationViewAttached) {
            navigationView = child;
            navigationViewAttached = true;
            settingNavigation = false;
        } else if (inflatingMenu && !menuViewAttached) {
            menuView = child;
            menuViewAttached = true;
            inflatingMenu = false;
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        attachChildView(child);
        super.addView(child, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        settingTitle = true;
        super.setTitle(title);
        settingTitle = false;
    }

    @Override
    public void inflateMenu(int resId) {
        // Unlike the other wrappers, the flag is not lowered after the call. It stays raised until
        // a menu child is recorded or getMenu lowers it.
        inflatingMenu = true;
        super.inflateMenu(resId);
    }

    @Override
    public void setNavigationContentDescription(int resId) {
        settingNavigation = true;
        super.setNavigationContentDescription(resId);
        settingNavigation = false;
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        settingNavigation = true;
        super.setNavigationIcon(icon);
        settingNavigation = false;
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        settingNavigation = true;
        super.setNavigationOnClickListener(listener);
        settingNavigation = false;
    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        super.setOnCreateContextMenuListener(l);
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    public Menu getMenu() {
        // super.getMenu may add the menu view on first use, so the flag lets attachChildView
        // record it.
        inflatingMenu = true;
        final Menu menu = super.getMenu();
        inflatingMenu = false;
        return menu;
    }
    
    public void setBackgroundAlpha(float alpha) {
        final Drawable background = getBackground();
        // Backgrounds that are not a ColorDrawable are left unchanged.
        if(background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            // alpha is taken as 0 to 1 and scaled into the top byte, keeping the RGB bits: 0.5
            // gives 127, so the colour becomes 0x7F plus the original RGB.
            this.setBackgroundColor(((int) (255 * alpha) << 24) | (colorDrawable.getColor() & 0x00FFFFFF));
        }
    }

    public void setTitleAlpha(float alpha) {
        // Does nothing until a title view has been captured.
        if (titleView != null) {
            titleView.setAlpha(alpha);
        }
    }

    /**
     * This getter and the two below return null until the matching child has been captured.
     */
    public View getTitleView() {
        return titleView;
    }

    public View getNavigationView() {
        return navigationView;
    }

    public View getMenuView() {
        return menuView;
    }
}
