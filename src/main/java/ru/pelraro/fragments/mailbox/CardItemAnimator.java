package ru.pelraro.fragments.mailbox;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Animates the attachment cards of a message: they fade in and out, and a changed card is
 * rebound in place, without a cross-fade.
 */
public class CardItemAnimator extends DefaultItemAnimator {

    public CardItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
