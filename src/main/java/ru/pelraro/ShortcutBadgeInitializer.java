/*
 * At startup, passes the build's SHORTCUT_BADGER_ENABLED flag to a_2.a in the shortcutbadger
 * library.
 */
package ru.pelraro;

import ru.pelraro.mailapp.BuildSettings;

class ShortcutBadgeInitializer implements MailApplication.Initializer {

    @Override
    public void init(MailApplication application) {
        me.leolin.shortcutbadger.a_2.a(BuildSettings.SHORTCUT_BADGER_ENABLED);
    }
}
