package com.prirero.android.testing;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.fragments.ActivationPageFragment;
import com.prirero.android.fragments.LoginFragment;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.lock.app.set.SetLockFragment;
import com.prirero.android.services.ReplicationService;
import com.prirero.android.utils.ObjectMapperFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared harness for tests that run a job from the app's start: the stand-in server (call
 * {@link StandInServer#start()} in @BeforeClass), the app's DS override pointing at it, the sample
 * event activated with code DEMO2026 on the login screen, and navs opened as the app opens them.
 */
public final class SampleEvent {

    public static final String CODE = "DEMO2026";
    /** The app lock code the user sets when the app asks for one after activation (assets/app_lock.json). */
    public static final String LOCK_CODE = "1234";
    /**
     * Every wait in this harness shares this one-minute limit.
     */
    private static final long TIMEOUT_MS = 60000;
    /**
     * This is the launch that closeApp closes; each launch replaces it.
     */
    private static ActivityController<PrireRoActivity> current;

    private SampleEvent() {
    }

    /** The app started from its launcher activity, with the DS override set as the diagnostics screen sets it. */
    public static PrireRoActivity start() throws Exception {
        return launch(null).get();
    }

    /**
     * The app started with that intent (null: from the launcher), with the DS override set as the diagnostics
     * screen sets it; {@link #closeApp()} closes it.
     */
    public static ActivityController<PrireRoActivity> launch(Intent intent) throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // A fixed device id lets the app see the same device on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        String dsUrl = StandInServer.dsUrl();
        // commit writes the override before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("ds_override", true).putString("ds_override_url", dsUrl).commit();
        // The application has already read the settings at its start.
        DirectoryService.setCustomDsUrl(dsUrl);
        // Robolectric binds no service by itself: the app's own replication service answers its binding.
        ReplicationService replication = Robolectric.setupService(ReplicationService.class);
        // bindService for the replication service then gets this instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, ReplicationService.class),
                replication.onBind(new Intent(context, ReplicationService.class)));
        // setup takes the activity through create, start and resume, so it is visible on return.
        current = Robolectric.buildActivity(PrireRoActivity.class, intent).setup();
        return current;
    }

    /** Closes the app that {@link #launch} started: the app keeps its visible activity in statics, and the next test is a new start. */
    public static void closeApp() {
        if (current != null) {
            try {
                // The order is Android's: pause, then stop, then destroy. A failure is ignored
                // because the activity may already be stopped.
                current.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a test may have stopped it
            }
            current = null;
        }
    }

    /**
     * App start, then the code typed on the login screen's code page (unless the event is already
     * installed and opens by itself) and the app lock code set or typed when the app asks for it;
     * returns once the event's home screen is shown.
     */
    public static PrireRoActivity startActivated() throws Exception {
        PrireRoActivity activity = start();
        // Any of three screens can come first: home if the event is already installed, login for a
        // new start, or the lock screen if a lock is set.
        if (waitFor(activity, () -> find(activity, "home") != null || find(activity, "login") != null
                || find(activity, "app_lock_fragment") != null) == null) {
            throw new AssertionError("neither login nor home shown: " + activity.getSupportFragmentManager().getFragments());
        }
        if (find(activity, "login") != null) {
            enterCode(activity, CODE);
        }
        // answerLock is false while a lock screen shows, so home is checked only once no lock
        // screen is left. Each round retries the lock.
        if (waitFor(activity, () -> answerLock(activity) && find(activity, "home") != null) == null) {
            throw new AssertionError("home not shown after activation: " + activity.getSupportFragmentManager().getFragments());
        }
        return activity;
    }

    /** Types the code on the login screen's code page and taps its button. */
    public static void enterCode(PrireRoActivity activity, String code) throws Exception {
        // The code page exists only once the login screen's pager has created its view.
        View page = waitFor(activity, () -> codePage(activity));
        if (page == null) {
            throw new AssertionError("no code page on the login screen");
        }
        ((EditText) page.findViewById(R.id.code)).setText(code);
        page.findViewById(R.id.button).performClick();
        // This runs the click's posted work once; callers wait for what it leads to.
        ShadowLooper.idleMainLooper();
    }

    /** Opens a nav by id the way its taps do (a prirero://opennav target); waits until shown. */
    public static Fragment openNav(PrireRoActivity activity, String navId) throws Exception {
        NavEventsUtils.runAction("prirero://opennav?{\"_id\":\"" + navId + "\"}");
        return waitForFragment(activity, navId);
    }

    /** Opens a nav with parameters as its taps do (the opennav query is their JSON); waits until its view shows. */
    public static Fragment openNav(PrireRoActivity activity, String navId, Map<String, Object> params) throws Exception {
        // The caller's map gains "_id", so it must be mutable.
        params.put("_id", navId);
        NavEventsUtils.runAction("prirero://opennav?" + ObjectMapperFactory.getObjectMapper().writeValueAsString(params));
        Fragment fragment = waitForFragment(activity, navId);
        // The view gets up to 15 s more after the fragment has shown.
        if (fragment == null || !idleUntil(() -> fragment.getView() != null)) {
            throw new AssertionError(navId + " not shown");
        }
        return fragment;
    }

    /** The device database's documents of that fp_type, as JSON; empty if the database doesn't answer. */
    public static String deviceDocs(String fpType) {
        String db;
        try {
            db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().getUrlBuilder().toUrlString();
        } catch (java.nio.charset.CharacterCodingException e) {
            throw new AssertionError(e);
        }
        // fpType goes into the key range unescaped, so it must need no URL encoding. reduce=false
        // lists rows, and include_docs adds each document.
        try (InputStream in = new URL(db + "/_design/data/_view/by_type?reduce=false&include_docs=true&startkey=%5B%22"
                + fpType + "%22%5D&endkey=%5B%22" + fpType + "%22,%7B%7D%5D").openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            // Any read error, including an error status, comes back as an empty string.
            return "";
        }
    }

    /** The added fragment with that tag, waiting up to a minute for it; null if it never shows. */
    public static Fragment waitForFragment(PrireRoActivity activity, String tag) throws Exception {
        return waitFor(activity, () -> find(activity, tag));
    }

    private static Fragment find(PrireRoActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment on its way out counts as not shown, so waits do not stop on a leaving screen.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() ? fragment : null;
    }

    /** Types the lock code where the app lock asks for it; true once no lock screen is shown. */
    private static boolean answerLock(PrireRoActivity activity) {
        Fragment lock = find(activity, "app_lock_fragment");
        if (lock == null) {
            return true;
        }
        View view = lock.getView();
        EditText password = view == null ? null : view.findViewById(R.id.password);
        // The code is typed only into an empty field, so repeated rounds do not type it twice.
        if (password != null && password.getText().length() == 0) {
            password.setText(LOCK_CODE);
            // The set screen confirms in a second field; the unlock screen has one field, used for
            // both. Done on the last field submits.
            EditText confirm = lock instanceof SetLockFragment ? view.findViewById(R.id.password_confirm) : password;
            confirm.setText(LOCK_CODE);
            confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        // This stays false even after typing; the caller waits until the lock screen has gone.
        return false;
    }

    private static View codePage(PrireRoActivity activity) {
        Fragment login = find(activity, "login");
        // instanceof also covers a missing login fragment.
        if (!(login instanceof LoginFragment)) {
            return null;
        }
        for (Fragment page : login.getChildFragmentManager().getFragments()) {
            // The login pager can hold other pages; only the one with a code field is wanted.
            if (page instanceof ActivationPageFragment && page.getView() != null
                    && page.getView().findViewById(R.id.code) != null) {
                return page.getView();
            }
        }
        return null;
    }

    /** Waits, the app's clock moving on, until the check holds; false if it doesn't within a minute. */
    public static boolean waitUntil(PrireRoActivity activity, BooleanSupplier check) throws InterruptedException {
        // A false check maps to Boolean.FALSE, which waitFor treats as not yet.
        return waitFor(activity, check::getAsBoolean) != null;
    }

    private interface Probe<T> {
        T get();
    }

    private static <T> T waitFor(PrireRoActivity activity, Probe<T> probe) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            // The app's clock moves on with the wait, so its delayed messages run too.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            T value = probe.get();
            // Null and FALSE mean keep waiting. Any other value, TRUE included, ends the wait and
            // is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The real sleep gives background threads time to work.
            Thread.sleep(20);
        }
        return null;
    }
    /** Runs the main looper until the condition holds (up to 15 s); false if it never does. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            // The app's clock moves on with the wait, so its delayed messages run too.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for that long, for work that the app hands between threads. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Real time passes in steps of 20 ms, and the main looper is drained at each step.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
    /**
     * Destroys the activity as Android does when it goes away, so its receivers stop taking the
     * app's broadcasts (the broadcast manager outlives a test in this JVM). Call in @After.
     */
    public static void finish(PrireRoActivity activity) {
        if (activity != null) {
            try {
                // Destroy is called directly, whatever state the activity is in.
                org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
            } catch (RuntimeException alreadyBroken) {
                // The test has already failed; what matters is that the receivers are gone.
            }
        }
    }

    /** Waits until the event's home screen shows, typing the app lock code where the app asks for it. */
    public static boolean waitForHome(PrireRoActivity activity) throws InterruptedException {
        return waitFor(activity, () -> answerLock(activity) && find(activity, "home") != null) != null;
    }

    /** The first text view under that view showing that text; null if none. */
    public static TextView findText(View view, String text) {
        // contentEquals also matches styled text. The search is depth-first, in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Gives the device a back camera and the app the camera permission, before the app starts. */
    public static void giveBackCamera() {
        Context context = RuntimeEnvironment.getApplication();
        // The camera2 id "0" and the legacy camera index 0 both describe the same back-facing
        // camera.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Where the view is drawn: the top edge of its last layout, in the window. */
    public static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Index 1 of the window location is the y coordinate.
        return at[1];
    }

    /** The first view of that type at or under that view; null if none. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, depth-first.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A nav or function's parameters, from keys and values in turn. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys must be Strings, or the cast fails. An odd count fails on the last key. A repeated
        // key keeps its first place but takes the later value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
