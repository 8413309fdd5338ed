package ru.pelraro.fragments.adapter;

import android.view.View;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.mailbox.content.AttachInformation;

/**
 * Questions about an attachment card.
 */
public class AttachmentViewHelper {

    /**
     * Whether the card shows a preview of the file.
     */
    public static boolean hasPreview(View itemView, AttachInformation attach) {
        View thumbnail = itemView.findViewById(R.id.attachment_thumbnail);
        return thumbnail instanceof ImageView && ((ImageView) thumbnail).getDrawable() != null;
    }
}
