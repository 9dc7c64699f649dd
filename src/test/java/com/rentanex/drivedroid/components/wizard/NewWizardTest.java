/*
 * Walks UsbSetupWizardActivity page by page. Each test opens the wizard directly on one page with
 * wizardAt, and reads which child the page's ViewFlipper shows with shown. setUp resets the
 * database, calls LocalServer.use and gives the app a temporary image directory, so every test
 * starts from the same state. Tests steer the device lookup through ShadowBuild's model or the
 * server preference, use HostImageTest helpers for refusing su and for running UsbService intents,
 * and wait with MainLooper.waitFor for pages that finish in the background.
 */
package com.rentanex.drivedroid.components.wizard;

import static com.rentanex.drivedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rentanex.drivedroid.HostImageTest;
import com.rentanex.drivedroid.LocalServer;
import com.rentanex.drivedroid.MainScreenTest;
import com.rentanex.drivedroid.Preferences;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.UsbService;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectory;
import com.rentanex.drivedroid.components.wizard.activities.UsbSetupWizardActivity;
import com.rentanex.drivedroid.di.Components;
import com.rentanex.drivedroid.ui.SupportActivity;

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

/**
 * The newest release's setup wizard, page by page on the stand-in device and server.
 */
@RunWith(RobolectricTestRunner.class)
public class NewWizardTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Context context;

    @Before
    public void setUp() throws Exception {
        MainScreenTest.freshDatabase();
        context = RuntimeEnvironment.getApplication();
        LocalServer.use(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("image_directory", folder.newFolder("images").getPath()).commit();
    }

    static UsbSetupWizardActivity wizardAt(int page) {
        UsbSetupWizardActivity wizard = Robolectric.buildActivity(UsbSetupWizardActivity.class).setup().get();
        // One idle after showPage runs the work the page posted to the main looper right away;
        // results from background work still need waitFor.
        wizard.showPage(page);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return wizard;
    }

    static int shown(UsbSetupWizardActivity wizard) {
        ViewFlipper flipper = wizard.findViewById(R.id.viewFlipper);
        // Returns the id of the flipper's current child, so callers compare it with layout ids
        // such as R.id.failed.
        return flipper.getCurrentView().getId();
    }

    @Test
    public void theDeviceListTellsSupportedNotFoundAndUnreachable() throws Exception {
        // The model name selects what the device lookup finds: "Broken Phone" is shown as
        // unsupported with its message, and "Other Phone" is shown as not found.
        ShadowBuild.setModel("Broken Phone");
        UsbSetupWizardActivity broken = wizardAt(1);
        waitFor(() -> shown(broken) == R.id.unsupported);
        assertEquals("Its kernel has no mass storage gadget.", ((TextView) broken.findViewById(R.id.unsupportedMessage)).getText().toString());

        ShadowBuild.setModel("Other Phone");
        UsbSetupWizardActivity other = wizardAt(1);
        waitFor(() -> shown(other) == R.id.notFound);

        // Pointing the server preference at an address the lookup can't reach makes page 1 show
        // its failed view.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server", "http://127.0.0.1:1/").commit();
        UsbSetupWizardActivity unreachable = wizardAt(1);
        waitFor(() -> shown(unreachable) == R.id.failed);
    }

    @Test
    public void theRootCheckPassesWithSuAndFailsWithout() throws Exception {
        UsbSetupWizardActivity wizard = wizardAt(2);
        wizard.findViewById(R.id.acquireroot).performClick();
        // A successful root check moves the wizard from page 2 to page 3.
        waitFor(() -> wizard.getPage() == 3);

        HostImageTest.withRefusingSu(() -> {
            UsbSetupWizardActivity refused = wizardAt(2);
            refused.findViewById(R.id.acquireroot).performClick();
            // The refused case is given a 30-second wait, longer than the other waits.
            waitFor(() -> shown(refused) == R.id.failed, 30_000);
        });
    }

    @Test
    public void findingImageDirectoriesFillsTheirRootPaths() throws Exception {
        UsbSetupWizardActivity wizard = wizardAt(3);
        wizard.findViewById(R.id.findrootpaths).performClick();
        waitFor(() -> wizard.getPage() == 4);
        ImageDirectory directory = Components.from(context).imageDirectoryStore().getImageDirectory();
        // The image directory store's physical root path must equal the image directory set in
        // setUp.
        assertEquals(new Preferences(context).getImageDirectory().getPath(), directory.getPhysicalRootPath());
    }

    @Test
    public void choosingAUsbSystemHostsTheTestImageOnEveryLunAndMovesOn() throws Exception {
        UsbSetupWizardActivity wizard = wizardAt(6);
        RecyclerView systems = wizard.findViewById(R.id.recyclerView);
        waitFor(() -> systems.getAdapter() != null);
        // Measuring and laying out the RecyclerView makes it create its item views, so
        // getChildAt(0) has a row to click.
        systems.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        systems.layout(0, 0, 480, 800);
        systems.getChildAt(0).performClick();
        try {
            HostImageTest.runStarted(2);
            waitFor(() -> wizard.getPage() == 7);
            String image = new File(new Preferences(context).getImageDirectory(), "drivedroid.img").getAbsolutePath();
            // Both logical units host drivedroid.img from the image directory, named by its
            // absolute path.
            assertEquals(image, HostImageTest.read("lun0/file"));
            assertEquals(image, HostImageTest.read("lun1/file"));
        } finally {
            // Both units are sent RESTORE in finally, with logicalunit 0 and then 1, so later
            // tests start with nothing hosted even if an assertion failed.
            for (int lun = 0; lun < 2; lun++) {
                HostImageTest.run(new Intent(context, UsbService.class).setAction("RESTORE").putExtra("logicalunit", lun));
            }
        }
    }

    @Test
    public void theOsCheckStoresTheCdromChoiceAndSupportCarriesTheLog() throws Exception {
        UsbSetupWizardActivity wizard = wizardAt(7);
        wizard.findViewById(R.id.cddrive).performClick();
        waitFor(() -> wizard.getPage() == 8);
        // Choosing the CD drive answer both advances the page and stores the hardcoded CD-ROM
        // preference.
        assertTrue(new Preferences(context).isHardcodedCdrom());

        wizard.findViewById(R.id.support).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent support = Shadows.shadowOf(wizard).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), support.getComponent().getClassName());
        // The support intent carries the report as entry extras: entry0_value holds the chosen
        // answer, and entry4_value holds the log entries joined by a newline.
        assertEquals("The PC booted into my main OS and not from the phone/tablet.", support.getStringExtra("entry0_value"));
        assertEquals("checkos_cdrom\ncheckos_failed", support.getStringExtra("entry4_value"));
    }

    @Test
    public void theFinalPageShowsTheNotesAndCloses() throws Exception {
        UsbSetupWizardActivity wizard = wizardAt(9);
        // Page 9 shows the root variant of the final notes, compared with the app's own string
        // resource.
        assertEquals(context.getString(R.string.wizard_final_notes_root), ((TextView) wizard.findViewById(R.id.notes)).getText().toString());
        wizard.findViewById(R.id.close).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Close finishes the wizard once the main looper has been idled.
        assertTrue(wizard.isFinishing());
    }
}
