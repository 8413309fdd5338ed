package ru.pelraro.mailapp.navigation;

import ru.pelraro.mailapp.navigation.context.NavigationContext;

/**
 * A way found by the Navigator to open a URL.
 */
public interface NavigationPath {
    void navigate(NavigationContext context);
}
