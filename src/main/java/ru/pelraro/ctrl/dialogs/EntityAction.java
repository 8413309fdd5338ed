package ru.pelraro.ctrl.dialogs;

import ru.pelraro.ui.RequestCode;

/**
 * An action on a mail entity that is confirmed by a dialog, with the request code of its result.
 */
public enum EntityAction {
    ARCHIVE(RequestCode.ARCHIVE_MAIL),
    UNSUBSCRIBE(RequestCode.UNSUBSCRIBE_MAIL),
    MOVE(RequestCode.MOVE_DIALOG),
    SPAM(RequestCode.SPAM_DIALOG),
    NO_SPAM(RequestCode.NO_SPAM_DIALOG),
    REMOVE(RequestCode.REMOVE_DIALOG),
    REMOVE_FROM_TRASH(RequestCode.REMOVE_FROM_TRASH_DIALOG);

    public enum Entity {
        MAIL
    }

    private final RequestCode mRequestCode;

    EntityAction(RequestCode requestCode) {
        mRequestCode = requestCode;
    }

    public int getCode(Entity entity) {
        return mRequestCode.id();
    }

    /**
     * Null when the request is not an entity action.
     */
    public static EntityAction from(RequestCode request) {
        for (EntityAction action : values()) {
            if (action.mRequestCode == request) {
                return action;
            }
        }
        return null;
    }
}
