/*
 * Shows one image attachment full-screen in the gallery, with animated growth from its thumbnail
 * and a long-press menu of actions. Once the attachment file is available, LoadBitmapTask decodes
 * it off the main thread at a sample size limited by screen size and heap size. It then stores the
 * result in loadedImage, sets it on the image view and switches the view to content or error
 * state. loadedImage is kept across configuration changes through a Binder in the saved Bundle, so
 * the recreated fragment reattaches the bitmap after layout without decoding again. Click
 * listeners are attached in onResume and showContentView and removed in onPause and setErrorState.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.BundleCompat;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.my.mail.R;
import ru.pelraro.AttachEventFactory;
import ru.pelraro.filemanager.thumbsource.BitmapDecodeUtils;
import ru.pelraro.fragments.view.AttachImageView;
import ru.pelraro.fragments.view.ClipRelativeLayout;
import ru.pelraro.fragments.view.ImageTransformerView;
import ru.pelraro.fragments.view.RoundedCornersDrawable;
import ru.pelraro.mailbox.cmd.resize.ImageResizeUtils;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.SingleDetach;
import ru.pelraro.util.DecodeBitmapFileMemoryError;
import ru.pelraro.util.immerse.ImmerseEffect;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImageFragment")
public class ImageFragment extends AnimatedAttachFragment {

	private static final Log LOG = Log.getLog(ImageFragment.class);

	/**
	 * Pairs a decoded bitmap with the rotation in degrees read from the file's EXIF orientation;
	 * bitmap is null when decoding was skipped or failed.
	 */
	private static class LoadedImage {
		final Bitmap bitmap;
		final int rotation;

		private LoadedImage(Bitmap bitmap, int rotation) {
			this.bitmap = bitmap;
			this.rotation = rotation;
		}
	}

	/**
	 * Carries a LoadedImage inside a saved Bundle as a Binder, so the decoded bitmap can be handed
	 * to the recreated fragment without decoding the file again.
	 */
	private static class BitmapHolderBinder extends Binder {
		private LoadedImage loaded;

		private BitmapHolderBinder(LoadedImage loaded) {
			this.loaded = loaded;
		}

		private LoadedImage getLoaded() {
			return loaded;
		}
	}

	/**
	 * Decodes the file passed to execute in the background and applies the result to the owning
	 * fragment. The decode first reads only the image bounds, then picks a sample size from the
	 * requested size and raises it while the estimated bitmap memory is too large.
	 */
	private static class LoadBitmapTask extends AsyncTaskDetachable<File, Void, LoadedImage, ImageFragment> {
		private static final long serialVersionUID = -2438687670364444037L;

		private static class RequestedSize implements Serializable {
			private int mWidth;
			private int mHeight;

			public RequestedSize(int width, int height) {
				mWidth = width;
				mHeight = height;
			}
		}

		private final RequestedSize mRequestedSize;

		public LoadBitmapTask(ImageFragment fragment, RequestedSize requestedSize) {
			super(fragment);
			mRequestedSize = requestedSize;
		}

		@Override
		protected void onPreExecute() {
			// Registers with the fragment so that detaching the fragment reaches onDetach below
			// and cancels this task.
			getFragment().registerDetachable(this, new SingleDetach.True());
		}

		@Override
		public void onDetach() {
			LOG.d("onDetach()");
			super.onDetach();
			// Cancels without interrupting a running decode; a cancelled AsyncTask calls
			// onCancelled instead of onPostExecute.
			cancel(false);
		}

		@Override
		protected LoadedImage doInBackground(File... params) {
			File file = params[0];

			// The options object is reused for the real decode, so outWidth and outHeight from the
			// bounds pass drive both sample-size steps.
			BitmapFactory.Options options = readImageBounds(file);
			options.inJustDecodeBounds = false;
			pickSampleSizeBySize(options);
			LOG.d("pickSampleSizeAccordingToSize inSampleSize=" + options.inSampleSize);
			pickSampleSizeByMemory(options);
			LOG.d("pickSampleSizeAccordingToMemory inSampleSize=" + options.inSampleSize);

			Bitmap bitmap = null;
			if (BitmapDecodeUtils.canDecode(options)) {
				// Captured before decodeFile receives the same options object, so an out-of-memory
				// report carries the bounds and sample size used for this attempt.
				int originalHeight = options.outHeight;
				int originalWidth = options.outWidth;
				int inSampleSize = options.inSampleSize;

				try {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				} catch (OutOfMemoryError e) {
					throw new DecodeBitmapFileMemoryError.Builder(e).setFile(file)
							.setSizes(originalHeight, originalWidth, inSampleSize, getRequestedSize().mHeight, getRequestedSize().mWidth)
							.build(getFragment().getContext());
				}
			}
			// Rotation is read even when no bitmap was decoded, so LoadedImage always carries it.
			int rotation = ImageResizeUtils.getRotationDegrees(ImageResizeUtils.getExifOrientation(file.getAbsolutePath()));

			return new LoadedImage(bitmap, rotation);
		}

		private static long getMaxMemory() {
			return Runtime.getRuntime().maxMemory();
		}

		private void pickSampleSizeBySize(BitmapFactory.Options options) {
			options.inSampleSize = ImageResizeUtils.calculateInSampleSize(options.outHeight, options.outWidth, getRequestedSize().mHeight, getRequestedSize().mWidth);
		}

		/**
		 * Doubles inSampleSize until the estimated bitmap takes at most 4% of the heap limit.
		 * Example: a 4000x3000 image at sample 2 gives 3,000,000 pixels, or 12,000,000 bytes,
		 * which is about 0.045 of a 256 MiB heap. So the sample becomes 4, giving 750,000 pixels,
		 * 3,000,000 bytes and about 0.011.
		 */
		private void pickSampleSizeByMemory(BitmapFactory.Options options) {
			final long maxMemory = getMaxMemory();

			float memoryRatio = getMemoryRatio(options, maxMemory);
			while (memoryRatio > 0.04F) {
				options.inSampleSize *= 2;
				memoryRatio = getMemoryRatio(options, maxMemory);
			}
		}

		/**
		 * @param options options with {@param BitmapFactory.Options.outHeight, BitmapFactory.Options.outWidth, BitmapFactory.Options.inSampleSize} filled
		 * @param maxMemory device's max memory
		 * @return ratio of bitmap's memory to the maximum available memory
		 */
		private float getMemoryRatio(BitmapFactory.Options options, long maxMemory) {
			long pixels = getPixelCount(options);
			// assume that 4 bytes needed to hold a single pixel
			long memory = pixels * 4L;

			return (float) memory / (float) maxMemory;
		}

		private long getPixelCount(BitmapFactory.Options options) {
			// Each sample-size step divides both dimensions, so the pixel count falls by its
			// square: 4000x3000 at sample 2 gives 3,000,000.
			return options.outHeight * options.outWidth / (options.inSampleSize * options.inSampleSize);
		}

		private BitmapFactory.Options readImageBounds(File file) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
			// allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			return options;
		}

		@Override
		protected void onCancelled() {
			// Runs only the base class post-execute with null, skipping this class's UI update, so
			// a cancelled task never touches the views.
			super.onPostExecute(null);
		}

		@Override
		protected void onPostExecute(LoadedImage loadedImage) {
			LOG.d("bitmap. post execute");
			super.onPostExecute(loadedImage);
			// The fragment may already be gone when the result arrives; doInBackground always
			// returns a LoadedImage, and only its bitmap can be null.
			if (getFragment() != null) {
				if (loadedImage.bitmap != null) {
					getFragment().loadedImage = loadedImage;
					getFragment().getImageView().setDrawable(new BitmapDrawable(getFragment().getResources(), loadedImage.bitmap), loadedImage.rotation);
					LOG.d("bitmap. postexecute image is set");
					getFragment().showContentView();
				} else {
					LOG.d("bitmap. bitmap is null");
					// A null bitmap means the file arrived but could not be decoded; errorShown
					// set here makes setErrorState show the decode-error view instead of retry.
					getFragment().setErrorShown(true);
					getFragment().markLoadFailed();
					getFragment().setErrorState();
				}
			}
		}

		private RequestedSize getRequestedSize() {
			return mRequestedSize;
		}
	}

	/**
	 * Exposes a ClipRelativeLayout's clip rectangle as an animatable property, so ObjectAnimator
	 * can drive the clip during show and hide animations.
	 */
	private static class ClipBoundsProperty extends Property<ClipRelativeLayout, Rect> {
		public ClipBoundsProperty() {
			super(Rect.class, "clipBounds");
		}

		@Override
		@SuppressLint("NewApi")
		public Rect get(ClipRelativeLayout object) {
			return object.getClipBounds();
		}

		@Override
		@SuppressLint("NewApi")
		public void set(ClipRelativeLayout object, Rect value) {
			object.setClipBounds(value);
		}
	}

	private ImmerseClickListener clickListener = new ImmerseClickListener();
	private ActionsLongClickListener longClickListener = new ActionsLongClickListener();

	private class ImmerseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A tap toggles immersive mode only when a holder and an enabled effect exist;
			// otherwise it does nothing.
			AttachFragment.ImmerseEffectHolder holder = ImageFragment.this.getImmerseEffectHolder();
			if (holder != null) {
				ImmerseEffect immerseEffect = holder.getEffect();
				if (immerseEffect != null && immerseEffect.isEnabled()) {
					immerseEffect.toggle();
				}
			}
		}
	}

	private class ActionsLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			performAccessEvent(new ShowActionsDialogEvent(ImageFragment.this));
			// Returning true consumes the long press, so no click (and no immerse toggle) follows
			// it.
			return true;
		}
	}

	private static class ShowActionsDialogEvent extends FragmentAccessEvent<ImageFragment> {

		ShowActionsDialogEvent(ImageFragment fragment) {
			super(fragment);
		}

		@Override
		public void access(AccessCallBackHolder holder) throws AccessibilityException {
			// Labels and actions are matched by index, so the order of the labels in
			// getActionLabels must match the order of the runnables in getActions.
			final String[] actionsTitles = getActionLabels(getFragmentOrThrow(), getDataManagerOrThrow());
			final Runnable[] actions = getActions(getFragmentOrThrow());
			AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(getFragmentOrThrow().getActivity());
			menuDialogBuilder
					.setItems(actionsTitles, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							actions[which].run();
						}
					})
					.show();
			// The event completes as soon as the dialog is shown, not when an item is chosen; a
			// chosen item later starts its own access event.
			onEventComplete();
		}

		private String[] getActionLabels(ImageFragment fragment, DataManager dataManager) {
			List<String> labels =
					new ArrayList<>(Arrays.asList(
							fragment.getString(R.string.action_image_save),
							fragment.getString(R.string.action_image_save_as),
							fragment.getString(R.string.action_image_share),
							fragment.getString(R.string.action_image_open))
					);
			// The cloud label is added only when the data manager supports the feature and
			// isCloudBuild returns true; it is then the fifth entry and maps to saveToCloud.
			if (dataManager.isFeatureSupported(MailFeature.SAVE_TO_CLOUD) && isCloudBuild()) {
				labels.add(fragment.getString(R.string.action_image_save_to_cloud));
			}
			return labels.toArray(new String[labels.size()]);
		}

		private static boolean isCloudBuild() {
			return "flavor_one".equals("flavor_two");
		}

		private Runnable[] getActions(final ImageFragment fragment) {
			return new Runnable[]{
					new Runnable() {
						@Override
						public void run() {
							fragment.performAccessEvent(AttachEventFactory.from(getAppContext()).createSaveEvent());
						}
					},
					new Runnable() {
						@Override
						public void run() {
							fragment.performAccessEvent(new AttachFragment.SaveAsAttachEvent(fragment));
						}
					},
					new Runnable() {
						@Override
						public void run() {
							fragment.performAccessEvent(new AttachFragment.ShareAttachEvent(fragment));
						}
					},
					new Runnable() {
						@Override
						public void run() {
							fragment.performAccessEvent(new AttachFragment.OpenAttachEvent(fragment));
						}
					},
					new Runnable() {
						@Override
						public void run() {
							fragment.saveToCloud();
						}
					}
			};
		}
	}

	private View contentLayout;

	private View progressView;
	private AttachImageView imageView;
	private Drawable previewDrawable;

	private boolean errorShown;
	/**
	 * The decoded result owned by this fragment; a non-null value counts as having an image in
	 * hasImage even before the view shows it.
	 */
	private LoadedImage loadedImage;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		releaseListeners();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored holder exists only after a configuration change, so a fresh fragment or one
		// recreated after process death decodes again.
		BitmapHolderBinder holder = restoreBitmapHolder(savedInstanceState);
		if (holder != null) {
			loadedImage = holder.getLoaded();
		}
	}

	@Nullable
	private BitmapHolderBinder restoreBitmapHolder(Bundle savedInstanceState) {
		BitmapHolderBinder holder = null;
		try {
			// A Binder of another type under the same key throws ClassCastException, which is
			// treated as nothing saved.
			holder = (savedInstanceState != null
					? (BitmapHolderBinder) BundleCompat.getBinder(savedInstanceState, "bitmap_tag") : null);
		} catch (ClassCastException ignored) {
		}
		return holder;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		final FragmentActivity activity = getActivity();
		// The holder is stored only while the activity is changing configuration, so saving for
		// any other reason keeps no bitmap.
		if (activity != null && activity.isChangingConfigurations()) {
			BundleCompat.putBinder(outState, "bitmap_tag", new BitmapHolderBinder(loadedImage));
		}
	}

	@Override
	protected int getBackgroundColor() {
		return Color.BLACK;
	}

	@Override
	protected List<Drawable> getAnimationDrawables() {
		List<Drawable> drawables = super.getAnimationDrawables();
		// Assigns previewDrawable, which the show and hide animators and setAnimatedBounds later
		// resize and fade; index 0 puts it first in the list.
		previewDrawable = getResources().getDrawable(R.drawable.preview_animation);
		drawables.add(0, previewDrawable);
		return drawables;
	}

	@Override
	protected Rect getImageBounds() {
		BitmapDrawable drawable = getThumbnailDrawable();
		int width = drawable.getBitmap().getWidth();
		int height = drawable.getBitmap().getHeight();

		float contentWidth = getPreviewView().getWidth();
		float contentHeight = getPreviewView().getHeight();

		// fit the thumbnail into the preview area and center it
		float scale = Math.min(contentWidth / width, contentHeight / height);
		int imageBoundWidth = Math.round(width * scale);
		int left = Math.round((contentWidth - imageBoundWidth) / 2f);
		int imageBoundHeight = Math.round(height * scale);
		int top = Math.round((contentHeight - imageBoundHeight) / 2f);
		int right = left + imageBoundWidth;
		int bottom = top + imageBoundHeight;

		return new Rect(left, top, right, bottom);
	}

	private BitmapDrawable getThumbnailDrawable() {
		Drawable drawable = ((ImageView) getThumbnailContainer().findViewById(R.id.attachment_thumbnail)).getDrawable();
		// A TransitionDrawable's layer 1 is taken as the thumbnail, so the thumbnail must be
		// either a BitmapDrawable or a transition whose second layer is one.
		return (BitmapDrawable) (drawable instanceof BitmapDrawable ? drawable : ((TransitionDrawable) drawable).getDrawable(1));
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		imageView = (AttachImageView) view.findViewById(R.id.image);
		// A new view gets a new tap listener, since releaseListeners drops the old one.
		clickListener = new ImmerseClickListener();
		progressView = view.findViewById(R.id.progress);
		contentLayout = view.findViewById(R.id.content_layout);
	}

	@Override
	protected void prepareViewsToShow(Bundle savedInstanceState, View root) {
		LOG.d("ImageFragment: bitmap. prepareViewsToShow");
		super.prepareViewsToShow(savedInstanceState, root);
		// While an enter animation is pending, visibility and loading are left for later;
		// otherwise a saved error shows only the error view, an existing image is faded in, and
		// the progress and preview show while nothing is loaded yet.
		if (!isAnimationPending()) {
			setVisible(hasSavedError(savedInstanceState), getErrorView());
			setVisibleAnimated(!hasSavedError(savedInstanceState) && hasImage(getImageView()), getImageView());
			setVisible(!hasSavedError(savedInstanceState)
							&& !hasImage(getImageView()),
					getProgressView(),
					getPreviewView());
			startLoadingIfNeeded(savedInstanceState);
		}
	}

	private void attachListeners() {
		getImageView().setOnClickListener(clickListener);
		getImageView().setOnLongClickListener(longClickListener);
		getPreviewView().setOnClickListener(clickListener);
	}

	private void detachListeners() {
		getImageView().setOnClickListener(null);
		getImageView().setOnLongClickListener(null);
		getPreviewView().setOnClickListener(null);
	}

	/**
	 * When loadedImage exists but the view has no drawable, as after recreation, the drawable is
	 * set on the next global layout pass; the listener removes itself so this happens once.
	 */
	private void restoreBitmapOnLayout() {
			if (loadedImage != null && imageView.getDrawable() == null) {
				imageView.getViewTreeObserver()
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								imageView.setDrawable(new BitmapDrawable(getResources(), loadedImage.bitmap), loadedImage.rotation);
							}
						});
			}
	}

	@Override
	public void restoreImage() {
		if (hasImage(imageView)) {
			imageView.restore();
		}
	}

	@Override
	public boolean onBackPressed() {
		releaseListeners();
		return super.onBackPressed();
	}

	public boolean hasBitmap() {
		// True only when the view's drawable is a BitmapDrawable whose bitmap is set; loadImage
		// uses it to skip decoding.
		return hasImage(imageView) && ((BitmapDrawable) imageView.getDrawable()).getBitmap() != null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.attach_media_page;
	}

	@Override
	public int getMenuId() {
		return R.menu.attachments_gallery_image;
	}

	@Override
	protected void showContentView() {
		LOG.d("bitmap. showContentView " + isAnimating());
		restoreBitmapOnLayout();
		// During an animation visibility is left as it is and only listeners are attached.
		if (!isAnimating()) {
			setVisible(!hasImage(getImageView()), getProgressView(), getPreviewView());
			setVisibleAnimated(hasImage(getImageView()), getImageView());
		}
		attachListeners();
	}

	@Override
	protected void setErrorState() {
		LOG.d("bitmap. setErrorState");
		hideImmerseEffect();

		setVisible(true, getErrorView());

		setVisible(false, getImageView(), getProgressView(), getPreviewView(), getInfoView(), getActionsView());

		// Both flags true means the file was fetched but decoding failed, so the decode-error view
		// replaces retry; any other combination keeps retry and the error message visible.
		if (errorShown && isFileLoaded()) {
			setVisible(true, getDecodeErrorView());
			setVisible(false, getRetryView());
		}
		setVisible(!errorShown || !isFileLoaded(), getRetryView(), getErrorMessageView());

		detachListeners();
	}

	private void hideImmerseEffect() {
		AttachFragment.ImmerseEffectHolder holder = getImmerseEffectHolder();
		// A locked holder keeps its immersive state, so the error screen exits immersive mode only
		// when the holder is unlocked and the effect enabled.
		if (holder != null && !holder.isLocked()) {
			ImmerseEffect immerseEffect = holder.getEffect();
			if (immerseEffect != null && immerseEffect.isEnabled()) {
				immerseEffect.exit(true);
			}
		}
	}

	@Override
	protected void showLoadingView() {
		LOG.d("bitmap. showLoadingView");
		// Once a decoded image exists, a later loading signal does not cover it with the progress
		// view.
		if (loadedImage == null) {
			setVisible(true, getProgressView(), getPreviewView());
			setVisible(false, getImageView(), getErrorView());
		}
	}

	@Override
	public ImmerseEffect getImmerseEffect() {
		// isInMultiWindowMode exists only from API 24, hence the version check before choosing the
		// multi-window effect.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity() != null && getActivity().isInMultiWindowMode()
				? ImmerseEffect.createMultiWindow() : ImmerseEffect.createDefault();
	}

	@Override
	public void onResume() {
		super.onResume();
		attachListeners();
	}

	@Override
	public void onPause() {
		super.onPause();
		detachListeners();
	}

	@Override
	protected void onFileLoaded(File mediaFile) {
		super.onFileLoaded(mediaFile);
		// A bitmap restored after a configuration change suppresses a second decode.
		if (loadedImage == null) {
			loadImage(mediaFile);
		}
	}

	private void releaseListeners() {
		getPreviewView().setOnClickListener(null);
		imageView.setOnClickListener(null);
		clickListener = null;
	}

	private void startLoadingIfNeeded(Bundle savedInstanceState) {
		// Starts the attachment loader only when there is no saved error and no image.
		if (!hasSavedError(savedInstanceState) && !hasImage(getImageView())) {
			getAttachLoader().load();
		}
	}

	private void setErrorShown(boolean error) {
		this.errorShown = error;
	}

	private void loadImage(File file) {
		if (hasBitmap()) {
			showContentView();
		} else {
			// The screen size in pixels is the target for the decode; each call starts a new task.
			new LoadBitmapTask(this, getScreenSize()).execute(file);
		}
	}

	private AttachImageView getImageView() {
		return imageView;
	}

	private View getProgressView() {
		return progressView;
	}

	private LoadBitmapTask.RequestedSize getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Needs an attached activity to reach the window manager.
		getActivity().getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);
		return new LoadBitmapTask.RequestedSize(metrics.widthPixels, metrics.heightPixels);
	}

	private boolean hasImage(ImageTransformerView imageView) {
		return (loadedImage != null || (imageView != null && imageView.getDrawable() != null));
	}

	@Override
	protected void onShowAnimationEnd() {
		super.onShowAnimationEnd();
		updateOptionsMenu();
	}

	@Override
	protected Drawable createThumbnailDrawable() {
		return new RoundedCornersDrawable(
				getThumbnailDrawable().getBitmap(),
				0
		);
	}

	@Override
	protected List<Animator> createShowAnimators(Rect inBound, Rect outBound) {
		// The clip rectangle and the preview drawable move through the same in-to-out span over
		// the show duration while the preview fades out, so the thumbnail hands over to the
		// content.
		List<Animator> animators = new ArrayList<>(super.createShowAnimators(inBound, outBound));
		animators.add(createBoundsAnimator(inBound, outBound, getShowAnimationDuration()));
		animators.add(createDrawableBoundsAnimator(previewDrawable, inBound, outBound, getShowAnimationDuration()));
		animators.add(createFadeOutAnimator(previewDrawable));
		return animators;
	}

	@Override
	@SuppressLint("NewApi")
	protected List<Animator> createHideAnimators(Rect inBound, Rect outBound) {
		List<Animator> animators = new ArrayList<>(super.createHideAnimators(inBound, outBound));
		// The hide starts from the current clip, not from outBound, so the collapse continues from
		// wherever the view is clipped now.
		final Rect startBound = getClipLayout().getClipBounds();
		animators.add(createBoundsAnimator(startBound, getCollapsedBounds(), getHideAnimationDuration()));
		Rect thumbnailBounds = new Rect(previewDrawable.getBounds());
		animators.add(createDrawableBoundsAnimator(previewDrawable, thumbnailBounds, inBound, getHideAnimationDuration()));
		animators.add(createFadeInAnimator(previewDrawable));
		return animators;
	}

	@Override
	@SuppressLint("NewApi")
	protected void setAnimatedBounds(Rect changedBound) {
		super.setAnimatedBounds(changedBound);
		// Keeps the clip and the preview drawable on the same rectangle so both follow the
		// animated bounds together.
		getClipLayout().setClipBounds(changedBound);
		previewDrawable.setBounds(changedBound);
	}

	public ObjectAnimator createBoundsAnimator(Rect inBound, Rect outBound, long duration) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofObject(
				getClipLayout(),
				new ClipBoundsProperty(),
				new AttachFragment.BoundsEvaluator(),
				new Rect[]{inBound, outBound});
		objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimator.setDuration(duration);
		return objectAnimator;
	}

	@Override
	protected void prepareHideAnimation() {
		super.prepareHideAnimation();
		// INVISIBLE hides the decoded content but keeps its layout space, while the preview view
		// is shown for the hide animation.
		contentLayout.setVisibility(View.INVISIBLE);
		getPreviewView().setVisibility(View.VISIBLE);
	}
}
