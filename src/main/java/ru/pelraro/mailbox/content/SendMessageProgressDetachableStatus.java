package ru.pelraro.mailbox.content;

import java.io.Serializable;

import ru.pelraro.mailapp.service.sendmessage.NotificationContext;
import ru.pelraro.mailapp.service.sendmessage.NotificationType;

/**
 * The state of a message being sent, relayed by ProgressRelay from the send service: its account,
 * its stored parameters, how many messages of the account wait to be sent, and when it changed.
 */
public class SendMessageProgressDetachableStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mMessageAccount;
    private final NotificationType mCurrentOperationStatus;
    private final int mSendParamsId;
    private final int mMessagesQueueSize;
    private final NotificationContext mNotificationContext;
    private final long mChangeTime = System.currentTimeMillis();

    public SendMessageProgressDetachableStatus(String messageAccount, NotificationType currentOperationStatus,
                                               int sendParamsId, int messagesQueueSize, NotificationContext notificationContext) {
        mMessageAccount = messageAccount;
        mCurrentOperationStatus = currentOperationStatus;
        mSendParamsId = sendParamsId;
        mMessagesQueueSize = messagesQueueSize;
        mNotificationContext = notificationContext;
    }

    public String getMessageAccount() {
        return mMessageAccount;
    }

    public NotificationType getCurrentOperationStatus() {
        return mCurrentOperationStatus;
    }

    /**
     * The notification told of the message: one a message.
     */
    public int getNotificationId() {
        return mSendParamsId;
    }

    public String getUniqueMessageId() {
        return mMessageAccount + "/" + mSendParamsId;
    }

    public int getSendParamsId() {
        return mSendParamsId;
    }

    public long getChangeTime() {
        return mChangeTime;
    }

    public int getMessagesQueueSize() {
        return mMessagesQueueSize;
    }

    public NotificationContext getNotificationContext() {
        return mNotificationContext;
    }
}
