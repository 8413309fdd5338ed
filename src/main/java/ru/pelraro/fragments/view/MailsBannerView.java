package ru.pelraro.fragments.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A banner shown as a row of a mail list.
 */
public class MailsBannerView extends AbstractMailsItemView {

    public MailsBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
