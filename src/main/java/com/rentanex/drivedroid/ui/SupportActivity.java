/*
 * Builds a support email form from entries passed in the intent extras and starts a
 * SupportInfoTask to gather device details in the background. The report and the user's tap on
 * Send can arrive in either order. onGenerated and onAccept each set their own flag, and whichever
 * runs second calls send, with a progress dialog covering the wait when the user is first. send
 * writes every field as a labeled section and appends the generated report before handing it to an
 * email chooser.
 */
package com.rentanex.drivedroid.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.drivedroid.core.GuiBuilder;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.TextWriter;

import java.util.ArrayList;
import java.util.List;

public class SupportActivity extends Activity {

	/**
	 * A labeled value that send writes as one section of the email body; subclasses decide where
	 * the value comes from.
	 */
	public abstract class Field {
		public String label;

		public Field(String label) {
			this.label = label;
		}

		public abstract String getValue();
	}
	
	public class StaticField extends Field {
		private String value;

		public StaticField(String label, String value) {
			super(label);
			this.value = value;
		}

		@Override
		public final String getValue() {
			return value;
		}
	}
	
	/**
	 * Reads the text box each time getValue is called, so send picks up whatever the user has
	 * typed by then.
	 */
	public class UserSuppliedField extends Field {
		private EditText input;

		public UserSuppliedField(String label, EditText input) {
			super(label);
			this.input = input;
		}

		@Override
		public final String getValue() {
			return input.getText().toString();
		}

	}
	
	
	MenuItem okItem;

	/**
	 * Filled by handleIntent in the order of the intent entries and read by send; cleared on each
	 * new intent.
	 */
	List<Field> fields = new ArrayList<Field>();
	
	String supportInformation;
	/**
	 * isGenerated is set when the report arrives and isAccepted when the user taps Send; whichever
	 * of onGenerated or onAccept finds the other flag already set calls send.
	 */
	boolean isGenerated = false;
	boolean isAccepted = false;
	ProgressDialog generatingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTitle("Prepare support email");
		setProgressBarIndeterminate(true);
		this.handleIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	public void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
	
		List<Support.Entry> entriesList = new ArrayList<Support.Entry>();
		// Keys are read as entry0_, entry1_ and so on, stopping at the first index without a
		// title, so titles at indices 0, 1 and 3 yield two entries; null extras yield none.
		for(int i = 0; extras != null && extras.containsKey("entry" + i + "_title"); ++i) {
			entriesList.add(new Support.Entry(
				extras.getString("entry" + i + "_title"),
				extras.getInt("entry" + i + "_type"),
				extras.getString("entry" + i + "_value")
			));
		
		}

		// Build the entry form.

        fields.clear();
        GuiBuilder guiBuilder = new GuiBuilder(this);

		// Entry types: 0 is sent but not shown, 1 is sent and shown, 2 is editable by the user.
		LinearLayout rows = guiBuilder.createVerticalLayout();
		// Entries whose type is not 0, 1 or 2 match no case and are dropped.
		for (Support.Entry e : entriesList) {
			switch (e.type) {
				case 0:
					fields.add(new StaticField(e.title, e.value));
					break;
				case 1:
					fields.add(new StaticField(e.title, e.value));
					TextView label = guiBuilder.createTextView(e.title + ":");
					TextView labelValue = guiBuilder.createTextView(e.value);
					rows.addView(guiBuilder.createHorizontalLayout(label, labelValue));
					break;
				case 2:
					EditText inputField = new EditText(guiBuilder.context);
					inputField.setGravity(Gravity.FILL_HORIZONTAL);
					inputField.setInputType(
						InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE
					);
					inputField.setText(e.value);
					fields.add(new UserSuppliedField(e.title, inputField));
					label = guiBuilder.createTextView(e.title + ":");
					rows.addView(guiBuilder.createHorizontalLayout(label, inputField));
					break;
			}
		}
		ScrollView scrollView = new ScrollView(guiBuilder.context);
		scrollView.addView(rows);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT,
			1   // Weight.
		);
		params.gravity = Gravity.FILL;
		scrollView.setLayoutParams(params);
		setContentView(scrollView);
		
		
		// Now request we gather the support information.
		this.setProgressBarIndeterminateVisibility(true);
		// a task runs once, so each intent gets its own
		new SupportInfoTask(SupportActivity.this).execute();

	}

	private final AsyncTask<PlaceholderParams,PlaceholderParams, String> generateSupportInformation = new SupportInfoTask(SupportActivity.this);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		okItem = menu.add("Send");
		okItem.setIcon(R.drawable.ic_action_accept).setShowAsAction(
			MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT
		);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true for the home button marks it as handled; for other items, including Send,
		// the result comes from the superclass.
		boolean cancelled = false;
		switch(item.getItemId()) {
			case android.R.id.home:
				cancelled = true;
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:

				if (item == okItem) {
					onAccept();
				}
		}
		return cancelled || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called from SupportInfoTask.onPostExecute after supportInformation is set; if the user
	 * already tapped Send, the waiting dialog is closed and the email is sent.
	 */
	void onGenerated() {
		// Change the progress indicator.
		this.setProgressBarIndeterminateVisibility(false);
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
	 * When the report is not ready yet, the dialog is shown and onGenerated completes the send
	 * later.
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
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, "DriveDroid support");

        TextWriter writer = new TextWriter();
        // Each field becomes its own section starting on a new line, with surrounding whitespace
        // trimmed from its value; the generated report follows all fields.
        for (Field f : fields) {
            writer.newline();
            writer.openSection(f.label);
            String value = f.getValue();
            writer.line(value.trim());
            writer.closeSection();
        }
		intent.putExtra(Intent.EXTRA_TEXT, writer.toString() + supportInformation);

		try {
			startActivity(
				Intent.createChooser(intent, "Send mail...").addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
			);
			Toast.makeText(this, "Review and send the email to send the report", Toast.LENGTH_LONG).show();

		}
		catch (ActivityNotFoundException ex) {
			// Reached when nothing can handle the intent; the user is told, and the activity stays
			// open.
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}


	}




}
