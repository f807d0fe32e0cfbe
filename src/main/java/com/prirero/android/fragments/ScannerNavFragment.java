/*
 * Shows a camera scanner and hands each new scanned code to a configured JavaScript app script.
 * The script result is turned into a ScanResult and shown in a bottom sheet. When the nav doc has
 * its own QR code, a two-page pager sits over the camera: one page shows that code and the other
 * shows the scanning-animation overlay. Scanning is allowed only while skipScan is false and, with
 * a pager, only on the overlay page. The fields skipScan, lastScannedCode, scanResult and
 * lastBottomSheetState are shared by the listener, the script callbacks, onPause/onResume and the
 * sheet's dismiss listener.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.fragments.scanner.ScanResult;
import com.prirero.android.fragments.scanner.ScannerAnimationOverlayFragment;
import com.prirero.android.fragments.scanner.ScannerBottomSheet;
import com.prirero.android.fragments.scanner.ScannerCameraFragment;
import com.prirero.android.fragments.scanner.ScannerQrFragment;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.navdoc.ScannerNavDoc;
import com.prirero.android.ui.views.ScannerFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ScannerNavFragment extends NavFragment<ScannerNavDoc, ScannerFragmentView> {

    public static final String I18N_SCAN_CODE = "scanner_nav.scan_code";
    public static final String I18N_MY_CODE = "scanner_nav.my_code";
    public static final String I18N_NAV_TITLE = "section_title.scan";
    private ScannerBottomSheet bottomSheet;
    private ScanResult scanResult;
    private ScannerCameraFragment cameraFragment;
    /**
     * The previous accepted code, kept for the duplicate check; it is cleared on a script error or
     * failure and when the sheet is dismissed, so the same code can be scanned again.
     */
    private String lastScannedCode;
    /**
     * True from the moment a new code is accepted until the script fails or the sheet is
     * dismissed; shouldScan reads it to block further scans.
     */
    private boolean skipScan;
    /**
     * Handed to the sheet as its starting state. onPause saves it and dismissal resets it to
     * collapsed.
     */
    private int lastBottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * Set by the pager's page listener; it is true whenever the page shown is not the overlay
     * page.
     */
    private boolean scannerOverlaid = true;
    /**
     * One instance serves two roles: it is page 1 of the pager, and it is the target of every
     * start/stop/pause/resume animation call.
     */
    private ScannerAnimationOverlayFragment scannerAnimationOverlayFragment = new ScannerAnimationOverlayFragment();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflateFragmentView(inflater, container, R.layout.fragment_scanner_nav);

        view = new ScannerFragmentView(this, navDoc, layout);

        if (hasSelfQr()) {
            // Page 0 (own QR) gives scannerOverlaid true and stops the animation; page 1 gives
            // false and starts it, so shouldScan accepts codes only on page 1.
            view.showPager(new ViewPagerAdapter(getChildFragmentManager()), position -> {
                scannerOverlaid = position != ViewPagerAdapter.PAGE_EMPTY_FRAGMENT;
                // The camera fragment is added asynchronously, so page changes before that do not
                // touch the animation.
                if (cameraFragment != null) {
                    if (scannerOverlaid) {
                        scannerAnimationOverlayFragment.stopScanningAnimation();
                    } else {
                        scannerAnimationOverlayFragment.startScanningAnimation();
                    }
                }
            });
        } else {
            view.hidePager();
        }

        // On a recreated view the existing camera fragment is kept, so it is not added twice.
        if (cameraFragment == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            // the camera fragment is added on a later pass of the main loop
            handler.post(this::addCameraFragment);
        }
        return view.getView();
    }

    @Override
    protected void onReloadTriggered() {

    }

    @Override
    public void setTitle() {
        super.setTitle();
        setTitle(mTrHelper.find(I18N_NAV_TITLE));
    }

    private void addCameraFragment() {
        cameraFragment = new ScannerCameraFragment();
        getChildFragmentManager().beginTransaction().add(R.id.cameraContainer, cameraFragment).commit();
        cameraFragment.setListener(new ScannerCameraFragment.ScannerListener() {
            @Override
            public void onCodeScanned(String scannedCode) {
                // Empty codes are ignored, and a repeat of the last code is ignored regardless of
                // case, e.g. "abc" after "ABC".
                if (!Strings.isNullOrEmpty(scannedCode) && !scannedCode.equalsIgnoreCase(lastScannedCode)) {
                    // The flag is set before the script starts, so shouldScan refuses new codes
                    // while the asynchronous run is pending.
                    skipScan = true;
                    lastScannedCode = scannedCode;
                    scannerAnimationOverlayFragment.pauseScanningAnimation();
                    AsExecutor executor = AsExecutor.getInstance();
                    AppScriptInfo appScript = navDoc.getActions().getScan();
                    try {
                        Map<String, Object> params = new HashMap<>();
                        // The script's own params are copied first, so a "data" key among them is
                        // overwritten by the scanned code.
                        if (appScript.getParams() != null) {
                            params.putAll(appScript.getParams());
                        }
                        params.put("data", scannedCode);
                        // Loading the script source can throw IOException, which is handled below
                        // the same way as a script error.
                        String scriptSource = AppScripts.INSTANCE.getJsSourceCode(appScript.getJsPath());

                        executor.runScript(scriptSource, params, appScript.getJsPath(), new OnScriptExecutedCallBack() {
                            @Override
                            public void onSuccessResult(Object resultObj) {
                                // The result is kept in a field so that onResume can reopen the
                                // sheet after a pause.
                                scanResult = ObjectMapperFactory.getObjectMapper().convertValue(resultObj, ScanResult.class);
                                scannerAnimationOverlayFragment.stopScanningAnimation();
                                openBottomSheet(scanResult);
                            }

                            @Override
                            public void onErrorResult(Throwable e) {
                                Timber.e("scanner_nav.scan result error: " + e);
                                // The duplicate check and the scan block are reset so the same
                                // code can be retried.
                                scannerAnimationOverlayFragment.resumeScanningAnimation(true);
                                lastScannedCode = null;
                                skipScan = false;
                            }
                        });
                    } catch (IOException e) {
                        Timber.e("Scan AS exception", e);
                        scannerAnimationOverlayFragment.resumeScanningAnimation(true);
                        lastScannedCode = null;
                        skipScan = false;
                    }
                }
            }

            @Override
            public boolean shouldScan() {
                // Without a self QR there is no pager, so scanning is never blocked by the overlay,
                // but it is still blocked by a pending result.
                return !skipScan && (!hasSelfQr() || !scannerOverlaid);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A result left over from before the pause means the sheet was dismissed in onPause. It is
        // reopened here, scanning stays blocked, and the animation stays stopped.
        if (scanResult != null) {
            skipScan = true;
            openBottomSheet(scanResult);
            if (cameraFragment != null) {
                scannerAnimationOverlayFragment.stopScanningAnimation();
            }
        } else {
            if (cameraFragment != null) {
                scannerAnimationOverlayFragment.startScanningAnimation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bottomSheet != null && bottomSheet.getBottomSheetBehavior() != null) {
            // The sheet's expanded or collapsed state is saved before dismissing, so the reopened
            // sheet in onResume starts the same way. Its listener is dropped first: this is no
            // dismissal by the user, and the result stays for onResume.
            lastBottomSheetState = bottomSheet.getBottomSheetBehavior().getState();
            bottomSheet.setListener(null);
            bottomSheet.dismiss();
            if (cameraFragment != null) {
                scannerAnimationOverlayFragment.stopScanningAnimation();
            }
        }
    }

    /**
     * True when the nav doc carries a non-empty QR string; this decides whether the pager exists.
     */
    private boolean hasSelfQr() {
        return !Strings.isNullOrEmpty(navDoc.getQr());
    }

    private void openBottomSheet(ScanResult scanResult) {
        bottomSheet = new ScannerBottomSheet();

        Bundle bottomSheetArguments = new Bundle();
        bottomSheetArguments.putSerializable(ScannerBottomSheet.EXTRA_SCAN_RESULT, scanResult);
        // This passes the state saved in onPause, or collapsed for a fresh result.
        bottomSheetArguments.putInt(ScannerBottomSheet.EXTRA_STATE, lastBottomSheetState);
        bottomSheet.setArguments(bottomSheetArguments);

        // The fragment is set as the sheet's target fragment, and the sheet is shown through this
        // fragment's fragment manager under a fixed tag.
        bottomSheet.setTargetFragment(this, 0);
        bottomSheet.show(getFragmentManager(), "ScannerDialogBottomSheet");

        // The listener is set after show(); dismissal clears the result and resets the duplicate
        // check and the saved sheet state.
        bottomSheet.setListener(() -> onBottomSheetDismissed());
    }

    private void onBottomSheetDismissed() {
        // Clearing every piece of scan state here lets shouldScan accept codes again, including
        // the code just handled.
        scanResult = null;
        bottomSheet = null;
        lastScannedCode = null;
        skipScan = false;
        lastBottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;

        if (scannerAnimationOverlayFragment != null) {
            scannerAnimationOverlayFragment.startScanningAnimation();
        }
    }

    /**
     * This adapter supplies two pages: position 0 is the user's QR fragment and position 1 is the
     * shared animation overlay.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * This is the overlay page's position; the page listener compares against it to decide
         * scannerOverlaid.
         */
        static final int PAGE_EMPTY_FRAGMENT = 1;

        private ScannerQrFragment qrFragment = new ScannerQrFragment();


        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            Bundle qrFragmentArguments = new Bundle();
            // The QR fragment receives the nav doc's QR code and its embedded image URL as
            // arguments.
            qrFragmentArguments.putString(ScannerQrFragment.EXTRA_QR_CODE, navDoc.getQr());
            qrFragmentArguments.putString(ScannerQrFragment.EXTRA_QR_EMBEDDED_IMAGE_URL, navDoc.getQrImageUrl());
            qrFragment.setArguments(qrFragmentArguments);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are requested because getCount returns 2; any other position
            // returns null.
            Fragment f = null;
            switch (position) {
                case 0:
                    f = qrFragment;
                    break;
                case PAGE_EMPTY_FRAGMENT:
                    f = scannerAnimationOverlayFragment;
                    break;
                default:
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 get an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = mTrHelper.find(I18N_MY_CODE);
                    break;
                case PAGE_EMPTY_FRAGMENT:
                    title = mTrHelper.find(I18N_SCAN_CODE);
                    break;
                default:
                    break;
            }
            return title;
        }

    }
}
