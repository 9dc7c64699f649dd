/*
 * Robolectric tests of the distribution list, the release list, downloads and repository editing,
 * run against LocalServer's server. setUp gives each test a fresh database and a fresh image
 * directory, stored as the image_directory preference. Lists load in the background, so
 * distributions waits for an expected row count before a test reads them. names renders each row
 * and reads one TextView from it. Release and repository screens are built from the intents their
 * callers start, so each test follows the same path a user's taps take.
 */
package com.rentanex.drivedroid.ui;

import static com.rentanex.drivedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentanex.drivedroid.LocalServer;
import com.rentanex.drivedroid.MainScreenTest;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.SQLiteHelper;
import com.rentanex.drivedroid.components.downloads.activities.DistributionImageListActivity;
import com.rentanex.drivedroid.components.downloads.activities.RepositoryListActivity;
import com.rentanex.drivedroid.components.images.data.Image;
import com.rentanex.drivedroid.di.Components;
import com.rentanex.drivedroid.models.data.Distribution;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The download screens against the stand-in server (stubs/bin/httpd).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * A new directory per test, so downloads from one test never show in another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before any screen reads the repository table, so every test starts with the same
        // repositories.
        MainScreenTest.freshDatabase();
        context = RuntimeEnvironment.getApplication();
        // Points the app at the local server before any repository is fetched.
        LocalServer.use(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("image_directory", folder.newFolder("images").getPath()).commit();
    }

    /**
     * Waits for the exact count, so a test expecting 2 does not read the list while it still holds
     * the earlier 3.
     */
    DistributionListActivity distributions(int count) throws InterruptedException {
        DistributionListActivity activity = Robolectric.buildActivity(DistributionListActivity.class).setup().get();
        waitFor(() -> activity.adapter.getCount() == count);
        return activity;
    }

    /**
     * Renders each row with getView, with no recycled view and no parent, and reads the TextView
     * with the given id.
     */
    static List<String> names(ListAdapter adapter, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, null).findViewById(textId)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsTheDistributionsOfTheRepositoriesWithLogos() throws Exception {
        DistributionListActivity activity = distributions(3);
        // Three distributions come from the two enabled repositories.
        assertEquals(List.of("GParted Live", "memtest86+", "Tiny Core"), names(activity.adapter, R.id.name));

        // each logo is read from the repository's server
        String logo = ((Distribution) activity.adapter.getItem(2)).imageUrl;
        assertEquals(LocalServer.url() + "apps/drivedroid/repositories/logos/tinycore.png", logo);
        // The logo address has to be served by the server, with status 200 and type image/png.
        HttpURLConnection connection = (HttpURLConnection) new URL(logo).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/png", connection.getContentType());
    }

    DistributionImageListActivity releasesOfTinyCore() throws InterruptedException {
        DistributionListActivity list = distributions(3);
        // Position 2, the third distribution, opens its release list.
        list.getListView().performItemClick(null, 2, 2);
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        // FORWARD_RESULT passes the release list's result to the distribution list's own caller.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        return Robolectric.buildActivity(DistributionImageListActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheReleasesNewestFirstThenByArchAndSize() throws Exception {
        DistributionImageListActivity activity = releasesOfTinyCore();
        // Sorted by version, newest first, then by architecture and size. This is the order the
        // test name gives.
        assertEquals(List.of("tinycore-11.1-x86-core.iso", "tinycore-11.1-x86.iso", "tinycore-11.1-x86_64.iso", "tinycore-9.0-x86.iso"),
                names(activity.getListAdapter(), R.id.filename));
    }

    @Test
    public void aTappedReleaseIsDownloadedIntoTheImageDirectoryAndListed() throws Exception {
        DistributionImageListActivity activity = releasesOfTinyCore();
        // Taps the second release.
        activity.getListView().performItemClick(null, 1, 1);
        // The screen finishes once the download has been queued.
        waitFor(activity::isFinishing);

        // 2 is the result code the release list sets after queuing a download.
        assertEquals(2, Shadows.shadowOf(activity).getResultCode());
        // toBlocking().first() waits for the store's first list of images. The newly queued
        // download is its first entry.
        List<Image> images = Components.from(context).imageStore().getImages().toBlocking().first();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download request is looked up by the id of the image's download entry.
        DownloadManager.Request request = Shadows.shadowOf(downloads).getRequest(images.get(0).getDownloadEntry().getId());
        // The destination has to be the release's file in the image directory, compared as URI
        // paths.
        assertEquals(new File(PreferenceManager.getDefaultSharedPreferences(context).getString("image_directory", null), "tinycore-11.1-x86.iso").toURI().getPath(),
                Shadows.shadowOf(request).getDestination().getPath());
        assertEquals("Tiny Core 11.1 (x86)", images.get(0).getTitle());
    }

    @Test
    public void repositoriesAreAddedEditedAndDisabled() throws Exception {
        // The controller is kept so pause and resume can make the screen reload its list.
        ActivityController<RepositoryListActivity> controller = Robolectric.buildActivity(RepositoryListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.repositories);
        assertEquals(List.of("DriveDroid main", "DriveDroid syslinux"), names(list.getAdapter(), android.R.id.text1));

        controller.get().findViewById(R.id.add).performClick();
        // The add button starts the edit screen, which save fills in and confirms.
        save(Shadows.shadowOf(controller.get()).getNextStartedActivity(), "Mine", LocalServer.url() + "mine.json");
        controller.pause().resume();
        assertEquals(List.of("DriveDroid main", "DriveDroid syslinux", "Mine"), names(list.getAdapter(), android.R.id.text1));

        // Tapping position 2, the added repository, opens it for editing. A null url leaves its
        // address as it was.
        list.performItemClick(null, 2, 2);
        save(Shadows.shadowOf(controller.get()).getNextStartedActivity(), "Renamed", null);
        controller.pause().resume();
        assertEquals("Renamed", names(list.getAdapter(), android.R.id.text1).get(2));

        // a long press disables the syslinux repository, and its distribution leaves the list
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // A checked row marks an enabled repository, so only the first stays checked.
        assertTrue(!list.isItemChecked(1) && list.isItemChecked(0));
        // A new distribution list now holds only the two distributions of the enabled
        // repositories.
        assertEquals(List.of("GParted Live", "Tiny Core"), names(distributions(2).adapter, R.id.name));
    }

    /**
     * Fills the edit screen started by the given intent and confirms it, asserting RESULT_OK.
     */
    void save(Intent intent, String name, String url) {
        EditRepositoryActivity edit = Robolectric.buildActivity(EditRepositoryActivity.class, intent).setup().get();
        edit.nameBox.setText(name);
        if (url != null) {
            edit.urlBox.setText(url);
        }
        // Runs the work the edit screen posted to the main looper before the confirm reads the
        // boxes.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        edit.onOptionsItemSelected(edit.okItem);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
    }

    @Test
    public void anUnreachableRepositoryShowsItsError() throws Exception {
        // Adds an enabled, unofficial repository at a local address on port 1, which the test
        // expects to be unreachable.
        SQLiteHelper.getInstance(context).getWritableDatabase().execSQL(
                "insert into repositories (enabled,official,name,url) values (1,0,'Gone','http://127.0.0.1:1/gone.json')");
        // The two working repositories still give three distributions.
        distributions(3);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failing repository is reported by a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not load a repository"));
    }
}
