/*
 * Gives app scripts access to the event's screens and to other apps. Nav lookups go by tag through
 * the fragment manager that getApp() exposes, and a found fragment is wrapped in an AsNav made by
 * the JS engine. Both share methods build an ACTION_SEND intent, fill it from one options map
 * through withEmailOptions, and hand it to startChooser, which reads the chooser title from the
 * same map. URLs either run as nav events or open in another app.
 */
package com.prirero.android.appscripts.core.context;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.UrlCacher;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * event.ui: the screens of the event (nav fragments are tagged with their nav doc id), sharing,
 * app URLs, alerts and the system browser.
 */
public class AsUi extends JsAwareObject {

    private static final long serialVersionUID = 7409335264613893417L;

    /**
     * Yields null both when no fragment manager is available and when navId is null, so the
     * callers below treat these cases like a tag that matches nothing.
     */
    private Fragment findNavFragment(String navId) {
        FragmentManager fragmentManager = getApp().getJsFragmentManager();
        return fragmentManager == null || navId == null ? null : fragmentManager.findFragmentByTag(navId);
    }

    public boolean isNavAdded(String navId) {
        Fragment navFragment = findNavFragment(navId);
        return navFragment != null && navFragment.isAdded();
    }

    public boolean isNavDisplayed(String navId) {
        Fragment navFragment = findNavFragment(navId);
        // isVisible also needs the fragment not hidden and its view attached and shown, so a nav
        // can be added yet not displayed.
        return navFragment != null && navFragment.isVisible();
    }

    /**
     * The nav with that id; when it is not on screen the nav is not visible and has no nav doc.
     */
    public JsObjectAdapter<AsNav> getNav(String navId) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // The adapter is made even when no fragment matches, so the script always gets an object;
        // a fragment with that tag but of another class also leaves it uninitialized.
        JsObjectAdapter<AsNav> nav = getJsEngine().newObject(AsNav.class);
        Fragment navFragment = findNavFragment(navId);
        if (navFragment instanceof NavFragment) {
            nav.getAdaptee().initialize((NavFragment<?, ?>) navFragment);
        }
        return nav;
    }

    /**
     * Options: "subject", "to" (an address or a list), "cc", "bcc", "title" (of the chooser).
     */
    public void shareText(String textToShare, Map emailOptions) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, textToShare);
        startChooser(withEmailOptions(intent, emailOptions), emailOptions);
    }

    /**
     * Shares a file: a remote file is downloaded to the cache first.
     */
    public void shareBinary(String fileUri, Map emailOptions) throws IOException {
        Uri uri = Uri.parse(fileUri);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            // Only http and https are replaced by the cached local file; any other scheme, such as
            // file or content, is passed on as it is, and an IOException from the cache propagates
            // to the caller.
            uri = Uri.fromFile(UrlCacher.getCachedFile(fileUri));
        }
        // A non-empty mimeType option wins; otherwise the type is guessed from the last path
        // segment, e.g. report.pdf gives application/pdf, while an unknown extension gives null,
        // which falls back to application/octet-stream below.
        String mimeType = emailOptions != null ? CouchTyper.toString(emailOptions.get("mimeType")) : "";
        if (mimeType.isEmpty()) {
            mimeType = URLConnection.guessContentTypeFromName(new File(uri.getPath()).getName());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType != null ? mimeType : "application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read a content URI it could not open on its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(withEmailOptions(intent, emailOptions), emailOptions);
    }

    private Intent withEmailOptions(Intent intent, Map emailOptions) {
        if (emailOptions != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, CouchTyper.toString(emailOptions.get("subject")));
            putAddresses(intent, Intent.EXTRA_EMAIL, emailOptions.get("to"));
            putAddresses(intent, Intent.EXTRA_CC, emailOptions.get("cc"));
            putAddresses(intent, Intent.EXTRA_BCC, emailOptions.get("bcc"));
        }
        return intent;
    }

    /**
     * Skips a missing key; otherwise each element of CouchTyper.toList is turned into a string,
     * since the e-mail extras take a String array.
     */
    private void putAddresses(Intent intent, String extra, Object addresses) {
        if (addresses != null) {
            List<Object> list = CouchTyper.toList(addresses);
            String[] array = new String[list.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = CouchTyper.toString(list.get(i));
            }
            intent.putExtra(extra, array);
        }
    }

    private void startChooser(Intent intent, Map options) {
        String title = options != null ? CouchTyper.toString(options.get("title")) : "";
        Intent chooser = Intent.createChooser(intent, title);
        // NEW_TASK lets startActivity work from a context that is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApp().startActivity(chooser);
    }

    /**
     * Runs an app URL (prirero://...) or an action map, as a nav event would.
     */
    @SuppressWarnings("unchecked")
    public void dispatchURL(Object urlOrAction) {
        if (urlOrAction instanceof Map) {
            // A map is copied into a new HashMap (a shallow copy) before it runs; anything else is
            // turned into a string and run as an action URL.
            NavEventsUtils.runEvent(new HashMap((Map) urlOrAction));
        } else {
            NavEventsUtils.runAction(CouchTyper.toString(urlOrAction));
        }
    }

    /**
     * An alert dialog with "title", "message" and "buttons"; the script calls show() on it.
     */
    public JsObjectAdapter<AsAlertDialog> alert(Map dialogData) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        JsObjectAdapter<AsAlertDialog> dialog = getJsEngine().newObject(AsAlertDialog.class);
        // The dialog data is applied to the adaptee at once; displaying it is left to the script.
        dialog.getAdaptee().initializeDialog(dialogData);
        return dialog;
    }

    public void presentSystemBrowser(Object url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CouchTyper.toString(url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApp().startActivity(intent);
    }
}
