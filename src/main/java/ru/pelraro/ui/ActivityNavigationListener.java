package ru.pelraro.ui;

import ru.pelraro.fragments.view.EditModeTutorialView;

/**
 * Navigation of the main screen that its parts ask for.
 */
public interface ActivityNavigationListener {

    void toggleFoldersDrawer();

    void showEditModeTutorial(EditModeTutorialView.AvatarsParams params);

    void updateEditModeTutorial(EditModeTutorialView.AvatarsParams params);
}
