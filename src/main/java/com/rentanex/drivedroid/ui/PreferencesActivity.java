/*
 * Shows the app's settings screen and lets the user pick a USB system, the current USB mode, a
 * persistent mode and an automatic mode, using root access. Each USB choice follows the same path:
 * a click handler calls openUsbModeDialog or openUsbSystemDialog, which loads data on a background
 * task while a progress dialog shows, then offers a single-choice list in an AlertDialog. The
 * confirmed choice is either saved to Preferences or passed to setUsbModeAsync or
 * setPersistentUsbModeAsync, which apply it on another background task. Every background step
 * takes a RootShell reference first and destroys it in a finally block. Activity results are
 * routed to listeners registered through ActivityResultManager.
 */
package com.rentanex.drivedroid.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.rentanex.drivedroid.Action;
import com.rentanex.drivedroid.MainActivity;
import com.rentanex.drivedroid.Preferences;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.RootNotAvailableException;
import com.rentanex.drivedroid.RootShell;
import com.rentanex.drivedroid.Utils;
import com.rentanex.common.managers.OnActivityResultListener;
import com.rentanex.drivedroid.components.downloads.activities.RepositoryListActivity;
import com.rentanex.drivedroid.core.ui.Donate;
import com.rentanex.drivedroid.core.ui.ProgressAsyncTask;
import com.rentanex.drivedroid.usb.SetPropUsbSystem;
import com.rentanex.drivedroid.usb.UsbFunction;
import com.rentanex.drivedroid.usb.UsbMode;
import com.rentanex.drivedroid.usb.UsbModes;
import com.rentanex.drivedroid.usb.UsbSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PreferencesActivity extends BasePreferenceActivity
        implements ActivityResultRegistrar {

    /**
     * Maps request codes to the listeners that wait for them; onActivityResult looks up and
     * removes entries from its listeners map.
     */
    ActivityResultManager activityResultManager;

    /**
     * Built in onCreate; every click handler and dialog below reads or writes the stored USB
     * system and modes through it, so none of them may run before onCreate.
     */
    Preferences preferences;
    Preference usb_system;
    Preference usb_mode;
    Preference persistent_usb_mode;
    CheckBoxPreference auto_switch_usb_mode;
    Preference auto_usb_mode;
    Preference repositories;
    Preference usb_setup;

    /**
     * The manager is created here rather than in onCreate, so registerActivityResult works even if
     * it is called before the activity is created.
     */
    public PreferencesActivity() {
        activityResultManager = new ActivityResultManager();
    }

    @SuppressWarnings(value = "deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = new Preferences(this);

        setPreferencesFromResource(R.layout.preferences);

        repositories = findPreference("repositories");
        repositories.setIntent(new Intent(getApplicationContext(), RepositoryListActivity.class));

        usb_setup = findPreference("usb_setup");
        usb_setup.setIntent(new Intent(getApplicationContext(), UsbSetupWizardActivity.class));

        persistent_usb_mode = findPreference("persistent_usb_mode");
        // Offers the modes of the stored USB system with the device's persistent mode pre-checked;
        // the chosen mode is written by setPersistentUsbModeAsync.
        persistent_usb_mode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UsbSystem.Definition definition = UsbSystem.findDefinition(preferences.getUsbSystem());
                openUsbModeDialog(
                        definition,
                        new Function<UsbSystem, UsbMode>() {
                            @Override
                            public UsbMode apply(UsbSystem input) {
                                // Only a SetPropUsbSystem has a persistent mode; for any other
                                // system no mode is pre-checked.
                                if (!(input instanceof SetPropUsbSystem)) return null;

                                SetPropUsbSystem sps = (SetPropUsbSystem) input;

                                try {
                                    return sps.getPersistentMode();
                                } catch (UsbSystem.UsbModeException e) {
                                    // Function.apply cannot throw checked exceptions, so the
                                    // failure is wrapped; doInBackground in openUsbModeDialog
                                    // catches it into result.error, and its toast shows the
                                    // wrapped message, which Java builds from the cause's
                                    // toString.
                                    throw new RuntimeException(e);
                                }
                            }
                        },
                        new Action<UsbMode>() {
                            @Override
                            public void accept(UsbMode value) {
                                setPersistentUsbModeAsync(value);
                            }
                        });
                return false;
            }
        });


        // Checking or unchecking this box enables or disables the auto_usb_mode entry to match the
        // new value.
        auto_switch_usb_mode = (CheckBoxPreference) findPreference("auto_switch_usb_mode");
        auto_switch_usb_mode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // auto_usb_mode is assigned a few lines below; that is fine because this listener
                // only runs on a later user change, after onCreate has finished.
                auto_usb_mode.setEnabled((Boolean) newValue);
                return true;
            }
        });

        auto_usb_mode = findPreference("auto_usb_mode");
        // Sets the starting enabled state from the saved flag, since the change listener only
        // fires on later changes.
        auto_usb_mode.setEnabled(preferences.isAutoSwitchUsbMode());
        auto_usb_mode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                UsbSystem.Definition definition = UsbSystem.findDefinition(preferences.getUsbSystem());
                openUsbModeDialog(
                        definition,
                        new Function<UsbSystem, UsbMode>() {
                            @Override
                            public UsbMode apply(UsbSystem input) {
                                // The saved automatic mode is kept as a string and matched against
                                // the system's modes, so a mode saved under another USB system may
                                // find no match and leave nothing checked.
                                String autoModeId = preferences.getAutoUsbMode();
                                return UsbModes.<UsbMode>findMode(autoModeId, input.getModes());
                            }
                        },
                        new Action<UsbMode>() {
                            @Override
                            public void accept(UsbMode value) {
                                // Stores the mode's toString form, the same string findMode is
                                // given on the next open.
                                preferences.setAutoUsbMode(value.toString());
                            }
                        });
                return false;
            }
        });


        usb_mode = findPreference("usb_mode");
        usb_mode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Final because the Action below passes the same definition to setUsbModeAsync, so
                // the mode is applied through the system it was listed from.
                final UsbSystem.Definition definition = UsbSystem.findDefinition(preferences.getUsbSystem());
                openUsbModeDialog(
                        definition,
                        new Function<UsbSystem, UsbMode>() {
                            @Override
                            public UsbMode apply(UsbSystem input) {
                                try {
                                    return input.getCurrentMode();
                                } catch (UsbSystem.UsbModeException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        },
                        new Action<UsbMode>() {
                            @Override
                            public void accept(UsbMode value) {
                                setUsbModeAsync(definition, value);
                            }
                        });
                return false;
            }
        });

        usb_system = findPreference("usb_system");
        usb_system.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openUsbSystemDialog();
                return false;
            }
        });

        // Only the "setprop" USB system supports a persistent mode; openUsbSystemDialog keeps this
        // in step when the system changes.
        persistent_usb_mode.setEnabled(preferences.getUsbSystem().equals("setprop"));


        Preference sendsupportemail = findPreference("sendsupportemail");
        sendsupportemail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens a support email built from these labelled text fields; the ROM field
                // starts with a default answer.
                Support.sendSupportEmail(PreferencesActivity.this, ImmutableList.of(
                        Support.editText("Problem description"),
                        Support.editText("What you tried"),
                        Support.editText("What ROM you are using", "stock (default)"),
                        Support.editText("What images you tried"),
                        Support.editText("Additional information")
                ));
                return false;
            }
        });

        Preference donate = findPreference("donate");
        donate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Donate.showDonateDialog(PreferencesActivity.this);
                return false;
            }
        });

        Preference about = findPreference("about");
        about.setIntent(new Intent(this, AboutActivity.class));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and finishes the
            // activities above it instead of stacking a new copy.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public int registerActivityResult(OnActivityResultListener listener) {
        // Hands back the request code under which the listener is stored; onActivityResult uses
        // that code to find it.
        return activityResultManager.registerActivityResult(listener);
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        // a registered listener handles its request code once; others go to the default handling
        OnActivityResultListener listener = activityResultManager.listeners.get(requestCode);
        if (listener != null) {
            // Removed before the call, so each listener runs at most once even if it throws or
            // registers again.
            activityResultManager.listeners.remove(requestCode);
            listener.onActivityResult(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void openUsbSystemDialog() {
        // The definitions list is passed through execute and read as lists[0] in doInBackground; a
        // null result means root could not be acquired.
        new ProgressAsyncTask<List, Void, List>(this) {

            @Override
            public void initializeDialog(ProgressDialog dialog) {
                dialog.setMessage("Loading USB Systems...");
            }

            @Override
            protected void onPostExecute(List result) {
                super.onPostExecute(result);

                if (result == null) {
                    Toast.makeText(context, "Root could not be acquired", Toast.LENGTH_LONG).show();
                    return;
                }

                // show dialog
                final CheckableListView<com.rentanex.drivedroid.models.view.UsbSystem> view =
                        new CheckableListView<com.rentanex.drivedroid.models.view.UsbSystem>(context);
                view.setAdapter(new UsbSystemAdapter(context, result, true));

                // Pre-checks the row whose id equals the hashCode of the stored system id string.
                view.setCheckedItemById(preferences.getUsbSystem().hashCode());

                new AlertDialog.Builder(context)
                        .setView(view)
                        .setPositiveButton("Use", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing Use with nothing checked keeps the current system.
                                if (view.getCheckedItem() == null) return;
                                preferences.setUsbSystem(view.getCheckedItem().id);
                                // Same rule as in onCreate: the persistent mode entry is usable
                                // only for the "setprop" system.
                                persistent_usb_mode.setEnabled("setprop".equals(view.getCheckedItem().id));
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }

            @Override
            protected List doInBackground(List... lists) {
                Reference<RootShell> rootShell;
                try {
                    // Root is taken only to confirm it is available before listing; the
                    // definitions themselves are read without the shell.
                    rootShell = RootShell.instance.acquire();
                } catch (RootNotAvailableException e) {
                    return null;
                }

                try {
                    List<com.rentanex.drivedroid.models.view.UsbSystem> result =
                            new ArrayList<com.rentanex.drivedroid.models.view.UsbSystem>();

                    List<UsbSystem.Definition> definitions = lists[0];

                    for (UsbSystem.Definition definition : definitions) {
                        result.add(new com.rentanex.drivedroid.models.view.UsbSystem(
                                definition.getName(),
                                definition.getDescription(),
                                definition.getParameter(),
                                definition.getSupportLevel()
                        ));
                    }

                    // Sorts by the natural order of the view model, so the list order does not
                    // depend on the order of UsbSystem.definitions.
                    Collections.sort(result);

                    return result;
                } finally {
                    // Runs after the list is built, whether it succeeded or threw.
                    rootShell.destroy();
                }

            }
        }.execute(Arrays.asList(UsbSystem.definitions));
    }

    /**
     * Loads the modes of the given definition and the one to pre-check on a background task, shows
     * them for selection, and passes a confirmed choice to action. The function picks the
     * pre-checked mode and may return null; any exception it throws is shown as a toast instead of
     * the dialog.
     */
    public void openUsbModeDialog(
            final UsbSystem.Definition definition,
            final Function<UsbSystem, UsbMode> function,
            final Action<UsbMode> action) {
        new ProgressAsyncTask<Integer, Void, AsyncUsbModeResult>(this) {

            @Override
            public void initializeDialog(ProgressDialog dialog) {
                dialog.setMessage("Loading USB modes...");
            }

            @Override
            protected void onPostExecute(AsyncUsbModeResult result) {
                super.onPostExecute(result);

                // Any error, from root or from the function, stops here, so a partly filled result
                // is never shown.
                if (result.error != null) {
                    Toast.makeText(context, result.error.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                // show dialog
                final CheckableListView<UsbMode> view = new CheckableListView<UsbMode>(context);
                view.setAdapter(new UsbModeAdapter(context, result.modes));

                view.setCheckedItem(result.mode);

                new AlertDialog.Builder(context)
                        .setView(view)
                        .setPositiveButton("Use", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing Use with nothing checked does nothing, so action never
                                // receives null; the setters below assert this too.
                                if (view.getCheckedItem() == null) return;
                                action.accept(view.getCheckedItem());
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }

            @Override
            protected AsyncUsbModeResult doInBackground(Integer... params) {
                AsyncUsbModeResult result =
                        new AsyncUsbModeResult();

                Reference<RootShell> rootShell;
                try {
                    rootShell = RootShell.instance.acquire();
                } catch (RootNotAvailableException e) {
                    result.error = e;
                    return result;
                }

                try {
                    // A fresh system is created from the definition on each load, while the root
                    // reference is held.
                    UsbSystem system = definition.createSystem();
                    result.modes = Arrays.asList(system.getModes());
                    // Only the function's call is guarded, so a failure choosing the current mode
                    // is reported while modes is already filled in.
                    try {
                        result.mode = function.apply(system);
                    } catch (Exception e) {
                        result.error = e;
                    }
                } finally {
                    rootShell.destroy();
                }

                return result;
            }
        }.execute();
    }

    /**
     * Applies mode through a system created from definition, returning null on success or the
     * caught exception, and reports failures on the UI thread.
     */
    public void setUsbModeAsync(final UsbSystem.Definition definition, final UsbMode mode) {
        Utils.assertTrue(mode != null);

        new ProgressAsyncTask<String, Void, Exception>(PreferencesActivity.this) {
            @Override
            public void initializeDialog(ProgressDialog dialog) {
                dialog.setMessage("Setting USB mode...");
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);

                // A null result means success and shows nothing; only the two exception types
                // returned by doInBackground are handled.
                if (e instanceof RootNotAvailableException) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                } else if (e instanceof UsbSystem.UsbModeException) {
                    new AlertDialog.Builder(context)
                            .setTitle("Setting USB mode failed")
                            .setMessage("The following error occured:\n" + e.getMessage() +
                                    "\n\nThe current USB system might not be supported on your phone, " +
                                    "so you could try a different USB system.")
                            .setNeutralButton("Change USB system", new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PreferencesActivity.this.openUsbSystemDialog();
                                }
                            })
                            .setNegativeButton("Close", null)
                            .show();
                }
            }

            @Override
            protected Exception doInBackground(String... params) {
                Reference<RootShell> rootShell;
                try {
                    rootShell = RootShell.instance.acquire();
                } catch (RootNotAvailableException e) {
                    return e;
                }

                try {
                    UsbSystem system = definition.createSystem();
                    system.setMode(mode);
                } catch (UsbSystem.UsbModeException e) {
                    return e;
                } finally {
                    // Runs on success and on failure, before the result is returned.
                    rootShell.destroy();
                }

                return null;
            }
        }.execute();
    }

    /**
     * Always writes through a new SetPropUsbSystem, whatever system is stored; the persistent mode
     * entry calling it is enabled only for "setprop".
     */
    public void setPersistentUsbModeAsync(final UsbMode mode) {
        Utils.assertTrue(mode != null);

        new ProgressAsyncTask<String, Void, Exception>(PreferencesActivity.this) {
            @Override
            public void initializeDialog(ProgressDialog dialog) {
                dialog.setMessage("Setting persistent USB mode...");
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);

                if (e instanceof RootNotAvailableException) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                } else if (e instanceof UsbSystem.UsbModeException) {
                    new AlertDialog.Builder(context)
                            .setTitle("Setting persistent USB mode failed")
                            .setMessage("Could not change persistent USB mode. This might not be supported " +
                                    "on your device.")
                            .setNegativeButton("Close", null)
                            .show();
                }
            }

            @Override
            protected Exception doInBackground(String... params) {
                Reference<RootShell> rootShell;
                try {
                    rootShell = RootShell.instance.acquire();
                } catch (RootNotAvailableException e) {
                    return e;
                }

                try {
                    SetPropUsbSystem system = new SetPropUsbSystem();
                    system.setPersistentMode(mode);
                } catch (UsbSystem.UsbModeException e) {
                    return e;
                } finally {
                    rootShell.destroy();
                }

                return null;
            }
        }.execute();
    }

    /**
     * Carries the background load's outcome to onPostExecute: the list of modes, the mode to
     * pre-check, which may be null, and an error, where non-null means the dialog is skipped.
     */
    class AsyncUsbModeResult {
        List<UsbMode> modes;
        UsbMode mode;
        Exception error;
    }

    /**
     * Shows each UsbMode as one single-choice row listing its function names.
     */
    public class UsbModeAdapter extends GBaseAdapter {
        public UsbModeAdapter(Context context, List data) {
            super(context, data);
        }

        @Override
        protected final View createView(Object item, View convertView,
                ViewGroup parent) {
            UsbMode mode = (UsbMode) item;

            // A new row is inflated on every call; convertView is not reused.
            View view = View.inflate(context, android.R.layout.simple_list_item_single_choice, null);

            TextView text = (TextView) view.findViewById(android.R.id.text1);

            StringBuilder builder = new StringBuilder();
            boolean first = true;

            // Joins function names with line breaks, for example functions named adb and mtp give
            // "adb\nmtp".
            for (UsbFunction function : mode.functions) {
                if (first) first = false;
                else builder.append("\n");

                builder.append(function.name);
            }

            // A " + " inside a name also becomes a line break, so "adb + mtp" shows as two lines;
            // at most three lines are shown, and the minimum height is in pixels.
            text.setText(builder.toString().replace(" + ", "\n"));
            text.setMinHeight(96);
            text.setMaxLines(3);

            return view;
        }
    }
}
