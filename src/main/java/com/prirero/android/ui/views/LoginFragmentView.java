/*
 * Drives the login screen of the app: it wires its widgets, themes them from the container theme,
 * and fills an activation pager or starts a public-app activation, depending on the activation
 * info it receives. The owning fragment builds it with its root view, and the constructor runs
 * setupViews before themeViews because theming needs the view holder. setActivationInfo either
 * renders the pager, footers and rebrand label, or asks the public app manager for an activation
 * code, checks legal requirements for it and starts syncing. The nested ActivatedScan fragment,
 * opened by the scan icon, handles scanned activation codes and invitation emails in the same
 * legal-requirements-then-sync way.
 */
package com.prirero.android.ui.views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.transition.Scene;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.pagers.ActivationPagerAdapter;
import com.prirero.android.branding.manager.BrandingManager;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.branding.set.SetBrandingContract;
import com.prirero.android.branding.set.SetBrandingDialog;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.ActivateScanFragment;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.fragments.LoginFragment;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.publicapp.PublicAppManager;
import com.prirero.android.publicapp.PublicAppManagerImpl;
import com.prirero.android.ui.layouts.LoginViewPager;
import com.prirero.android.utils.ActivationRenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.LoginEvent;
import com.prirero.android.utils.analytics.properties.LoginProperty;
import com.viewpagerindicator.CirclePageIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import timber.log.Timber;

public class LoginFragmentView extends CoreFragmentView implements SetBrandingContract.View.BrandingViewListener {

    private static final String TAG = LoginFragmentView.class.getSimpleName();
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    /**
     * Fallback text color for the rebrand label, used when the theme's login_sso font_color cannot
     * be parsed.
     */
    private static final String LOGIN_SSO_DEFAULT_COLOR = "#000000";

    private BrandingManagerImpl brandingManager = BrandingManagerImpl.getInstance();
    private ThemeHelper themeHelper = ThemeHelper.getInstance();

    /**
     * Built once in setupViews and reused by every other method, so it must exist before
     * themeViews or setActivationInfo run.
     */
    private LoginViewHolder loginViewHolder;
    /**
     * Holds the scan fragment once it is created; while it is non-null, further taps on the scan
     * icon do nothing. onDestroy clears it.
     */
    private ActivateScanFragment scanNavFragment;
    /**
     * Last page index reported by the pager listener; stays 0 until the user changes page.
     */
    private int currentPagePosition;

    public LoginFragmentView(CoreFragment frg, View view) {
        super(frg, view);
        setupViews();
        themeViews();
    }

    @Override
    public LoginFragmentView.LoginViewHolder getViewHolder() {
        return loginViewHolder;
    }

    @Override
    public void setupViews() {
        // The holder is kept across calls so the widget references stay the same when setupViews
        // runs again.
        if (loginViewHolder == null) {
            loginViewHolder = new LoginViewHolder(fragmentView);
        }
        setListener();

        showScanButtonEventually();
    }

    private void setListener() {
        // Hides the keyboard, shows the action bar, then swaps this fragment for a scan fragment.
        // ActivatedScan.onFragmentDestroy hides the action bar again.
        loginViewHolder.scanIcon.setOnClickListener(v -> {
            DeviceHelper.hideKeyboard(fragmentView.getContext(), fragmentView);

            if (getFragment().getPrireRoActivity().getSupportActionBar() != null) {
                getFragment().getPrireRoActivity().getSupportActionBar().show();
            }

            InputMethodManager imm = (InputMethodManager) getFragment().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // If the keyboard was accepting text, the swap waits 350 ms so it starts after the
            // keyboard has had time to close; otherwise it runs at once.
            final int waitTime = imm.isAcceptingText() ? 350 : 0;

            if (scanNavFragment == null) {
                scanNavFragment = new ActivatedScan();
                // A final local copy is captured because the delayed lambda must use this exact
                // instance, whatever the field holds when it runs.
                final ActivateScanFragment scanFragment = scanNavFragment;
                fragmentView.postDelayed(() -> {
                    // The scan fragment gets a new, empty WebViewNavDoc both as its nav doc and as
                    // its arguments.
                    WebViewNavDoc fakeNavDoc = new WebViewNavDoc();

                    scanFragment.setNavDoc(fakeNavDoc);
                    scanFragment.setArgumentsNavDoc(fakeNavDoc);

                    // The scan fragment replaces this one inside fullscreen_container and is put
                    // on the back stack as "scan_qrcode". Popping that entry, as ActivatedScan
                    // does before activating, brings the login fragment back.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.freeze, R.anim.freeze, R.anim.slide_out_right)
                            .remove(getFragment())
                            .add(R.id.fullscreen_container, scanFragment, "scan_qrcode")
                            .addToBackStack("scan_qrcode")
                            .commit();
                }, waitTime);
            }
        });

        loginViewHolder.rebrandLabel.setOnClickListener(view -> showSetBrandingDialog());

        loginViewHolder.activationPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the selected page so getCurrentPagePosition can report it later.
                currentPagePosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The dialog reports back through onConfirmed, because this view registers itself as the
     * dialog's branding listener.
     */
    private void showSetBrandingDialog() {
        SetBrandingDialog setBrandingDialog = SetBrandingDialog.newInstance();
        setBrandingDialog.registerBrandingViewListener(this);
        setBrandingDialog.show(getChildFragmentManager(), "set_branding_dialog");
    }

    /**
     * Reads the "showScanButton" preference in the background, defaulting to false. It only ever
     * makes the icon visible and never hides it, so the icon stays in whatever state the layout
     * gives it unless the flag is true.
     */
    private void showScanButtonEventually() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) throws Exception {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mApp);
                return preferences.getBoolean("showScanButton", false);
            }

            @Override
            protected void onSuccess(Boolean showScanButton) {
                if (showScanButton)
                    loginViewHolder.scanIcon.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void themeViews() {
        // The first subscription themes the activity from the theme's "instantiation_nav" section.
        // It is skipped once the fragment is no longer attached to an activity.
        themeHelper.getContainerTheme()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(theme -> {
                    if (getFragment().getPrireRoActivity() != null) {
                        JsonNode jsonNode = theme.getNav("instantiation_nav");
                        getFragment().getPrireRoActivity().themeViews(jsonNode);
                    }
                });

        loadSplashImage();

        // The scan icon first gets its asset image. The second theme subscription then applies the
        // "eventslist_nav" image styling to it.
        getThemeHelper().setBackgroundImageFromAsset("scan_icon.png", loginViewHolder.scanIcon);

        themeHelper.getContainerTheme()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((theme) -> {
                    Themer.themeImageView("image_View", loginViewHolder.scanIcon, theme.getNav("eventslist_nav"));
                });
    }

    /**
     * The rebranding download is started first and the bundled background asset is set right
     * after. When the downloaded bitmap arrives later, it overwrites the asset image.
     */
    private void loadSplashImage() {
        downloadSplashImageIfRebranding();

        // Tablets use "background_tablet.png" and phones use "background_phone.png".
        String splashImagePath = mApp.isTablet() ? "background_tablet.png" : "background_phone.png";
        loginViewHolder.splash.setTag(R.id.animate_image, 200);
        getThemeHelper().setBackgroundImageFromAsset(splashImagePath, loginViewHolder.splash);
    }

    private void downloadSplashImageIfRebranding() {
        // Only a rebranding activation has its own splash image; otherwise the bundled asset
        // stays.
        if (brandingManager.isRebrandingActivation()) {
            brandingManager.getBrandingSplashImage(brandingManager.getRebranding(), new BrandingManager.BrandingSplashCallback() {
                @Override
                public void onLoad(Bitmap splashImage) {
                    // Posting sends the drawable change through the view's message queue, so it
                    // runs on the UI thread whatever thread delivers the callback.
                    getView().post(() -> loginViewHolder.splash.setImageDrawable(new BitmapDrawable(mApp.getResources(), splashImage)));
                }

                @Override
                public void onFailure() {
                    PrireRoLog.w(TAG, "Was not able to download the splash image");
                }
            });
        }
    }

    /**
     * Resets the base theming, then applies this screen's theming again. onConfirmed calls this
     * after the branding changes.
     */
    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
    }

    public void onDestroy() {
        if (scanNavFragment != null) {
            scanNavFragment = null;
        }
    }

    /**
     * Public-app activation and the manual pager exclude each other here. The public path skips
     * the rebrand label setup and shows the pager only if it falls back.
     */
    public void setActivationInfo(ActivationInfo activationInfo) {
        if (canActivateWithPublicApp(activationInfo)) {
            activateWithPublicAppEventually(activationInfo);
        } else {
            initActivationPager(activationInfo);
            initRebrandUi(activationInfo);
        }
    }

    private boolean canActivateWithPublicApp(ActivationInfo activationInfo) {
        // True only when the app is not in universal mode, the info is marked as a public app, and
        // a public app URL is present.
        return !activationInfo.universalAppMode && activationInfo.publicApp && activationInfo.publicAppUrl != null;
    }

    private void initActivationPager(ActivationInfo activationInfo) {
        // Each call installs a new adapter built from the given info, replacing any earlier pages.
        ActivationPagerAdapter activationPagerAdapter = new ActivationPagerAdapter(getChildFragmentManager(), activationInfo);
        loginViewHolder.activationPager.setAdapter(activationPagerAdapter);
        activationPagerAdapter.notifyDataSetChanged();

        // Slides the activation layout in from the bottom over 300 ms as it becomes visible.
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(300);
        TransitionManager.go(new Scene(loginViewHolder.activationLayout), slide);
        loginViewHolder.activationLayout.setVisibility(View.VISIBLE);

        // With a single page the indicator is INVISIBLE rather than GONE, so it still takes up its
        // layout space.
        if (activationInfo.pages.size() == 1) loginViewHolder.circlePageIndicator.setVisibility(View.INVISIBLE);
        else loginViewHolder.circlePageIndicator.setVisibility(View.VISIBLE);
        loginViewHolder.circlePageIndicator.setViewPager(loginViewHolder.activationPager);
        loginViewHolder.circlePageIndicator.setRadius(DeviceHelper.fromDensity(4));

        // Each footer is shown only when the info defines it. Its title goes through branding
        // translation, and a tap runs its action; a missing footer is removed from the layout with
        // GONE.
        if (activationInfo.leftFooter != null) {
            loginViewHolder.leftFooter.setVisibility(View.VISIBLE);
            loginViewHolder.leftFooter.setText(ActivationHelper.translateBranding(activationInfo.leftFooter.title));
            loginViewHolder.leftFooter.setOnClickListener(v -> executeFooterAction(activationInfo.leftFooter));
        } else loginViewHolder.leftFooter.setVisibility(View.GONE);

        if (activationInfo.rightFooter != null) {
            loginViewHolder.rightFooter.setVisibility(View.VISIBLE);
            loginViewHolder.rightFooter.setText(ActivationHelper.translateBranding(activationInfo.rightFooter.title));
            loginViewHolder.rightFooter.setOnClickListener(v -> executeFooterAction(activationInfo.rightFooter));
        } else loginViewHolder.rightFooter.setVisibility(View.GONE);
    }

    /**
     * The order matters: the text and color steps only act when the label is visible, and the
     * placement reads the final visibility, so showRebrandLabelEventually must run first.
     */
    private void initRebrandUi(ActivationInfo activationInfo) {
        showRebrandLabelEventually(activationInfo);
        setRebrandLabelText();
        setRebrandLabelTextColor();
        moveRebrandLabelNextToScanButtonEventually();
    }

    private void showRebrandLabelEventually(ActivationInfo activationInfo) {
        // The label shows in universal app mode or during a rebranding activation.
        if (activationInfo.universalAppMode || brandingManager.isRebrandingActivation()) {
            loginViewHolder.rebrandLabel.setVisibility(View.VISIBLE);
        } else {
            loginViewHolder.rebrandLabel.setVisibility(View.GONE);
        }
    }

    private void setRebrandLabelText() {
        if (loginViewHolder.rebrandLabel.getVisibility() == View.VISIBLE) {
            String rebrandText = TrHelper.getInstance().findBundled("rebranding.rebranding_labels.rebrand_button");
            loginViewHolder.rebrandLabel.setText(rebrandText);
        }
    }

    @SuppressLint("CheckResult")
    private void setRebrandLabelTextColor() {
        if (loginViewHolder.rebrandLabel.getVisibility() == View.VISIBLE) {
            themeHelper.getContainerTheme()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(theme -> {
                        if (getFragment().getPrireRoActivity() != null) {
                            // A missing path yields an empty string, and parseColor then falls
                            // back to the default color. For example, if "font_color" is absent,
                            // the label becomes #000000.
                            String labelColorString = theme.getNav("instantiation_nav").path("login_sso").path("font_color").asText();
                            int labelColor = themeHelper.parseColor(labelColorString, Color.parseColor(LOGIN_SSO_DEFAULT_COLOR));
                            loginViewHolder.rebrandLabel.setTextColor(labelColor);
                        }
                    });
        }
    }

    private void moveRebrandLabelNextToScanButtonEventually() {
        // Reads the scan icon's visibility at this moment. That icon is turned on by the
        // background preference read, so placement depends on whether that read has finished.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginViewHolder.rebrandLabel.getLayoutParams();
        if ((loginViewHolder.rebrandLabel.getVisibility() == View.VISIBLE) && (loginViewHolder.scanIcon.getVisibility() == View.VISIBLE)) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.scan_icon);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        loginViewHolder.rebrandLabel.setLayoutParams(layoutParams);
    }

    @SuppressLint("CheckResult")
    private void activateWithPublicAppEventually(ActivationInfo activationInfo) {
        // The filter lets MeDoc through only when it has no public app code yet. In that case the
        // public activation code is requested, and the pager appears only if that request fails.
        // If a code already exists, the filter drops the item, the completion callback runs, and
        // the pager is shown instead.
        MeDoc.get()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(meDoc -> meDoc.getPublicAppCode() == null || meDoc.getPublicAppCode().isEmpty())
                .subscribe(meDoc -> PublicAppManagerImpl.getInstance().getPublicActivationCode(activationInfo.publicAppUrl, new PublicAppManager.PublicAppCallback() {
                            @Override
                            public void onActCodeSuccess(@NonNull String publicActivationCode) {
                                // On success the code is installed, or legal terms are shown
                                // first. A successful login event is then recorded.
                                installWithPublicActivationCodeOrShowLegalRequirements(publicActivationCode);
                                trackAnalyticPublicLoginEventSuccess();
                            }

                            @Override
                            public void onActCodeFailed(@NonNull Throwable error) {
                                // On failure the code falls back to the manual activation pager
                                // and records a failed login event.
                                Timber.w(error);
                                initActivationPager(activationInfo);
                                trackAnalyticPublicLoginEventFailed();
                            }
                        }),
                        Throwable::printStackTrace,
                        () -> initActivationPager(activationInfo));
    }

    /**
     * Legal requirements are looked up by app brand and the code's first three characters. A
     * download shows the policy dialog, a missing document installs directly, and a failed
     * download shows a bundled "operation failed" dialog and stops there.
     */
    private void installWithPublicActivationCodeOrShowLegalRequirements(String publicActivationCode) {
        String shortCode = getShortCode(publicActivationCode);
        String brand = mApp.getAppBranding();

        LegalRequirementsManagerImpl.getInstance().getLegalRequirementsForBrandAndShortCode(brand, shortCode, new LegalRequirementsManager.LoadLegalRequirementsCallback() {
            @Override
            public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements) {
                showPolicyDialog(publicActivationCode, legalRequirements);
            }

            @Override
            public void onDownloadFailed(@NonNull Throwable error) {
                Timber.e(error.toString());
                ErrorUiNotifier.showDialogBundled(1721, "general.operation_failed");
            }

            @Override
            public void onDownloadMissing() {
                installWithPublicActCode(publicActivationCode);
            }
        });
    }

    /**
     * Returns the first three characters, or an empty string for shorter codes. For example,
     * "AB7Q9" gives "AB7" and "AB" gives "".
     */
    private String getShortCode(String activationCode) {
        String shortCode = "";
        if (!activationCode.isEmpty() && activationCode.length() >= 3) {
            shortCode = activationCode.substring(0, 3);
        }

        return shortCode;
    }

    private void showPolicyDialog(String publicActivationCode, ArrayList<LegalRequirement> legalRequirements) {
        // Installation waits until the user accepts the policy dialog.
        EventPolicyDialog eventPolicyDialog = EventPolicyDialog.newInstance(() -> installWithPublicActCode(publicActivationCode));
        Bundle policyDialogBundle = new Bundle();
        // The requirements reach the dialog as a serializable argument under "legal_requirements".
        policyDialogBundle.putSerializable("legal_requirements", legalRequirements);
        eventPolicyDialog.setArguments(policyDialogBundle);
        eventPolicyDialog.show(getFragmentManager(), "event_policy_dialog");
    }

    private void installWithPublicActCode(String publicActivationCode) {
        // Hands the code to SyncFragment, which starts the sync.
        SyncFragment.startSyncFragmentWithPublicActCode(publicActivationCode);
    }

    private void trackAnalyticPublicLoginEventSuccess() {
        AnalyticManager.getInstance().add(new LoginEvent(ActivationInfo.Type.PublicApp, mApp.getAppBranding(), LoginProperty.State.Ok));
    }

    private void trackAnalyticPublicLoginEventFailed() {
        AnalyticManager.getInstance().add(new LoginEvent(ActivationInfo.Type.PublicApp, mApp.getAppBranding(), LoginProperty.State.Ko));
    }

    /**
     * Resets the activation layout height to the login_bottom_layout_height dimension for the
     * current configuration, whatever height it had before.
     */
    public void configChange(Configuration newConfig) {
        int layoutMinHeight = (int) (getFragment().getResources().getDimension(R.dimen.login_bottom_layout_height));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginViewHolder.activationLayout.getLayoutParams();
        layoutParams.height = layoutMinHeight;
        loginViewHolder.activationLayout.setLayoutParams(layoutParams);
    }

    /**
     * Email footers open a mail chooser and Url footers open a custom tab; other types do nothing.
     * If no app can handle the intent, the error is logged instead of crashing.
     */
    private void executeFooterAction(ActivationInfo.Footer footer) {
        try {
            if (footer.getType() == ActivationInfo.Footer.FooterType.Email) {
                createMailIntent(footer);
            } else if (footer.getType() == ActivationInfo.Footer.FooterType.Url) {
                createCustomTabsIntent(footer);
            }
        } catch (ActivityNotFoundException activityNotFoundException) {
            PrireRoLog.e(TAG, activityNotFoundException.getMessage());
        }
    }

    private void createMailIntent(ActivationInfo.Footer footer) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{footer.email});
        // The app branding is appended in parentheses to the translated subject. For example, a
        // subject "Help" with branding "demo" becomes "Help (demo)".
        intent.putExtra(Intent.EXTRA_SUBJECT, ActivationHelper.translateBranding(footer.subject) + " (" + mApp.getAppBranding() + ")");
        intent.putExtra(Intent.EXTRA_TEXT, ActivationHelper.translateBranding(footer.body));
        // A null chooser title lets the system choose its default heading.
        final Intent mailer = Intent.createChooser(intent, null);
        getFragment().startActivity(mailer);
    }

    private void createCustomTabsIntent(ActivationInfo.Footer footer) {
        // The footer URL is treated as a Mustache template and filled with activation render
        // values, then given an http prefix if needed.
        String url = MustacheHelper.execute(footer.url, new ActivationRenderValues());
        url = checkUrlIsStartingWithHttp(url);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(getFragment().getPrireRoActivity(), Uri.parse(url));
    }

    private String checkUrlIsStartingWithHttp(String url) {
        if (!url.startsWith(HTTP_PREFIX) && !url.startsWith(HTTPS_PREFIX)) {
            url = HTTP_PREFIX + url;
        }
        return url;
    }

    /**
     * Requires the adapter set by initActivationPager. The indicator comes back only when there is
     * more than one page, which matches the single-page rule in initActivationPager.
     */
    public void enableViewPager() {
        if (loginViewHolder.activationPager.getAdapter().getCount() > 1) {
            loginViewHolder.circlePageIndicator.setVisibility(View.VISIBLE);
        }
        loginViewHolder.activationPager.setPagingEnabled(true);
    }

    /**
     * Hides the indicator completely and blocks swiping, so the pager stays on its current page.
     */
    public void disableViewPager() {
        loginViewHolder.circlePageIndicator.setVisibility(View.GONE);
        loginViewHolder.activationPager.setPagingEnabled(false);
    }

    public int getCurrentPagePosition() {
        return currentPagePosition;
    }

    /**
     * Called by SetBrandingDialog after the user confirms a branding. It reloads the activation
     * info and themes the screen again for the new branding, and skips both if the fragment is
     * gone.
     */
    @Override
    public void onConfirmed() {
        LoginFragment loginFragment = (LoginFragment) getFragment();
        if (loginFragment != null) {
            loginFragment.loadActivationInfoAsync();
            reThemeViews();
        }
    }

    /**
     * Static, so it holds no reference to the login view. It works only through its own fragment
     * API and the fragment manager handed to it.
     */
    public static class ActivatedScan extends ActivateScanFragment {

        @Override
        public void onActivationCodeScanned(String actCode) {
            // Waits until an activity is visible, then continues with that activity's fragment
            // manager.
            AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> activateByCodeOrShowLegalRequirements(actCode, currentFragmentManager));
        }

        private void activateByCodeOrShowLegalRequirements(String activationCode, FragmentManager fragmentManager) {
            String shortCode = "";
            // Same three-character short-code rule as getShortCode. For example, "XYZ123" gives
            // "XYZ".
            if (!activationCode.isEmpty() && activationCode.length() >= 3) {
                shortCode = activationCode.substring(0, 3);
            }

            String brand = mApp.getAppBranding();

            LegalRequirementsManagerImpl.getInstance().getLegalRequirementsForBrandAndShortCode(brand, shortCode, new LegalRequirementsManager.LoadLegalRequirementsCallback() {
                @Override
                public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> legalRequirements) {
                    showPolicyDialog(activationCode, legalRequirements, fragmentManager);
                }

                @Override
                public void onDownloadFailed(@NonNull Throwable error) {
                    Timber.e(error.toString());
                    ErrorUiNotifier.showDialogBundled(1721, "general.operation_failed");
                }

                @Override
                public void onDownloadMissing() {
                    // Pops the scan fragment off the back stack before starting the sync.
                    fragmentManager.popBackStackImmediate();
                    activateByCode(activationCode);
                }
            });
        }

        private void showPolicyDialog(String activationCode, ArrayList<LegalRequirement> legalRequirements, FragmentManager fragmentManager) {
            EventPolicyDialog eventPolicyDialog = EventPolicyDialog.newInstance(() -> {
                // On acceptance, the dialog pops the scan fragment and then activates, in the same
                // order as the missing-requirements path.
                fragmentManager.popBackStackImmediate();
                activateByCode(activationCode);
            });

            Bundle policyDialogBundle = new Bundle();
            policyDialogBundle.putSerializable("legal_requirements", legalRequirements);
            eventPolicyDialog.setArguments(policyDialogBundle);
            // Shown through the activity's fragment manager rather than the one passed in.
            eventPolicyDialog.show(getPrireRoActivity().getSupportFragmentManager(), "event_policy_dialog");
        }

        private void activateByCode(String actCode) {
            SyncFragment.startSyncFragmentWithActCode(actCode, true);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onInvitationEmailScanned(String token, String email) {
            // Stores the scanned email and token in MeDoc. Only after that completes does the code
            // wait for a visible activity to switch screens; errors are only logged.
            MeDoc.get().flatMapCompletable(meDoc -> meDoc.storeEmailAccount(email, token))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> AppHelper.INSTANCE.onActivityVisible(currentFragmentManager -> {
                                // Clears the whole back stack, then replaces whatever sits in
                                // fullscreen_container with a new EventListFragment tagged
                                // "events", without adding it to the back stack.
                                FragmentHelper.clearFragmentsBackStack(currentFragmentManager);

                                Fragment fragment = currentFragmentManager.findFragmentById(R.id.fullscreen_container);
                                Fragment eventsInvitationsPagerFragment = new EventListFragment();
                                FragmentTransaction transaction = currentFragmentManager.beginTransaction();

                                if (fragment != null) {
                                    transaction.remove(fragment);
                                }
                                transaction.add(R.id.fullscreen_container, eventsInvitationsPagerFragment, "events");
                                transaction.commit();
                            }),
                            Timber::w);
        }

        @Override
        public void onFragmentDestroy() {
            // Hides the action bar that the scan icon's click handler showed before opening this
            // fragment.
            getActionBar().hide();
        }
    }

    // View holder
    public class LoginViewHolder extends CoreFragmentView.FragmentViewHolder {
        /**
         * References to the login layout's widgets, looked up once by id from the root view passed
         * in.
         */
        public final FullScreenSplashImage splash;
        public final ImageView scanIcon;
        public final TextView rebrandLabel;
        public final RelativeLayout activationLayout;
        public final LoginViewPager activationPager;
        public final CirclePageIndicator circlePageIndicator;
        public final TextView leftFooter;
        public final TextView rightFooter;

        public LoginViewHolder(View view) {
            super(view);

            splash = view.findViewById(R.id.splash);
            scanIcon = view.findViewById(R.id.scan_icon);
            rebrandLabel = view.findViewById(R.id.rebrand_label);
            activationLayout = view.findViewById(R.id.activation_layout);
            activationPager = view.findViewById(R.id.activation_pager);
            circlePageIndicator = view.findViewById(R.id.circles_indicator);
            leftFooter = view.findViewById(R.id.left_footer);
            rightFooter = view.findViewById(R.id.right_footer);
        }
    }
}
