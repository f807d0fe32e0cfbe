/*
 * Exercises the app lock end to end on a Robolectric PrireRoActivity backed by StandInServer. The
 * tests cover setting a code after activation, the lock coming back after longer than its expiry
 * in the background, and wrong codes counted in SharedPreferences. They also cover the
 * reset-by-mail link, changing the code from the lock screen and the contrast against the blurred
 * background. Shared static helpers start the app from a link and send it to the background and
 * back with the main looper's clock advanced. They poll with waitUntil, which mixes looper idling
 * with real sleeps. Most tests begin with startAndSetCode, which leaves home shown and the lock
 * fragment gone.
 */
package com.prirero.android.lock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.EventListFragment;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.lock.app.set.SetLockFragment;
import com.prirero.android.lock.app.show.ShowLockFragment;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.SampleEvent;
import com.prirero.android.testing.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app lock (settings from assets/app_lock.json: a 4-digit pin, 3 attempts, 5 minutes): the
 * app asks for a code once an event is activated, then asks for it when the app comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Tag of the lock fragment, whether the set or the show screen, in the activity's fragment
     * manager.
     */
    private static final String TAG = "app_lock_fragment";

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; every test's activation link is answered by it.
        StandInServer.start();
    }

    @After
    public void close() {
        // Closes the app after each test so the next test launches a new activity.
        SampleEvent.closeApp();
    }

    @Before
    public void freshProcess() {
        // The app keeps the time it went to the background in a static; each test is a new process.
        TimeHelper.removeTimeLabel("appLockTime");
    }

    @Test
    public void activationAsksForACodeThenTheLockOpensOnlyWithIt() throws Exception {
        ActivityController<PrireRoActivity> app = startAndSetCode("tta://act?DEMO2026", "1234");
        Fragment show = relaunch(app);
        assertTrue(show instanceof ShowLockFragment);

        // A wrong code lowers appLeftAttempts from 3 to 2 and the lock stays added.
        enter(show, R.id.password, "0000");
        assertEquals(2, prefs().getInt("appLeftAttempts", -1));
        assertTrue(show.isAdded());

        // The right code removes the lock, and the counter then reads back as -1, the default
        // passed here.
        enter(show, R.id.password, "1234");
        assertTrue(waitUntil(() -> !show.isAdded()));
        assertEquals(-1, prefs().getInt("appLeftAttempts", -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setScreenTitleStandsOutFromTheBlurredScreenBehindIt() throws Exception {
        Fragment set = waitForLock(start("tta://act?DEMO2026").get());
        assertTrue(set instanceof SetLockFragment);
        View root = set.getView();
        // Measures and lays out at 1080x1920 so the title and its parent have real positions
        // before the background is sampled.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        TextView title = root.findViewById(R.id.lock_title);
        // The blurred snapshot of the screen, where the title is drawn over it.
        Bitmap behind = ((BitmapDrawable) root.getBackground()).getBitmap();
        // Takes the middle column at the title's vertical centre in root coordinates (title top
        // plus its parent's top plus half its height), scaled from root height to bitmap height; a
        // centre at 960 of 1920 in a 480-high bitmap maps to row 240.
        int pixel = behind.getPixel(behind.getWidth() / 2, (title.getTop() + ((View) title.getParent()).getTop()
                + title.getHeight() / 2) * behind.getHeight() / root.getHeight());
        // Luminance runs from 0 to 1, so a gap over 0.5 needs strongly contrasting text.
        assertTrue(Math.abs(Color.luminance(title.getCurrentTextColor()) - Color.luminance(pixel)) > 0.5f);
    }

    @Test
    public void lockComesBackOnlyAfterItsExpiry() throws Exception {
        ActivityController<PrireRoActivity> app = startAndSetCode("tta://act?DEMO2026", "1234");
        app.pause().stop();
        // Four minutes away stays inside the five-minute expiry, so no lock fragment may show on
        // return.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        app.restart().resume();
        idle();
        assertEquals(null, app.get().getSupportFragmentManager().findFragmentByTag(TAG));

        app.pause().stop();
        // Six more minutes from the second stop passes the expiry, so the show screen must come
        // back.
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        app.restart().resume();
        assertTrue(waitForLock(app.get()) instanceof ShowLockFragment);
    }

    @Test
    public void wrongCodesUseUpTheAttemptsThenTheMailedLinkLetsTheUserSetANewCode() throws Exception {
        ActivityController<PrireRoActivity> app = startAndSetCode("tta://act?DEMO2026", "1234");
        // An e-mail account of the user, stored as the app stores an invitation link's account.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tta://invite?invitationToken=t1&email=demo@example.org")));
        // Waits for the event list before checking that the invite's account was cached in MeDoc.
        assertTrue(waitUntil(() -> app.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof EventListFragment)));
        assertTrue(MeDoc.getCachedMeDocument().getAccounts().containsKey("demo@example.org"));
        Fragment show = relaunch(app);
        // Three wrong codes use up all three attempts, leaving the counter at 0.
        for (String wrong : new String[]{"1111", "2222", "3333"}) {
            enter(show, R.id.password, wrong);
        }
        assertEquals(0, prefs().getInt("appLeftAttempts", -1));
        // Drops /api/v1/ from the ds URL to reach the database listing and polls until an
        // app-lock-reset document exists.
        assertTrue(waitUntil(() -> get(StandInServer.dsUrl().replace("/api/v1/", "")
                + "/standin-ds/_all_docs?startkey=%22app-lock-reset:%22&endkey=%22app-lock-reset:%EF%BF%BF%22")
                .contains("app-lock-reset:")));

        // The mail's link carries the token that the app saved for it.
        String token = prefs().getString("resetAppCode", "").split(";")[0];
        // The saved token is the part of resetAppCode before its first semicolon, and its link
        // brings up the set-lock screen.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tta://resetAppLock?token=" + token)));
        assertTrue(waitForLock(app.get()) instanceof SetLockFragment);
        // The same link is delivered again after the set screen shows, and afterwards resetAppCode
        // must read as empty.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tta://resetAppLock?token=" + token)));
        idle();
        assertEquals("", prefs().getString("resetAppCode", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCodeIsChangedFromTheLockScreen() throws Exception {
        ActivityController<PrireRoActivity> app = startAndSetCode("tta://act?DEMO2026", "1234");
        ShowLockFragment show = (ShowLockFragment) relaunch(app);
        // The blurred copy it stands on is opaque where the event's bottom bar lies under it.
        Bitmap behind = ((BitmapDrawable) show.getView().getBackground()).getBitmap();
        // The bottom-row centre pixel must have alpha 255, fully opaque.
        assertEquals(255, Color.alpha(behind.getPixel(behind.getWidth() / 2, behind.getHeight() - 1)));
        // Fires the toolbar's edit item as a tap would, so the settings dialog appears as a child
        // fragment tagged app_lock_settings.
        show.getView().<android.support.v7.widget.Toolbar>findViewById(R.id.header_layout)
                .getMenu().performIdentifierAction(R.id.edit_menu, 0);
        assertTrue(waitUntil(() -> show.getChildFragmentManager().findFragmentByTag("app_lock_settings") != null));
        Fragment edit = show.getChildFragmentManager().findFragmentByTag("app_lock_settings");
        idle();
        this.<EditText>view(edit, R.id.oldPasswordTextInputEditText).setText("1234");
        this.<EditText>view(edit, R.id.newPasswordTextInputEditText).setText("5678");
        this.<EditText>view(edit, R.id.newPasswordConfirmTextInputEditText).setText("5678");
        view(edit, R.id.ok).performClick();
        // Stored data starts with the code and a semicolon, so the 5678; prefix proves the new
        // code was saved.
        assertTrue(waitUntil(() -> prefs().getString("appLockUserData", "").startsWith("5678;")));
    }

    @Test
    public void windowModeChangeInTheForegroundDoesNotLock() throws Exception {
        ActivityController<PrireRoActivity> app = startAndSetCode("tta://act?DEMO2026", "1234");
        // A multi-window change while in the foreground must not bring up the lock.
        app.get().onMultiWindowModeChanged(true);
        idle();
        assertEquals(null, app.get().getSupportFragmentManager().findFragmentByTag(TAG));
    }

    @Test
    public void wrongOldCodesInTheEditDialogStayUsedUpWhenItOpensAgain() throws Exception {
        ActivityController<PrireRoActivity> app = startAndSetCode("tta://act?DEMO2026", "1234");
        ShowLockFragment show = (ShowLockFragment) relaunch(app);
        // The first round spends all three attempts with a wrong old code. The second round
        // reopens the dialog, and one more wrong try must still find the counter at 0 and the
        // dialog closed, so reopening does not restore attempts.
        for (int tries : new int[]{3, 1}) {
            show.getView().<android.support.v7.widget.Toolbar>findViewById(R.id.header_layout)
                    .getMenu().performIdentifierAction(R.id.edit_menu, 0);
            assertTrue(waitUntil(() -> show.getChildFragmentManager().findFragmentByTag("app_lock_settings") != null));
            Fragment edit = show.getChildFragmentManager().findFragmentByTag("app_lock_settings");
            idle();
            for (int i = 0; i < tries; i++) {
                this.<EditText>view(edit, R.id.oldPasswordTextInputEditText).setText("0000");
                this.<EditText>view(edit, R.id.newPasswordTextInputEditText).setText("5678");
                this.<EditText>view(edit, R.id.newPasswordConfirmTextInputEditText).setText("5678");
                view(edit, R.id.ok).performClick();
                idle();
            }
            assertEquals(0, prefs().getInt("appLeftAttempts", -1));
            assertTrue(waitUntil(() -> show.getChildFragmentManager().findFragmentByTag("app_lock_settings") == null));
        }
    }

    /** Starts the app from the sample code's activation link; waits until the event's home shows. */
    public static ActivityController<PrireRoActivity> startActivated() throws Exception {
        ActivityController<PrireRoActivity> app = start("tta://act?DEMO2026");
        // Ready means the cached MeDoc holds the demoevent/p0001 event and the home fragment
        // exists.
        assertTrue(waitUntil(() -> MeDoc.getCachedMeDocument() != null
                && MeDoc.getCachedMeDocument().getEvent("demoevent", "p0001") != null
                && app.get().getSupportFragmentManager().findFragmentByTag("home") != null));
        return app;
    }

    /**
     * Starts the app from a link; when the set-lock screen shows, types the code twice; waits for home.
     */
    public static ActivityController<PrireRoActivity> startAndSetCode(String link, String code) throws Exception {
        ActivityController<PrireRoActivity> app = start(link);
        Fragment set = waitForLock(app.get());
        assertTrue(set instanceof SetLockFragment);
        // Only the first field is typed here; enter fills the confirmation and submits it with
        // DONE.
        EditText password = view(set, R.id.password);
        password.setText(code);
        enter(set, R.id.password_confirm, code);
        // appLockUserData begins with the code and a semicolon once the code is stored.
        assertTrue(waitUntil(() -> prefs().getString("appLockUserData", "").startsWith(code + ";")));
        // Both conditions in one check: the lock fragment gone and home present.
        assertTrue(waitUntil(() -> app.get().getSupportFragmentManager().findFragmentByTag(TAG) == null
                && app.get().getSupportFragmentManager().findFragmentByTag("home") != null));
        return app;
    }

    public static ActivityController<PrireRoActivity> start(String link) throws Exception {
        // Launches with an ACTION_VIEW intent for the link, as a tapped link would.
        return SampleEvent.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** The app goes to the background for longer than the lock's expiry and comes back. */
    public static Fragment relaunch(ActivityController<PrireRoActivity> app) throws Exception {
        app.pause().stop();
        // Six minutes on the main looper's clock is past the five-minute expiry.
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        app.restart().resume();
        Fragment lock = waitForLock(app.get());
        // Fails the calling test if no lock fragment shows within the wait.
        assertFalse(lock == null);
        return lock;
    }

    public static Fragment waitForLock(PrireRoActivity activity) throws Exception {
        // The wait's result is ignored, so after a minute this returns whatever is under TAG,
        // which may be null or have no view.
        waitUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(TAG);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    public static void enter(Fragment fragment, int id, String text) throws Exception {
        EditText field = view(fragment, id);
        field.setText(text);
        // DONE submits the field, and idle then lets the posted work run.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends android.view.View> T view(Fragment fragment, int id) {
        // Unchecked cast: a T that does not match the view with that id throws ClassCastException
        // where the result is assigned.
        return (T) fragment.getView().findViewById(id);
    }

    public static android.content.SharedPreferences prefs() {
        // The default SharedPreferences, where the tests read appLeftAttempts, appLockUserData and
        // resetAppCode.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body at once; an empty body gives an
            // empty string.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Waits, the app's clock moving on, until the check holds; false if it doesn't within a minute. */
    public static boolean waitUntil(Check check) throws Exception {
        // Activation and replication run over HTTP in real time.
        for (long deadline = System.currentTimeMillis() + 60000; System.currentTimeMillis() < deadline; ) {
            // Each pass moves the looper clock 100 ms and sleeps 20 ms of real time, so a minute
            // allows at most about 3000 passes.
            idle();
            if (check.ok()) {
                return true;
            }
        }
        // Reached only after the real-time minute runs out; callers assert on the result.
        return false;
    }

    public static void idle() throws InterruptedException {
        // Advances Robolectric's main-looper clock by 100 ms and runs the tasks that fall due,
        // then sleeps so background HTTP threads can progress.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }
}
