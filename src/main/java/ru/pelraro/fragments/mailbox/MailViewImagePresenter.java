package ru.pelraro.fragments.mailbox;

/**
 * Decides whether the remote images of the shown message load.
 */
public interface MailViewImagePresenter {

    /**
     * The message has images: they load if the settings allow it, else they are offered; asked
     * again while offered, they are shown.
     */
    void showImages();

    void restoreState(MailViewImagePresenterImpl.State state);

    MailViewImagePresenterImpl.State getImageLoaderState();

    void start();

    void stop();
}
