package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.Permission;

/**
 * Looks an address up in the phone's address book. With the address book unreadable (no
 * permission) nothing is known.
 */
public class AddressBookCheckCommand extends MailCommand<String, AddressBookCheckCommand.Result> {

    private final Context context;

    public AddressBookCheckCommand(Context context, String email) {
        super(email);
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("IPC");
    }

    @Override
    protected Result onExecute(CommandContext commandContext) {
        if (getParams() == null || !Permission.READ_CONTACTS.isGranted(context)) {
            return new Result(false, false);
        }
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?", new String[]{getParams()}, null)) {
            boolean inAddressBook = cursor != null && cursor.getCount() > 0;
            return new Result(!inAddressBook, inAddressBook);
        }
    }

    public static class Result {
        private final boolean found;
        private final boolean blocked;

        Result(boolean found, boolean blocked) {
            this.found = found;
            this.blocked = blocked;
        }

        /**
         * The address is a new contact: the address book was read and does not have it.
         */
        public boolean isFound() {
            return found;
        }

        /**
         * The address book has the address already, which blocks offering to add it.
         */
        public boolean isBlocked() {
            return blocked;
        }
    }
}
