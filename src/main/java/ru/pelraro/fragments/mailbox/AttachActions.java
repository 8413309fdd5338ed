package ru.pelraro.fragments.mailbox;

/**
 * What the image presenter asks of the read-message screen.
 */
public interface AttachActions {

    /**
     * Remote images are not to be loaded: offer to show them.
     */
    void onImagesBlocked();

    void onImagesAllowed();

    /**
     * The body is to be shown again, now with its images.
     */
    void onRenderRequested();
}
