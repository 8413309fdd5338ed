package ru.pelraro.fragments.mailbox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Loads a message's remote images when the settings allow it; otherwise the screen offers them
 * until the user asks for them, which holds for the message while the screen lives.
 */
public class MailViewImagePresenterImpl implements MailViewImagePresenter {

    private final ImageLoadingPrefs prefs;
    private final AttachActions actions;
    private State state = new State();

    public MailViewImagePresenterImpl(ImageLoadingPrefs prefs, AttachActions actions) {
        this.prefs = prefs;
        this.actions = actions;
    }

    @Override
    public void showImages() {
        boolean askedWhileBlocked = state.blocked;
        if (askedWhileBlocked) {
            state.allowedByUser = true;
        }
        state.decided = true;
        apply(askedWhileBlocked);
    }

    private void apply(boolean render) {
        state.blocked = !(state.allowedByUser || prefs.isImageLoadingAllowed());
        if (state.blocked) {
            actions.onImagesBlocked();
        } else {
            actions.onImagesAllowed();
            if (render) {
                actions.onRenderRequested();
            }
        }
    }

    @Override
    public void restoreState(State state) {
        this.state = state;
    }

    @Override
    public State getImageLoaderState() {
        return state;
    }

    /**
     * Shows the images, or the offer, of a message already asked for again (after the screen
     * came back, the settings may have changed).
     */
    @Override
    public void start() {
        if (state.decided) {
            apply(false);
        }
    }

    /**
     * Nothing runs between start and stop.
     */
    @Override
    public void stop() {
    }

    /**
     * Whether the message asked for images, whether they are blocked and whether the user asked
     * to see them.
     */
    public static class State implements Parcelable {
        private boolean decided;
        private boolean blocked;
        private boolean allowedByUser;

        State() {
        }

        private State(Parcel in) {
            decided = in.readInt() != 0;
            blocked = in.readInt() != 0;
            allowedByUser = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(decided ? 1 : 0);
            dest.writeInt(blocked ? 1 : 0);
            dest.writeInt(allowedByUser ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel source) {
                return new State(source);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }
}
