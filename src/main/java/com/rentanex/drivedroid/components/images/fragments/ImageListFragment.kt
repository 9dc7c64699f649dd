/*
 * Shows the list of disk images as the app's main screen and routes each user action on an image
 * to its operation. onCreateView injects the stores, then feeds every emission of
 * ImageStore.images into the adapter as a full-list reset. Adapter click events either mount the
 * image over USB or open an options menu. Each menu choice runs as an Observable chain of dialogs
 * and store calls, bound to the fragment's lifecycle. Swipe-to-refresh, the refresh menu item and
 * a result from the download screen all reload the logical-unit and image stores together.
 */
package com.rentanex.drivedroid.components.images.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.common.collect.ImmutableList
import com.rentanex.common.events.Event
import com.rentanex.common.events.list.ListEvent
import com.rentanex.common.events.list.ResetListEvent
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.common.managers.ActivityResultManager
import com.rentanex.common.managers.OnActivityResultListener
import com.rentanex.common.rx.Success
import com.rentanex.common.rx.operators.showProgressDialog
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.DLog
import com.rentanex.drivedroid.UsbService
import com.rentanex.drivedroid.common.Preferences
import com.rentanex.drivedroid.components.checksum.showChecksumProgressDialog
import com.rentanex.drivedroid.components.checksum.showChecksumResultDialog
import com.rentanex.drivedroid.components.checksum.showChecksumTypeDialog
import com.rentanex.drivedroid.components.checksum.data.ChecksumParameters
import com.rentanex.drivedroid.components.checksum.data.ChecksumService
import com.rentanex.drivedroid.components.checksum.events.ShareChecksumEvent
import com.rentanex.drivedroid.components.devices.DeviceStatusActivity
import com.rentanex.drivedroid.core.ui.HelpActivity
import com.rentanex.drivedroid.ui.DistributionListActivity
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore
import com.rentanex.drivedroid.components.images.showDeleteConfirmation
import com.rentanex.drivedroid.components.images.showErrorDialog
import com.rentanex.drivedroid.components.images.showImageDirectoryPicker
import com.rentanex.drivedroid.components.images.showImageOptionsDialog
import com.rentanex.drivedroid.components.images.showOperationProgress
import com.rentanex.drivedroid.components.images.activities.ImageCreateActivity
import com.rentanex.drivedroid.components.images.adapters.ImageAdapter
import com.rentanex.drivedroid.components.images.data.Image
import com.rentanex.drivedroid.components.images.events.NormalImageClickEvent
import com.rentanex.drivedroid.components.images.events.NormalImageLongClickEvent
import com.rentanex.drivedroid.components.images.sources.ImageStore
import com.rentanex.drivedroid.components.images.views.HostStatusView
import com.rentanex.drivedroid.components.isohybrid.showIsohybridResultDialog
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitListActivity
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitStateStore
import com.rentanex.drivedroid.ui.PreferencesActivity
import com.rentanex.drivedroid.components.resize.activities.ImageResizeActivity
import com.rentanex.drivedroid.di.Components
import android.support.v7.widget.DividerItemDecoration
import com.squareup.phrase.Phrase

import javax.inject.Inject

import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers

/**
 * The lateinit fields below are filled by the inject call in onCreateView, so no method may touch
 * them before that call has run.
 */
class ImageListFragment : BaseFragment() {
    @Inject
    lateinit var imageStore: ImageStore

    @Inject
    lateinit var activityResultManager: ActivityResultManager

    @Inject
    lateinit var preferences: Preferences

    @Inject
    lateinit var logicalUnitStateStore: LogicalUnitStateStore

    @Inject
    lateinit var imageDirectoryStore: ImageDirectoryStore

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)

        val layout = inflater.inflate(R.layout.fragment_imagelist, container, false)
        // Injection must come before the imageStore.images access below, or the lateinit property
        // throws.
        Components.from(this).inject(this)

        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerView)
        val swipeRefreshLayout = layout.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))

        // Each emission replaces the whole list through ResetListEvent, and copyOf takes a
        // snapshot so later changes to the emitted collection do not reach the adapter.
        val items = imageStore.images
                .map<ListEvent<Image>> { images -> ResetListEvent(ImmutableList.copyOf(images)) }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnNext({ swipeRefreshLayout.isRefreshing = false })

        val adapter = ImageAdapter(context, items)
        recyclerView.setAdapter(adapter)

        swipeRefreshLayout.setOnRefreshListener { refresh() }

        // Only the two normal click event types are dispatched, and any other event type throws.
        adapter.events().observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle<Event>()).subscribe(object : Observer<Event> {
            override fun onCompleted() {
            }

            override fun onNext(event: Event) {
                when (event) {
                    is NormalImageClickEvent -> mountImage(event.image)
                    is NormalImageLongClickEvent -> showImageMenu(event.image)
                    else -> throw UnsupportedOperationException()
                }
            }

            override fun onError(e: Throwable) {
                DLog.error("Error", e)
            }
        })

        val hostStatusView = layout.findViewById<HostStatusView>(R.id.hoststatus)
        hostStatusView.setOnClickListener { openDeviceStatus() }

        val fabCreateImageButton = layout.findViewById<FloatingActionButton>(R.id.createimage)
        fabCreateImageButton.setOnClickListener {
            // The floating menu is collapsed before the new screen opens, so it is not left
            // expanded when the user returns.
            val menu = layout.findViewById<FloatingActionMenu>(R.id.menu)
            menu.close(false)
            startActivity(Intent(context, ImageCreateActivity::class.java))
        }

        val fabDownloadButton = layout.findViewById<FloatingActionButton>(R.id.downloadimage)
        fabDownloadButton.setOnClickListener {
            val menu = layout.findViewById<FloatingActionMenu>(R.id.menu)
            menu.close(false)
            // Request code 3 is matched in onActivityResult, where a result code of 2 triggers a
            // refresh.
            startActivityForResult(Intent(context, DistributionListActivity::class.java), 3)
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val menu = layout.findViewById<FloatingActionMenu>(R.id.menu)
                // Hide the action menu while scrolling down, show it again when scrolling up
                if (dy > 0) {
                    menu.hideMenu(true)
                } else if (dy < 0) {
                    menu.showMenu(true)
                }
            }
        })

        return layout
    }

    /**
     * The logical-unit screen returns the mount options, and the image is handed to UsbService
     * only when that screen returns RESULT_OK with non-null data.
     */
    fun mountImage(image: Image) {
        activityResultManager.startActivityForResult(Intent(context, LogicalUnitListActivity::class.java),
                OnActivityResultListener { resultCode, data ->
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        // Missing extras default to logical unit 0, read-write and not CD-ROM, and
                        // the USB mode is passed only when auto-switching is enabled, otherwise
                        // null.
                        UsbService.startHostImage(context, preferences.usbSystem,
                                if (preferences.isAutoSwitchUsbMode) preferences.autoUsbMode else null,
                                data.getIntExtra("logicalunit", 0),
                                data.getBooleanExtra("readonly", false),
                                data.getBooleanExtra("cdrom", false),
                                image.physicalPath)
                    }
                })
    }

    private fun openDeviceStatus() {
        startActivity(Intent(context, DeviceStatusActivity::class.java))
    }

    /**
     * concatMap handles the chosen menu items in order, and each branch is mapped to Unit so every
     * branch has the same type. An unknown item id gives an empty Observable, which ends the chain
     * without doing anything.
     */
    private fun showImageMenu(image: Image) {
        showImageOptionsDialog(context, image)
                .concatMap { menuItemId ->
                    if (menuItemId == R.id.image_menu_isohybrid) {
                        runIsohybrid(context, image).map { Unit }
                    } else if (menuItemId == R.id.image_menu_checksum) {


                        // Flow: pick a checksum type, build ChecksumParameters for the image path,
                        // show progress while ChecksumService computes, then show the result. Each
                        // emission of the result dialog is cast to ShareChecksumEvent and opens a
                        // share chooser.
                        showChecksumTypeDialog(context)
                                .flatMap { it ->
                                    val checksumType = it

                                    val parameters = ChecksumParameters(checksumType, image.physicalPath)
                                    val calculate = ChecksumService().calculate(parameters)

                                    showChecksumProgressDialog(context, image, checksumType, calculate)
                                }
                                .flatMap { checksum -> showChecksumResultDialog(context, image, checksum) }
                                .doOnNext { event ->
                                    val event1 = event as ShareChecksumEvent

                                    val shareIntent = Intent(Intent.ACTION_SEND)
                                            .setType("text/plain")
                                            .putExtra(Intent.EXTRA_TEXT, event1.text)
                                    startActivity(Intent.createChooser(shareIntent, "Share checksum"))
                                }
                                .map { Unit }

                    } else if (menuItemId == R.id.image_menu_resize) {
                        // Resizing is handed off to its own activity, and a single Unit is emitted
                        // at once so the menu chain can complete.
                        startActivity(ImageResizeActivity.createIntent(context, image.physicalPath))
                        Observable.just(Unit)
                    } else if (menuItemId == R.id.image_menu_move) {
                        // observeOn puts the picked directory on the main thread before the
                        // progress dialog is built in flatMap.
                        showImageDirectoryPicker(context, imageDirectoryStore, image).observeOn(AndroidSchedulers.mainThread())
                                .flatMap { it ->
                                    val imageDirectory = it
                                    showOperationProgress(context, "Moving image",
                                            image.physicalPath + " to " + imageDirectory.path,
                                            imageStore.moveImage(image, imageDirectory))
                                            .onErrorResumeNext { throwable ->
                                                if (throwable is ImageStore.NoSpaceLeftException) {
                                                    // Only NoSpaceLeftException is turned into an error
                                                    // dialog, and every other failure is passed on
                                                    // unchanged.
                                                    showErrorDialog<Unit>(context, "Moving image failed", "Not enough space available in image directory")
                                                } else {
                                                    Observable.error(throwable)
                                                }
                                            }
                                }
                                .map { Unit }
                    } else if (menuItemId == R.id.image_menu_delete) {
                        // filter drops a declined confirmation, so nothing is deleted and no
                        // progress dialog is created.
                        showDeleteConfirmation(context, image)
                                .filter { it }
                                .flatMap {
                                    // A new dialog is built for each delete, and its message is
                                    // formatted with Phrase. For example, the title "disk.img"
                                    // gives "Deleting disk.img...".
                                    imageStore.deleteImage(image).showProgressDialog(
                                            createProgressDialog("Delete image", Phrase.from("Deleting {title}...")
                                                    .put("title", image.title)
                                                    .format()))
                                }
                                .map { Unit }
                    } else {
                        Observable.empty()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<Unit>())
                .subscribe()
    }

    /**
     * The dialog is indeterminate and cannot be cancelled, so the user cannot dismiss it while the
     * operation it wraps is still running.
     */
    fun createProgressDialog(title: CharSequence, message: CharSequence): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setIndeterminate(true)
        progressDialog.setCancelable(false)
        progressDialog.setTitle(title)
        progressDialog.setMessage(message)
        return progressDialog
    }

    /**
     * Any validation result other than a Success instance is passed to the dialog as false.
     */
    fun runIsohybrid(context: Context, image: Image): Observable<Boolean> {
        return imageStore
                .validateImage(image.physicalPath)
                .flatMap { result -> showIsohybridResultDialog(context, image, result is Success) }
    }

    /**
     * Called from swipe-to-refresh, the refresh menu item and a download result. New image data
     * stops the swipe spinner through the doOnNext in onCreateView.
     */
    fun refresh() {
        logicalUnitStateStore.refresh()
        imageStore.refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request and result pair refreshes the lists, and every result is still
        // forwarded to super.
        if (requestCode == 3 && resultCode == 2) {
            refresh()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        // When the inflater is null, no menu items are added.
        if (inflater != null)
            inflater.inflate(R.menu.menu_main, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handled items return true, and any other item falls through to the superclass.
        return when (item.itemId) {
            R.id.help -> {
                startActivity(Intent(context, HelpActivity::class.java))
                true
            }
            R.id.preferences -> {
                val intent = Intent(context, PreferencesActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.refresh -> {
                refresh()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only delegates; the lifecycle-bound subscriptions set up in onCreateView are not disposed
     * here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
