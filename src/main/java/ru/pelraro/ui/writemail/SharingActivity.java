package ru.pelraro.ui.writemail;

/**
 * The write screen as opened to share something (ACTION_SEND), such as an address to write to.
 */
public class SharingActivity extends WriteActivity {
}
