/*
 * Shows a placeholder gallery page with a centered progress spinner on a black window background.
 * It supplies the loading immersive effect, ignores the page listener, and returns false from
 * onBackPressed, so it never claims a back press.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ru.pelraro.fragments.mailbox.BaseMailboxFragment;
import ru.pelraro.ui.BackPressHandler;
import ru.pelraro.util.immerse.ImmerseEffect;

public class LoadingPageFragment extends BaseMailboxFragment implements AttachPage, ImmerseEffectProvider, BackPressHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paints the host window's decor view black, so the activity must be attached before
		// onCreate runs.
		getActivity().getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
	}

	@Override
	public void setListener(AttachPage.Listener listener) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is built in code: a full-size RelativeLayout with a default ProgressBar
		// centered in it.
		RelativeLayout root = new RelativeLayout(getActivity(), null, 0);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(new ProgressBar(getActivity()), params);

		return root;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public ImmerseEffect getImmerseEffect() {
		return ImmerseEffect.createLoadingEffect();
	}
}
