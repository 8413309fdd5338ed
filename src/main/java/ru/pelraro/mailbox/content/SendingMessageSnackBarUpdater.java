/*
 * Shows a bottom bar inside a given root view that follows the progress of outgoing mail.
 * updateSnackBarView takes each new status and slides in a freshly inflated bar if none is
 * attached. It then fills the bar's text and action button for the status type: sending, waiting
 * for network, error or sent. Taps on the button or the bar pass the current status's account, ids
 * and notification type to the app's retry or edit services, or open the sign-in screen. A sent
 * status schedules a close through a Timer whose task posts to the main-thread Handler, and hiding
 * slides the bar out and resets the shared ProgressRelay. mCurrentStatus is state that every
 * listener reads, and onDetachSnackBar clears it together with the bar and the pending close
 * timer.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.Locator;
import ru.pelraro.ProgressRelay;
import ru.pelraro.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailapp.service.sendmessage.NotificationType;

public class SendingMessageSnackBarUpdater {
    /**
     * Default age limit in ms for a sent status to still get an animated, timed bar. The
     * "inactive_snack_bar_delay" preference overrides it through getInactiveSnackBarDelay.
     */
    private static final int INACTIVE_SNACK_BAR_DELAY = 3000;
    /**
     * Default time in ms that a sent-message bar stays before the timer hides it. The
     * "close_snack_bar_delay" preference overrides it.
     */
    private static final int CLOSE_SNACK_BAR_DELAY = 3000;
    /**
     * Length in ms of the slide in and out. The 180 ms fade of the text and button runs inside it.
     */
    private static final int ANIMATION_DURATION = 250;
    private static final int ANIMATION_FADE_DURATION = 180;
    private static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    private final Context mContext;
    private ViewGroup mRootView;
    private LayoutInflater mLayoutInflater;
    /**
     * Status the bar shows now. It is null when nothing is shown or after a hide finishes, and
     * every click listener checks it, so a tap after a reset does nothing.
     */
    private SendMessageProgressDetachableStatus mCurrentStatus;
    /**
     * Bound to the main looper, so the close timer, which fires on its own thread, reaches the
     * views only on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced on each inflateSnackBar call, so mMessage and mButton always belong to the most
     * recently inflated bar.
     */
    private View mSnackBarView;
    private TextView mMessage;
    private Button mButton;
    private Timer mCloseSnackBarTimer;
    /**
     * Posted to mHandler by the close timer. updateSnackBarView also removes it from the handler
     * so that a queued close can't hide a newer status.
     */
    private Runnable mCloseSnackBarRunnable = new Runnable() {
        @Override
        public void run() {
            hideSnackBar();
        }
    };
    /**
     * Used for auth errors. It opens the splash screen with the "check_access" action and the
     * status's account; the new-task flag is needed because the context is the application, not an
     * activity. It then slides the bar out without resetting ProgressRelay.
     */
    private View.OnClickListener mSignInButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentStatus != null) {
                mContext.startActivity(SplashScreenActivity.createIntent(mContext)
                        .setAction("check_access")
                        .putExtra("account_login", mCurrentStatus.getMessageAccount())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setPackage(mContext.getPackageName()));
                animateViewOut();
            }
        }
    };
    /**
     * Asks the app's retry service to resend the message, identified by notification type, account
     * and notification id. The bar stays up and waits for the next status.
     */
    private View.OnClickListener mRetryButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentStatus != null) {
                mContext.startService(new Intent("com.my.mail.RETRY_MAIL")
                        .putExtra("notification_type", mCurrentStatus.getCurrentOperationStatus())
                        .putExtra("account", mCurrentStatus.getMessageAccount())
                        .putExtra("notification_id", mCurrentStatus.getNotificationId())
                        .setPackage(mContext.getPackageName()));
            }
        }
    };
    /**
     * Asks the app's edit service to reopen the outgoing message by its unique id and send-params
     * id, then hides the bar and resets progress.
     */
    private View.OnClickListener mEditButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentStatus != null) {
                mContext.startService(new Intent("com.my.mail.EDIT_NEW_MAIL")
                        .putExtra("sending_message_id", mCurrentStatus.getUniqueMessageId())
                        .putExtra("params_id", mCurrentStatus.getSendParamsId())
                        .putExtra("notification_type", mCurrentStatus.getCurrentOperationStatus())
                        .putExtra("account", mCurrentStatus.getMessageAccount())
                        .putExtra("notification_id", mCurrentStatus.getNotificationId())
                        .setPackage(mContext.getPackageName()));
                hideSnackBar();
            }
        }
    };

    /**
     * Keeps the application context rather than the one passed in, so the updater doesn't hold on
     * to a screen. The root view and inflater are reused for every bar.
     */
    public SendingMessageSnackBarUpdater(ViewGroup rootView, LayoutInflater layoutInflater, Context context) {
        mContext = context.getApplicationContext();
        mRootView = rootView;
        mLayoutInflater = layoutInflater;
    }

    /**
     * Read on every call, so a changed preference applies to the next sent status.
     */
    private int getCloseSnackBarDelay() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt("close_snack_bar_delay", CLOSE_SNACK_BAR_DELAY);
    }

    private int getInactiveSnackBarDelay() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt("inactive_snack_bar_delay", INACTIVE_SNACK_BAR_DELAY);
    }

    private void inflateSnackBar() {
        // The root is passed only to resolve layout params (attachToRoot is false), and
        // animateViewIn does the attaching. The bar stays INVISIBLE until its slide-in starts.
        mSnackBarView = mLayoutInflater.inflate(R.layout.snackbar_layout, mRootView, false);
        final android.support.design.widget.CoordinatorLayout.LayoutParams params =
                new android.support.design.widget.CoordinatorLayout.LayoutParams(android.support.design.widget.CoordinatorLayout.LayoutParams.MATCH_PARENT,
                        android.support.design.widget.CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        // CoordinatorLayout params make the bar full width and content height, anchored to the
        // bottom centre.
        params.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL;
        mSnackBarView.setVisibility(View.INVISIBLE);
        mSnackBarView.setLayoutParams(params);
        mMessage = (TextView) mSnackBarView.findViewById(R.id.snackbar_text);
        mMessage.setVisibility(View.VISIBLE);
        mButton = (Button) mSnackBarView.findViewById(R.id.snackbar_action);
        mButton.setVisibility(View.VISIBLE);
    }

    /**
     * Animated hide: the slide-out removes the view and clears the status later, but ProgressRelay
     * is reset at once.
     */
    private void hideSnackBar() {
        if(mContext != null) {
            animateViewOut();
            Locator.from(mContext).locate(ProgressRelay.class).resetProgress();
        }
    }

    /**
     * Hide for a stale sent status: the bar is removed without animation and the status cleared
     * immediately, not at the end of a slide.
     */
    private void hideSnackBarImmediately() {
        if(mContext != null) {
            mRootView.removeView(mSnackBarView);
            Locator.from(mContext).locate(ProgressRelay.class).resetProgress();
            mCurrentStatus = null;
        }
    }

    /**
     * Always inflates a new bar, so callers check isSnackBarOnScreen first. The bar starts one
     * full height below its resting place and slides up to a translation of 0.
     */
    private void animateViewIn() {
        inflateSnackBar();
        mRootView.addView(mSnackBarView);
        // Not laid out yet, so the height the slide starts from is measured at the root's width.
        mSnackBarView.measure(View.MeasureSpec.makeMeasureSpec(mRootView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        // Example: a measured height of 144 px starts the bar 144 px lower, just out of view at
        // the bottom, before the 250 ms slide up.
        ViewCompat.setTranslationY(mSnackBarView, mSnackBarView.getMeasuredHeight());
        ViewCompat.animate(mSnackBarView)
                .translationY(0)
                .setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR)
                .setDuration(ANIMATION_DURATION)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        // Made visible only now, so the bar is never seen before the slide begins.
                        // The text and button then fade in after 70 ms.
                        mSnackBarView.setVisibility(View.VISIBLE);
                        animateChildrenIn(70, ANIMATION_FADE_DURATION);
                    }

                    @Override
                    public void onAnimationEnd(View view) {

                    }
                }).start();
    }

    /**
     * Removal and status reset happen in onAnimationEnd, after the 250 ms slide. A status that
     * came in meanwhile is shown again on a new bar.
     */
    private void animateViewOut() {
        // Captured so onAnimationEnd can tell whether another status replaced this one during the
        // 250 ms slide.
        final SendMessageProgressDetachableStatus hiddenStatus = mCurrentStatus;
        ViewCompat.animate(mSnackBarView)
                .translationY(mSnackBarView.getHeight())
                .setInterpolator(FAST_OUT_SLOW_IN_INTERPOLATOR)
                .setDuration(ANIMATION_DURATION)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        animateChildrenOut(0, ANIMATION_FADE_DURATION);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        mRootView.removeView(mSnackBarView);
                        // This is a reference comparison. The same object means nothing new
                        // arrived, so the status is dropped. A different non-null status is
                        // rendered again, and updateSnackBarView inflates a fresh bar because this
                        // one was just removed.
                        if (mCurrentStatus == hiddenStatus) {
                            mCurrentStatus = null;
                        } else if (mCurrentStatus != null) {
                            updateSnackBarView(mCurrentStatus);
                        }
                    }
                }).start();
    }

    /**
     * Needs no work: the bar is built lazily by the first updateSnackBarView call.
     */
    public void onAttachSnackBar() {
    }

    /**
     * Tears everything down without animation: removes the bar and cancels a pending close.
     * ProgressRelay is reset only when the shown message was already sent, so the progress of an
     * unfinished send is left untouched.
     */
    public void onDetachSnackBar() {
        if(mRootView != null) {
            mRootView.removeView(mSnackBarView);
        }
        if (mCloseSnackBarTimer != null) {
            mCloseSnackBarTimer.cancel();
        }
        if (isMessageSent()) {
            Locator.from(mContext).locate(ProgressRelay.class).resetProgress();
        }
        mCurrentStatus = null;
    }

    private boolean isMessageSent() {
        return mCurrentStatus != null && mCurrentStatus.getCurrentOperationStatus() == NotificationType.SENT;
    }

    /**
     * LOGOUT only hides the bar when the bar shows the same account, and equals is called on the
     * current account, so a null current account never matches. Any other status replaces the
     * current one and attaches a bar if needed. Types outside the switch leave the bar's contents
     * as they are.
     */
    public void updateSnackBarView(SendMessageProgressDetachableStatus status) {
        if(status.getCurrentOperationStatus() == NotificationType.LOGOUT) {
            if(mCurrentStatus != null && mCurrentStatus.getMessageAccount() != null &&
                    mCurrentStatus.getMessageAccount().equals(status.getMessageAccount())) {
                hideSnackBar();
            }
        } else {
            // A close still pending for an earlier status must not hide this one.
            if (mCloseSnackBarTimer != null) {
                mCloseSnackBarTimer.cancel();
            }
            mHandler.removeCallbacks(mCloseSnackBarRunnable);
            mCurrentStatus = status;
            if(!isSnackBarOnScreen()) {
                animateViewIn();
            }
            switch (status.getCurrentOperationStatus()) {
                case ERROR:
                case SKIPPABLE_ERROR:
                    handleErrorStatus();
                    break;
                case WAITING:
                    handleWaitingStatus();
                    break;
                case SENT:
                    handleSentStatus();
                    break;
                case SENDING:
                    handleSendingStatus();
                    break;
                default:
                    break;
            }
        }
    }

    private boolean isSnackBarOnScreen() {
        return mSnackBarView != null && mSnackBarView.getParent() != null;
    }

    private void handleSentStatus() {
        mButton.setText(R.string.ok);
        mButton.setOnClickListener(null);
        mButton.setVisibility(View.GONE);
        // Drafts and sent mail get different confirmation texts; the same isDraft choice recurs in
        // the other handlers.
        int messageId = mCurrentStatus.getNotificationContext().isDraft() ?
                R.string.saved_in_drafts : R.string.message_sent_successful;
        mMessage.setText(messageId);
        // Right after updateSnackBarView the bar is attached, so this branch runs for a sent
        // status that arrives the normal way.
        if(isSnackBarOnScreen()) {
            // Age check. With the default 3000 ms, a status changed 1200 ms ago starts the close
            // timer, while one changed 5000 ms ago has its bar removed at once.
            if (System.currentTimeMillis() - mCurrentStatus.getChangeTime() < getInactiveSnackBarDelay()) {
                startCloseSnackBarTimer();
            } else {
                hideSnackBarImmediately();
            }
        }
        // Stops the send-message performance trace whether or not the bar is still shown.
        PerformanceMonitor.from(mContext).getSendMessageTrace().stop();
    }

    /**
     * No network: the button retries, and a tap anywhere else on the bar opens the message for
     * editing.
     */
    private void handleWaitingStatus() {
        mButton.setText(R.string.no_internet_conection_btn);
        int messageId = mCurrentStatus.getNotificationContext().isDraft() ?
                R.string.no_internet_conection_draft : R.string.no_internet_conection;
        mMessage.setText(messageId);
        mButton.setOnClickListener(mRetryButtonClickListener);
        mButton.setVisibility(View.VISIBLE);
        mSnackBarView.setOnClickListener(mEditButtonClickListener);
    }

    private void handleSendingStatus() {
        mButton.setText(R.string.sending_message_btn);
        // Example: a queue size of 3 formats the counted string with 2, that is size minus one. A
        // size of 1 or less uses the plain text.
        if (mCurrentStatus.getMessagesQueueSize() > 1) {
            int messageId = mCurrentStatus.getNotificationContext().isDraft() ? R.string.sending_draft_with_count : R.string.sending_message_with_count;
            mMessage.setText(mContext.getString(messageId ,mCurrentStatus.getMessagesQueueSize() - 1));
        } else {
            int messageId = mCurrentStatus.getNotificationContext().isDraft() ? R.string.sending_draft : R.string.sending_message;
            mMessage.setText(messageId);
        }
        mButton.setOnClickListener(mEditButtonClickListener);
        mButton.setVisibility(View.VISIBLE);
        // The bar itself is not clickable while sending; only the button opens the editor.
        mSnackBarView.setOnClickListener(null);
    }

    /**
     * Chooses the action by error kind. Auth errors offer sign-in, invalid recipients show the
     * error text from the status and offer editing, and anything else offers a retry. In each case
     * a tap on the bar edits the message.
     */
    private void handleErrorStatus() {
        if (mCurrentStatus.getNotificationContext().isAuthError()) {
            mButton.setText(R.string.no_auth_btn);
            mButton.setOnClickListener(mSignInButtonClickListener);
            mMessage.setText(mContext.getString(R.string.no_auth, mCurrentStatus.getMessageAccount()));
        } else if (mCurrentStatus.getNotificationContext().isInvalidRecipient()) {
            mMessage.setText(mCurrentStatus.getNotificationContext().getErrorMessage());
            mButton.setText(R.string.invalid_recipient_btn);
            mButton.setOnClickListener(mEditButtonClickListener);
        } else {
            mButton.setText(R.string.sending_error_btn);
            mButton.setOnClickListener(mRetryButtonClickListener);
            mMessage.setText(R.string.sending_error);
        }
        mButton.setVisibility(View.VISIBLE);
        mSnackBarView.setOnClickListener(mEditButtonClickListener);
    }

    private void startCloseSnackBarTimer() {
        // A non-daemon timer thread. Only the most recent timer is held in the field; the next
        // status or onDetachSnackBar cancels it.
        mCloseSnackBarTimer = new Timer(false);
        // The task only posts to mHandler, so hideSnackBar runs on the main thread once the delay
        // from the preference has passed.
        mCloseSnackBarTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(mCloseSnackBarRunnable);
            }
        }, getCloseSnackBarDelay());
    }

    /**
     * Fades the text, and the button if it is VISIBLE, from alpha 0 to 1 after offset ms. A GONE
     * button, as for a sent status, is left alone.
     */
    private void animateChildrenIn(int offset, int duration) {
        ViewCompat.setAlpha(mMessage, 0);
        ViewCompat.animate(mMessage)
                .alpha(1)
                .setDuration(duration)
                .setStartDelay(offset)
                .start();
        if (mButton.getVisibility() == View.VISIBLE) {
            ViewCompat.setAlpha(mButton, 0);
            ViewCompat.animate(mButton)
                    .alpha(1)
                    .setDuration(duration)
                    .setStartDelay(offset)
                    .start();
        }
    }

    /**
     * Opposite of animateChildrenIn, fading to alpha 0. It starts with the slide-out, so the
     * contents vanish within 180 of its 250 ms.
     */
    private void animateChildrenOut(int offset, int duration) {
        ViewCompat.setAlpha(mMessage, 1);
        ViewCompat.animate(mMessage)
                .alpha(0)
                .setDuration(duration)
                .setStartDelay(offset)
                .start();
        if (mButton.getVisibility() == View.VISIBLE) {
            ViewCompat.setAlpha(mButton, 1);
            ViewCompat.animate(mButton)
                    .alpha(0)
                    .setDuration(duration)
                    .setStartDelay(offset)
                    .start();
        }
    }
}
