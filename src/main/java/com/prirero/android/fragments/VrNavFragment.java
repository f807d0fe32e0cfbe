/*
 * Shows a nav document's page in a web view as a landscape, full-screen camera view. Creating the
 * view locks the orientation, hides the system bars and attaches a listener. The listener decides
 * which URLs the page may load and runs app-specific URLs as functions against this fragment. The
 * camera is attached on each start, after a runtime permission grant when one is needed, and
 * released on each stop. Destroying the fragment releases script state and restores the
 * orientation, the window flag and the system bars.
 */
package com.prirero.android.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.prirero.android.R;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.ui.views.VrFragmentView;
import com.prirero.android.utils.BottomNavUtils;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

public class VrNavFragment extends NavFragment<WebViewNavDoc, VrFragmentView> {

    protected VrFragmentView mView;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the camera request.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 9896;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflateFragmentView(inflater, container, R.layout.fragment_vr_nav);

        // The orientation lock and fullscreen flag set here are undone in onDestroy, which resets
        // the orientation to unspecified and clears the flag.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUI();

        // onStart, onStop and the destroy callbacks use mView without a null check, so it must be
        // created here first.
        mView = new VrFragmentView(this, getNavDoc(), view);
        mView.setOnUrlRequestedListener(new PrireRoWebViewPageListener());

        return mView.getView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // On Marshmallow and later without camera permission, the camera is added only after the
        // user grants it, through onRequestPermissionsResult. Otherwise it is added straight away
        // on every start.
        if (DeviceHelper.isMarshmallow() && !AppHelper.INSTANCE.hasPermission(Manifest.permission.CAMERA)) {
               requestPermissions(
                       new String[] {Manifest.permission.CAMERA},
                       PERMISSION_REQUEST_CAMERA);
            } else {
                mView.addCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mView.getWebView() != null){
            mView.getWebView().onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the addCamera call in onStart, so the camera is held only while the fragment
        // is started.
        mView.releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mView != null && mView.getWebView() != null)
            mView.getWebView().onResume();
    }

    @Override
    public void setNavMenu() {
        super.setNavMenu();
        getActionBar().hide();
    }

    @Override
    public void onDestroyView() {
        mView.setOnUrlRequestedListener(null);
        // Registers a bottom-navigation refresh with AppHelper's onActivityVisible before the view
        // is torn down.
        AppHelper.INSTANCE.onActivityVisible(BottomNavUtils::onNavigationUpdated);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mView.releaseJs();
        mView.setWebViewInactive();
        showSystemUI();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onReloadTriggered() {
        mView.getWebView().reload();
    }

    public WebView getWebView() {
        return mView != null ? mView.getWebView() : null;
    }

    private void hideSystemUI() {
        // Sticky immersive mode keeps the bars hidden and lets them appear only briefly when the
        // user swipes from a screen edge.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void showSystemUI() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA: {
                // An empty result array, which the platform delivers when the request is
                // interrupted, counts as a denial and shows the translated no-access message.
                if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(),
                            mTrHelper.find("camera_nav.no_access"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    addCamera();
                }
                return;
            }
        }
    }

    public void addCamera() {
        if (mView != null) {
            mView.addCamera();
        }
    }

    class PrireRoWebViewPageListener implements PrireRoWebView.WebViewPageListener {

        @Override
        public boolean checkUrlAllowed(String url){
            boolean allowed = false;

            // Checks run in order and the first match wins. First come callback URLs on the nav
            // doc's own host, whose URL is rendered through Mustache with a fresh RenderValues.
            // Then come http or https URLs on the device server's host. Last, other http(s) URLs
            // are decided by the nav doc's redirect setting.
            if (url.contains("callback=") && PrireRoWebView.isOwnHost(url, MustacheHelper.execute(getNavDoc().getUrl(), new RenderValues()))) {
                allowed = true;

            } else if (url.startsWith("http://" + mApp.getDeviceServer().getHost())) {
                allowed = true;

            } else if (url.startsWith("https://" + mApp.getDeviceServer().getHost())) {
                allowed = true;

            } else if (getNavDoc() != null && url.startsWith("http")) {

                if (getNavDoc().getWebviewRedirectAllowed()) {
                    allowed = true;
                }else{
                    // With redirects off, a link to another site is opened by an external viewer
                    // and false is returned. URLs whose scheme is not http fall through every
                    // branch and return false without opening anything.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }

            return allowed;
        }

        public void onPrireRoUrl(String url) {

            try {
                PrireRoUri uri = PrireRoUri.parse(url);
                PrireRoFunction function = uri.getFunction();
                if (function != null) {
                    // Any exception from parsing the URL or running the function is caught and
                    // logged as a warning, so it does not reach the web view callback.
                    function.execute(VrNavFragment.this);
                }

            } catch (Exception e) {
                PrireRoLog.w(TAG, "Failed to execute prirero url");
            }
        }
    }

}
