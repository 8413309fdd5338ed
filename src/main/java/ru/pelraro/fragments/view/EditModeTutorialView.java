package ru.pelraro.fragments.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay that explains the edit mode of the mail list: it dims the screen and rings the
 * avatars that a tap selects.
 */
public class EditModeTutorialView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AvatarsParams params;

    public EditModeTutorialView(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.WHITE);
    }

    public void setAvatarsParams(AvatarsParams params) {
        this.params = params;
        invalidate();
    }

    public AvatarsParams getAvatarsParams() {
        return params;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0x99000000);
        if (params != null) {
            // The rectangles are in the window's coordinates; this view sits below the toolbar.
            int[] at = new int[2];
            getLocationInWindow(at);
            for (Rect avatar : params.avatars) {
                canvas.drawCircle(avatar.exactCenterX() - at[0], avatar.exactCenterY() - at[1], avatar.width() / 2f, ringPaint);
            }
        }
    }

    /**
     * The avatars' rectangles in the window (as getGlobalVisibleRect gives them).
     */
    public static class AvatarsParams implements Parcelable {

        private final List<Rect> avatars;

        public AvatarsParams(List<Rect> avatars) {
            this.avatars = new ArrayList<Rect>(avatars);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(avatars);
        }

        public static final Creator<AvatarsParams> CREATOR = new Creator<AvatarsParams>() {
            @Override
            public AvatarsParams createFromParcel(Parcel source) {
                return new AvatarsParams(source.createTypedArrayList(Rect.CREATOR));
            }

            @Override
            public AvatarsParams[] newArray(int size) {
                return new AvatarsParams[size];
            }
        };
    }
}
