/*
 * Robolectric tests that open the preference, about, change-log and help screens and act on them
 * as a user would. The static helper choose clicks a preference, waits for the dialog that holds a
 * CheckableListView, checks an item and confirms it. The tests then read the result back through
 * Preferences, the system properties behind HostImageTest.getprop, the latest toast or the image
 * store. Each test builds its own activity, and resetDevice puts the USB properties back after
 * every test so a mode chosen in one test does not carry into the next.
 */
package com.rentanex.drivedroid.ui;

import static com.rentanex.drivedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.drivedroid.HostImageTest;
import com.rentanex.drivedroid.LocalServer;
import com.rentanex.drivedroid.MainScreenTest;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryListActivity;
import com.rentanex.drivedroid.Preferences;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.core.ui.HelpActivity;
import com.rentanex.drivedroid.di.Components;
import com.rentanex.drivedroid.usb.UsbModes;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Settings, about, change log, help, each opened as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Each test gets its own fresh directories, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both properties are reset because theChosenUsbSystemAndModesReachTheDevice writes
     * mass-storage values into sys.usb.config and persist.sys.usb.config.
     */
    @After
    public void resetDevice() throws Exception {
        HostImageTest.setprop("sys.usb.config", "mtp,adb");
        HostImageTest.setprop("persist.sys.usb.config", "mtp,adb");
    }

    /** Clicks a preference and, in the dialog it opens, checks the item and presses "Use". */
    static void choose(PreferencesActivity activity, String key, Object item) throws Exception {
        // The dialog shown before the click is kept so that the wait can tell, by reference, a
        // newly opened dialog from an older one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Preference preference = activity.findPreference(key);
        // This calls the preference's click listener directly rather than tapping a row in the
        // list view.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // the progress dialog comes first, then the one with the list
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), CheckableListView.class) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        @SuppressWarnings("unchecked")
        CheckableListView<Object> list = (CheckableListView<Object>) find(dialog.getWindow().getDecorView(), CheckableListView.class);
        list.setCheckedItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the tasks posted by the positive button, so the choice is stored before the
        // caller makes its assertions.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the view itself if it is an instance of type, otherwise the
     * first match among its children in index order, exploring each child fully before the next.
     * It returns null when nothing in the tree matches, for example a dialog that has not yet
     * inflated its list.
     */
    public static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theChosenUsbSystemAndModesReachTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

        // Choosing the "setprop" system first means the mode choices below are checked by reading
        // the sys.usb.* properties back.
        choose(activity, "usb_system", new com.rentanex.drivedroid.models.view.UsbSystem("setprop", "", "", 0));
        assertEquals("setprop", new Preferences(context).getUsbSystem());

        choose(activity, "usb_mode", UsbModes.massStorageAndAdb);
        // The property is written asynchronously, so the test waits for it, then expects
        // sys.usb.state to report the same value.
        waitFor(() -> "mass_storage,adb".equals(getprop("sys.usb.config")));
        assertEquals("mass_storage,adb", getprop("sys.usb.state"));

        choose(activity, "persistent_usb_mode", UsbModes.massStorage);
        waitFor(() -> "mass_storage".equals(getprop("persist.sys.usb.config")));

        choose(activity, "auto_usb_mode", UsbModes.mediaTransfer);
        // The automatic mode is stored as a bracketed list, so choosing mediaTransfer alone gives
        // "[Media Transfer Protocol]".
        assertEquals("[Media Transfer Protocol]", new Preferences(context).getAutoUsbMode());
    }

    @Test
    public void theUsbSystemsSayWhenRootIsRefused() throws Exception {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // With su refusing, the click must end in the refusal toast. The timeout is raised to 30
        // seconds to give the root request time to fail.
        HostImageTest.withRefusingSu(() -> {
            Preference preference = activity.findPreference("usb_system");
            preference.getOnPreferenceClickListener().onPreferenceClick(preference);
            waitFor(() -> "Root could not be acquired".equals(ShadowToast.getTextOfLatestToast()), 30_000);
        });
    }

    /**
     * Rethrows any failure as an unchecked exception, so callers, including the waitFor conditions
     * above, need not declare it.
     */
    static String getprop(String name) {
        try {
            return HostImageTest.getprop(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aPickedImageDirectoryIsSavedAndUsedByTheImageList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File directory = folder.newFolder("picked");
        new File(directory, "picked.iso").createNewFile();
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        DirectoryPreference preference = (DirectoryPreference) activity.findPreference("image_directory");
        // Preference.onClick() is protected, so it is reached by reflection. The call still
        // dispatches to the subclass override, which opens the dialog just as a tap would.
        Method click = Preference.class.getDeclaredMethod("onClick");
        click.setAccessible(true);
        click.invoke(preference);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((EditText) preference.getDialog().findViewById(R.id.path)).setText(directory.getPath());
        // Pressing the positive button only records which button was chosen. The dismiss that
        // follows makes the dialog preference close with a positive result, and that is when the
        // path is saved.
        preference.onClick(preference.getDialog(), DialogInterface.BUTTON_POSITIVE);
        preference.getDialog().dismiss();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(directory, new Preferences(context).getImageDirectory());
        // The image store scans the saved directory. The first emitted list holds a single entry,
        // picked.iso, the only file created above.
        assertEquals("picked.iso", Components.from(context).imageStore().getImages().toBlocking().first().get(0).getTitle());
    }

    @Test
    public void theImageDirectoryScreenListsTheDirectories() throws Exception {
        // The database is reset so that the adapter lists exactly one directory, the one set in
        // the preferences.
        MainScreenTest.freshDatabase();
        File directory = folder.newFolder("listed");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("image_directory", directory.getPath()).commit();
        ImageDirectoryListActivity screen = Robolectric.buildActivity(ImageDirectoryListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.imageDirectories);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The match uses startsWith because the row's text continues past the directory path.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith(directory.getPath()));
        assertEquals(directory, screen.preferences.getImageDirectory());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The summary must match this exact version string.
        assertEquals("0.9.29-92900-d2ba1f", about.findPreference("version").getSummary().toString());
    }

    @Test
    public void theChangeLogListsTheEntriesAndSinceVersionCutsThem() {
        ChangeLogActivity all = Robolectric.buildActivity(ChangeLogActivity.class).setup().get();
        String text = ((TextView) all.findViewById(R.id.changelog)).getText().toString();
        assertTrue(text.contains("0.10.5") && text.contains("0.10.4") && text.contains("0.10.0"));

        UpgradedActivity upgraded = Robolectric.buildActivity(UpgradedActivity.class,
                new Intent().putExtra("last_version", 100400)).setup().get();
        String since = ((TextView) upgraded.findViewById(R.id.changelog)).getText().toString();
        assertTrue(since.contains("0.10.5") && !since.contains("0.10.4"));
    }

    @Test
    public void helpOpensItsPage() throws Exception {
        // Points the app at the local server, so the help URL starts with LocalServer.url().
        LocalServer.use(RuntimeEnvironment.getApplication());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("section", "host_image")).setup().get();
        // The section extra becomes the fragment after '#' in the loaded page URL.
        assertEquals(LocalServer.url() + "apps/drivedroid/help.html#host_image",
                Shadows.shadowOf((WebView) find(help.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }
}
