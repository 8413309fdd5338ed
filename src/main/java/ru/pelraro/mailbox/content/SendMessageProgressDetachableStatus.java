package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * The state of a message being sent, relayed by ProgressRelay. Its members come with the
 * message-sending code.
 */
public class SendMessageProgressDetachableStatus implements Serializable {
}
