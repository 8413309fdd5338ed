package ru.pelraro.fragments.mailbox;

import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.content.BannersContent;

/**
 * What a read-message screen is told while its message loads.
 */
public interface MailFragmentCallback {

    void onLoadingStarted();

    /**
     * The load has ended: an OK result carries the content, any other result is a failure.
     */
    void onContentLoaded(MailCommand<?, ?> command, @Nullable BannersContent topBanners,
                         @Nullable BannersContent bottomBanners);

    void onAccessDenied();

    void onLoadError();
}
