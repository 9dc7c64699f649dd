/*
 * Robolectric tests that drive UsbSetupWizardActivity one page at a time, against the device tree
 * kept by HostImageTest and the server started by LocalServer. wizardAt builds the wizard and
 * jumps straight to a page index. shownPage reports which child of the current fragment's
 * ViewFlipper is showing, for example supported, unsupported, notFound or failed. Progress is
 * observed through getCurrentPageIndex advancing after a click. setUp points the app at
 * LocalServer before each test, so the device list and the support report come from there unless a
 * test overrides the server preference.
 */
package com.rentanex.drivedroid.ui;

import static com.rentanex.drivedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rentanex.drivedroid.HostImageTest;
import com.rentanex.drivedroid.LocalServer;
import com.rentanex.drivedroid.Preferences;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.UsbService;
import com.rentanex.drivedroid.ui.holders.UsbSystemViewHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The middle release's setup wizard, walked page by page on the stand-in device and server.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The application context, set fresh in setUp for each test.
     */
    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LocalServer.use(context);
    }

    /**
     * Idling after setCurrentPageIndex lets the page's fragment attach before callers look up its
     * views.
     */
    static UsbSetupWizardActivity wizardAt(int page) {
        UsbSetupWizardActivity wizard = Robolectric.buildActivity(UsbSetupWizardActivity.class).setup().get();
        wizard.setCurrentPageIndex(page);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return wizard;
    }

    /**
     * Requires the current fragment to have a view that holds R.id.viewFlipper; it returns the id
     * of the child that is currently visible.
     */
    static int shownPage(UsbSetupWizardActivity wizard) {
        ViewFlipper flipper = wizard.currentFragment.getView().findViewById(R.id.viewFlipper);
        return flipper.getCurrentView().getId();
    }

    /**
     * The model set through ShadowBuild selects the entry in the device list. A null message skips
     * the text check, as for notFound. Otherwise the text is read from supportedMessage when the
     * expected page is supported, and from unsupportedMessage when it is not.
     */
    void blacklistShows(String model, int page, String message) throws Exception {
        ShadowBuild.setModel(model);
        UsbSetupWizardActivity wizard = wizardAt(0);
        waitFor(() -> shownPage(wizard) == page);
        if (message != null) {
            assertEquals(message, ((TextView) wizard.findViewById(page == R.id.supported ? R.id.supportedMessage : R.id.unsupportedMessage)).getText().toString());
        }
    }

    @Test
    public void theDeviceListTellsSupportedUnsupportedAndNotFound() throws Exception {
        blacklistShows("Supported Phone", R.id.supported, "Mass storage and CD-ROM work.");
        blacklistShows("Broken Phone", R.id.unsupported, "Its kernel has no mass storage gadget.");
        blacklistShows("Other Phone", R.id.notFound, null);
    }

    @Test
    public void anUnreachableDeviceListOffersARetry() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the lookup fails and the page must
        // switch to the failed view.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server", "http://127.0.0.1:1/").commit();
        UsbSetupWizardActivity wizard = wizardAt(0);
        waitFor(() -> shownPage(wizard) == R.id.failed);
    }

    @Test
    public void theRootCheckPassesWithSuAndFailsWithout() throws Exception {
        // On page 1 a successful root request moves the wizard to page 2. In the refusing case
        // below it stays on page 1 and shows the failed view.
        UsbSetupWizardActivity wizard = wizardAt(1);
        wizard.findViewById(R.id.acquireroot).performClick();
        waitFor(() -> wizard.getCurrentPageIndex() == 2);

        HostImageTest.withRefusingSu(() -> {
            UsbSetupWizardActivity refused = wizardAt(1);
            refused.findViewById(R.id.acquireroot).performClick();
            waitFor(() -> shownPage(refused) == R.id.failed, 30_000);
            assertEquals(1, refused.getCurrentPageIndex());
        });
    }

    @Test
    public void choosingAUsbSystemHostsTheTestImageOnEveryLunAndMovesOn() throws Exception {
        File images = folder.newFolder("images");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("image_directory", images.getPath()).commit();
        UsbSetupWizardActivity wizard = wizardAt(4);
        RecyclerView systems = wizard.findViewById(R.id.recyclerView);
        waitFor(() -> systems.getAdapter() != null);
        // RecyclerView creates no child rows until it is measured and laid out, so getChildAt(0)
        // would be null without these two calls.
        systems.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        systems.layout(0, 0, 480, 800);
        systems.getChildAt(0).performClick();

        // the app starts UsbService once per LUN; run each start as the system would
        try {
            // The count of 2 matches the two LUNs, lun0 and lun1, checked below.
            HostImageTest.runStarted(2);
            waitFor(() -> wizard.getCurrentPageIndex() == 5);
            String image = new File(images, "drivedroid.img").getAbsolutePath();
            for (String lun : new String[]{"lun0", "lun1"}) {
                // Each LUN's file entry in the device tree must hold the absolute path of the
                // created test image.
                assertEquals(image, new String(Files.readAllBytes(new File(
                        "target/device/sys/devices/virtual/android_usb/android0/f_mass_storage/" + lun + "/file").toPath()), StandardCharsets.UTF_8).trim());
            }
            // The created image must be exactly 4 MiB, that is 4,194,304 bytes.
            assertEquals(4 * 1024 * 1024, new File(image).length());
        } finally {
            // Both LUNs are restored even when an assertion fails, so later tests find the device
            // tree as it was before.
            for (int lun = 0; lun < 2; lun++) {
                HostImageTest.run(new Intent(context, UsbService.class).setAction("RESTORE").putExtra("logicalunit", lun));
            }
        }
    }

    @Test
    public void aRowsTitlePassesTapsOnOnlyWhenItsSystemIsAvailable() {
        // A row whose system has priority 1 passes the tap on to its click stream, while priority
        // 0 swallows it.
        assertEquals(1, tapsOnTheTitle(1));
        assertEquals(0, tapsOnTheTitle(0));
    }

    int tapsOnTheTitle(int priority) {
        UsbSystemViewHolder row = UsbSystemViewHolder.create(new FrameLayout(context));
        // A one-element array lets the lambda increment the count, since a captured local must be
        // effectively final.
        int[] taps = {0};
        row.getClicks().subscribe(click -> taps[0]++); // as the adapter does, before the row is bound
        row.bind(new com.rentanex.drivedroid.models.view.UsbSystem("functions", "Standard", null, priority));
        // Setting the row as an activity's content gives it a window and a layout pass. Without
        // that the title's width and height stay 0 and the touch would land at (0, 0).
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(row.itemView);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View title = row.itemView.findViewById(android.R.id.text1);
        // A DOWN followed by an UP at the same point makes a single tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            row.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, title.getWidth() / 2f, title.getHeight() / 2f, 0));
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return taps[0];
    }

    @Test
    public void theOsCheckStoresTheCdromChoiceAndTheFinalPageFollowsIt() throws Exception {
        UsbSetupWizardActivity wizard = wizardAt(5);
        // The CD-drive answer must both advance the wizard to page 6 and set the hardcoded CD-ROM
        // preference. Page 7 then shows the CD-ROM version of the final notes.
        wizard.findViewById(R.id.cddrive).performClick();
        waitFor(() -> wizard.getCurrentPageIndex() == 6);
        assertTrue(new Preferences(context).isHardcodedCdrom());

        wizard.setCurrentPageIndex(7);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.wizard_final_notes_cdrom), ((TextView) wizard.findViewById(R.id.notes)).getText().toString());
    }

    @Test
    public void supportHandsAnEmailToTheChooser() throws Exception {
        UsbSetupWizardActivity wizard = wizardAt(6);
        wizard.findViewById(R.id.support).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The support button only starts SupportActivity, so the intent is captured here and used
        // to build that activity.
        Intent request = Shadows.shadowOf(wizard).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), request.getComponent().getClassName());

        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, request).setup().get();
        // onAccept is only called once the report has been generated, because the mail text is
        // built from it.
        waitFor(() -> support.isGenerated);
        support.onAccept();
        Intent chooser = Shadows.shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the assertion message prints the whole mail body if the check fails.
        assertTrue(text, text.contains("The PC booted into my main OS and not from the phone/tablet.") && text.contains("F Mass Storage 1"));
    }
}
