/*
 * Runs a multi-step setup wizard in a ViewPager. The steps check the device against a downloaded
 * list of device patterns, get root access, and let the user pick a USB system. Picking a system
 * copies a bundled image, asks UsbService to host it on every logical unit, and waits for a local
 * broadcast. The remaining steps guide the user through checks on the PC and can send support
 * emails. PageAdapter keeps track of which Page is open and calls close on the old page and open
 * on the new one. Background work that extends PAsyncTask registers in runningTask, and only one
 * such task may run at a time.
 */
package com.rentanex.drivedroid.core.ui;

import com.rentanex.drivedroid.ui.Support;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.collect.ImmutableList;
import com.rentanex.drivedroid.core.GuiBuilder;
import com.rentanex.drivedroid.core.HttpHelper;
import com.rentanex.drivedroid.core.LogicalUnit;
import com.rentanex.drivedroid.core.Preferences;
import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.Utils;
import com.rentanex.drivedroid.core.RootNotAvailableException;
import com.rentanex.drivedroid.core.RootShell;
import com.rentanex.drivedroid.core.UsbService;
import com.rentanex.drivedroid.core.ui.views.UsbSystemViewModel;
import com.rentanex.drivedroid.core.usb.UsbModes;
import com.rentanex.drivedroid.core.usb.UsbSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate must run before any page or navigation method, because it sets builder, preferences,
 * pageAdapter and pager.
 */
public class SetupActivity extends SherlockActivity {
	/**
	 * Set to this activity in onCreate; page views, dialogs, tasks and the broadcast manager are
	 * all created against it.
	 */
	Context context;
	Preferences preferences;
	/**
	 * Every Page.create builds its widgets through this builder, so it must exist before the pager
	 * asks for its first page.
	 */
	GuiBuilder builder = null;
	PageAdapter pageAdapter;
	ViewPager pager;

	/**
	 * These shared listeners are attached to many page buttons, so those buttons move by index
	 * through the page list rather than to a fixed page.
	 */
	final View.OnClickListener previousPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			navigatePreviousPage();
		}
	};
	final View.OnClickListener nextPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			navigateNextPage();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);

		// Split the action bar when the screen is narrow
		this.getSherlock().setUiOptions(1);

		// Display up button
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Create GUI builder
		builder = new GuiBuilder(context);

		// Used by the USB system receiver to store the chosen system id once the image is hosted.
		this.preferences = new Preferences(this);

		// Create page adapter
		pageAdapter = new PageAdapter(this);
		// The order of these adds is the wizard order, and navigateNextPage and
		// navigatePreviousPage step by index through it. CheckOSWorkingPage's back button relies
		// on ChooseUSBSystemPage being directly before it.
		pageAdapter.pages.add(new BlacklistPage());
		pageAdapter.pages.add(new CheckRootPage());
		pageAdapter.pages.add(new PluginUSBPage());
		pageAdapter.pages.add(new ExplainUSBSystemPage());
		pageAdapter.pages.add(new ChooseUSBSystemPage());
		pageAdapter.pages.add(new CheckOSWorkingPage());
		pageAdapter.pages.add(new CheckBiosWorkingPage());
		pageAdapter.pages.add(new FinalPage());

		// Create view pager
		pager = new NonSwipeableViewPager(this);
		// The adapter is attached before the listener, so opening the first page happens through
		// instantiateItem and not through onPageSelected.
		pager.setAdapter(pageAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				// Closes the old page and opens the selected one. If setCurrentPageIndex already
				// opened this page, openPage equals it and this call does nothing, so open runs
				// once per change.
				pageAdapter.setOpenPage(i);
				// Rebuilds the options menu after each page change.
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		setContentView(pager);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue =  true;
		// The home (up) button acts like back: it steps one page back inside the wizard and only
		// leaves on the first page. In both cases the method returns true.
		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				break;

			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous page; only at index 0 does it finish the activity.
		if (getCurrentPageIndex() > 0) {
			navigatePreviousPage();
		} else {
			finish();
		}
	}

	/**
	 * Starts the email intent built by Support from the given field entries, adding
	 * FLAG_ACTIVITY_FORWARD_RESULT.
	 */
	public void sendSupportEmail(List<Support.Entry> supportEntries) {
		startActivity(Support.createSupportEmailIntent(this, supportEntries)
				.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
	}

	/**
	 * Outcomes that background work hands to its UI-thread callback through Result; each callback
	 * only acts on the values it handles.
	 */
	private enum Status {
		SUCCESS,
		FAILED_RETRIEVE,
		FAILED_ROOT,
		FAILED_USB,
		FAILED_EXTRACT
	}

	/**
	 * Marker type used for the Params and Progress types of tasks that take no input and report no
	 * progress.
	 */
	private interface NoParams { }

	/**
	 * Pairs a Status with an optional payload. The one-argument constructor leaves result null,
	 * which the blacklist check reads as "device not listed".
	 */
	private class Result<T> {
		Status status;
		T result;

		public Result(Status status) {
			this.status = status;
			this.result = null;
		}

		public Result(Status status, T result) {
			this.status = status;
			this.result = result;
		}
	}

	/**
	 * The single PAsyncTask in flight, or null when none is running; it is set and cleared only by
	 * onAsyncTaskStarted and onAsyncTaskStopped.
	 */
	private AsyncTask<?, ?, ?> runningTask = null;

	/**
	 * Base class for tasks that must report to the activity. Subclasses that override onPreExecute
	 * or onPostExecute have to call super, or runningTask is never set or never cleared.
	 */
	public abstract class PAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
		@Override
		protected void onPreExecute() {
			onAsyncTaskStarted(this);
		}

		@Override
		protected void onPostExecute(Result result) {
			onAsyncTaskStopped(this);
		}
	}

	protected void onAsyncTaskStarted(AsyncTask<?, ?, ?> task) {
		Log.i("drivedroid", "onAsyncTaskStarted " + task);
		// Only one tracked task may run: a start while runningTask is still set throws instead of
		// silently replacing it.
		if (this.runningTask != null) {
			throw new RuntimeException("Starting task when task is running");
		}

		this.runningTask = task;

		setSupportProgressBarIndeterminate(true);

		// Only set indeterminate progress on ActionBar when there is at least one active async task
		setSupportProgressBarIndeterminateVisibility(this.runningTask == null ? false : true);
		supportInvalidateOptionsMenu();
	}

	protected void onAsyncTaskStopped(AsyncTask<?, ?, ?> task) {
		Log.i("drivedroid", "onAsyncTaskStopped " + task);
		// The stop must come from the same task that started; any other task, or a stop with
		// nothing running, throws.
		if (this.runningTask != task) {
			throw new RuntimeException("Something is wrong with AsyncTasks");
		}
		// Clearing this lets the next PAsyncTask start without onAsyncTaskStarted throwing.
		this.runningTask = null;

		// Only set indeterminate progress on ActionBar when there is at least one active async task
		setSupportProgressBarIndeterminateVisibility(this.runningTask != null ? true : false);
		supportInvalidateOptionsMenu();
	}

	public void setCurrentPage(Page page) {
		// Maps the page object to its position in pageAdapter.pages and navigates by index.
		setCurrentPageIndex(pageAdapter.getIndexOfPage(page));
	}

	public void setCurrentPageIndex(int page) {
		// Does nothing when already on that page. Otherwise it moves the pager and opens the page
		// directly, so open runs at once; the page-change listener's later call then finds the
		// page already open.
		if (getCurrentPageIndex() != page) {
			pager.setCurrentItem(page);
			pageAdapter.setOpenPage(page);
		}
	}

	public int getCurrentPageIndex() {
		// Reads the pager's position, not the adapter's openPage; navigation and back handling
		// both use this index.
		return pager.getCurrentItem();
	}

	public Page getCurrentPage() {
		return pageAdapter.getOpenPage();
	}

	public int getPageCount() {
		return pageAdapter.getCount();
	}

	public void navigateNextPage() {
		int nextPageIndex = getCurrentPageIndex() + 1;
		// Stops at the last page. With eight pages, going next from index 7 gives 8, which is not
		// below 8, so nothing happens.
		if (nextPageIndex < getPageCount()) {
			setCurrentPageIndex(nextPageIndex);
		}
	}

	public void navigatePreviousPage() {
		int nextPageIndex = getCurrentPageIndex() - 1;
		// Stops at the first page: going back from index 0 gives -1 and is ignored.
		if (nextPageIndex >= 0) {
			setCurrentPageIndex(nextPageIndex);
		}
	}

	/**
	 * create builds a fresh view each time the adapter instantiates the page. open and close
	 * receive the page's current view, which is null if the pager has not instantiated that page.
	 */
	public interface Page {
		View create();
		void open(View view);
		void close(View view);
	}

	class BlacklistPage implements Page {
		ViewFlipper vs;
		TextView msgSupported;
		TextView msgNotSupported;
		/**
		 * Keys looked up in each device list entry. Each maps to a Build field through
		 * getVariableValue, and a key missing from an entry is not checked.
		 */
		String[] variables = new String[] {
				"id", "display", "product", "device", "board", "cpu_abi", "cpu_abi2", "manufacturer",
				"brand", "model", "bootloader", "hardware", "serial", "type", "tags", "fingerprint",
				"user", "host"
		};

		@Override
		public View create() {
			Log.i("drivedroid", "Page.create");
			// The flipper's child order is what refresh and onPostExecute select by index: 0
			// retrieving, 1 retrieval failed, 2 not listed, 3 listed as supported, 4 listed as not
			// supported.
			return builder.createVerticalContainer(
					builder.createTextView(
							"Some devices are known to have trouble with DriveDroid (and USB Mass Storage). These devices are on a blacklist. DriveDroid will now check whether your device is on that blacklist."
					),
					vs = builder.createViewFlipper(
							builder.createTextView("Retrieving blacklist..."),
							builder.createVerticalStack(
									builder.createTextView("Blacklist could not be retrieved. Please retry."),
									builder.createButton("Retry",
											new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													refresh();
												}
											}
									),
									builder.createButton("Skip checking blacklist", nextPageClickListener)
							),
							builder.createVerticalStack(
									builder.createTextView(builder.bold("Your device is not on the blacklist. You can presume your device is compatible.")),
									builder.createButton("Proceed", nextPageClickListener)
							),
							builder.createVerticalStack(
									builder.createTextView(builder.bold("Your device has been tested by others and should work.")),
									msgSupported = builder.createTextView(""),
									builder.createButton("Proceed", nextPageClickListener)
							),
							builder.createVerticalStack(
									builder.createTextView(builder.bold("Your device has shown to have problems when using DriveDroid.")),
									msgNotSupported = builder.createTextView(""),
									builder.createTextView("You can still proceed, but expect your device to not be working correctly."),
									builder.createButton("Proceed anyway", nextPageClickListener)
							)
					)
			);
		}

		/**
		 * Shows the "retrieving" child, then downloads and matches the device list in the
		 * background. It runs again on every open and on each Retry.
		 */
		public void refresh() {
			Log.i("drivedroid", "Page.refresh");
			vs.setDisplayedChild(0);

			new PAsyncTask<NoParams, NoParams, Result<JSONObject>>() {
				@Override
				protected Result<JSONObject> doInBackground(NoParams... noParams) {
					URL devicesJson = null;
					Log.i("drivedroid", "Retrieving devices.json...");
					JSONArray devices = null;
					try {
						devicesJson = new URL(Utils.serverUrl(SetupActivity.this, "https://vendor.example/apps/drivedroid/devices.json"));
						// A network or read failure and unparsable JSON both end as
						// FAILED_RETRIEVE, which shows the retry child.
						devices = HttpHelper.getJSONArray(devicesJson);
					} catch (IOException e) {
						return new Result<JSONObject>(SetupActivity.Status.FAILED_RETRIEVE);
					} catch (JSONException e) { // This should never occur as long as the server does what it's supposed to do
						Log.e("drivedroid", "Could not read JSON");
						return new Result<JSONObject>(SetupActivity.Status.FAILED_RETRIEVE);
					}

					// The first entry whose present patterns all match wins; elements that are not
					// objects are skipped. An entry with none of the listed keys keeps matching
					// true and so matches any device.
					for (int i = 0; i < devices.length(); i++) {
						JSONObject o;
						try {
							o = devices.getJSONObject(i);
						} catch (JSONException e) {
							continue;
						}
						boolean matching = true;
						for (String var : variables) {
							String pattern;
							try {
								pattern = o.getString(var);
								if (pattern == null) {
									continue;
								}
							} catch (JSONException e) {
								// skip variables that do not have a value
								continue;
							}
							String value = getVariableValue(var);
							// Pattern.matches needs the whole value to match. For example, a
							// "model" of "X1" matches only a model exactly equal to X1, while
							// "X1.*" also matches X1 Pro.
							if (!Pattern.matches(pattern, value)) {
								matching = false;
								break;
							}
						}
						// The matched entry itself is returned, so the UI thread can read its
						// "supported" flag and optional "message".
						if (matching) {
							// Device found in the device list
							return new Result<JSONObject>(SetupActivity.Status.SUCCESS, o);
						}
					}

					// Conclusion: device not found on blacklist
					return new Result<JSONObject>(SetupActivity.Status.SUCCESS);
				}

				// A null message clears and hides the text view, so no stale text from an earlier
				// check stays on screen.
				private void setMessage(final TextView textView, final String message) {
					if (message != null) {
						textView.setText(message);
						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setText("");
						textView.setVisibility(View.GONE);
					}
				}

				@Override
				protected void onPostExecute(Result<JSONObject> o) {
					// Calling super first clears runningTask before the flipper changes, so a
					// Retry tap afterwards can start a new task.
					super.onPostExecute(o);
					Log.i("drivedroid", "Retrieved devices.json: " + o.status + " " + o.result);
					switch (o.status) {
						case SUCCESS:
							try {
								// A null result means the loop found no matching entry.
								if (o.result == null) {
									vs.setDisplayedChild(2);
								} else {
									// getBoolean throws when "supported" is missing or not a
									// boolean; the catch below then shows the retry child.
									boolean supported = o.result.getBoolean("supported");
									// the message is optional; setMessage hides a null one
									String message = o.result.optString("message", null);
									if (supported) {
										setMessage(msgSupported, message);
										vs.setDisplayedChild(3);
									} else {
										setMessage(msgNotSupported, message);
										vs.setDisplayedChild(4);
									}
								}
							} catch (JSONException e) {
								// an entry that can't be read is shown as a failed retrieval, with retry
								vs.setDisplayedChild(1);
								break;
							}
							break;

						case FAILED_RETRIEVE:
							vs.setDisplayedChild(1);
							break;
					}
				}
			}.execute();
		}

		@Override
		public void open(View view) {
			Log.i("drivedroid", "Page.open " + view);
			refresh();
		}

		public String getVariableValue(String variableName) {
			// Maps a device list variable name to the matching Build field
			return variableName.equals("id")           ? Build.ID           :
					variableName.equals("display")     ? Build.DISPLAY      :
					variableName.equals("product")     ? Build.PRODUCT      :
					variableName.equals("device")      ? Build.DEVICE       :
					variableName.equals("board")       ? Build.BOARD        :
					variableName.equals("cpu_abi")     ? Build.CPU_ABI      :
					variableName.equals("cpu_abi2")    ? Build.CPU_ABI2     :
					variableName.equals("manufacturer")? Build.MANUFACTURER :
					variableName.equals("brand")       ? Build.BRAND        :
					variableName.equals("model")       ? Build.MODEL        :
					variableName.equals("bootloader")  ? Build.BOOTLOADER   :
					variableName.equals("hardware")    ? Build.HARDWARE     :
					variableName.equals("serial")      ? Build.SERIAL       :
					variableName.equals("type")        ? Build.TYPE         :
					variableName.equals("tags")        ? Build.TAGS         :
					variableName.equals("fingerprint") ? Build.FINGERPRINT  :

							variableName.equals("user")        ? Build.USER        :
									variableName.equals("host")        ? Build.HOST        :

											null;
		}

		@Override
		public void close(View view) {
			// Closing only logs; a retrieval still running keeps going and updates the flipper
			// when it ends.
			Log.i("drivedroid", "Page.close " + view);
		}
	}

	/**
	 * Child 0 of the flipper offers the first attempt; child 1 offers a retry with an explanation
	 * and a way to skip.
	 */
	public class CheckRootPage implements Page {
		ViewFlipper vs;

		@Override
		public View create() {
			return builder.createVerticalContainer(
					builder.createTextView("DriveDroid needs root permissions in order to (temporarily) switch USB settings and host USB images."),
					builder.createTextView("It is recommended to let your phone remember to always accept root requests of DriveDroid. You can choose this option when DriveDroid tried to acquire root permissions."),

					vs = builder.createViewFlipper(
							builder.createVerticalStack(
									builder.createButton("Acquire root",
											new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													acquireRoot();
												}
											}
									)
							),
							builder.createVerticalStack(
									builder.createButton("Retry to acquire root",
											new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													acquireRoot();
												}
											}
									),
									builder.createTextView("Your device did not allow DriveDroid to acquire root. This is likely caused by one of two reasons:"),
									builder.createTextView("Your rom is not rooted. Most phones are distributed without the ability to use root permission. Enabling root is very specific to your device and not recommended for everyone."),
									builder.createTextView("Somehow root permission was declined this time. Retry to acquire root again."),
									builder.createButton("Proceed anyway", nextPageClickListener)
							)
					)
			);
		}

		/**
		 * Runs the root check with a progress dialog whose message is set before
		 * super.onPreExecute.
		 */
		public void acquireRoot() {
			new ProgressAsyncTask<NoParams, NoParams, Result<NoParams>>(context) {
				@Override
				protected void onPreExecute() {
					progressDialog.setMessage("Acquiring root...");
					super.onPreExecute();
				}

				@Override
				protected Result<NoParams> doInBackground(NoParams... noParams) {
					try {
						// Acquiring the reference is enough to check for root
						Reference<RootShell> rootRef = RootShell.instance.acquire();
						// The reference is released right away because only the success of acquire
						// matters here.
						rootRef.destroy();
					} catch (RootNotAvailableException e) {
						return new Result<NoParams>(SetupActivity.Status.FAILED_ROOT);
					}
					return new Result<NoParams>(SetupActivity.Status.SUCCESS);
				}

				@Override
				protected void onPostExecute(Result<NoParams> result) {
					super.onPostExecute(result);
					// Success moves to the next page without user input; FAILED_ROOT shows the
					// retry child; any other status leaves the page as it is.
					if (result.status == SetupActivity.Status.SUCCESS) {
						navigateNextPage();
					} else if (result.status == SetupActivity.Status.FAILED_ROOT) {
						vs.setDisplayedChild(1);
					}
				}
			}.execute();
		}

		@Override
		public void open(View view) {

		}

		@Override
		public void close(View view) {

		}
	}

	public class PluginUSBPage implements Page {
		/**
		 * Static page: instructions plus a button that advances.
		 */
		@Override
		public View create() {
			return builder.createVerticalContainer(
					builder.createTextView("First plug in an USB cable from your Android device to your PC."),
					builder.createButton("I plugged in the USB cable", nextPageClickListener)
			);
		}

		@Override
		public void open(View view) { }

		@Override
		public void close(View view) { }
	}

	public class ExplainUSBSystemPage implements Page {
		/**
		 * Static explanation page that advances on Proceed.
		 */
		@Override
		public View create() {
			return builder.createVerticalContainer(
					builder.createTextView("Different Android devices use different systems for handling USB. You will be asked next to choose an USB system. DriveDroid can detect which USB systems are available on your phone, but it cannot detect which of them will work."),
					builder.createTextView(builder.bold("Most phones will work with the first USB system available.")),
					builder.createButton("Proceed", nextPageClickListener)
			);
		}

		@Override
		public void open(View view) { }

		@Override
		public void close(View view) { }
	}

	/**
	 * Holds either an image path with a logical unit count on success, or an error text on
	 * failure; the constructor not used leaves the other fields null or 0.
	 */
	public class ChooseUSBSystemAsyncTaskResult {
		public String imagePath;
		public int lunCount;
		public String error;

		public ChooseUSBSystemAsyncTaskResult(String imagePath, int lunCount) {
			this.imagePath = imagePath;
			this.lunCount = lunCount;
		}

		public ChooseUSBSystemAsyncTaskResult(String error) {
			this.error = error;
		}
	}

	/**
	 * Lists USB systems when the page opens. Tapping one copies the bundled image, hosts it on
	 * each logical unit through UsbService, and waits for an "IMAGE_HOSTED" local broadcast before
	 * saving the choice and advancing.
	 */
	public class ChooseUSBSystemPage implements Page {
		ListView usbsystemList;

		@Override
		public View create() {
			usbsystemList = new ListView(context);

			// Fill size with weight 1 lets the list take all height left under the header, which
			// is given weight 0.
			LinearLayout.LayoutParams usbsystemListLLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			usbsystemListLLP.gravity = Gravity.FILL;
			usbsystemListLLP.weight = 1;
			usbsystemList.setLayoutParams(usbsystemListLLP);

			usbsystemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Items come from the UsbSystemAdapter set in open, so each one is a
					// UsbSystemViewModel.
					final UsbSystemViewModel usvm = (UsbSystemViewModel) adapterView.getItemAtPosition(i);

					// One dialog is shared by the receiver, the extract task and the cancel
					// listener. It is shown at the end of this handler and dismissed on hosting,
					// on failure or on cancel.
					final ProgressDialog progressDialog = new ProgressDialog(context);
					final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("IMAGE_HOSTED");
					final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// This is the only place the chosen system id is saved. The receiver
							// unregisters itself first, so a later broadcast cannot save again or
							// advance twice.
							if ("IMAGE_HOSTED".equals(intent.getAction())) {
								progressDialog.dismiss();
								localBroadcastManager.unregisterReceiver(this);
								preferences.setUsbSystem(usvm.id);
								navigateNextPage();
							}
						}
					};
					// The receiver is registered before any work starts, so a broadcast sent while
					// hosting is in progress is not missed.
					localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
					// TODO: Add a timeout!

					final AsyncTask<NoParams, NoParams, Result<ChooseUSBSystemAsyncTaskResult>> extractTask = new AsyncTask<NoParams, NoParams, Result<ChooseUSBSystemAsyncTaskResult>>() {
						@Override
						protected Result<ChooseUSBSystemAsyncTaskResult> doInBackground(NoParams... noParams) {
							String fileName = "drivedroid.img";
							// This local Preferences shadows the activity field and is used only
							// to find the image directory.
							Preferences preferences = new Preferences(context);
							File directory = preferences.getImageDirectory();
							File file = new File(directory, fileName);
							// The result of mkdirs is not checked; if the directory is missing,
							// opening the file throws and the copy fails as FAILED_EXTRACT.
							directory.mkdirs();
							IOException error;
							try {
								InputStream in = getAssets().open(fileName);

								try {
									// Mode "rw" creates the file if needed but does not truncate
									// it. A file already longer than the copied asset keeps its
									// bytes past the copied part and its length.
									RandomAccessFile out = new RandomAccessFile(file, "rw");

									try {
										byte[] buffer = new byte[1024 * 4]; // 4kb
										int len;
										// Copies in 4 KiB chunks until read returns -1 at end of
										// stream.
										while ((len = in.read(buffer)) > 0) {
											out.write(buffer, 0, len);
										}
										// Pads the file to at least 4 MiB (4,194,304 bytes); for
										// example, a 1 MiB asset gives a 4 MiB file, and a larger
										// file is left as is.
										if (out.length() < 4 * 1024 * 1024) { // Make file at least 4MB big
											out.setLength(4 * 1024 * 1024);
										}
									} finally {
										out.close();
									}
								} finally {
									in.close();
								}

								// Root is held only while the logical units are listed, and the
								// finally block releases it even if listing throws.
								Reference<RootShell> rootRef = RootShell.instance.acquire();
								LogicalUnit[] luns;
								try {
									luns = LogicalUnit.getLogicalUnits(RootShell.instance);
								} finally {
										rootRef.destroy();
								}

								// The canonical path is what gets hosted. The unit count decides
								// how many host calls follow: for example, 2 units give calls for
								// unit 0 and unit 1.
								return new Result<ChooseUSBSystemAsyncTaskResult>(SetupActivity.Status.SUCCESS, new ChooseUSBSystemAsyncTaskResult(file.getCanonicalPath(), luns.length));

							} catch (IOException e) {
								error = e;
							}
							// Any IOException from copying, listing or resolving the path becomes
							// FAILED_EXTRACT, with the absolute path and the exception message for
							// the toast.
							return new Result<ChooseUSBSystemAsyncTaskResult>(SetupActivity.Status.FAILED_EXTRACT, new ChooseUSBSystemAsyncTaskResult("Failed to extract to '" + file.getAbsolutePath() + "': " + error.getMessage()));
						}

						@Override
						protected void onPostExecute(Result<ChooseUSBSystemAsyncTaskResult> result) {
							// On success the dialog stays open with a new message until the
							// receiver dismisses it. With a count of 0 no host call is made, and
							// the dialog waits until the user cancels.
							if (result.status == SetupActivity.Status.SUCCESS) {
								String imagePath = result.result.imagePath;
								progressDialog.setMessage("Changing USB system...");
								for (int lun = 0; lun < result.result.lunCount; lun++) {
									// Each unit index gets the same image in massstorage mode; the
									// two false flags are passed through unchanged.
									UsbService.callHostImage(context, usvm.id, UsbModes.massstorage.toString(), lun, false, false, imagePath);
								}

							} else if (result.status == SetupActivity.Status.FAILED_EXTRACT) {
								// On failure the dialog is closed and the error text is shown as a
								// long toast.
								progressDialog.dismiss();
								Toast.makeText(context, result.result.error, Toast.LENGTH_LONG).show();
							}
						}
					};
					extractTask.execute();

					progressDialog.setIndeterminate(true);
					progressDialog.setMessage("Extracting image...");
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							// cancel(false) lets doInBackground finish, but AsyncTask then skips
							// onPostExecute, so no hosting starts. Unregistering stops a later
							// broadcast from saving this choice.
							extractTask.cancel(false);
							localBroadcastManager.unregisterReceiver(broadcastReceiver);
						}
					});
					progressDialog.show();
				}
			});

			View view = builder.createVerticalStack(
					builder.createTextView("Choose an USB system:"),
					builder.createHorizontalSeparator()
			);
			// Weight 0 and wrap content keep the header at its own height, leaving the rest to the
			// list.
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));

			return builder.fill(builder.createVerticalStack(
					view,
					usbsystemList
			));
		}

		@Override
		public void open(View view) {
			new ProgressAsyncTask<NoParams, NoParams, Result<List<UsbSystemViewModel>>>(context) {
				@Override
				protected void onPreExecute() {
					progressDialog.setMessage("Detecting USB systems...");
					super.onPreExecute();
				}

				@Override
				protected Result<List<UsbSystemViewModel>> doInBackground(NoParams... noParams) {
					try {
						// If root cannot be acquired the result is FAILED_ROOT, and the list keeps
						// whatever adapter it had before.
						Reference<RootShell> rootRef = RootShell.instance.acquire();
						try {
							List<UsbSystemViewModel> usbsystems = new ArrayList<UsbSystemViewModel>();
							for (UsbSystem.Definition definition : UsbSystem.definitions) {
								UsbSystemViewModel vm = new UsbSystemViewModel();
								vm.id = definition.getId();
								vm.title = definition.getTitle();
								vm.priority = definition.getPriority();
								usbsystems.add(vm);
							}
							Collections.sort(usbsystems);
							return new Result<List<UsbSystemViewModel>>(SetupActivity.Status.SUCCESS, usbsystems);

						} finally {
							rootRef.destroy();
						}
					} catch (RootNotAvailableException e) {
						return new Result<List<UsbSystemViewModel>>(SetupActivity.Status.FAILED_ROOT);
					}
				}

				@Override
				protected void onPostExecute(Result<List<UsbSystemViewModel>> listResult) {
					// Only SUCCESS installs a new adapter; super is called after the adapter is
					// set.
					switch (listResult.status) {
						case SUCCESS:
							UsbSystemAdapter adapter = new UsbSystemAdapter(context, listResult.result, false);
							usbsystemList.setAdapter(adapter);
							break;
					}
					super.onPostExecute(listResult);
				}
			}.execute();
		}

		@Override
		public void close(View view) { }
	}

	/**
	 * The "try another USB system" button goes back one page to ChooseUSBSystemPage, whose open
	 * reloads the list.
	 */
	public class CheckOSWorkingPage implements Page {
		@Override
		public View create() {
			return builder.createVerticalContainer(
					builder.createTextView("Open up file explorer on your PC to see whether your phone pops up as an USB drive. It should be listed under the name DRIVEDROID."),
					builder.createTextView("Please note that some phones show up as a CD-drive. This usually means that the device is not bootable."),
					builder.createButton("I see an USB drive, proceed", nextPageClickListener),
					builder.createButton("I only see a CD drive, contact the developer",
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Each support email carries a fixed problem text plus fields
									// the user fills in.
									sendSupportEmail(ImmutableList.of(
											Support.staticText("Problem", "My phone is recognized as a CD drive."),
											Support.editText("What ROM you are using"),
											Support.editText("Additional information")
									));
								}
							}
					),
					builder.createButton("I do not see any drive, try another USB system", previousPageClickListener),
					builder.createTextView("If you've tried all possible USB systems, try connecting your phone to another PC and see whether you see the USB drive there."),
					builder.createButton("The OS could not recognize my phone on any PC, contact the developer",
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									sendSupportEmail(ImmutableList.of(
											Support.staticText("Problem", "My OS could not recognize my phone on any PC."),
											Support.editText("What OS you were using"),
											Support.editText("What PCs you have tried"),
											Support.editText("Additional information")
									));
								}
							}
					)
			);
		}

		@Override
		public void open(View view) { }

		@Override
		public void close(View view) { }
	}

	/**
	 * Confirming the boot advances to the final page; otherwise the user can write to support with
	 * details.
	 */
	public class CheckBiosWorkingPage implements Page {
		@Override
		public View create() {
			return builder.createVerticalContainer(
					builder.createTextView("Reboot your PC. Go to your bios settings and look for your phone in the drive priority list. Put your phone on top of the list."),
					builder.createTextView("Alternatively use the quick-boot option of your bios and select your phone there."),
					builder.createButton("The PC booted from my phone/tablet",
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									navigateNextPage();
								}
							}
					),
					builder.createButton("The PC booted into my main OS and not from the phone/tablet, contact the developer",
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									sendSupportEmail(ImmutableList.of(
											Support.staticText("Problem", "The PC booted into my main OS and not from the phone/tablet."),
											Support.editText("What OS you are using"),
											Support.editText("What PCs you have tried"),
											Support.editText("Additional information")
									));
								}
							}
					)
			);
		}

		@Override
		public void open(View view) { }

		@Override
		public void close(View view) { }
	}

	/**
	 * Last page: it can send a confirmation email, open the project website, or close the
	 * activity.
	 */
	public class FinalPage implements Page {
		@Override
		public View create() {
			return builder.createVerticalContainer(
					builder.createTextView("Congratulations! Since you've confirmed DriveDroid is working on your phone, you should have no trouble using the images available to download."),
					builder.createTextView("It would be awesome if you could send a confirmation with your device information to help DriveDroid detect working devices better in the future."),
					builder.createButton("I confirm that my device works with DriveDroid",
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									sendSupportEmail(ImmutableList.of(
											Support.staticText("Description", "My PC boots correctly using DriveDroid on my Android device."),
											Support.editText("Additional information")
									));
								}
							}
					),
					builder.createTextView("Before you start using DriveDroid, it might be a good idea to know of some common misconceptions:"),
					builder.createTextView("Most phones using DriveDroid emulate an USB drive. The phone acts as an USB drive, so you can use the drive from your PC like any other USB drive. This also means that the images (.ISO/.IMG) you use in DriveDroid need to be compatible to run from an USB drive. As a general rule of compatible images: all .IMG or .BIN files and most Linux .ISO files will work, anything else will not. The .ISO files that do work are specially crafted (usually with isolinux) to be used on CD as well as USB, these images are called hybrid ISOs. All images that are downloadable through DriveDroid are compatible with USB and should work out-of-the-box."),
					builder.createTextView("For .ISOs that are not USB compatible there are two options: use a patched kernel that will allow your phone to emulate a CD drive, or convert the .ISO to a USB compatible image."),
					builder.createTextView("Kernel patches to make your phone emulate a CD drive are available for only very few devices. When done so, you can use any .ISO file with DriveDroid, whether it is USB compatible or not. More information can be found on DriveDroids website."),
					builder.createTextView("For most Android devices there are no kernel patches available. For these devices .ISO files need to be converted to USB compatible images. You usually use the methods the particular OS suggests to burn the .ISO to a blank USB disk. In DriveDroid you can create blank images and thereby create a blank USB disk on which .ISO files can be burned by the PC. Tutorials of doing this are found on DriveDroids website."),
					builder.createButton("Visit the website of DriveDroid",
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The browser intent has FLAG_ACTIVITY_NEW_TASK added before
									// it is started.
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/projects/drivedroid/")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
								}
							}
					),
					builder.createButton("Close setup",
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Ends the activity directly instead of stepping back through
									// the pages.
									finish();
								}
							}
					)
			);
		}

		@Override
		public void open(View view) { }

		@Override
		public void close(View view) { }
	}

	/**
	 * Creates page views on demand, remembers them by position, and tracks which Page is open so
	 * open and close calls stay paired.
	 */
	public class PageAdapter extends PagerAdapter {
		/**
		 * Null until the first page is instantiated; after that it is always the last page passed
		 * to setOpenPage.
		 */
		public Page openPage = null;
		public ArrayList<Page> pages = new ArrayList<Page>();
		/**
		 * Views of currently instantiated pages, keyed by position; destroyItem removes entries,
		 * so lookups for pages off screen return null.
		 */
		public SparseArray<View> views = new SparseArray<View>();
		Context context;

		public PageAdapter(Context context) {
			this.context = context;
		}

		public void setOpenPage(int position) {
			setOpenPage(pages.get(position));
		}

		/**
		 * Does nothing for the page already open. Otherwise it closes the old page with its view
		 * and then opens the new one; null closes without opening anything.
		 */
		public void setOpenPage(Page page) {
			if (openPage != page) {
				if (openPage != null) {
					openPage.close(getView(openPage));
				}
				openPage = page;
				if (openPage != null) {
					page.open(getView(page));
				}
			}
		}

		public Page getOpenPage() {
			return openPage;
		}

		public int getOpenPageIndex() {
			// Returns -1 when no page is open.
			return openPage == null ? -1 : pages.indexOf(openPage);
		}

		public int getIndexOfPage(Page page) {
			return pages.indexOf(page);
		}

		public View getView(Page page) {
			// A page that is not in the list gives index -1, and the lookup then returns null.
			int position = pages.indexOf(page);
			View view = views.get(position);
			return view;
		}

	    @Override
	    public int getCount() {
	        return pages.size();
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object o) {
	        // The pager's key object for each position is the view itself, so an identity check is
	        // enough.
	        return view == o;
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
		    Page page = pages.get(position);
		    // A fresh view is built on each instantiation, so page fields such as flippers or
		    // lists then point at the newest view.
		    View view = page.create();
		    ((ViewPager)container).addView(view);
		    views.put(position, view);
			// The first page instantiated becomes open here, which starts its open work without
			// waiting for a page change.
			if (openPage == null) {
				setOpenPage(page);
			}
	        return view;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        ((ViewPager)container).removeView((View)object);
		    // Only the view mapping is dropped; the Page object stays in pages and is rebuilt by
		    // create when needed again.
		    views.remove(position);
	    }
	}
}
