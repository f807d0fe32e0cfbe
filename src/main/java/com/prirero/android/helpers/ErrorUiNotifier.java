package com.prirero.android.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.dialogs.ErrorDialog;

/**
 * Support right showing errors as dialogs and as toast, according to general error strings UI format
 */
public final class ErrorUiNotifier {
    private ErrorUiNotifier() { }

    /**
     * The translation helper is captured once, when the class loads.
     */
    private static final TrHelper mTrHelper = TrHelper.getInstance();


    /**
     * Show error message as the dialog
     */
    public static void showDialog(int uiErrorCode, final String i18nKey) {
        showDialog(uiErrorCode, i18nKey, null);
    }

    /**
     * Show error message as the dialog
     */
    public static void showDialog(int uiErrorCode, final String i18nKey, final String localizedMessageTitle) {
        // Builds "<message> (<general.error> <code>)." from the live translations; a null title is
        // passed on to the dialog unchanged.
        String errorText = mTrHelper.find(i18nKey) + " (" + mTrHelper.find("general.error") + " " + uiErrorCode + ").";
        new ErrorDialog().show(localizedMessageTitle, errorText);
    }

    /**
     * Show error message as the dialog from bundled strings
     */
    public static void showDialogBundled(int uiErrorCode, final String i18nKey) {
        // Uses the bundled strings, without a title.
        String errorText = mTrHelper.findBundled(i18nKey) + " (" + mTrHelper.findBundled("general.error") + " " + uiErrorCode + ").";
        new ErrorDialog().show(errorText);
    }

    /**
     * Show error message as Toast
     */
    public static void toast(int uiErrorCode, final String i18nKey) {
        final Context appContext = PrireRoApplication.getInstance().getApplicationContext();
        final String errorText = mTrHelper.find(i18nKey) + " (" + uiErrorCode + ")";
        // The text is built on the calling thread, while the toast itself is posted to the main
        // looper, so this is safe to call from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, errorText, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Show error message as Toast
     */
    public static void toastBundled(int uiErrorCode, final String i18nKey) {
        final Context appContext = PrireRoApplication.getInstance().getApplicationContext();
        final String errorText = mTrHelper.findBundled(i18nKey) + " (" + uiErrorCode + ")";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, errorText, Toast.LENGTH_LONG).show();
            }
        });
    }
}
