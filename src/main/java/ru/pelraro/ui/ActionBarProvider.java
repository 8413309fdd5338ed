package ru.pelraro.ui;

import ru.pelraro.uikit.actionbar.ActionBarHelper;

/**
 * A screen whose toolbar moves with its content.
 */
public interface ActionBarProvider {

    ActionBarHelper getActionBarHelper();
}
