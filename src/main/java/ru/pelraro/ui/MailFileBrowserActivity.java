/*
 * File browser activity with custom open and close animations. It closes itself right after
 * creation when write external storage permission is not granted, adjusts its content view on API
 * 18 only, and reports create, start and resume times to the Firebase start trace.
 */
package ru.pelraro.ui;

import android.os.Build;
import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.filemanager.FileBrowserActivity;
import ru.pelraro.fragments.settings.SettingsActivity;
import ru.pelraro.mailbox.content.Permission;

public class MailFileBrowserActivity extends FileBrowserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.MailFileBrowserActivity");
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_in, R.anim.activity_exit_in);
        if (!Permission.WRITE_EXTERNAL_STORAGE.isGranted(this)) {
            // Finishing from onCreate ends the activity before it is started or shown.
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Applied after onPost setup so the content view already exists.
            SettingsActivity.fixContentViewForApi18(this, findViewById(android.R.id.content));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the out animations for whatever transition is pausing this activity.
        overridePendingTransition(R.anim.activity_open_out, R.anim.activity_exit_out);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.MailFileBrowserActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.MailFileBrowserActivity");
        super.onStart();
    }
}
