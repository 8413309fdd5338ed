/*
 * Pairs each runtime permission the app uses with its manifest name and wraps the support
 * library's checks for it.
 */
package ru.pelraro.mailbox.content;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The runtime permissions the app asks for.
 */
public enum Permission {
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS);

    private final String name;

    Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isGranted(Context context) {
        // Checks the current grant state only, without asking the user.
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Not granted, and the system would not ask the user again.
     */
    public boolean cannotBeRequested(Activity activity) {
        // shouldShowRequestPermissionRationale is also false for a permission that has never been
        // requested, so this returns true in that case as well as after the user chose not to be
        // asked again.
        return !isGranted(activity) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
    }
}
