package ru.pelraro;

import android.content.Context;

import ru.pelraro.mailbox.content.BaseAccessEvent;
import ru.pelraro.ui.attachmentsgallery.AttachFragment;

/**
 * Makes the attachment events whose kind depends on the build: "Save" puts the file into the
 * Downloads folder.
 */
public class AttachEventFactory {

    private AttachEventFactory() {
    }

    public static AttachEventFactory from(Context context) {
        return new AttachEventFactory();
    }

    /**
     * The event is given its page when the page performs it.
     */
    public BaseAccessEvent<AttachFragment> createSaveEvent() {
        return new AttachFragment.SaveAttachEvent();
    }
}
