package ru.pelraro.mailbox.content.impl;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.Permission;

/**
 * Checks what an action needs of the device for the account.
 */
public class MailboxAccessChecker {

    static final int REQUEST_PERMISSIONS = 0x51;

    private final Activity activity;

    public MailboxAccessChecker(Activity activity, MailboxContext mailboxContext, CommonDataManager dataManager) {
        this.activity = activity;
    }

    /**
     * Refuses the action while a permission is not granted, and asks the user for the missing ones.
     */
    public void checkPermissions(Permission... permissions) throws AccessibilityException {
        List<String> missing = new ArrayList<>();
        for (Permission permission : permissions) {
            if (!permission.isGranted(activity)) {
                missing.add(permission.getName());
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
            throw new AccessibilityException("Permissions not granted: " + missing);
        }
    }
}
