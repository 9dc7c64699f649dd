/*
 * Checks two of the app's stores under Robolectric against real files and the root shell. The
 * image store test points the image_directory preference at a temporary folder, puts files in it,
 * records one of them as a titled download, then lists and deletes through the store. The logical
 * unit test changes a unit through LogicalUnit and reads the change back from the store's state
 * stream. Both tests get their stores from Components.from on the application, so those stores see
 * whatever preferences were set before the call.
 */
package com.rentanex.drivedroid.components

import android.preference.PreferenceManager
import com.rentanex.drivedroid.DriveDroidApplication
import com.rentanex.drivedroid.LogicalUnit
import com.rentanex.drivedroid.RootShell
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitMode
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitsLoadedState
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitsLoadingState
import com.rentanex.drivedroid.di.Components
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A getter rather than a stored value, so each access reads the application Robolectric
     * created for the running test. The cast requires the manifest's application class to be
     * DriveDroidApplication.
     */
    private val app get() = RuntimeEnvironment.getApplication() as DriveDroidApplication

    @Test
    fun imageStoreListsFilesWithTheirRowsByTitleAndDeletes() {
        val directory = folder.newFolder("images")
        // The preference is committed before imageStore() is called, so the store lists this
        // folder.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("image_directory", directory.path).commit()
        File(directory, "zeta.iso").writeBytes(ByteArray(2048))
        File(directory, "b.img").writeBytes(ByteArray(512))
        // The expected list below holds only the two files, so the subdirectory is left out of the
        // listing.
        File(directory, "sub").mkdir()
        val store = Components.from(app).imageStore()

        // Blocking on first() makes sure the title "Arch" and download id 7 are stored for b.img
        // before the listing is read.
        store.addImage("b.img", "Arch", null, 7L).toBlocking().first()
        val images = store.images.toBlocking().first()

        // The list is ordered by title: "Arch" comes before "zeta.iso". A file with no record is
        // titled by its file name.
        assertEquals(listOf("Arch", "zeta.iso"), images.map { it.title })
        assertEquals(512L, images[0].fileEntry!!.size)
        assertEquals(7L, images[0].downloadEntry!!.id)
        assertEquals(File(directory, "zeta.iso").absolutePath, images[1].physicalPath)

        // The deletion emits true and removes the file from disk. The relisting then holds only
        // the untouched file.
        assertTrue(store.deleteImage(images[0]).toBlocking().first())
        assertFalse(File(directory, "b.img").exists())
        assertEquals(listOf("zeta.iso"), store.images.toBlocking().first().map { it.title })
    }

    @Test
    fun logicalUnitStateStoreReportsTheDeviceLunsAndTheirImages() {
        val lun = LogicalUnit.listAll(RootShell.instance)[1]
        lun.setHostedImage("/sdcard/images/boot.iso")
        lun.cdromSupport.setCdromActive(true)
        try {
            // take(2) collects the loading state followed by the first loaded state, and toList
            // blocks until both have arrived.
            val states = Components.from(app).logicalUnitStateStore().states().take(2).toList().toBlocking().first()

            assertTrue(states[0] is LogicalUnitsLoadingState)
            val units = (states[1] as LogicalUnitsLoadedState).logicalUnits
            assertEquals(listOf("F Mass Storage 1", "F Mass Storage 2"), units.map { it.unit.title })
            assertNull(units[0].path)
            assertEquals("/sdcard/images/boot.iso", units[1].path!!.absolutePath)
            assertEquals(LogicalUnitMode.CDROM, units[1].mode)
        } finally {
            // Undone in finally, so a failed assertion still leaves the unit without an image or
            // CD-ROM mode for later tests.
            lun.cdromSupport.setCdromActive(false)
            lun.setHostedImage("")
        }
    }
}
