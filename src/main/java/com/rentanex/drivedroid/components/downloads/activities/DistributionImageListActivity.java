/*
 * Lists the releases of one distribution, which arrives as a JSON extra, and downloads the release
 * the user taps into the current image directory. onCreate and onNewIntent both call
 * loadDistribution, which parses the intent, sets the title and builds the sorted adapter;
 * onCreateOptionsMenu reads the distribution field it sets. downloadRelease picks a free file
 * name, queues the download with the system DownloadManager and registers the file with
 * imageStore. Then, on the main thread, it opens the downloads screen, returns the image id with
 * result code 2 and finishes.
 */
package com.rentanex.drivedroid.components.downloads.activities;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentanex.drivedroid.MainActivity;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.comparers.ArchComparator;
import com.rentanex.drivedroid.comparers.CombineComparator;
import com.rentanex.drivedroid.comparers.LongComparator;
import com.rentanex.drivedroid.comparers.ReverseComparator;
import com.rentanex.drivedroid.comparers.TransformComparator;
import com.rentanex.drivedroid.comparers.VersionComparator;
import com.rentanex.drivedroid.models.data.Distribution;
import com.rentanex.drivedroid.models.data.Release;
import com.rentanex.drivedroid.ui.DistributionImageAdapter;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectory;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore;
import com.rentanex.drivedroid.components.images.sources.ImageStore;
import com.rentanex.drivedroid.di.Components;
import com.rentanex.drivedroid.ui.BaseListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DistributionImageListActivity extends BaseListActivity {
  /**
   * Set by loadDistribution; onCreateOptionsMenu checks it for null, since the menu can be built
   * before or after it is set.
   */
  Distribution distribution;
  DownloadManager downloadManager;
  @Inject
  ImageStore imageStore;
  @Inject
  ImageDirectoryStore imageDirectoryStore;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before imageStore or imageDirectoryStore is used; both stay null until injection.
    Components.from(this).inject(this);

    downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    loadDistribution(getIntent());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // CLEAR_TOP closes any activities above an existing MainActivity and brings it forward
        // instead of stacking a new copy.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The Website item appears only when the parsed distribution has a url; returning true still
    // shows the menu, empty or not.
    if (distribution != null && distribution.url != null) {
      menu.add("Website")
          .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(distribution.url)))
          .setIcon(R.drawable.ic_action_internet)
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    return true;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // When a new intent reaches this instance, the list is rebuilt from that intent's
    // distribution, and the Website item is rebuilt for it.
    loadDistribution(intent);
    invalidateOptionsMenu();
  }

  public static final Comparator<String> versionComparator = new VersionComparator();
  public static final Comparator<String> archComparator = new ArchComparator();
  /**
   * Each Release comparator uses transform to pull one field and compares it with the wrapped
   * comparator; this one inverts the order VersionComparator gives.
   */
  public static final Comparator<Release> reverseVersionComparator = new TransformComparator<String, Release>(new ReverseComparator<>(versionComparator)) {
    @Override
    public String transform(Release object) {
      return object.version;
    }
  };
  public static final Comparator<Release> releaseArchComparator = new TransformComparator<String, Release>(archComparator) {
    @Override
    public String transform(Release object) {
      return object.arch;
    }
  };
  /**
   * Sizes are boxed as Long and ordered by LongComparator.
   */
  public static final Comparator<Release> releaseSizeComparator = new TransformComparator<Long, Release>(new LongComparator()) {
    @Override
    public Long transform(Release object) {
      return object.size;
    }
  };

  /**
   * Requires a "distribution" string extra holding Distribution JSON; getExtras() returns null
   * when the intent has no extras, so such an intent makes this throw.
   */
  public void loadDistribution(Intent intent) {
    Gson gson = new Gson();
    distribution = gson.fromJson(intent.getExtras().getString("distribution"), Distribution.class);

    getActionBar().setTitle(distribution.name);

    // Sorts a copy so that distribution.releases keeps its own order.
    List<Release> releases = new ArrayList<>();
    releases.addAll(distribution.releases);

    // The comparators are nested in version (reversed), arch, size order; this ordering is what
    // the list adapter shows.
    Collections.sort(releases, new CombineComparator<>(reverseVersionComparator, new CombineComparator<Release>(releaseArchComparator, releaseSizeComparator)));

    DistributionImageAdapter listAdapter = new DistributionImageAdapter(this, releases);

    setListAdapter(listAdapter);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    // The cast holds because the adapter was built from the List<Release> in loadDistribution.
    Release distrorelease = (Release) getListAdapter().getItem(position);

    downloadRelease(distrorelease);
  }

  public void downloadRelease(Release release) {
    Uri url = Uri.parse(release.url);

    // The target is the directory the store reports at tap time, so later directory changes don't
    // affect queued downloads.
    ImageDirectory imageDirectory = imageDirectoryStore.getImageDirectory();
    File imageDirectoryFile = new File(imageDirectory.getPath());
    // Creates the directory and any missing parents; its boolean result isn't checked, so an
    // existing directory is fine.
    imageDirectoryFile.mkdirs();
    // The file takes the URL's last path segment as its name, e.g. a URL ending in /disk.iso gives
    // disk.iso in the image directory.
    File destinationPath = new File(imageDirectoryFile, url.getLastPathSegment());
    // Renames to a free name instead of letting the download overwrite an existing image.
    destinationPath = resolveUniqueFile(destinationPath);

    Uri destinationUri = Uri.fromFile(destinationPath);
    DLog.info("Downloading url '" + url + "' to destination '" + destinationUri + "'...");

    DownloadManager.Request request = new DownloadManager.Request(url);
    request.setDestinationUri(destinationUri);
    request.setTitle(url.getLastPathSegment());
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

    long downId;
    try {
      // The returned id links the imageStore record to this download.
      downId = downloadManager.enqueue(request);
    } catch (SecurityException e) {
      Toast.makeText(this,
          "Android does not allow files to be downloaded outside of " + Environment.getExternalStorageDirectory() + ". Please choose a different image directory.",
          Toast.LENGTH_LONG).show();
      return;
    } catch (IllegalArgumentException e) {
      Toast.makeText(this,
          "Your device does not seem to have a download manager",
          Toast.LENGTH_LONG).show();
      return;
    }

    // Captured because inside the anonymous Action1, this refers to the action, and Toast needs
    // the activity as its Context.
    final DistributionImageListActivity activity = this;
    imageStore.addImage(
        destinationPath.getName(),
        distribution.name + " " + release.version + (release.arch == null ? "" : " (" + release.arch + ")"),
        distribution.imageUrl,
        downId
    )
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.<Long>bindToLifecycle())
        .subscribe(new Action1<Long>() {
          @Override
          public void call(Long imageId) {
            DLog.debug("Added image with id " + imageId);

            try {
              // If no app handles the downloads view, ActivityNotFoundException skips setResult
              // and finish; the image is already registered and the activity stays open.
              Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
              startActivity(intent);

              // pass on image id to the calling activity
              setResult(2, new Intent().putExtra("imageId", imageId));

              finish();
            } catch (ActivityNotFoundException e) {
              Toast.makeText(activity,
                  "Your device does not seem to have a download manager",
                  Toast.LENGTH_LONG).show();
            }
          }
        });
  }

  /**
   * Returns path unchanged when it doesn't exist; otherwise it tries numbered siblings until one
   * is free. "disk.iso" gives "disk-1.iso", then "disk-2.iso"; "a.tar.gz" gives "a.tar-1.gz";
   * "disk" gives "disk-1".
   */
  public File resolveUniqueFile(File path) {
    if (path.exists()) {
      String filename = path.getName();
      int extensionPos = filename.lastIndexOf('.');
      String extension = "";
      // Requiring a position above 0 means a leading dot isn't an extension: ".img" becomes
      // ".img-1", not "-1.img".
      if (extensionPos > 0) {
        extension = filename.substring(extensionPos);
        filename = filename.substring(0, extensionPos);
      }

      File parent = path.getParentFile();
      int x = 1;
      // The loop has no upper bound; it stops only at the first number whose file doesn't exist.
      while (true) {
        File test = new File(parent, filename + '-' + x + extension);
        if (!test.exists()) return test;
        x += 1;
      }
    } else {
      return path;
    }
  }
}
