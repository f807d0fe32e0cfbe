package com.prirero.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.testing.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): Robolectric creates the manifest's Application, then the launcher activity goes
 * through create, start and resume, as Android starts the app. It prints the texts that the screen shows and saves a
 * screenshot as target/start.png. With -Dstart.uri=URI the activity starts from that deep link; with -Dds.url=URL
 * the app's DS override setting points at that directory service, as the diagnostics screen would set it;
 * without it the stand-in server (stubs/server) starts and the setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startStandInServer() throws Exception {
        if (System.getProperty("ds.url", "").isEmpty()) {
            StandInServer.start();
            System.setProperty("ds.url", StandInServer.dsUrl());
        }
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        // A device has an ANDROID_ID; Robolectric's starts empty.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        String dsUrl = System.getProperty("ds.url", "");
        if (!dsUrl.isEmpty()) {
            // commit writes at once, so the settings are stored before the activity starts.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("ds_override", true).putString("ds_override_url", dsUrl).commit();
            // What the app does with these settings at its start, which has already run here.
            Class.forName("com.prirero.android.api.DirectoryService")
                    .getMethod("setCustomDsUrl", String.class).invoke(null, dsUrl);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty()) {
            // The deep link keeps the launcher's component, so the same activity receives it.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setComponent(intent.getComponent());
        }
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume before the texts are read.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // About 2 s in 100 ms steps, so work finishing off the main thread can post its results to
        // the screen.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName());
        printTexts(root, "");
        // A fixed 1080x1920 layout gives the screenshot a known size whatever display Robolectric
        // emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; without a target directory the stream cannot open.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so the output stays flat.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
