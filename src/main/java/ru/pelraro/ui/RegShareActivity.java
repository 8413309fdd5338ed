package ru.pelraro.ui;

import android.os.Bundle;

import com.my.mail.R;

import ru.pelraro.fragments.mailbox.RegShareEmailChooserFragment;
import ru.pelraro.fragments.mailbox.RegShareSmsChooserFragment;

/**
 * The host of the invitation choosers: the intent's SMS label extra opens the SMS chooser, otherwise
 * the e-mail chooser opens; the chooser shows the label.
 */
public class RegShareActivity extends BaseMailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            addFragment(R.id.fragment_container, getIntent().hasExtra(getString(R.string.extra_sms_fragment_label_key))
                    ? new RegShareSmsChooserFragment() : new RegShareEmailChooserFragment());
        }
    }
}
