/*
 * Runs the wizard step where the user picks a USB system and then tests it by hosting a bundled
 * image. On start it loads the systems off the main thread and fills the RecyclerView. A tap runs
 * a chain: copy the asset image into the primary image directory, register it in ImageStore, then
 * ask UsbService to host it on every logical unit and wait for IMAGE_HOSTED broadcasts.
 * ViewFlipper pages track progress; success posts PositiveEvent, a root failure while scanning
 * posts NoRootEvent, and a hosting failure returns to the list.
 */
package com.rentanex.drivedroid.components.wizard.fragments

import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper
import com.rentanex.common.events.PositiveEvent
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.common.rx.IO
import com.rentanex.common.rx.RxLocalBroadcast
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore
import com.rentanex.drivedroid.components.images.data.Image
import com.rentanex.drivedroid.components.images.sources.ImageStore
import com.rentanex.drivedroid.models.view.UsbSystem
import com.rentanex.drivedroid.components.usb.UsbSystemStore
import com.rentanex.drivedroid.ui.adapters.UsbSystemRecyclerViewAdapter
import com.rentanex.drivedroid.components.wizard.events.NoRootEvent
import com.rentanex.drivedroid.di.Components
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.RootNotAvailableException
import com.rentanex.drivedroid.LogicalUnit
import com.rentanex.drivedroid.usb.UsbModes
import com.rentanex.drivedroid.UsbService
import android.support.v7.widget.DividerItemDecoration
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.exceptions.OnErrorNotImplementedException
import rx.schedulers.Schedulers

/**
 * Allows the user to pick a USB connection mode
 */
class ChooseUSBSystemFragment : BaseFragment() {
    @Inject
    lateinit var usbSystemStore: UsbSystemStore
    @Inject
    lateinit var imageStore: ImageStore
    @Inject
    lateinit var imageDirectoryStore: ImageDirectoryStore
    @Inject
    lateinit var io: IO

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.wizard_fragment_choose_usb_system, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Injection has to happen before scanUsbSystems, because it reads the injected stores.
        Components.from(this).inject(this)

        val list = view.findViewById<View>(R.id.recyclerView) as RecyclerView

        list.layoutManager = LinearLayoutManager(activity)
        list.addItemDecoration(DividerItemDecoration(activity, 1))

        scanUsbSystems()
    }

    fun scanUsbSystems() {
        showPage(R.id.scanning_systems)

        // Errors other than RootNotAvailableException are rethrown wrapped in
        // OnErrorNotImplementedException, so they surface as unhandled errors instead of being
        // swallowed.
        usbSystemStore.loadUsbSystems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({ systems ->
                    showPage(R.id.main)

                    val adapter = UsbSystemRecyclerViewAdapter(systems.items)

                    (view.findViewById<View>(R.id.recyclerView) as RecyclerView).adapter = adapter

                    adapter.clicks()
                            .subscribe { clickEvent ->
                                onUsbSystemSelected(clickEvent.holder.system)
                            }
                }, { e ->
                    when (e) {
                        is RootNotAvailableException -> postEvent(NoRootEvent())
                        else -> throw OnErrorNotImplementedException(e)
                    }
                })
    }

    fun onUsbSystemSelected(usbSystem: UsbSystem) {
        showPage(R.id.hosting_image)

        hostSingleImage(usbSystem)
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    postEvent(PositiveEvent())
                }, {
                    // On any hosting or extraction error the user is returned to the list and can
                    // pick again.
                    showPage(R.id.main)
                })
    }

    /**
     * Copies the asset drivedroid.img into the directory in 4096-byte chunks and pads it to 4 MiB
     * if it is shorter. IO failures are rethrown as FailedToExtractImageException, and the
     * callable's value is the destination file.
     */
    fun extractImageRaw(directory: File): Observable<File> =
            io.fromCallable {
                val context = activity
                val fileName = "drivedroid.img"
                val destinationFile = File(directory, fileName)

                // The result of mkdirs is ignored. If the directory is still missing, opening the
                // RandomAccessFile throws an IOException, which is caught below.
                directory.mkdirs()

                try {
                    context.assets.open(fileName).use {
                        // rw mode creates the file if it is absent and writes from offset 0.
                        input -> RandomAccessFile(destinationFile, "rw").use {
                            output ->

                                val buffer = ByteArray(4096)

                                while (true) {
                                    val readBytes = input.read(buffer)

                                    // read returns -1 at end of stream, and zero is treated as the
                                    // end too.
                                    if (readBytes <= 0) {
                                        break
                                    }

                                    output.write(buffer, 0, readBytes)
                                }

                                // Pad the image to at least 4 MiB
                                val minimalLength: Long = 1024 * 1024 * 4

                                // Example: a 1 MiB asset is extended to 4194304 bytes, while a 5
                                // MiB asset keeps its length.
                                if (output.length() < minimalLength) {
                                    output.setLength(minimalLength)
                                }
                            // intentional expression
                            destinationFile
                        }
                    }
                } catch (e: IOException) {
                    throw FailedToExtractImageException(e)
                }
            }

    inner class FailedToExtractImageException(e: Throwable) : java.lang.RuntimeException(e)

    /**
     * Takes only the first primary directory emitted and extracts the image there. It registers
     * the image under its file name with a fixed title and resource URI, then reads back the
     * stored Image by the returned id.
     */
    fun extractImage(): Observable<Image> =
        imageDirectoryStore.primaryImageDirectory
            .first()
            .map { imageDirectory -> File(imageDirectory.path) }
            .flatMap { directory -> extractImageRaw(directory) }
            .flatMap { file -> imageStore.addImage(file.name,
                    "DriveDroid Boot Tester",
                    "android.resource://" + context.packageName + "/2130837629",
                    null)
                    .flatMap { imageId -> imageStore.getImageByImageId(imageId) } }

    /**
     * Collects every emitted LogicalUnit into one list, so the unit count is known before hosting
     * starts.
     */
    fun getLogicalUnits(): Observable<List<LogicalUnit>> =
            LogicalUnit.observeAll()
                    .toList()

    fun hostImages(usbSystem: UsbSystem, image: Image): Observable<Unit> =
            getLogicalUnits()
                    .flatMap { logicalUnits ->
                        val observables: MutableList<Observable<Unit>> = mutableListOf()
                        // Only the indices are used: each unit number from 0 to size-1 gets its
                        // own hosting request.
                        for (unit in logicalUnits.indices) {
                            observables.add(hostImage(usbSystem, unit, image))
                        }

                        // merge runs all hosting observables together, and last emits only the
                        // final Unit once all have completed. With no units, last fails with
                        // NoSuchElementException.
                        Observable.merge(observables).last()
                    }

    fun hostImage(usbSystem: UsbSystem, unit: Int, image: Image): Observable<Unit> {
        // first completes on the first IMAGE_HOSTED local broadcast received, and cache shares
        // that single result with every subscriber.
        val result = RxLocalBroadcast.observe(activity, IntentFilter("IMAGE_HOSTED"))
                .first()
                .map { Unit }
                .cache()

        UsbService.startHostImage(activity,
                usbSystem.id,
                UsbModes.massStorage.toString(), unit, false, false, image.physicalPath)

        return result
    }

    /**
     * single requires exactly one emission. extractImage yields one Image and hostImages one Unit,
     * so the chain emits one Unit or fails.
     */
    fun hostSingleImage(usbSystem: UsbSystem): Observable<Unit> =
            extractImage()
                    .flatMap { image -> hostImages(usbSystem, image) }
                    .single()

    fun showPage(id: Int) {
        val flipper = view.findViewById<View>(R.id.viewFlipper) as ViewFlipper

        // Same lookup as showChild: the child's id is converted to its index, because ViewFlipper
        // switches pages by position.
        flipper.displayedChild = flipper.indexOfChild(flipper.findViewById<View>(id))
    }
}
