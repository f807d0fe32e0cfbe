/*
 * Shows a transparent pooled web view together with a live back-camera preview. The constructor
 * wraps the inflated view in a VrViewHolder and then calls setupViews at once. That renders the
 * nav document's URL and request headers through Mustache, takes a web view from the shared pool,
 * attaches it, and hands it the document's appear scripts. The camera is added separately:
 * addCamera posts an OpenCamera task, which discards any earlier preview, builds and opens a new
 * one, sizes it to the container and shows it with a circular reveal. The holder's webView and
 * cameraPreview fields are the state all these methods share.
 */
package com.prirero.android.ui.views;

import android.animation.Animator;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prirero.android.R;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.VrNavFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.CameraPreview;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.WebViewPool;

import java.util.HashMap;
import java.util.Map;

public class VrFragmentView extends NavFragmentView<WebViewNavDoc, VrNavFragment> {

	/**
	 * Static, so every instance of this class asks the same pool for its web views.
	 */
	protected static final WebViewPool mWebViewPool = WebViewPool.getInstance();
	
	/**
	 * Set to true once cameraPreview.open() returns without throwing in OpenCamera; nothing in
	 * this class sets it back to false.
	 */
	protected boolean mCameraEnabled;
    protected Camera camera;
    protected VrViewHolder vrViewHolder;
    /**
     * Passed to CameraType.fromString in setupCamera to pick the camera index.
     */
    final protected String BACK_CAMERA = "back";

    /**
     * webView stays null until setupWebView runs, and cameraPreview stays null until OpenCamera
     * runs; the two containers are looked up once, at construction.
     */
    protected class VrViewHolder extends NavFragmentView.NavFragmentViewHolder {
    	
    	public CameraPreview cameraPreview;
    	protected PrireRoWebView webView;
    	protected final RelativeLayout cameraContainer;
    	protected final FrameLayout webviewContainer;
    	
		public VrViewHolder(View view) {
			super(view);
			cameraContainer = view.findViewById(R.id.camera_container);
			webviewContainer = view.findViewById(R.id.webview_container);
		}
    	
    }
    
	public VrFragmentView(VrNavFragment fragment, WebViewNavDoc navDoc,
			View view) {
		super(fragment, navDoc, view);
		// The holder must exist before setupViews, because setupWebView writes the web view into
		// it.
		vrViewHolder = new VrViewHolder(view);
		setupViews();
	}

	@Override
	public void setupViews() {
		setupWebView();
	}
	
	public void setupWebView() {
		final RenderValues rv = new RenderValues();
		// One RenderValues instance renders both the URL and every header key and value.
		final String url = MustacheHelper.execute(getNavDoc().getUrl(), rv);
		
		// headers
		final Map<String, Object> headerObjs = getNavDoc().getRequestHeaders();
		final Map<String, String> headers;
		// Header values are turned into text with String.valueOf before rendering, so a null value
		// becomes the text "null"; a missing header map passes null headers to the pool.
		if (headerObjs != null) {
			headers = new HashMap<String, String>(headerObjs.size());
			for (Map.Entry<String, Object> entry : headerObjs.entrySet()) {
				headers.put(MustacheHelper.execute(entry.getKey(), rv), 
						MustacheHelper.execute(String.valueOf(entry.getValue()), rv));
			}
		} else {
			headers = null;
		}
		
		// The pool is given the rendered url, the headers, the cache flag and the VR container id.
		final PrireRoWebView webview = mWebViewPool.getWebView(getFragment().getActivity(), url, headers, shouldCache(), R.id.nav_vr_webview_container);
		// A transparent background lets whatever is drawn beneath the web view show through.
		webview.setBackgroundColor(Color.TRANSPARENT);
		final ViewGroup.LayoutParams layoutParams =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		webview.setLayoutParams(layoutParams);
		// Assigned before loadJs, which does nothing while webView is null.
		vrViewHolder.webView = webview;
		vrViewHolder.webviewContainer.addView(webview);
		
		loadJs();

	}

	@Override
	public NavFragmentViewHolder getViewHolder() {
		return vrViewHolder;
	}
	
	/**
	 * False when there is no nav document, so nothing is cached.
	 */
	protected boolean shouldCache() {
		return getNavDoc() != null && getNavDoc().shouldCache();
	}

	/**
	 * Releases the current preview but keeps it in the holder; safe to call before any camera was
	 * added.
	 */
	public void releaseCamera() {
		if (vrViewHolder.cameraPreview != null) {
			vrViewHolder.cameraPreview.release();
		}
	}

	/**
	 * Requires a non-null cameraPreview; OpenCamera calls it right after creating a new one.
	 */
	public void setupCamera() {
        vrViewHolder.cameraPreview.setVisibility(View.VISIBLE);
        vrViewHolder.cameraPreview.setCameraIndex(CameraPreview.CameraType.fromString(BACK_CAMERA).index);
    }

	/**
	 * Posting goes through cameraContainer, so that container must have been found in the layout.
	 */
	public void addCamera() {
		// calls OpenCamera on next main loop iteration
		vrViewHolder.cameraContainer.post(() -> new OpenCamera().executeSerial());
	}

	/**
	 * Marks the web view active, enables JavaScript and stores the load and appear scripts on it;
	 * the scripts run at once only if the page has already loaded.
	 */
	public void loadJs() {
		if (vrViewHolder.webView != null) {
			setWebViewActive();
			final String onload = getNavDoc().getOnLoadJs();
			final String willAppear = getNavDoc().getWillAppearJs();
			final String didAppear = getNavDoc().getDidAppearJs();

			vrViewHolder.webView.getSettings().setJavaScriptEnabled(true);
			vrViewHolder.webView.setOnLoadJs(onload);
			vrViewHolder.webView.setWillAppearJs(willAppear);
			vrViewHolder.webView.setDidAppearJs(didAppear);

			if (vrViewHolder.webView.isPageLoaded()) {
				vrViewHolder.webView.loadInitialJavascript();
			}
		}
	}

	/**
	 * Requires a web view; runs the will-disappear script before the did-disappear script and
	 * skips either one when it is null.
	 */
	public void releaseJs() {
		final String willDisappear = getNavDoc().getWillDisappearJs();
		final String didDisappear = getNavDoc().getDidDisappearJs();

		if (willDisappear != null) {
			vrViewHolder.webView.loadJavascript(willDisappear);
		}

		if (didDisappear != null) {
			vrViewHolder.webView.loadJavascript(didDisappear);
		}
	}

	/**
	 * Both active-state setters require setupWebView to have run first.
	 */
	public void setWebViewActive() {
		vrViewHolder.webView.setActive(true);
	}

	public void setWebViewInactive() {
		vrViewHolder.webView.setActive(false);
	}

	/**
	 * If no web view exists yet, the listener is dropped.
	 */
	public void setOnUrlRequestedListener(PrireRoWebView.WebViewPageListener listener) {
		if (vrViewHolder.webView != null) {
			vrViewHolder.webView.setOnUrlRequestedListener(listener);
		}
	}

	public PrireRoWebView getWebView() {
		return vrViewHolder.webView;
	}

	public class OpenCamera extends SimpleTask {

		/**
		 * Carries the preview size chosen in doInBackground over to onSuccess.
		 */
		private Camera.Size size;

		@Override
		protected void onPreExecute() {
			// Any earlier preview is hidden with an animation and released before it is replaced.
			if(vrViewHolder.cameraPreview != null) {
				hidePreviewAnimation(vrViewHolder.cameraPreview);
				releaseCamera();
			}
			showProgressBar();
			if (vrViewHolder.cameraContainer != null) {
				// The old preview is removed before the new one is made; the new one starts at
				// full size until a measured size is chosen.
				vrViewHolder.cameraContainer.removeView(vrViewHolder.cameraPreview);
				vrViewHolder.cameraPreview = new CameraPreview(getFragment().getActivity(), null);
				vrViewHolder.cameraPreview.setLayoutParams(new ViewGroup.MarginLayoutParams(
						ViewGroup.MarginLayoutParams.MATCH_PARENT,
						ViewGroup.MarginLayoutParams.MATCH_PARENT));
				setupCamera();
			}
		}

		@Override
		protected void doInBackground() throws Exception {
			// If open throws, onError runs and mCameraEnabled keeps its previous value.
			vrViewHolder.cameraPreview.open();
            mCameraEnabled = true;
			// The size is chosen from the container's measured width and height, which are 0 if
			// the container has not been laid out yet.
			size = vrViewHolder.cameraPreview.getBestHolderSize(vrViewHolder.cameraContainer.getMeasuredWidth(), vrViewHolder.cameraContainer.getMeasuredHeight());
		}

		@Override
		protected void onSuccess() {

			// Stops if the fragment has left its activity or no size was found.
			if (getFragment().getActivity() == null || size == null) {
				return;
			}

			// Gives the preview a fixed size centred in the container, for example 1280 by 720 in
			// the middle of a larger container.
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.width, size.height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			vrViewHolder.cameraPreview.setLayoutParams(params);
			vrViewHolder.cameraPreview.setVisibility(View.INVISIBLE);

			// Removing first means the preview has no parent when it is inserted at index 0, the
			// bottom of the container's drawing order.
			if (vrViewHolder.cameraContainer.getChildCount() > 0) {
				vrViewHolder.cameraContainer.removeView(vrViewHolder.cameraPreview);
			}
			vrViewHolder.cameraContainer.addView(vrViewHolder.cameraPreview, 0);

			vrViewHolder.cameraPreview.setVisibility(View.INVISIBLE);

			// Posting makes the reveal read the preview's bounds on a later loop iteration, after
			// the new layout params have had a chance to apply.
			vrViewHolder.cameraContainer.post(() -> {
				hideProgressBar();
				showPreviewAnimation(vrViewHolder.cameraPreview);
			});
		}

		@Override
		protected void onError(Throwable t) {
			super.onError(t);
			// Hides the spinner when opening fails, since onSuccess, which would hide it, does not
			// run.
			hideProgressBar();
		}
	}


	
	/**
	 * Reveals a circle that grows from radius 0 to max(width, height) over 400 ms. A preview with
	 * left 0 and right 1280 gives cx = 640, and with height 720 the radius is 1280. The view
	 * becomes visible when the animation starts.
	 */
	private void showPreviewAnimation(final View view) {

		if(view != null) {
			try {
				// get the center for the clipping circle
				final int cx = (view.getLeft() + view.getRight()) / 2;
				final int cy = (view.getTop() + view.getBottom()) / 2;

				// get the final radius for the clipping circle
				final int finalRadius = Math.max(view.getWidth(), view.getHeight());

				final Animator.AnimatorListener listener = new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
						if(view != null) {
							view.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationEnd(Animator animator) {
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
					}
				};

				final Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
				anim.setDuration(400);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.addListener(listener);
				anim.start();
			} catch (IllegalStateException e) {
				// The failure is logged rather than rethrown, so the camera flow carries on
				// without the animation.
				PrireRoLog.e(TAG, "Unable to start animation", e);
			}
		}
	}

	/**
	 * The reverse of the reveal: the circle shrinks from max(width, height) to 0 over 600 ms, and
	 * the view becomes INVISIBLE when the animation ends.
	 */
	private void hidePreviewAnimation(final View view) {

		if(view != null) {
			final Animator.AnimatorListener listener = new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					if(view != null) {
						view.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			};

			try {
				// get the center for the clipping circle
				final int cx = (view.getLeft() + view.getRight()) / 2;
				final int cy = (view.getTop() + view.getBottom()) / 2;

				// get the final radius for the clipping circle
				final int finalRadius = Math.max(view.getWidth(), view.getHeight());

				final Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, finalRadius, 0);
				anim.setDuration(600);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.addListener(listener);
				anim.start();
			} catch (IllegalStateException e) {
				PrireRoLog.e(TAG, "Unable to start animation", e);
			}
		}
	}


}
