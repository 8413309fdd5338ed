package ru.pelraro.ui.attachmentsgallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ru.pelraro.ui.BaseMailActivity;

/**
 * The full-screen gallery of a message's attachments.
 */
public class AttachmentGalleryActivity extends BaseMailActivity {

    /**
     * Where the tapped thumbnail was in the window, and its visible part, so the gallery can grow
     * the picture from it.
     */
    public static class PreviewInfo implements Parcelable, Serializable {
        private static final long serialVersionUID = 1L;

        public int startX;
        public int startY;
        public int width;
        public int height;
        public int left;
        public int top;
        public int right;
        public int bottom;

        public PreviewInfo() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            for (int value : new int[]{startX, startY, width, height, left, top, right, bottom}) {
                dest.writeInt(value);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PreviewInfo> CREATOR = new Creator<PreviewInfo>() {
            @Override
            public PreviewInfo createFromParcel(Parcel in) {
                PreviewInfo info = new PreviewInfo();
                info.startX = in.readInt();
                info.startY = in.readInt();
                info.width = in.readInt();
                info.height = in.readInt();
                info.left = in.readInt();
                info.top = in.readInt();
                info.right = in.readInt();
                info.bottom = in.readInt();
                return info;
            }

            @Override
            public PreviewInfo[] newArray(int size) {
                return new PreviewInfo[size];
            }
        };
    }
}
