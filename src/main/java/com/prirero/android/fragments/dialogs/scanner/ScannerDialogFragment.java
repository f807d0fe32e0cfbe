/*
 * Full-screen scanner dialog driven by a ScannerNavDoc taken from its arguments. It hosts a camera
 * fragment, adds a two-tab pager when the nav doc carries the user's own QR code, and slides in
 * from the bottom. A scanned code is passed to a JavaScript app script through AsExecutor,
 * together with the params of the nav doc's scan action. The script's result is mapped to a
 * ScanResult and shown in a bottom sheet. Back presses and dismiss both play a slide-out animation
 * before the real dismiss, after which the optional Callbacks listener is told.
 */
package com.prirero.android.fragments.dialogs.scanner;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.fragments.dialogs.BaseDialogFragment;
import com.prirero.android.fragments.scanner.ScanResult;
import com.prirero.android.fragments.scanner.ScannerBottomSheet;
import com.prirero.android.fragments.scanner.ScannerCameraFragment;
import com.prirero.android.fragments.scanner.ScannerQrFragment;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.navdoc.ScannerNavDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ScannerDialogFragment extends BaseDialogFragment {

    /**
     * Argument key for the nav doc. The stored value is read with get and cast, so it must be a
     * ScannerNavDoc or the cast throws.
     */
    public static final String EXTRA_NAV_DOC = "ScannerDialogFragment#NavDoc";

    private static final int ANIMATION_DURATION = 500;

    private Callbacks listener;
    private ViewGroup dialogView;
    private ScannerDialogViewHolder viewHolder;

    private ScannerNavDoc navDoc;

    private TrHelper trHelper = TrHelper.getInstance();
    private ScannerCameraFragment scannerCameraFragment;
    /**
     * Handler() binds to the looper of the thread that creates the fragment. It carries the
     * delayed scan that onDestroyView cancels.
     */
    private final Handler handler = new Handler();

    public static final String I18N_TITLE = "section_title.scan";
    public static final String I18N_MY_CODE = "scanner_nav.my_code";
    public static final String I18N_SCAN_CODE = "scanner_nav.scan_code";

    public void setListener(Callbacks listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_PrireRo_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The nav doc is read from the arguments, which are kept so a recreated dialog finds it again.
        if (getArguments() != null && getArguments().get(EXTRA_NAV_DOC) != null) {
            navDoc = (ScannerNavDoc) getArguments().get(EXTRA_NAV_DOC);
        }

        // The back key is consumed here so it goes through the animated dismiss instead of the
        // default immediate cancel.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();

                return true;
            }

            return false;
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dialogView = (ViewGroup) inflater.inflate(R.layout.fragment_scanner_nav, container, true);
        viewHolder = new ScannerDialogViewHolder(dialogView);
        // navDoc must already be set here, which holds because DialogFragment builds the dialog
        // before the view. updateLocalization below replaces this text with the translated title.
        viewHolder.title.setText(navDoc.getTitle());

        scannerCameraFragment = new ScannerCameraFragment();
        // The camera fragment is added to cameraContainer whether or not the QR pager is shown.
        getChildFragmentManager().beginTransaction()
                .add(R.id.cameraContainer, scannerCameraFragment)
                .commit();

        addPagerIfNeeded();
        updateLocalization();
        animateEnter();

        // Two seconds after the view is created, onCodeScanned runs with a fixed code string.
        // onDestroyView removes this callback so it cannot fire on a torn-down view.
        handler.postDelayed(() -> {
            onCodeScanned("DBf078a9037deee7da6e3f6a14303ed4cc-mvZ4J9HNc0+W2j5dfm++AtTC");
        }, 2000);

        return dialogView;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void onCodeScanned(String scannedCode) {
        AsExecutor executor = AsExecutor.getInstance();

        // navDoc.getActions().getScan() must be non-null. Its jsPath selects the script source and
        // its params seed the script input.
        AppScriptInfo appScript = navDoc.getActions().getScan();

        try {    Map<String, Object> params = new HashMap<>();
            if(appScript.getParams() != null) {
                params.putAll(appScript.getParams());
            }
            // This put comes after putAll, so a script param named data is overwritten; for
            // example {data: x, id: 7} becomes {data: scannedCode, id: 7}.
            params.put("data", scannedCode);

            String scriptSource = AppScripts.INSTANCE.getJsSourceCode(appScript.getJsPath());

            executor.runScript(scriptSource, params, appScript.getJsPath(), new OnScriptExecutedCallBack() {
                @Override
                public void onSuccessResult(Object o) {
                    // The shared ObjectMapper converts the untyped script result to a ScanResult;
                    // a result whose shape does not fit makes convertValue throw inside this
                    // callback.
                    openBottomSheet(ObjectMapperFactory.getObjectMapper().convertValue(o, ScanResult.class));
                }

                @Override
                public void onErrorResult(Throwable t) {
                    Timber.e("scanner_nav.scan result error: " + t);
                }
            });

        } catch (IOException e) {
            // An IOException from the try block is only logged, and no bottom sheet opens.
            Timber.e(e, "Scan AS exception");
        }
    }

    private void openBottomSheet(ScanResult scanResult) {
        ScannerBottomSheet sheet = new ScannerBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ScannerBottomSheet.EXTRA_SCAN_RESULT, scanResult);
        sheet.setArguments(bundle);
        sheet.show(getChildFragmentManager(), "ScannerDialogBottomSheet");
    }

    @Override
    public void dismiss() {
        // The real dismissal waits until the slide-out ends; the listener is notified only after
        // super.dismiss has run.
        animateExit(() -> {
            super.dismiss();

            if (listener != null) {
                listener.onDialogDismissed();
            }
        });
    }

    private void addPagerIfNeeded() {
        if (hasSelfQr()) {
            // When the user has a QR code, the tabs and pager replace the plain title. Without
            // one, the pager gets no adapter.
            viewHolder.viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
            viewHolder.title.setVisibility(View.GONE);
        }
    }

    private void animateEnter() {
        // Slides vertically from one full parent height below (Y 1 relative to parent) up to its
        // place (Y 0), slowing toward the end. fillAfter keeps the final position.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,

                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0);

        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new DecelerateInterpolator(2));
        animation.setFillAfter(true);
        dialogView.startAnimation(animation);
    }

    private void animateExit(final Runnable callback) {
        // Mirror of the enter slide: it moves from Y 0 down to one parent height, speeding up, and
        // fillAfter holds it off screen until the callback dismisses the dialog.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,

                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1);

        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new AccelerateInterpolator(2));
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Not implemented, intentionally empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The callback runs only once the slide-out has finished, so the dialog stays on
                // screen for the full ANIMATION_DURATION.
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Not implemented, intentionally empty
            }
        });
        dialogView.startAnimation(animation);
    }

    private boolean hasSelfQr() {
        // True only for a non-empty QR string; both null and "" give false.
        return !Strings.isNullOrEmpty(navDoc.getQr());
    }

    private void updateLocalization() {
        // Sets the title to the translation for I18N_TITLE, replacing the nav doc title set
        // earlier.
        viewHolder.title.setText(trHelper.find(I18N_TITLE));
    }

    /**
     * Pager adapter for self QR code and scan QR code fragments.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built once in the constructor with the nav doc's QR string and embedded image URL, so
         * every getItem(0) returns this same instance.
         */
        private ScannerQrFragment qrFragment;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            qrFragment = new ScannerQrFragment();
            Bundle bundle = new Bundle();
            bundle.putString(ScannerQrFragment.EXTRA_QR_CODE, navDoc.getQr());
            bundle.putString(ScannerQrFragment.EXTRA_QR_EMBEDDED_IMAGE_URL, navDoc.getQrImageUrl());
            qrFragment.setArguments(bundle);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return qrFragment;
                case 1:
                    // Page 1 is an empty Fragment; the camera fragment is added separately to
                    // cameraContainer.
                    return new Fragment();
                default:
                    // getCount returns 2, so the pager never requests this position.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return trHelper.find(I18N_MY_CODE);
                case 1:
                    return trHelper.find(I18N_SCAN_CODE);
            }
            // Any position other than 0 or 1 gets an empty title.
            return "";
        }
    }

    private static class ScannerDialogViewHolder {
        private final View view;
        private final TextView title;
        private final TabLayout tabLayout;
        private final ViewPager viewPager;

        protected ScannerDialogViewHolder(View view) {
            this.view = view;
            title = view.findViewById(R.id.title);
            tabLayout = view.findViewById(R.id.tabs);
            viewPager = view.findViewById(R.id.pager);
            // Links the tabs to the pager, so the tab titles come from
            // ViewPagerAdapter.getPageTitle once an adapter is set.
            tabLayout.setupWithViewPager(viewPager);
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Told after the exit animation and super.dismiss have finished. The listener is set through
     * setListener and may be absent.
     */
    public interface Callbacks {
        void onDialogDismissed();
    }

}
