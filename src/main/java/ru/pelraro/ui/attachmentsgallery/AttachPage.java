package ru.pelraro.ui.attachmentsgallery;

/**
 * A page of the attachments gallery.
 */
public interface AttachPage {

    void setListener(Listener listener);

    /**
     * Hears the events of a page.
     */
    interface Listener {
    }
}
