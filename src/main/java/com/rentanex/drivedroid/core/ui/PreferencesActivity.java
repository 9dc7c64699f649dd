/*
 * Builds the settings screen from the preferences resource and attaches the click and change
 * listeners behind its entries: USB mode, automatic and persistent USB mode, USB system, support
 * mail, website and donate. The USB entries each run a ProgressAsyncTask. Its doInBackground
 * acquires a root shell reference, queries or changes the USB system, and releases the reference
 * in a finally block. Its onPostExecute then shows a toast, an error alert or a single-choice list
 * dialog whose "Use" button stores the choice or passes it on. The Preference fields and the
 * Preferences object are set up in onCreate and are only read later by those listeners.
 */
package com.rentanex.drivedroid.core.ui;

import com.rentanex.common.managers.OnActivityResultListener;
import com.rentanex.drivedroid.ui.ActivityResultManager;
import com.rentanex.drivedroid.ui.ActivityResultRegistrar;

import com.rentanex.drivedroid.ui.GBaseAdapter;

import com.rentanex.drivedroid.ui.Support;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.collect.ImmutableList;
import com.rentanex.drivedroid.core.Action;
import com.rentanex.drivedroid.core.Func;
import com.rentanex.drivedroid.core.Preferences;
import com.rentanex.drivedroid.core.R;
import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.core.RootNotAvailableException;
import com.rentanex.drivedroid.core.RootShell;
import com.rentanex.drivedroid.core.SharedHelper;
import com.rentanex.drivedroid.core.Utils;
import com.rentanex.drivedroid.core.ui.views.UsbSystemViewModel;
import com.rentanex.drivedroid.core.usb.SetPropUsbSystem;
import com.rentanex.drivedroid.core.usb.UsbMode;
import com.rentanex.drivedroid.core.usb.UsbModes;
import com.rentanex.drivedroid.core.usb.UsbSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public class PreferencesActivity extends SherlockPreferenceActivity implements ActivityResultRegistrar {

	/**
	 * Hands out request codes through registerActivityResult and gets the first chance to consume
	 * each incoming result in onActivityResult.
	 */
	ActivityResultManager activityResultManager = new ActivityResultManager();

	/**
	 * Created in onCreate; holds the selected USB system id and the automatic USB mode that the
	 * dialogs read and write.
	 */
	Preferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the action bar split into a bottom bar on narrow screens.
		getSherlock().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		preferences = new Preferences(this);

		// Must run before any findPreference call below, because until the resource is inflated
		// those lookups return null.
		addPreferencesFromResource(R.layout.preferences);

		usb_setup = (Preference) findPreference("usb_setup");
		usb_setup.setIntent(new Intent(getApplicationContext(), SetupActivity.class));

		persistent_usb_mode = (Preference) findPreference("persistent_usb_mode");
		persistent_usb_mode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Only a SetPropUsbSystem can report a persistent mode; for any other system the
				// current mode stays null.
				UsbSystem.Definition definition = UsbSystem.getDefinitionOrDefault(preferences.getUsbSystem());
				openUsbModeDialog(definition, new Func<UsbSystem, UsbMode>() {
					@Override
					public UsbMode call(UsbSystem usbSystem) {
						UsbMode usbMode = null;
						if(usbSystem instanceof SetPropUsbSystem) {
							SetPropUsbSystem ps = (SetPropUsbSystem)usbSystem;
							try {
								usbMode = ps.getPersistentUsbMode();
							} catch (UsbSystem.UsbModeException e) {
								// Wrapped so it can pass through Func; openUsbModeDialog catches
								// it and toasts its message, which for a wrapped cause is the
								// cause's toString().
								throw new RuntimeException(e);
							}
						}
						return usbMode;
					}
				}, new Action<UsbMode>() {
					@Override
					public void call(UsbMode mode) {
						setPersistentUsbModeAsync(mode);
					}
				});

				// Returning false means the click is not reported as consumed.
				return false;
			}
		});

		auto_switch_usb_mode = (CheckBoxPreference) findPreference("auto_switch_usb_mode");
		auto_switch_usb_mode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The auto_usb_mode field is assigned a few lines below, but this only runs on a
				// later user change, when it is set. Returning true lets the checkbox persist the
				// new value.
				auto_usb_mode.setEnabled((Boolean) newValue);
				return true;
			}
		});

		auto_usb_mode = (Preference) findPreference("auto_usb_mode");
		// The initial enabled state mirrors the stored setting, so the checkbox and the mode entry
		// start out consistent.
		auto_usb_mode.setEnabled(preferences.isAutomaticUsbModeEnabled());

		auto_usb_mode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				UsbSystem.Definition definition = UsbSystem.getDefinitionOrDefault(preferences.getUsbSystem());
				openUsbModeDialog(definition, new Func<UsbSystem, UsbMode>() {
					@Override
					public UsbMode call(UsbSystem usbSystem) {
						// The stored mode name is looked up among the modes the chosen system
						// offers, so a stored mode that system lacks can leave no row checked.
						return UsbModes.getUsbMode(preferences.getAutomaticUsbMode(), usbSystem.getAvailableModes());
					}
				}, new Action<UsbMode>() {
					@Override
					public void call(UsbMode arg) {
						// Stored as its string form, which the lookup above then resolves when the
						// dialog is reopened.
						preferences.setAutomaticUsbMode(arg.toString());
					}
				});

				return false;
			}
		});

		usb_mode = (Preference) findPreference("usb_mode");
		usb_mode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Final so that the chosen mode is applied by the same system definition the list
				// of modes was loaded from.
				final UsbSystem.Definition usbSystem = UsbSystem.getDefinitionOrDefault(preferences.getUsbSystem());
				openUsbModeDialog(usbSystem, new Func<UsbSystem, UsbMode>() {
					@Override
					public UsbMode call(UsbSystem arg) {
						try {
							return arg.getUsbMode();
						} catch (UsbSystem.UsbModeException e) {
							throw new RuntimeException(e);
						}
					}
				}, new Action<UsbMode>() {
					@Override
					public void call(UsbMode arg) {
						setUsbModeAsync(usbSystem, arg);
					}
				});

				return false;
			}
		});

		usb_system = (Preference) findPreference("usb_system");
		usb_system.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openUsbSystemDialog();

				return false;
			}
		});

		// Persistent mode is only available for the "setprop" system; the USB system dialog
		// reapplies this same rule when the system changes.
		persistent_usb_mode.setEnabled(preferences.getUsbSystem().equals("setprop"));

		Preference sendsupportemail = (Preference) findPreference("sendsupportemail");
		sendsupportemail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Each Support.editText becomes a field of the support mail; the second argument
				// on the ROM field is its prefilled text.
				Support.sendSupportEmail(PreferencesActivity.this, ImmutableList.of(
						Support.editText("Problem description"),
						Support.editText("What you tried"),
						Support.editText("What ROM you are using", "stock (default)"),
						Support.editText("What images you tried"),
						Support.editText("Additional information")));
				return false;
			}
		});

		Preference website = (Preference) findPreference("website");
		website.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://appmaker.example/")));

		Preference donate = (Preference) findPreference("donate");
		// Captured so the anonymous listener can pass the activity as a Context.
		final Context activity = this;
		donate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Donate.showDonateDialog(activity);
				return false;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case android.R.id.home:
				// CLEAR_TOP brings back an existing main activity and closes the screens above it,
				// instead of stacking a new copy.
				startActivity(new Intent(this, SharedHelper.instance().getMainActivityClass())
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Assigned in onCreate and used afterwards by the listeners and dialog callbacks.
     */
    Preference usb_mode;
	Preference usb_system;
	Preference auto_usb_mode;
	Preference persistent_usb_mode;
	Preference usb_setup;
	CheckBoxPreference auto_switch_usb_mode;

	@Override
	public int registerActivityResult(OnActivityResultListener listener) {
		return activityResultManager.registerActivityResult(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the manager does not claim fall through to the default handling.
		if (!activityResultManager.onActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
	}

	public void openUsbSystemDialog() {
		// Turns the UsbSystem definitions into view models sorted by their natural order, then
		// shows a checkable list. A null result from doInBackground means root could not be
		// acquired.
		new ProgressAsyncTask<List<UsbSystem.Definition>, Integer, List<UsbSystemViewModel>>(this) {
			@Override
			public void initializeDialog(ProgressDialog dialog) {
				dialog.setMessage("Loading USB Systems...");
			}

			@Override
			protected List<UsbSystemViewModel> doInBackground(List<UsbSystem.Definition>... factories) {
				List<UsbSystemViewModel> views = null;
				Reference<RootShell> ref;
				try {
					ref = RootShell.instance.acquire();
				} catch (RootNotAvailableException e) {
					return views;
				}
				try {
					views = new ArrayList<UsbSystemViewModel>();
					// factories[0] is the single list passed to execute at the bottom of this
					// method.
					for(UsbSystem.Definition factory : factories[0]) {
						UsbSystemViewModel view = new UsbSystemViewModel();
						view.id = factory.getId();
						view.title = factory.getTitle();
						view.priority = factory.getPriority();
						views.add(view);
					}
					Collections.sort(views);
				} finally {
					// Releases the shell reference even if building the list throws.
					ref.destroy();
				}
				return views;
			}

			@Override
			protected void onPostExecute(List<UsbSystemViewModel> usbSystemViews) {
				super.onPostExecute(usbSystemViews);
				if (usbSystemViews == null) {
					Toast.makeText(context, "Root could not be acquired", Toast.LENGTH_LONG).show();
				} else {
					final CheckableListView<UsbSystemViewModel> lv = new CheckableListView<UsbSystemViewModel>(context);
					ListAdapter adapter = new UsbSystemAdapter(context, usbSystemViews, true);
					lv.setAdapter(adapter);
					// Checks the row whose item id equals the hashCode of the stored system id
					// string.
					lv.setCheckedItemById(preferences.getUsbSystem().hashCode());
					new AlertDialog.Builder(context).setView(lv).setPositiveButton("Use", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Pressing "Use" with no row checked leaves the settings unchanged.
							if (lv.getCheckedItem() == null) return;
							preferences.setUsbSystem(lv.getCheckedItem().id);
							// Keeps the persistent mode entry in step with the newly chosen
							// system.
							persistent_usb_mode.setEnabled("setprop".equals(lv.getCheckedItem().id));
						}
					}).setNegativeButton("Cancel", null).show();
				}
			}
		}.execute(Arrays.asList(UsbSystem.definitions));
	}

	@SuppressWarnings("unchecked")
	public class UsbModeAdapter extends GBaseAdapter<UsbMode> {
		public UsbModeAdapter(Context context, List<UsbMode> list) {
			super(context, list);
		}

		@Override
		protected View createView(UsbMode item, View itemView, ViewGroup parent) {
			// A fresh row is inflated on every call and itemView is not reused.
			View v = View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
			TextView text = (TextView)v.findViewById(android.R.id.text1);
			text.setText(item.getTitle().replace(" + ", "\n"));
			text.setMinHeight(96);
			text.setMaxLines(3);
			return v;
		}
	}

	/**
	 * Carries the background result to the UI thread: either an exception, or the available modes
	 * plus the mode to pre-check.
	 */
	class AsyncUsbModeResult {
		Exception exception;
		List<UsbMode> availableModes;
		UsbMode currentMode;
	}

	/**
	 * selectedMode runs on the background thread with the shell held and picks the row to
	 * pre-check. action runs on the UI thread with the row the user confirms with "Use".
	 */
	public void openUsbModeDialog(final UsbSystem.Definition usbSystemDefinition,
								  final Func<UsbSystem, UsbMode> selectedMode,
								  final Action<UsbMode> action) {
		new ProgressAsyncTask<Integer, Integer, AsyncUsbModeResult>(this) {
			@Override
			public void initializeDialog(ProgressDialog dialog) {
				dialog.setMessage("Loading USB modes...");
			}

			@Override
			protected AsyncUsbModeResult doInBackground(Integer... nothing) {
				AsyncUsbModeResult result = new AsyncUsbModeResult();
				Reference<RootShell> ref;
				try {
					ref = RootShell.instance.acquire();
				} catch (RootNotAvailableException e) {
					result.exception = e;
					return result;
				}
				try {
					UsbSystem usbSystem = usbSystemDefinition.create();
					result.availableModes = Arrays.asList(usbSystem.getAvailableModes());
					// Only failures of the selectedMode callback are caught here; the available
					// modes are still returned alongside them.
					try {
						result.currentMode = selectedMode.call(usbSystem);
					} catch (Exception e) {
						result.exception = e;
					}
				} finally {
					ref.destroy();
				}
				return result;
			}

			@Override
			protected void onPostExecute(AsyncUsbModeResult result) {
				super.onPostExecute(result);
				// Any captured exception, from root or the callback, replaces the dialog with a
				// toast of its message.
				if (result.exception != null) {
					Toast.makeText(context, result.exception.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					final CheckableListView<UsbMode> lv = new CheckableListView<UsbMode>(context);
					lv.setAdapter(new UsbModeAdapter(context, result.availableModes));
					lv.setCheckedItem(result.currentMode);
					new AlertDialog.Builder(context).setView(lv).setPositiveButton("Use", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// action is only called when a row is checked.
							if (lv.getCheckedItem() != null) action.call(lv.getCheckedItem());
						}
					}).setNegativeButton("Cancel", null).show();
				}
			}
		}.execute();
	}

	/**
	 * doInBackground returns null on success, or the RootNotAvailableException or UsbModeException
	 * that stopped it; onPostExecute picks the feedback by exception type.
	 */
	public void setUsbModeAsync(final UsbSystem.Definition usbSystemDefinition, final UsbMode mode) {
		// mode must not be null.
		Utils.Assert(mode != null);
		new ProgressAsyncTask<String, String, Exception>(this) {
			@Override
			public void initializeDialog(ProgressDialog dialog) {
				dialog.setMessage("Setting USB mode...");
			}

			@Override
			protected Exception doInBackground(String... strings) {
				Reference<RootShell> ref;
				try {
					ref = RootShell.instance.acquire();
				} catch (RootNotAvailableException e) {
					return e;
				}
				try {
					UsbSystem usbSystem = usbSystemDefinition.create();
					usbSystem.setUsbMode(mode);
				} catch (UsbSystem.UsbModeException e) {
					return e;
				} finally {
					ref.destroy();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				// A null result, meaning success, shows nothing.
				if (e instanceof RootNotAvailableException) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				} else if (e instanceof UsbSystem.UsbModeException){
					// The neutral button reopens the USB system picker, so the user can switch
					// systems and retry.
					new AlertDialog.Builder(context).setTitle("Setting USB mode failed")
							.setMessage("The following error occured:\n" + e.getMessage() + "\n\n" + "The current USB system might not be supported on your phone, so you could try a different USB system.")
							.setNeutralButton("Change USB system", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									openUsbSystemDialog();
								}
							}).setNegativeButton("Close", null).show();
				}
			}
		}.execute();
	}

	/**
	 * Always uses SetPropUsbSystem whatever system is stored; the entry is only enabled while
	 * "setprop" is selected.
	 */
	public void setPersistentUsbModeAsync(final UsbMode mode) {
		Utils.Assert(mode != null);
		new ProgressAsyncTask<String, String, Exception>(this) {
			@Override
			public void initializeDialog(ProgressDialog dialog) {
				dialog.setMessage("Setting persistent USB mode...");
			}

			@Override
			protected Exception doInBackground(String... strings) {
				Reference<RootShell> ref;
				try {
					ref = RootShell.instance.acquire();
				} catch (RootNotAvailableException e) {
					return e;
				}
				try {
					SetPropUsbSystem usbSystem = new SetPropUsbSystem();
					usbSystem.setPersistentUsbMode(mode);
				} catch (UsbSystem.UsbModeException e) {
					return e;
				} finally {
					ref.destroy();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception e) {
				super.onPostExecute(e);
				if (e instanceof RootNotAvailableException) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				} else if (e instanceof UsbSystem.UsbModeException){
					// Unlike setUsbModeAsync, no option to change the USB system is offered here.
					new AlertDialog.Builder(context).setTitle("Setting persistent USB mode failed")
							.setMessage("Could not change persistent USB mode. This might not be supported on your device.")
							.setNegativeButton("Close", null).show();
				}
			}
		}.execute();
	}
}
