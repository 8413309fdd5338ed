package ru.pelraro.mailapp.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import ru.pelraro.mailapp.navigation.context.NavigationContext;
import ru.pelraro.mailbox.arbiter.DoneObserver;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Finds the way to open a URL, as a Locator service registered by MailApplication. The path is
 * found once the data manager is initialized, so that a screen it opens finds the account loaded;
 * it views the URL in whichever app handles it, this one included.
 */
public class Navigator {
    private final Context mContext;

    public Navigator(Context context) {
        mContext = context.getApplicationContext();
    }

    public Future<NavigationPath> findPath(final String url) {
        final FutureTask<NavigationPath> path = new FutureTask<>(new Callable<NavigationPath>() {
            @Override
            public NavigationPath call() {
                return new NavigationPath() {
                    @Override
                    public void navigate(NavigationContext context) {
                        context.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                .putExtras(context.getExtras())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                };
            }
        });
        CommonDataManager.from(mContext).addInitializedObserver(new DoneObserver<Object>() {
            @Override
            public void onDone(Object result) {
                path.run();
            }
        });
        return path;
    }
}
