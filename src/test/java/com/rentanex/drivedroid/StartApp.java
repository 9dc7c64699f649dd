/*
 * Boots the app inside Robolectric from system properties, lets background work settle on the main
 * looper, then dumps the visible view tree to standard output and renders the window at 480 by 800
 * into a PNG. The single method start does everything in a fixed order: the server preference
 * first, so the launched activity already reads it; then the intent and the launch; then the idle
 * loop; and only then printing and drawing, so both show the settled screen. print walks the view
 * tree recursively and is called only from start.
 */
package com.rentanex.drivedroid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (./start): launches MainActivity, or the activity given in
 * -Dactivity with -Dextras=key=value,..., runs the main looper, prints the visible views and saves
 * target/screenshot.png. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // the stand-in server that start runs (stubs/bin/httpd)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", System.getProperty("server")).commit();
        // An empty property launches MainActivity; a leading dot gets the app package in front, so
        // ".components.X" becomes "com.rentanex.drivedroid.components.X"; anything else is taken
        // as a full class name.
        String name = System.getProperty("activity", "");
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                name.isEmpty() ? MainActivity.class.getName() : name.startsWith(".") ? "com.rentanex.drivedroid" + name : name));
        // Each comma-separated entry is split at its first '=', so "a=b=c" gives key "a" and value
        // "b=c"; entries without '=' are skipped, including the single empty entry that an unset
        // property yields. All values go in as strings.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        // An unknown class name fails here with ClassNotFoundException, and a class that is not an
        // Activity fails with ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 100 rounds of 20 ms give about two seconds. Each idle runs what is queued on the main
        // looper, and each sleep gives other threads time to post their results.
        for (int i = 0; i < 100; i++) { // let the stores and the server answer
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Measuring and laying out at exactly 480 by 800 gives the decor view the bitmap's size
        // before it is drawn. The tree printed just above is read before this layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    /**
     * An invisible or gone view is skipped together with its whole subtree. Each printed line
     * shows the id's resource entry name, or "-" for no id; for any TextView subclass it also
     * shows the quoted text. Children are indented two more spaces per level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
