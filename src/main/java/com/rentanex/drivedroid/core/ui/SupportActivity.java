/*
 * Collects support entries passed in the launching intent and shows the visible and editable ones
 * in a scrolling form. A background task builds a text report from the app version, build
 * properties and preferences, and, through a root shell, from command availability, USB systems,
 * logical units, files under /sys and init rules. The report and the user's Send tap can finish in
 * either order: onGenerated and onAccept each set a flag, and whichever runs second calls send.
 * send writes each field as a section ahead of the report and offers the result to an email
 * chooser.
 */
package com.rentanex.drivedroid.core.ui;

import com.rentanex.drivedroid.ui.Support;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rentanex.drivedroid.core.GuiBuilder;
import com.rentanex.drivedroid.core.LogicalUnit;
import com.rentanex.drivedroid.core.R;
import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.core.RootNotAvailableException;
import com.rentanex.drivedroid.core.RootShell;
import com.rentanex.drivedroid.core.SharedHelper;
import com.rentanex.drivedroid.core.TextWriter;
import com.rentanex.drivedroid.core.usb.UsbMode;
import com.rentanex.drivedroid.core.usb.UsbSystem;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class SupportActivity extends SherlockActivity {
	/**
	 * Base of every form value: name becomes the section heading in send, and getValue is read
	 * only when send runs.
	 */
	public abstract class Field {
		public String name;

		public Field(String name) {
			this.name = name;
		}

		public abstract String getValue();
	}
	public class StaticField extends Field {
		public String value;

		public StaticField(String name, String value) {
			super(name);
			this.value = value;
		}

		@Override
		public String getValue() {
			return value;
		}
	}
	/**
	 * Reads the EditText at call time, so edits made after the form was built are included in the
	 * email.
	 */
	public class UserSuppliedField extends Field {
		public EditText editText;

		public UserSuppliedField(String name, EditText editText) {
			super(name);
			this.editText = editText;
		}

		@Override
		public String getValue() {
			return editText.getText().toString();
		}
	}
	/**
	 * Serves only as the AsyncTask's parameter and progress type; execute is called with no
	 * arguments.
	 */
	class Param{
	}

	/**
	 * Exists only while the user has accepted but the report is still being built; onGenerated
	 * dismisses it and clears it to null.
	 */
	ProgressDialog generatingDialog;
	MenuItem okItem;
	List<Field> fields = new ArrayList<Field>();
	String supportInformation;
	/**
	 * isGenerated and isAccepted together decide when send runs; see onGenerated and onAccept.
	 */
	boolean isGenerated = false;
	boolean isAccepted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle("Prepare support email");
		getSherlock().setProgressBarIndeterminate(true);

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Entries are read from keys entryN_title, entryN_type and entryN_value for N = 0, 1, 2 and so
	 * on, stopping at the first missing title. For example, with entry0 and entry2 present but no
	 * entry1, only entry0 is read.
	 */
	public void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		List<Support.Entry> entries = new ArrayList<Support.Entry>();
		int i = 0;
		while (extras != null && extras.containsKey("entry" + i + "_title")) {
			entries.add(new Support.Entry(
				extras.getString("entry" + i + "_title"),
				extras.getInt("entry" + i + "_type"),
				extras.getString("entry" + i + "_value")
			));
			i++;
		}

		// Cleared so that a later intent replaces the earlier form's fields instead of adding to
		// them.
		fields.clear();

		GuiBuilder b = new GuiBuilder(this);
		LinearLayout stack = b.createVerticalStack();

		for (Support.Entry entry : entries) {
			switch (entry.type) {
				case 0:
					// Static value, not shown
					fields.add(new StaticField(entry.title, entry.value));
					break;
				case 1:
					// Static value, shown to the user
					fields.add(new StaticField(entry.title, entry.value));
					stack.addView(b.createVerticalStack(
							b.createTextView(entry.title + ":"),
							b.createTextView(entry.value))
					);
					break;
				case 2:
					// Value editable by the user
					EditText editText = b.createEditText();
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					editText.setText(entry.value);
					fields.add(new UserSuppliedField(entry.title, editText));

					stack.addView(b.createVerticalStack(
							b.createTextView(entry.title + ":"),
							editText)
					);
					break;
				// Any type other than 0, 1 or 2 is dropped and is not included in the email.
				default:
					break;
			}
		}

		setContentView(b.fill(b.createScrollView(stack)));
		// The spinner stays on until onGenerated hides it.
		getSherlock().setProgressBarIndeterminateVisibility(true);

		// The report is gathered off the UI thread. onGenerated runs once it is finished.
		// A task runs only once, so each intent gets its own.
		generateSupportInformation().execute();
	}
	/**
	 * The task returns the whole report as one string; onPostExecute hands it to the activity.
	 */
	private AsyncTask<Param, Param, String> generateSupportInformation() { return new AsyncTask<Param, Param, String>() {
		@Override
		protected String doInBackground(Param... params) {
			Context context = SupportActivity.this;
			TextWriter w = new TextWriter();

			try {
				w.beginSection("DriveDroid information");
				// Strips a trailing ".MainActivity" from the class name, so a class
				// a.b.MainActivity gives "a.b"; any other name is kept whole.
				w.appendProperty("Namespace", SharedHelper.instance().getMainActivityClass().getCanonicalName().replaceFirst("\\.MainActivity$", ""));
				// If the package cannot be found, the Version line is left out and the report
				// continues.
				try {
					String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					w.appendProperty("Version", versionName);
				} catch (PackageManager.NameNotFoundException e) {
				}
				w.endSection();

				w.beginSection("System information");
				w.appendProperty("ID", Build.ID);
				w.appendProperty("Type", Build.TYPE);
				w.appendProperty("Board", Build.BOARD);
				w.appendProperty("Bootloader", Build.BOOTLOADER);
				w.appendProperty("Hardware", Build.HARDWARE);
				w.appendProperty("Brand", Build.BRAND);
				w.appendProperty("Manufacturer", android.os.Build.MANUFACTURER);
				w.appendProperty("Device", android.os.Build.DEVICE);
				w.appendProperty("Model", android.os.Build.MODEL);
				w.appendProperty("Product", android.os.Build.PRODUCT);
				w.appendProperty("Display", android.os.Build.DISPLAY);
				w.appendProperty("Version codename", Build.VERSION.CODENAME);
				w.appendProperty("Version incremental", Build.VERSION.INCREMENTAL);
				w.appendProperty("Version release", Build.VERSION.RELEASE);
				w.appendProperty("Version SDK_INT", Build.VERSION.SDK_INT);
				w.endSection();

				w.beginSection("Preferences");
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				// Every key in the default preferences is written, whatever its type.
				for(Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
					w.appendProperty(entry.getKey(), entry.getValue());
				}
				w.endSection();

				// acquire throws RootNotAvailableException when no root shell is available; the
				// finally block releases the reference even if appending fails partway.
				Reference<RootShell> root = RootShell.instance.acquire();
				try {
					w.root = root;
					appendRootInformation(w, root);
				}
				finally {
					root.destroy();
				}
			} catch (RootNotAvailableException e) {
				// Without root, the sections written so far are sent.
				return w.toString();
			}
			catch (Exception e){
				// A failure may leave sections open, so the writer's indentation state is reset
				// before the exception text is appended below the partial report.
				w.indentation = 0;
				w.beginOfLine = false;
				w.appendLine();
				w.appendLine(e.toString());
			}

			return w.toString();
		}

		private void appendRootInformation(final TextWriter w, Reference<RootShell> root) {
			w.appendCommand("getprop ro.build.host");
			w.appendCommand("getprop ro.modversion");

			String[] commands = { "cat", "grep", "readlink", "find", "getprop", "setprop", "zcat", "fdisk", "dd", "mkfs.ext2", "mkfs.vfat" };
			StringBuilder foundCommands = new StringBuilder();
			StringBuilder notfoundCommands = new StringBuilder();
			for (String command : commands) {
				// "command -v" exits with 0 when the name resolves; each name gets a leading
				// space, giving for example " cat grep dd".
				if (root.get().execute("command -v " + command).exitCode == 0) {
					foundCommands.append(" " + command);
				} else {
					notfoundCommands.append(" " + command);
				}
			}

			w.beginSection("Commands");
			w.appendProperty("Found", foundCommands);
			w.appendProperty("Not found", notfoundCommands);
			w.endSection();

			w.beginSection("Rom information");
			w.appendCommand("cat /proc/version");
			w.appendCommand("cat /sys/class/android_usb/f_mass_storage/inquiry_string");
			w.endSection();

			w.beginSection("USB Systems");
			for (UsbSystem.Definition definition : UsbSystem.definitions) {
				w.beginSection(definition.getId());
				int priority = definition.getPriority();
				w.appendProperty("Priority", priority);
				// Only systems with a positive priority are instantiated and asked for their modes
				// and extra info; the rest show just their priority.
				if (priority > 0) {
					UsbSystem system = definition.create();
					w.beginSection("Modes");
					for (UsbMode mode : system.getAvailableModes()) {
						w.appendLine(mode.toString());
					}
					w.endSection();
					definition.writeSupportInfo(w);
				}
				w.endSection();
			}
			w.endSection();

			w.beginSection("Detected LUNs");
			LogicalUnit[] units = LogicalUnit.getLogicalUnits(RootShell.instance);
			for (LogicalUnit unit : units) {
				w.beginSection("LUN " + unit.getTitle());
				w.appendProperty("Path", unit.getPath());
				w.appendProperty("File", unit.getFile());
				// A null support object means the unit lacks that attribute.
				w.appendProperty("Cdrom", unit.cdromSupport != null ? Boolean.toString(unit.cdromSupport.isCdrom()) : "(not supported)");
				w.appendProperty("ReadOnly", unit.readOnlySupport != null ? Boolean.toString(unit.readOnlySupport.isReadOnly()) : "(not supported))");
				w.appendCommand("grep . " + new File(unit.getPath()).getAbsolutePath() + "/*");
				w.endSection();
			}
			w.endSection();

			w.beginSection("Possible luns in /sys");
			// The filter always returns true so the walk goes on everywhere; each entry named
			// "file" is printed, with "-> target" added when its canonical path differs, e.g.
			// "/sys/a/file -> /sys/b/file".
			findFile(new File("/sys"), new FileFilter() {
				@Override
				public boolean accept(File file) {
					if (file.getName().equals("file")) {
						String absolutePath = file.getAbsolutePath();
						String path;
						try {
							path = file.getCanonicalPath();
						} catch (IOException e) {
							path = absolutePath;
						}
						if (absolutePath.equals(path)) {
							w.appendLine(absolutePath);
						} else {
							path = absolutePath + " -> " + path;
							w.appendLine(path);
						}
					}
					return true;
				}
			});
			w.endSection();

			w.beginSection("USB related init properties");
			RootShell.Result result = root.get().execute("cat /init*.rc");
			Scanner scanner = new Scanner(result.output);
			// the line that ended a block is looked at again, as it may start the next one
			String next = null;
			// Prints each block whose header starts with "on property:" and mentions usb, together
			// with the indented lines after it. For "on property:sys.usb.config=mtp", then "
			// write …", then "on boot", the first two lines are printed, a blank line follows, and
			// "on boot" is then tested and skipped.
			while (next != null || scanner.hasNextLine()) {
				String line = next != null ? next : scanner.nextLine();
				next = null;
				if (line.startsWith("on property:") && line.contains("usb")) {
					w.appendLine(line);
					while (scanner.hasNextLine()) {
						line = scanner.nextLine();
						if (line.startsWith(" ") || line.startsWith("\t")) {
							w.appendLine(line);
						} else {
							w.appendLine();
							next = line;
							break;
						}
					}
				}
			}
			w.endSection();
		}

		// Treats a path as a link when its canonical form differs from its absolute form; an I/O
		// error also counts as a link, so that path is not descended into.
		private boolean isSymbolicLink(File file) {
			try {
				return !file.getCanonicalPath().equals(file.getAbsolutePath());
			} catch (IOException e) {
				return true;
			}
		}

		private void findFile(File startFile, FileFilter filter) {
			// The filter sees every entry, including plain files, before the directory check
			// decides whether to recurse.
			if (!filter.accept(startFile) || !startFile.isDirectory()) return;
			if (isSymbolicLink(startFile)) return; // Don't follow symbolic links, to avoid loops
			for (File file : startFile.listFiles()) {
				// Each child is walked inside its own try, so an error in one subtree skips only
				// that subtree.
				try {
					findFile(file, filter);
				} catch (Exception e) {
				}
			}
		}

		// Runs on the UI thread, the same thread as onAccept, so the two flags are never read and
		// written at the same time.
		protected void onPostExecute(String result) {
			supportInformation = result;
			onGenerated();
		}
	}; }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No item id is given, so onMenuItemSelected recognises this item by comparing object
		// identity with okItem.
		okItem = menu.add("Send");
		okItem.setIcon(R.drawable.ic_action_accept).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			// The action bar home button cancels without sending.
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				return true;
		}
		if (item == okItem) {
			onAccept();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * If the user already tapped Send, the waiting dialog is closed and the email goes out now;
	 * otherwise the flag lets a later onAccept send at once.
	 */
	void onGenerated() {
		getSherlock().setProgressBarIndeterminateVisibility(false);
		isGenerated = true;
		if (isAccepted) {
			if (generatingDialog != null) {
				generatingDialog.dismiss();
				generatingDialog = null;
			}
			send();
		}
	}

	/**
	 * Before the report is ready, this only shows the waiting dialog, and onGenerated sends later.
	 */
	void onAccept() {
		isAccepted = true;
		if (isGenerated) {
			send();
		} else {
			generatingDialog = new ProgressDialog(this);
			generatingDialog.setMessage("Retrieving device information...");
			generatingDialog.show();
		}
	}

	void send() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		i.putExtra(Intent.EXTRA_SUBJECT, "DriveDroid support");

		// Each field becomes an empty line followed by a section holding its trimmed value, placed
		// ahead of the generated report.
		TextWriter w = new TextWriter();
		for (Field field : fields) {
			w.appendLine();
			w.beginSection(field.name);
			w.appendLine(field.getValue().trim());
			w.endSection();
		}
		String userContent = w.toString();

		i.putExtra(Intent.EXTRA_TEXT, userContent + supportInformation);

		try {
			// The chooser throws ActivityNotFoundException when no app can handle the send intent,
			// and that case shows the shorter toast instead.
			startActivity(Intent.createChooser(i, "Send mail...").addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			Toast.makeText(this, "Review and send the email to send the report", Toast.LENGTH_LONG).show();
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
}
