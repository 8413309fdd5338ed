/*
 * Adds a grow-from-thumbnail entry and a shrink-back exit to an attachment page. On a fresh
 * creation with preview info and a decodable downloaded file, a pre-draw listener starts an
 * animation that moves drawables from the thumbnail's rectangle to the image bounds; at its end
 * the clip is cleared and the download starts. Back runs the reverse and then finishes the
 * activity with no transition. The animating flag and the overlay drawables are shared state:
 * runAnimation sets them up and its end listener clears them. createShowAnimators must run before
 * runAnimation, because it fills the drawable list.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.view.ClipRelativeLayout;
import ru.pelraro.mailbox.cmd.resize.ImageResizeUtils;
import ru.pelraro.mailbox.cmd.server.LoadAttachCommand;
import ru.pelraro.mailbox.content.Attach;
import ru.pelraro.mailbox.content.AttachInformation;

/**
 * A gallery page that grows out of the attachment's thumbnail on the mail screen and shrinks back
 * into it on back, when the thumbnail was seen and its file is already on the device.
 */
public abstract class AnimatedAttachFragment extends AttachFragment {

    /**
     * Saved-state key for whether the last load failed; hasSavedError reads it back.
     */
    private static final String KEY_ERROR = "load_error";

    private ClipRelativeLayout clipLayout;
    private View previewView;
    private View thumbnailContainer;
    private View errorView;
    private View infoView;
    private View actionsView;
    private View decodeErrorView;
    private View retryView;
    private View errorMessageView;
    private List<Drawable> animationDrawables;
    private Drawable thumbnailDrawable;
    private boolean animationPending;
    private boolean animating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(getLayoutId(), container, false);
        root.setBackgroundColor(getBackgroundColor());
        initViews(root);
        // The animation is planned only on a first creation, never after recreation, and only when
        // the holder gives preview info and the cached file decodes. The && chain short-circuits,
        // so showCachedThumbnail decodes only when the first two conditions hold.
        animationPending = savedInstanceState == null && getPreviewInfo() != null && showCachedThumbnail();
        // Subclasses override this to set up their own views; the base only schedules the pending
        // animation.
        prepareViewsToShow(savedInstanceState, root);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated page restore its error state through hasSavedError.
        outState.putBoolean(KEY_ERROR, isLoadFailed());
    }

    protected abstract int getBackgroundColor();

    protected abstract Rect getImageBounds();

    protected abstract Drawable createThumbnailDrawable();

    protected void initViews(View view) {
        clipLayout = (ClipRelativeLayout) view.findViewById(R.id.clip_layout);
        previewView = view.findViewById(R.id.preview);
        thumbnailContainer = view.findViewById(R.id.thumbnail_container);
        errorView = view.findViewById(R.id.error);
        infoView = view.findViewById(R.id.info);
        actionsView = view.findViewById(R.id.actions);
        decodeErrorView = view.findViewById(R.id.decode_error);
        retryView = view.findViewById(R.id.retry);
        errorMessageView = view.findViewById(R.id.error_message);
        // The info line is the full name, a comma and the short size, for example a name followed
        // by ", 1.2 MB".
        AttachInformation attach = getAttach();
        ((TextView) infoView).setText(attach.getFullName() + ", " + Formatter.formatShortFileSize(getActivity(), attach.getFileSizeInBytes()));
        // Retry hides the error and brings back the info and actions. The loader then clears the
        // failure flag, shows the loading view and requests the file again.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisible(false, errorView);
                setVisible(true, infoView, actionsView);
                getAttachLoader().load();
            }
        });
    }

    /**
     * With the show animation pending, it starts once the page is laid out.
     */
    protected void prepareViewsToShow(Bundle savedInstanceState, final View root) {
        if (animationPending) {
            // The bounds depend on where the view sits in the window, so the start waits for the
            // first pre-draw. The listener removes itself so the animation starts only once.
            root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    root.getViewTreeObserver().removeOnPreDrawListener(this);
                    startShowAnimation();
                    // Returning true lets this frame draw.
                    return true;
                }
            });
        }
    }

    /**
     * The thumbnail the page grows from: the attachment's file kept from an earlier download, cut
     * down to the thumbnail's size.
     */
    private boolean showCachedThumbnail() {
        // Only an Attach has a file location, so any other AttachInformation gives no thumbnail
        // and no animation.
        if (!(getAttach() instanceof Attach)) {
            return false;
        }
        Attach attach = (Attach) getAttach();
        // The path is built from the account and message id arguments together with the
        // attachment.
        File file = LoadAttachCommand.getFile(getActivity(), getArguments().getString("mail_account"), getArguments().getString("mail_id"), attach);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's size without allocating pixels, so the sample size
        // can be chosen against the thumbnail's height and width.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = ImageResizeUtils.calculateInSampleSize(options.outHeight, options.outWidth,
                getPreviewInfo().height, getPreviewInfo().width);
        options.inJustDecodeBounds = false;
        // The full decode is skipped when the file is absent. A file that fails to decode also
        // yields null, so in either case no animation is planned.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath(), options) : null;
        if (bitmap != null) {
            ((ImageView) thumbnailContainer.findViewById(R.id.attachment_thumbnail)).setImageBitmap(bitmap);
        }
        return bitmap != null;
    }

    private void startShowAnimation() {
        // The animation starts at the thumbnail's rectangle in page coordinates and grows to the
        // image bounds the subclass computes.
        Rect inBound = getCollapsedBounds();
        runAnimation(inBound, createShowAnimators(inBound, getImageBounds()), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before onShowAnimationEnd, so isAnimationPending already reads false
                // inside it.
                animationPending = false;
                onShowAnimationEnd();
            }
        });
    }

    private void runAnimation(Rect startBound, List<Animator> animators, AnimatorListenerAdapter listener) {
        // Set here and cleared by the end listener; onBackPressed swallows Back while it is true.
        animating = true;
        for (Drawable drawable : animationDrawables) {
            // Each drawable goes onto the preview's overlay, drawn above the page, starting at the
            // given rectangle.
            drawable.setBounds(startBound);
            previewView.getOverlay().add(drawable);
        }
        // Lets subclasses match their own views to the start rectangle before the first frame.
        setAnimatedBounds(startBound);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(listener);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the set ends, the flag is cleared and every drawable is taken off the
                // overlay.
                animating = false;
                for (Drawable drawable : animationDrawables) {
                    previewView.getOverlay().remove(drawable);
                }
            }
        });
        set.start();
    }

    protected List<Drawable> getAnimationDrawables() {
        List<Drawable> drawables = new ArrayList<>();
        // Also keeps the thumbnail drawable in a field, which the bounds animators and
        // onBackPressed use; overriders that add drawables still need to set it.
        thumbnailDrawable = createThumbnailDrawable();
        drawables.add(thumbnailDrawable);
        return drawables;
    }

    protected List<Animator> createShowAnimators(Rect inBound, Rect outBound) {
        // The drawables are created here, so this must run before runAnimation puts them on the
        // overlay. startShowAnimation calls it as an argument, which guarantees that order.
        animationDrawables = getAnimationDrawables();
        List<Animator> animators = new ArrayList<>();
        animators.add(createDrawableBoundsAnimator(thumbnailDrawable, inBound, outBound, getShowAnimationDuration()));
        return animators;
    }

    protected List<Animator> createHideAnimators(Rect inBound, Rect outBound) {
        List<Animator> animators = new ArrayList<>();
        // Moves the same drawable back from the image bounds to the thumbnail rectangle over the
        // shorter hide duration.
        animators.add(createDrawableBoundsAnimator(thumbnailDrawable, outBound, inBound, getHideAnimationDuration()));
        return animators;
    }

    /**
     * Told of the bounds the animated drawables have reached.
     */
    protected void setAnimatedBounds(Rect changedBound) {
    }

    /**
     * The page is grown: the attachment is downloaded now.
     */
    protected void onShowAnimationEnd() {
        // Drops the clip once the thumbnail has reached full size, before the loading view shows
        // and the download starts.
        clipLayout.setClipBounds(null);
        showLoadingView();
        getAttachLoader().load();
    }

    /**
     * Starts the hide animation from the whole page.
     */
    protected void prepareHideAnimation() {
        // A clip covering the layout's whole area, so nothing is hidden at the start of the hide.
        clipLayout.setClipBounds(new Rect(0, 0, clipLayout.getWidth(), clipLayout.getHeight()));
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed during either animation, so a show and a hide cannot overlap.
        if (animating) {
            return true;
        }
        // Without a thumbnail drawable no show animation ran, so Back falls through to the
        // default. A detached page has no activity to finish.
        if (thumbnailDrawable == null || getActivity() == null) {
            return false;
        }
        prepareHideAnimation();
        // The rectangle is recomputed from the view's current position in the window.
        Rect inBound = getCollapsedBounds();
        runAnimation(getImageBounds(), createHideAnimators(inBound, getImageBounds()), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() != null) {
                    getActivity().finish();
                    // Zero animations suppress the activity's own exit transition, since the
                    // shrink has already played.
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });
        // Back is reported as handled at once; the activity finishes only when the animation ends.
        return true;
    }

    protected Rect getCollapsedBounds() {
        int[] location = new int[2];
        // The preview coordinates are window coordinates, and subtracting this view's own window
        // position makes them local to the page. For example, startX 100 and startY 500 with the
        // view at (0, 80) and a 200 x 150 thumbnail give Rect(100, 420, 300, 570).
        getView().getLocationInWindow(location);
        AttachmentGalleryActivity.PreviewInfo info = getPreviewInfo();
        int left = info.startX - location[0];
        int top = info.startY - location[1];
        return new Rect(left, top, left + info.width, top + info.height);
    }

    protected Animator createDrawableBoundsAnimator(final Drawable drawable, Rect from, Rect to, long duration) {
        // BoundsEvaluator returns a new Rect between from and to on each frame.
        ValueAnimator animator = ValueAnimator.ofObject(new BoundsEvaluator(), from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawable.setBounds((Rect) animation.getAnimatedValue());
                // The preview is invalidated so its overlay redraws with the new bounds.
                previewView.invalidate();
            }
        });
        return animator;
    }

    protected Animator createFadeOutAnimator(Drawable drawable) {
        // Fades from opaque to transparent over the show duration; the fade-in below uses the hide
        // duration.
        return ObjectAnimator.ofInt(drawable, "alpha", 255, 0).setDuration(getShowAnimationDuration());
    }

    protected Animator createFadeInAnimator(Drawable drawable) {
        return ObjectAnimator.ofInt(drawable, "alpha", 0, 255).setDuration(getHideAnimationDuration());
    }

    protected long getShowAnimationDuration() {
        // Durations are in milliseconds, as Animator takes them.
        return 300L;
    }

    protected long getHideAnimationDuration() {
        return 250L;
    }

    protected boolean isAnimationPending() {
        return animationPending;
    }

    protected boolean isAnimating() {
        return animating;
    }

    protected boolean hasSavedError(Bundle savedInstanceState) {
        // False when there is no saved state.
        return savedInstanceState != null && savedInstanceState.getBoolean(KEY_ERROR);
    }

    protected void setVisible(boolean visible, View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setVisibleAnimated(boolean visible, View... views) {
        for (View view : views) {
            // Only views turning visible from a hidden state fade in from alpha 0; all other
            // changes apply at once.
            if (visible && view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(getShowAnimationDuration());
            }
            // GONE rather than INVISIBLE, so hidden views take no layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected ClipRelativeLayout getClipLayout() {
        return clipLayout;
    }

    protected View getPreviewView() {
        return previewView;
    }

    protected View getThumbnailContainer() {
        return thumbnailContainer;
    }

    protected View getErrorView() {
        return errorView;
    }

    protected View getInfoView() {
        return infoView;
    }

    protected View getActionsView() {
        return actionsView;
    }

    protected View getDecodeErrorView() {
        return decodeErrorView;
    }

    protected View getRetryView() {
        return retryView;
    }

    protected View getErrorMessageView() {
        return errorMessageView;
    }
}
