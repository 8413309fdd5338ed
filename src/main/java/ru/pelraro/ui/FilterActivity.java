/*
 * Hosts the filters list fragment in a single container and reports create, start and resume times
 * to the Firebase performance start trace before each base call.
 */
package ru.pelraro.ui;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.my.mail.R;

import ru.pelraro.fragments.mailbox.FiltersFragment;

public class FilterActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("ru.pelraro.ui.FilterActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Added only on a fresh start, because on restore the fragment manager recreates the
        // fragment and a second copy would stack.
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, FiltersFragment.newInstance(getIntent()));
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("ru.pelraro.ui.FilterActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("ru.pelraro.ui.FilterActivity");
        super.onStart();
    }
}
