package ru.pelraro.ui;

import ru.pelraro.uikit.actionbar.ActionBarHelper;

/**
 * Gives the main screen's toolbar mode callbacks to its parts.
 */
public interface ActivityLifecycleListener {

    ActionBarHelper.ActionModeHolder getActionModeCallbacks();
}
