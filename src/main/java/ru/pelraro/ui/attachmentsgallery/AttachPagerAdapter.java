package ru.pelraro.ui.attachmentsgallery;

import java.io.Serializable;

import ru.pelraro.mailbox.content.AttachInformation;

/**
 * The pages of the attachment gallery.
 */
public class AttachPagerAdapter {

    /**
     * An attachment handed to the gallery: the file, where its thumbnail was, and whether the
     * gallery opens on it.
     */
    public static class AttachHolder implements Serializable {
        private static final long serialVersionUID = 1L;

        private final AttachInformation attach;
        private final AttachmentGalleryActivity.PreviewInfo previewInfo;
        private final boolean opened;

        public AttachHolder(AttachInformation attach, AttachmentGalleryActivity.PreviewInfo previewInfo, boolean opened) {
            this.attach = attach;
            this.previewInfo = previewInfo;
            this.opened = opened;
        }

        public AttachInformation getAttach() {
            return attach;
        }

        public AttachmentGalleryActivity.PreviewInfo getPreviewInfo() {
            return previewInfo;
        }

        public boolean isOpened() {
            return opened;
        }
    }
}
