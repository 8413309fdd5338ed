package ru.pelraro.fragments.mailbox;

/**
 * The user's choice of loading the remote images of messages.
 */
public interface ImageLoadingPrefs {

    /**
     * Whether remote images are loaded without asking, now.
     */
    boolean isImageLoadingAllowed();
}
