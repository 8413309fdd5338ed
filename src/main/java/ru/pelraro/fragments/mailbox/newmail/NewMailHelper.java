package ru.pelraro.fragments.mailbox.newmail;

import android.support.v4.app.Fragment;

import ru.pelraro.mailbox.content.Permission;

/**
 * Asks the user, for a fragment, what a mail action needs; the answer goes to the fragment's
 * onRequestPermissionsResult.
 */
public class NewMailHelper {

    private static final int REQUEST_PERMISSION = 0x52;

    private final Fragment fragment;

    public NewMailHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void requestPermission(Permission permission) {
        fragment.requestPermissions(new String[]{permission.getName()}, REQUEST_PERMISSION);
    }
}
