/*
 * Inflates a subclass's layout with a menu button that shows or hides an actions panel, and three
 * action views for reply, reply all and forward. Each action first collapses the panel, then casts
 * the host activity to MailMenuListener and calls it, so the host must implement that interface.
 * actionsEnabled lives in the fragment and updateMenu applies it to the view. updateMenu does
 * nothing before the view exists, and onCreateView calls it, so a value set earlier still takes
 * effect.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

/**
 * The floating reply menu over an opened message: its button opens the actions, which the host
 * activity (a MailMenuListener) carries out.
 */
public abstract class MailMenuFragment extends Fragment {

    /**
     * The panel that the menu button shows and hides. It is null until onCreateView runs, which is
     * why collapse checks it.
     */
    private View actionsView;
    private boolean actionsEnabled = true;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        actionsView = view.findViewById(R.id.menu_actions);
        view.findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between visible and gone; the layout decides whether the panel starts
                // out shown.
                actionsView.setVisibility(actionsView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        view.findViewById(R.id.menu_reply).setOnClickListener(new ActionClick() {
            @Override
            void perform(MailMenuListener listener) {
                listener.replyToMail();
            }
        });
        view.findViewById(R.id.menu_reply_all).setOnClickListener(new ActionClick() {
            @Override
            void perform(MailMenuListener listener) {
                listener.replyAllToMail();
            }
        });
        view.findViewById(R.id.menu_forward).setOnClickListener(new ActionClick() {
            @Override
            void perform(MailMenuListener listener) {
                listener.forwardMail();
            }
        });
        updateMenu();
        return view;
    }

    public void collapse() {
        if (actionsView != null) {
            actionsView.setVisibility(View.GONE);
        }
    }

    public void setActionsEnabled(boolean enabled) {
        actionsEnabled = enabled;
        updateMenu();
    }

    public void updateMenu() {
        if (getView() != null) {
            getView().findViewById(R.id.menu_button).setEnabled(actionsEnabled);
            // Disabling also closes an open panel, so no action stays reachable while the button
            // is off.
            if (!actionsEnabled) {
                collapse();
            }
        }
    }

    /**
     * Closes the panel and applies the enabled flag to the view again.
     */
    public void refresh() {
        collapse();
        updateMenu();
    }

    private abstract class ActionClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            collapse();
            // A host that does not implement MailMenuListener makes this cast throw
            // ClassCastException.
            perform((MailMenuListener) getActivity());
        }

        abstract void perform(MailMenuListener listener);
    }

    /**
     * Carries out the actions of the menu on the opened message.
     */
    public interface MailMenuListener {
        void replyToMail();

        void replyAllToMail();

        void forwardMail();

        void refreshReplyMenu();
    }
}
