package ru.pelraro.fragments.mailbox;

import android.content.Intent;

import ru.pelraro.ui.RequestCode;

/**
 * The fragments of the mail screens: they start activities for a RequestCode and get the results
 * back under it.
 */
public abstract class BaseMailFragment extends AccessibleFragment {

    public void startActivityForResult(Intent intent, RequestCode requestCode) {
        startActivityForResult(intent, requestCode.id());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResult(RequestCode.from(requestCode), resultCode, data);
    }

    public void onActivityResult(RequestCode requestCode, int resultCode, Intent data) {
    }
}
