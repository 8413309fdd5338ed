package ru.pelraro.fragments.view.quickactions;

/**
 * The quick actions that a swipe opens on a row of the mail list.
 */
public class QuickActions {

    public interface QuickActionItem extends ru.pelraro.fragments.view.quickactions.item.QuickActionItem {
    }
}
