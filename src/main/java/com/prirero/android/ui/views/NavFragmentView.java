/*
 * Abstract base for fragment views bound to a NavFragment and its nav doc. The constructor
 * registers the view with its fragment. Subclasses supply a view holder whose optional loading
 * bar, toolbar and button container steer the progress, toolbar and theming helpers. Translation
 * and theme lookups use the nav doc's type, i18n overrides and theme directives. The fade helpers
 * use the platform's short animation time.
 */
package com.prirero.android.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.ToolbarHelper;
import com.prirero.android.models.EventTheme;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.RenderValues;

public abstract class NavFragmentView<ND extends NavDoc, F extends NavFragment> extends CoreFragmentView {

  @NonNull protected final F navFragment;
  @NonNull protected ND navDoc;
  /**
   * Read from android.R.integer.config_shortAnimTime in the constructor and used by both fade
   * helpers.
   */
  protected final int shortAnimationDuration;

  /**
   * Each lookup yields null when the inflated layout has no view with that id.
   */
  static class NavFragmentViewHolder extends CoreFragmentView.FragmentViewHolder {

    @Nullable public ProgressBar loadingProgressBar;
    @Nullable protected final ViewGroup buttonContainer;
    @Nullable protected final ViewGroup toolbar;

    protected NavFragmentViewHolder(View view) {
      super(view);
      loadingProgressBar = getView().findViewById(R.id.loading_progressBar);
      buttonContainer = view.findViewById(R.id.button_container);
      toolbar = view.findViewById(R.id.toolbar);
    }
  }

  @NonNull
  protected F getNavFragment() {
    return navFragment;
  }

  @NonNull
  protected ND getNavDoc() {
    return navDoc;
  }

  public void setNavDoc(@NonNull ND navDoc) {
    this.navDoc = navDoc;
  }

  @Nullable
  @Override
  public abstract NavFragmentViewHolder getViewHolder();

  /**
   * Calls navFragment.setNavView(this) during construction, so the fragment holds this view before
   * any subclass constructor body runs.
   */
  protected NavFragmentView(@NonNull F frg, @NonNull ND navDoc, @NonNull View view) {
    super(frg, view);
    this.navDoc = navDoc;
    this.navFragment = frg;
    this.navFragment.setNavView(this);
    this.shortAnimationDuration = this.mApp.getResources().getInteger(android.R.integer.config_shortAnimTime);
  }

  /**
   * Translates a string key for this nav's type, applying the nav doc's i18n overrides
   * @return translated string
   */
  public String translate(@NonNull String stringId) {
    return trHelper.findNative(stringId, navDoc.getNavType().getNavString(), navDoc.getI18n());        // respect nav doc override
  }

  /**
   * Translates a string key for this nav's type, ignoring the nav doc's i18n overrides
   * @return translated string
   */
  public String translateWithoutOverride(@NonNull String stringId) {
    return trHelper.findNative(stringId, navDoc.getNavType().getNavString());  // ignore nav doc override
  }

  @Override
  protected void themeViews() {
    super.themeViews();
    if (getViewHolder() != null && getViewHolder().loadingProgressBar != null) {

      // The loading wheel uses the event theme's default navigation_bar directives, not the
      // nav-specific ones from getNavThemeDirectives.
      JsonNode defaultDirectives = themeHelper.getInstance().getEventTheme().getDefault();
      Themer.themeEndlessProgressWheel("navigation_bar", getViewHolder().loadingProgressBar, defaultDirectives);

    }
  }

  /**
   * Looks up the theme directives of the current event theme for this nav doc
   * @return theme directives for this nav
   */
  public JsonNode getNavThemeDirectives() {
    EventTheme currentTheme = ThemeHelper.getInstance().getEventTheme();
    return currentTheme.getNav(navDoc);
  }

  /**
   * Prefers this view's own loading bar; only without one, and while the fragment is added, does
   * it fall back to the activity's default loading view.
   */
  @CallSuper
  @Override
  public void showProgressBar() {
    if (getViewHolder().loadingProgressBar != null) {
      getViewHolder().loadingProgressBar.setVisibility(View.VISIBLE);
    } else if (getFragment() != null && getFragment().isAdded()) {
      getFragment().getPrireRoActivity().showDefaultLoadingView();
    }
  }

  /**
   * Unlike showProgressBar, both indicators are hidden when possible, so an activity loading view
   * shown elsewhere is also cleared.
   */
  @CallSuper
  @Override
  public void hideProgressBar() {
    if (getViewHolder().loadingProgressBar != null) {
      getViewHolder().loadingProgressBar.setVisibility(View.GONE);
    }

    if (getFragment() != null && getFragment().isAdded()) {
      getFragment().getPrireRoActivity().hideDefaultLoadingView();
    }
  }

  /**
   * Inner rather than static, so the long-click hinter can reach the enclosing view's fragment.
   */
  public abstract class HintingFragmentViewHolder extends NavFragmentViewHolder {

    protected final View.OnLongClickListener hinter = v -> {

      int[] viewPosision = new int[2];
      v.getLocationOnScreen(viewPosision);
      // The toast shows the view's content description with top-left gravity, offset to the view's
      // screen x minus its width and down by its height. A 100 px wide view at x 900 gives an x
      // offset of 800.
      Toast toast = Toast.makeText(NavFragmentView.this.getFragment().getActivity(), v.getContentDescription(), Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.TOP | Gravity.LEFT, viewPosision[0] - v.getWidth(), v.getHeight());
      toast.show();

      // finally consume the click
      return true;
    };

    protected HintingFragmentViewHolder(View view) {
      super(view);
    }

    protected void addActionBarButtonHit(View view) {
      view.setOnLongClickListener(hinter);
    }
  }

  protected void showViewWithAnimation(View viewToShow) {
    if (viewToShow != null) {
      // Clearing the listener drops an end action left by hideViewWithAnimation, so an earlier
      // fade-out cannot set this view GONE once this fade-in takes over.
      viewToShow.animate().setListener(null);
      // Only resets alpha for views not yet visible so visible ones don't flash back to alpha 0.
      if (viewToShow.getVisibility() != View.VISIBLE) {
        viewToShow.setAlpha(0f);
        viewToShow.setVisibility(View.VISIBLE);
      }
      viewToShow.animate().alpha(1f).setDuration(shortAnimationDuration);
    }
  }

  protected void hideViewWithAnimation(View viewToHideAndAnimate) {
    // The view stays laid out while it fades and becomes GONE only when the animation ends.
    viewToHideAndAnimate.animate().alpha(0f).setDuration(shortAnimationDuration).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        viewToHideAndAnimate.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Builds toolbar buttons only when the fragment has no options menu, the nav doc defines a
   * toolbar, the layout has a toolbar and the button container is still empty. The empty check
   * keeps a second call from adding the buttons twice.
   */
  protected void setupToolBar() {
    if (!navFragment.providesOptionsMenu() && navDoc.getToolbar() != null &&
      getViewHolder().toolbar != null &&
      getViewHolder().buttonContainer.getChildCount() == 0) {
      ToolbarHelper.setupToolbar(getNavDoc(), new RenderValues(), getViewHolder().buttonContainer, getFragment());
      getViewHolder().toolbar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The toolbar uses this nav's own tool_bar directives rather than the event theme's defaults.
   */
  protected void themeToolBar() {
    if (getViewHolder().toolbar != null) {
      Themer.themeBackgroundView("tool_bar", getViewHolder().toolbar, getNavThemeDirectives());
    }
  }
}
