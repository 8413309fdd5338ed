/*
 * The avatar positions come from the arguments, so a tutorial view that is rebuilt still lines up
 * with the avatars behind it. updateAvatarsParams writes to the arguments and, when the view
 * exists, also to the view.
 */
package ru.pelraro.fragments.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.fragments.view.EditModeTutorialView;

/**
 * Shows the edit-mode tutorial over the main screen (argument "avatar_params"); a tap closes it.
 */
public class EditModeTutorialFragment extends Fragment {

    private static final String ARG_AVATAR_PARAMS = "avatar_params";

    private EditModeTutorialView tutorialView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tutorialView = new EditModeTutorialView(getActivity());
        // The fragment has to be created with arguments that hold the params under
        // ARG_AVATAR_PARAMS.
        tutorialView.setAvatarsParams(getArguments().<EditModeTutorialView.AvatarsParams>getParcelable(ARG_AVATAR_PARAMS));
        tutorialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing itself is the only way out, so one tap anywhere on the overlay
                // dismisses it.
                getFragmentManager().beginTransaction().remove(EditModeTutorialFragment.this).commit();
            }
        });
        return tutorialView;
    }

    public void updateAvatarsParams(EditModeTutorialView.AvatarsParams params) {
        // Kept in the arguments so that a view made later, in onCreateView, picks up the newest
        // params.
        getArguments().putParcelable(ARG_AVATAR_PARAMS, params);
        // Null until onCreateView has run; before that, only the arguments are updated.
        if (tutorialView != null) {
            tutorialView.setAvatarsParams(params);
        }
    }
}
