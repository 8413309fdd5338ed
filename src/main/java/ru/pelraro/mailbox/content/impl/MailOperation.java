/*
 * Subclasses choose the dialog in createDialog, the shared Builder collects its inputs, and submit
 * shows it. submit creates the dialog, gives it the request code and adds it to the fragment
 * manager, tagged with the subclass's simple name. The Builder's self type B lets every setter
 * return the concrete builder, so a chain can end in that subclass's build().
 */
package ru.pelraro.mailbox.content.impl;

import android.support.v4.app.FragmentManager;

import ru.pelraro.ctrl.dialogs.DialogHelper;
import ru.pelraro.ctrl.dialogs.EntityActionDialog;
import ru.pelraro.ctrl.dialogs.WaitForActionDialogComplereFactory;
import ru.pelraro.fragments.mailbox.MailsUndoStringProvider;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.ui.RequestCode;

/**
 * An action on mails run in a dialog that shows until it is done and then gives its result
 * under the request code.
 */
abstract class MailOperation {

    private final Builder<?> builder;

    MailOperation(Builder<?> builder) {
        this.builder = builder;
    }

    protected abstract EntityActionDialog createDialog(EditorFactory editorFactory, MailsUndoStringProvider provider,
                                                       WaitForActionDialogComplereFactory dialogFactory);

    public void submit() {
        // If no dialog factory was set, a default WaitForActionDialogComplereFactory is made. The
        // editor factory and provider are passed on as they are, even if they were never set.
        EntityActionDialog dialog = createDialog(builder.editorFactory, builder.provider,
                builder.dialogFactory == null ? new WaitForActionDialogComplereFactory() : builder.dialogFactory);
        dialog.setRequestCode(builder.requestCode);
        // setFragmentManager must be called before submit. commitAllowingStateLoss lets the dialog
        // be added even after the activity state was saved, but that transaction can be lost if
        // the state is later restored.
        builder.fragmentManager.beginTransaction().add(dialog, getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * The unchecked casts hold only when each subclass declares itself as B, as the operation
     * builders here do.
     */
    @SuppressWarnings("unchecked")
    abstract static class Builder<B extends Builder<B>> {
        private EditorFactory editorFactory;
        private MailsUndoStringProvider provider;
        private WaitForActionDialogComplereFactory dialogFactory;
        private FragmentManager fragmentManager;
        private RequestCode requestCode;

        public B setEditorFactory(EditorFactory editorFactory) {
            this.editorFactory = editorFactory;
            return (B) this;
        }

        public B setProvider(MailsUndoStringProvider provider) {
            this.provider = provider;
            return (B) this;
        }

        public B setDialogFactory(WaitForActionDialogComplereFactory dialogFactory) {
            this.dialogFactory = dialogFactory;
            return (B) this;
        }

        /**
         * The screen that shows the dialog; the result goes to it and to the fragments of its manager.
         */
        public B setDialogResultReceiver(DialogHelper.DialogHost host) {
            return (B) this;
        }

        public B setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return (B) this;
        }

        public B setRequestCode(RequestCode requestCode) {
            this.requestCode = requestCode;
            return (B) this;
        }
    }
}
