package ru.pelraro.util.push;

import android.app.NotificationManager;
import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Arrays;

import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The new-mail notifications: each is tagged with its account and has its message id's hash for
 * id; its push is kept in the database while it shows.
 */
@LogConfig(logTag = "NotificationHandler")
public class NotificationHandler {

    private static final Log LOG = Log.getLog(NotificationHandler.class);

    private final Context context;

    private NotificationHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationHandler from(Context context) {
        return new NotificationHandler(context);
    }

    /**
     * Removes the notifications of the messages, and their pushes.
     */
    public void clearNotification(ClearNotificationParams params) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String messageId : params.getMessageIds()) {
            manager.cancel(params.getAccount(), messageId.hashCode());
        }
        try {
            DeleteBuilder<NewMailPush, Integer> delete = CommonDataManager.from(context)
                    .<NewMailPush, Integer>getDao(NewMailPush.class).deleteBuilder();
            delete.where().eq("profile_id", params.getAccount()).and().in("message_id", Arrays.asList(params.getMessageIds()));
            delete.delete();
        } catch (SQLException e) {
            LOG.e("Pushes not cleared", e);
        }
    }
}
