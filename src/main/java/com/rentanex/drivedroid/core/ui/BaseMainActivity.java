/*
 * Main screen that lists disk images the device can host over USB, along with its logical units,
 * and hosts the image the user picks. onResume compares the stored last version to choose between
 * the first-start dialog and a refresh. A refresh runs RefreshTask in the background: it takes a
 * root shell, reads the logical units (cached in logicalUnits until forceRefresh clears it), and
 * merges image rows from the SQLite "devices" table with the files in the image directory. The UI
 * thread then gets a RefreshResult and either fills the list or shows a message view. Results from
 * launched activities are routed through activityResults, which maps generated request codes to
 * one-shot listeners.
 */
package com.rentanex.drivedroid.core.ui;

import com.rentanex.drivedroid.ui.Support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.collect.ImmutableList;
import com.rentanex.drivedroid.core.ImageFile;
import com.rentanex.drivedroid.core.LogicalUnit;
import com.rentanex.drivedroid.core.Preferences;
import com.rentanex.drivedroid.core.R;
import com.rentanex.drivedroid.core.Reference;
import com.rentanex.drivedroid.core.RootNotAvailableException;
import com.rentanex.drivedroid.core.RootShell;
import com.rentanex.drivedroid.core.SQLiteHelper;
import com.rentanex.drivedroid.core.UsbService;
import com.rentanex.drivedroid.core.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class BaseMainActivity extends BaseListActivity implements
        AdapterView.OnItemClickListener, MenuItem.OnMenuItemClickListener {
    Preferences preferences;
    SQLiteHelper helper;
    PackageInfo packageInfo;
    /**
     * Holds the image directory as it was when the last refresh started, and onResume compares it
     * with the current preference. It starts null, so before any refresh the equals check in
     * onResume fails and a refresh is started.
     */
    File refreshedImagePath = null;

    /**
     * cached LogicalUnits array
     */
    LogicalUnit[] logicalUnits;

    /**
     * refresh task
     */
    AsyncTask<Object, String, RefreshResult> refreshTask;

    /**
     * Broadcast receiver for local messages
     */
    LocalBroadcastReceiver localBroadcastReceiver;


    /**
     * Carries the outcome of a refresh from the background thread to onPostExecute, where
     * resultCode picks the branch of the switch.
     */
    public class RefreshResult {
        public static final int SUCCESS = 0;
        public static final int NO_ROOT = 1;
        public static final int NO_IMAGES = 2;
        public static final int NO_LOGICALUNITS = 3;
        public static final int INVALID_USB_MODE = 4;
        public static final int INVALID_USB_SYSTEM = 5;

        public int resultCode;
        public List<ImageFile> images;
        public List<ImageAdapter.LogicalUnit> luns;

        /**
         * Only this constructor sets SUCCESS and fills both lists.
         */
        public RefreshResult(List<ImageFile> images, final List<ImageAdapter.LogicalUnit> luns) {
            resultCode = SUCCESS;
            this.images = images;
            this.luns = luns;
        }

        /**
         * Failure constructor; images and luns stay null, so onPostExecute reads them only in the
         * SUCCESS branch.
         */
        public RefreshResult(final int resultCode) {
            this.resultCode = resultCode;
        }
    }

    /**
     * Each of the three actions calls forceRefresh, so the cached logical units are discarded and
     * read again along with the image list. This receiver is registered only between onResume and
     * onPause.
     */
    class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("IMAGE_HOSTED".equals(intent.getAction()))
                forceRefresh();
            else if ("RESTORED".equals(intent.getAction()))
                forceRefresh();
            else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                forceRefresh();
            }
        }
    }

    /**
     * Runs one refresh. onPreExecute and onPostExecute run on the UI thread, and doInBackground
     * runs off it. imageDirectory is set in doInBackground and read back in onPostExecute for the
     * no-images message.
     */
    class RefreshTask extends AsyncTask<Object, String, RefreshResult> {
        final Context context = BaseMainActivity.this;
        File imageDirectory;

        @Override
        protected void onPreExecute() {
            // empty list and show the waiting view
            setListAdapter(null);
            showWaitingView("");
        }

        @Override
        protected RefreshResult doInBackground(final Object... params) {
            // Each publishProgress string reaches onProgressUpdate on the UI thread and becomes
            // the waiting view's status text.
            publishProgress("Acquiring root...");

            // Declared outside the try so the finally block can destroy it on every return path,
            // including the early NO_ROOT and NO_LOGICALUNITS returns.
            Reference<RootShell> rootShellReference = null;
            try {
                LogicalUnit[] units;

                // acquire the root shell and get logicalunits
                try {
                    // If the root shell reference or the logical unit lookup throws
                    // RootNotAvailableException, nothing else is read and NO_ROOT is returned.
                    rootShellReference = RootShell.instance.reference();
                    units = getLogicalUnits();

                    // With zero logical units nothing could be hosted, so images are not even
                    // read.
                    if (units.length == 0)
                        return new RefreshResult(RefreshResult.NO_LOGICALUNITS);
                } catch (RootNotAvailableException ex) {
                    // there is no root, don't bother retrieving anything else
                    return new RefreshResult(RefreshResult.NO_ROOT);
                }

                publishProgress("Loading settings...");

                // get image directory
                imageDirectory = preferences.getImageDirectory();

                // retrieve list of images
                publishProgress("Retrieving images...");
                // A LinkedHashSet keeps insertion order (database rows first, then directory
                // files) and drops entries that ImageFile's equals/hashCode treat as the same.
                LinkedHashSet<ImageFile> images = new LinkedHashSet<ImageFile>();

                // get images from SQLite
                SQLiteDatabase db = helper.getReadableDatabase();
                // Column index 1 is displayname and index 2 is path; _id is fetched but not read
                // in the loop below.
                Cursor dbfiles = db.query("devices", new String[]{"_id", "displayname", "path"}, null, null, null, null, null);
                // moveToFirst returns false for an empty table, so the loop is skipped.
                if (dbfiles.moveToFirst()) {
                    do {
                        String displayname = dbfiles.getString(1);
                        String path = dbfiles.getString(2);
                        // Database rows are built with true as the last argument; directory files
                        // below are built with false.
                        images.add(new ImageFile(displayname, new File(path), true));
                    }
                    while (dbfiles.moveToNext());
                }
                // Only the cursor is closed here; the readable database stays open.
                dbfiles.close();

                // get images from image directory
                File[] files = imageDirectory.listFiles();

                // check if the image directory could be listed
                if (files == null) {
                    // directory is missing, create it
                    imageDirectory.mkdirs();
                } else {
                    // Every entry returned by listFiles is added, subdirectories included, without
                    // filtering by name or type.
                    for (File file : files) {
                        images.add(new ImageFile(file, false));
                    }
                }

                // check if we have files
                if (images.size() == 0) {
                    // no files available
                    return new RefreshResult(RefreshResult.NO_IMAGES);
                }


                // cache filenames
                List<ImageFile> filesList = new ArrayList<ImageFile>();
                // One adapter entry per logical unit, carrying the unit's cached file and an icon.
                final List<ImageAdapter.LogicalUnit> luslist = new ArrayList<ImageAdapter.LogicalUnit>();

                for (LogicalUnit lun : units) {
                    int icon;

                    // CD-ROM mode takes precedence over read-only, and a null support object
                    // counts as not supported. For example, a unit that reports both cdrom and
                    // read-only gets the cdrom icon.
                    if (lun.cdromSupport != null && lun.cdromSupport.isCdrom())
                        icon = R.drawable.ic_action_cdrom;
                    else if (lun.readOnlySupport != null && lun.readOnlySupport.isReadOnly())
                        icon = R.drawable.ic_action_usbro;
                    else
                        icon = R.drawable.ic_action_usbrw;

                    ImageAdapter.LogicalUnit logicalUnit = new ImageAdapter.LogicalUnit(lun.getCachedFile(), icon);

                    luslist.add(logicalUnit);
                }

                // The set is copied into a list because Collections.sort needs a List.
                for (ImageFile file : images)
                    filesList.add(file);

                // sort images
                Collections.sort(filesList, new Comparator<ImageFile>() {
                    // Entries with an empty path sort before the others; the rest sort by display
                    // name, ignoring case. For example, "arch.img" comes before "Ubuntu.iso".
                    public int compare(final ImageFile lhs, final ImageFile rhs) {
                        if ("".equals(lhs.path))
                            return -1;

                        if ("".equals(rhs.path))
                            return 1;

                        return lhs.displayName.compareToIgnoreCase(rhs.displayName);
                    }
                });

                return new RefreshResult(filesList, luslist);

            } finally {
                // Still null when RootShell.instance.reference() threw, so there is nothing to
                // release.
                if (rootShellReference != null)
                    rootShellReference.destroy();
            }
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            // Every publishProgress call in doInBackground passes exactly one string, so only
            // values[0] is read.
            String status = values[0];
            showWaitingView(status);
        }

        @Override
        protected void onPostExecute(final RefreshResult result) {
            switch (result.resultCode) {
                case RefreshResult.SUCCESS:
                    // On success the list gets a new adapter built from the sorted images and the
                    // logical unit entries.
                    setListAdapter(new ImageAdapter(context, result.images, result.luns));
                    showListView();
                    break;

                case RefreshResult.NO_ROOT:
                    View norootmessage = View.inflate(context, R.layout.norootmessage, null);

                    showAlternativeView(norootmessage);
                    break;

                case RefreshResult.NO_IMAGES:
                    // inflate alternative view
                    View noimagesmessage = View.inflate(context, R.layout.noimagesmessage, null);

                    // add download listener
                    noimagesmessage.findViewById(R.id.downloadbutton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            downloadImage();
                        }
                    });

                    // set imagedirectoryview
                    ((TextView) noimagesmessage.findViewById(R.id.imageDirectoryPath)).setText(imageDirectory.getPath());

                    // show alternative view
                    showAlternativeView(noimagesmessage);
                    break;

                case RefreshResult.NO_LOGICALUNITS:
                    View nologicalunitsmessage = View.inflate(context, R.layout.nologicalunitsmessage, null);

                    // launch preferences on request
                    nologicalunitsmessage.findViewById(R.id.preferencesButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            startActivity(new Intent(BaseMainActivity.this, PreferencesActivity.class));
                        }
                    });

                    // send support email on request
                    nologicalunitsmessage.findViewById(R.id.contactButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            // Opens a support email prefilled with a fixed problem line and two
                            // fields for the user to fill in.
                            Support.sendSupportEmail(
                                    BaseMainActivity.this,
                                    ImmutableList.of(
                                            Support.staticText("Problem", "DriveDroid cannot find any USB devices"),
                                            Support.editText("Type of this Android device"),
                                            Support.editText("Additional information")));
                        }
                    });

                    showAlternativeView(nologicalunitsmessage);
                    break;

                case RefreshResult.INVALID_USB_MODE:
                    View invalidusbmessage = View.inflate(context, R.layout.invalidusbmodemessage, null);

                    // The button from the message layout is cast to ImageButton before the
                    // listener is attached.
                    ImageButton preferencesButton = (ImageButton) invalidusbmessage.findViewById(R.id.preferencesButton);
                    preferencesButton.setOnClickListener(new View.OnClickListener() {

                        public void onClick(final View view) {
                            // Start settings activity
                            startActivity(new Intent(BaseMainActivity.this, PreferencesActivity.class));

                        }
                    });

                    showAlternativeView(invalidusbmessage);
                    break;
            }

            // Clearing the field lets the next refresh() start a new task; while it is non-null,
            // refresh() does nothing.
            refreshTask = null;
        }
    }

    /**
     * Maps request codes to one-shot listeners; onActivityResult removes each entry when its
     * result arrives.
     */
    SparseArray<OnActivityResultListener> activityResults = new SparseArray<OnActivityResultListener>();

    interface OnActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Shared listener that forces a full refresh whenever the launched activity returns, whatever
     * the result code.
     */
    OnActivityResultListener refreshListener = new OnActivityResultListener() {
        public void onActivityResult(final int resultCode, final Intent data) {
            forceRefresh();
        }
    };

    /**
     * Called when the activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Package info supplies the version name for the title and the version code that
            // onResume compares; it is set to null if the package lookup fails.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            packageInfo = null;
        }

        // split the action bar when narrow
        getSherlock().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);

        // open persistent data
        helper = new SQLiteHelper(this);

        // open preferences manager
        preferences = new Preferences(this);

        // set title
        setTitle(getTitleText());

        // A short click mounts the item through onItemClick, and a long click opens the context
        // menu built in onCreateContextMenu.
        ListView list = getListView();
        list.setOnItemClickListener(this);
        list.setClickable(true);
        list.setLongClickable(true);
        registerForContextMenu(list);
    }

    String getTitleText() {
        String name = getString(R.string.app_name);
        // Produces the app name, then " v", then the package's versionName.
        return name + " v" + packageInfo.versionName;
    }

    /**
     * Called when the application is started for the first time
     */
    private void onFirstStart() {
        // onResume skips the refresh on first start, so the Skip button here is what loads the
        // list; Setup opens SetupActivity instead.
        final Activity activity = this;

        new AlertDialog.Builder(this).setTitle("DriveDroid")
                .setMessage("DriveDroid is an app that relies a lot on specific " +
                        "functionality of your device. Since there are so many Android " +
                        "devices it does not always work out-of-the-box.\n\n" +
                        "We can guide you through the steps to set everything " +
                        "up right in order for DriveDroid to work.\n" +
                        "Would you like to do that now?")
                .setPositiveButton("Setup", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        startActivity(new Intent(activity, SetupActivity.class));
                    }
                })
                .setNegativeButton("Skip", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        // refresh
                        refresh();
                    }
                }).show();
    }

    /**
     * Called when the application was upgraded
     */
    private void onUpgraded() {
        // Both buttons end with a refresh; Donate only shows a toast first.
        final Activity activity = this;

        new AlertDialog.Builder(this).setTitle("DriveDroid was upgraded")
                .setMessage("New changes in this version:\n\n")
                .setNeutralButton("Donate!", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        Toast.makeText(activity, "Not implemented", Toast.LENGTH_LONG).show();

                        // refresh
                        refresh();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int which) {
                        // refresh
                        refresh();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check the version
        int lastVersion = preferences.getLastVersion();
        // The current versionCode is stored right away, so only the first resume sees lastVersion
        // 0 and shows the first-start dialog.
        int currentVersion = packageInfo.versionCode;

        // update version in preferences
        preferences.setLastVersion(currentVersion);

        // Otherwise a refresh runs when the list is empty or the image directory preference
        // differs from the one used by the last refresh.
        if (lastVersion == 0) {
            onFirstStart();
        } else if (getListView().getCount() == 0 || !preferences.getImageDirectory().equals(refreshedImagePath)) {
            // image list is missing or outdated
            refresh();
        }

        // register to local broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("IMAGE_HOSTED");
        intentFilter.addAction("RESTORED");
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // Only intents sent through LocalBroadcastManager in this process reach this receiver. A
        // new receiver is created on each resume and unregistered in onPause.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                localBroadcastReceiver = new LocalBroadcastReceiver(),
                intentFilter);
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, and the field is set to null so the next resume
        // registers a fresh receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localBroadcastReceiver);
        localBroadcastReceiver = null;

        super.onPause();
    }

    /**
     * Gets all logicalunits or from cache when available
     *
     * @throws RootNotAvailableException
     */
    public synchronized LogicalUnit[] getLogicalUnits() throws RootNotAvailableException {
        // get logicalUnits
        if (logicalUnits == null) {
            // create rootShellReference
            Reference<RootShell> rootShellReference = RootShell.instance.reference();

            // Synchronized on the activity like forceRefresh, so clearing the cache cannot
            // interleave with filling it. The extra shell reference keeps the shell available
            // while the units are queried and each unit's getFile() is called.
            try {
                // The array stays cached until forceRefresh sets it to null, so later refreshes
                // reuse it without querying again.
                logicalUnits = LogicalUnit.getLogicalUnits(RootShell.instance);

                // cache files
                for (LogicalUnit lun : logicalUnits)
                    lun.getFile();
            } finally {
                // Released even when the lookup throws.
                rootShellReference.destroy();
            }
        }

        return logicalUnits;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportMenuInflater().inflate(R.layout.menu, menu);
        return true;
    }

    public boolean onMenuItemClick(MenuItem item) {
        // Routes clicks from listener-based menu items through the same dispatch, with featureId
        // 0.
        return onMenuItemSelected(0, item);
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        // Each known id starts its action and returns true; any other id goes to the superclass.
        int id = item.getItemId();

        if (id == R.id.refresh) {
            // refresh
            forceRefresh();
            return true;
        } else if (id == R.id.createimage) {
            createImage();
            return true;
        } else if (id == R.id.downloadimage) {
            startActivity(new Intent(this, DownloadDistributionActivity.class));
            return true;
        } else if (id == R.id.addimagefromfile) {
            addImage();
            return true;
        } else if (id == R.id.preferences) {
            // launch preferences
            startActivity(new Intent(this, PreferencesActivity.class));
            return true;
        } else if (id == R.id.help) {
            startActivity(new Intent(this, HelpActivity.class));
            return true;
        } else {
            return super.onMenuItemSelected(featureId, item);
        }
    }

    public void addImage() {
        // When AddImageActivity returns, refreshListener forces a refresh so the new image
        // appears.
        startActivityForResult(new Intent(this, AddImageActivity.class), refreshListener);
    }

    public void createImage() {
        // No listener is registered for request code 2, so onActivityResult finds no entry and
        // passes this result to the superclass.
        startActivityForResult(new Intent(this, CreateImageActivity.class), 2);
    }

    public void downloadImage() {
        startActivity(new Intent(this, DownloadDistributionActivity.class));
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // An intent carrying the boolean extra "refresh" set to true reloads the list without
        // clearing the logical unit cache.
        super.onNewIntent(intent);

        // refresh imagelist
        if (intent.getBooleanExtra("refresh", false))
            refresh();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A listener is removed before it is called, so each fires at most once; codes without a
        // listener go to the superclass.
        OnActivityResultListener r = activityResults.get(requestCode);

        if (r != null) {
            activityResults.remove(requestCode);
            r.onActivityResult(resultCode, data);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void onFileChosen(final ImageFile file) {
        final Activity activity = this;

        // Each choice gets a new request code whose listener captures the chosen file.
        int requestCode = Utils.generateRequestCode();
        activityResults.put(requestCode, new OnActivityResultListener() {
            public void onActivityResult(final int resultCode, final Intent data) {
                // Hosting happens only on RESULT_OK. The chooser's extras default to logical unit
                // 0, not read-only and not CD-ROM. The USB mode is passed only when automatic USB
                // mode is enabled, and null otherwise.
                if (resultCode == RESULT_OK) {
                    // call service
                    UsbService.callHostImage(activity, preferences.getUsbSystem(), preferences.isAutomaticUsbModeEnabled() ? preferences.getAutomaticUsbMode() : null, data.getIntExtra("logicalunit", 0), data.getBooleanExtra("readonly", false), data.getBooleanExtra("cdrom", false), file.path);

                }
            }
        });
        startActivityForResult(new Intent(this, ChooseLogicalUnitDialog.class), requestCode);
    }

    /**
     * Registers the listener under a fresh request code and then launches, so onActivityResult can
     * route the result back to it.
     */
    public void startActivityForResult(final Intent intent, final OnActivityResultListener listener) {
        // generate the requestCode
        int requestCode = Utils.generateRequestCode();

        activityResults.put(requestCode, listener);

        // launch the intent
        startActivityForResult(intent, requestCode);
    }

    /**
     * The cache is cleared even if a refresh task is already running and refresh() ignores this
     * call, so the next refresh queries the logical units again.
     */
    public synchronized void forceRefresh() {
        logicalUnits = null;
        refresh();
    }

    /**
     * Starts at most one task at a time and records the image directory the task will use, for the
     * comparison in onResume.
     */
    public void refresh() {
        Log.i("drivedroid", "Initiating refresh...");

        // start a new RefreshTask
        if (refreshTask == null) {
            refreshedImagePath = preferences.getImageDirectory();

            refreshTask = new RefreshTask();
            refreshTask.execute();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // mount image on click
        ImageFile file = (ImageFile) parent.getItemAtPosition(position);

        // Opens the logical unit chooser for the clicked image.
        onFileChosen(file);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v == getListView()) {
            // get selected image
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The cast relies on the list being registered for context menus, which makes menuInfo
            // an AdapterContextMenuInfo.
            ImageFile file = (ImageFile) getListView().getAdapter().getItem(info.position);

            if (!file.path.equals("")) // entries without a path get no menu
            {
                // Item ids 0, 1 and 2 match the cases in onContextItemSelected. Directory files
                // get no id 1 because they have no database row to remove.
                if (file.fromDatabase) {
                    menu.add(0, 0, 0, "Edit");
                    menu.add(0, 1, 1, "Remove image");
                    menu.add(0, 2, 2, "Remove and delete image");
                } else {
                    menu.add(0, 0, 0, "Edit");
                    menu.add(0, 2, 2, "Delete image");
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // get image
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The image is read at the position recorded when the menu was opened.
        ImageFile image = (ImageFile) getListAdapter().getItem(info.position);

        switch (item.getItemId()) {
            case 0: // edit
                // AddImageActivity is opened with action "edit" and the image path, and a forced
                // refresh follows when it returns.
                startActivityForResult(
                        new Intent(this, AddImageActivity.class)
                                .setAction("edit").putExtra("path", image.path),
                        refreshListener);

                return true;

            case 1: // remove image
                // Removes only the database row for this path; the file stays on disk, and a plain
                // refresh keeps the cached logical units.
                SQLiteDatabase db = helper.getWritableDatabase();
                db.delete("devices", "path = ?", new String[]{image.path});
                db.close();
                refresh();

                return true;

            case 2: // remove and delete image
                SQLiteDatabase db2 = helper.getWritableDatabase();
                // For a directory file this delete matches no row, and the File.delete below does
                // the actual removal.
                db2.delete("devices", "path = ?", new String[]{image.path});
                db2.close();

                new File(image.path).delete();
                refresh();

                return true;
        }

        // Unknown ids return false so other handlers may process them.
        return false;
    }

}
