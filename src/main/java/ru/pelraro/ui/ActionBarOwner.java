package ru.pelraro.ui;

import ru.pelraro.uikit.actionbar.ActionBarHelper;

/**
 * A screen whose parts may keep its toolbar from hiding.
 */
public interface ActionBarOwner {

    ActionBarHelper.Config getActionBarConfig();
}
