/*
 * Shows a dialog that lists the device's logical units and lets the user pick one together with a
 * mode: writable USB, read-only USB or CD-ROM. The choice goes back to the caller as a result
 * intent. onCreate first shows a progress spinner inside a ViewFlipper. An AsyncTask then lists
 * the units off the UI thread while holding a RootShell reference, and copies them into plain view
 * models. Back on the UI thread it builds one row per unit under a header row and flips from the
 * spinner to that list. Each mode button carries a ButtonResult tag, which onClick and onLongClick
 * read back.
 */
package com.rentanex.drivedroid.core.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockActivity;
import com.rentanex.drivedroid.core.GuiBuilder;
import com.rentanex.drivedroid.core.LogicalUnit;
import com.rentanex.drivedroid.core.Preferences;
import com.rentanex.drivedroid.core.R;
import com.rentanex.drivedroid.Reference;
import com.rentanex.drivedroid.core.RootShell;

import java.util.ArrayList;
import java.util.List;

public class ChooseLogicalUnitDialog extends SherlockActivity 
	implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Action string of the result intent built in onClick.
	 */
	public final static String RESULT_ACTION = "chooselunresult";
	
	/**
	 * Pixel sizes read from dimension resources at the top of onCreate, before any separator,
	 * button or row is built from them.
	 */
	int listPreferredItemHeight;
	int smallButtonWidth;
	int padding_large, padding_small;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listPreferredItemHeight = getResources().getDimensionPixelSize(R.dimen.listPreferredItemHeight);
		smallButtonWidth = getResources().getDimensionPixelSize(R.dimen.smallButtonWidth);
		padding_large = getResources().getDimensionPixelSize(R.dimen.padding_large);
		padding_small = getResources().getDimensionPixelSize(R.dimen.padding_small);

		final GuiBuilder gui = new GuiBuilder(this);
		final ChooseLogicalUnitDialog dialog = this;
		
		// wrap the title together with a help button
		View title = findViewById(android.R.id.title);
		// The title view or its parent may be missing or of another kind, and then the help button
		// is not added and the plain title stays.
		if (title != null) {
			ViewParent parent = title.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup titleParent = (ViewGroup) parent;
				// The index is taken before removal so the wrapper can be put back at the title's
				// old position.
				int titleIndex = titleParent.indexOfChild(title);
				LinearLayout layout = gui.createHorizontalLayout();
				layout.setGravity(Gravity.CENTER_VERTICAL);
				// The wrapper takes over the title's old layout params, and the title gets weight
				// 1 so it fills the width left of the help button.
				layout.setLayoutParams(title.getLayoutParams());
				titleParent.removeView(title);
				title.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				layout.addView(title);
				layout.addView(createVerticalSeparator());
				
				// A null tag means no long-click listener is attached, and the shared click
				// listener set by createButton is replaced just below, so onClick never sees this
				// button.
				ImageView button = createButton(R.drawable.ic_action_help, null);
				button.setMinimumWidth(smallButtonWidth);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(dialog, HelpActivity.class)
							.putExtra("section", "host_image"));
					}
				});
				button.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 0));
				layout.addView(button);
				
				titleParent.addView(layout, titleIndex);
			}		
		}
		
		// add progress spinner
		final ViewFlipper flipper = gui.createViewFlipper(
				gui.paddingMedium(gui.createLargeProgressSpinner()));
		
		// find logical units
		AsyncTask<Params, Params, List<LogicalUnitViewModel>> task
			= new AsyncTask<Params, Params, List<LogicalUnitViewModel>>() {

			@Override
			protected List<LogicalUnitViewModel> doInBackground(Params... params) {
				// The shared root shell is held while units are listed, and destroy runs in the
				// finally even if getLogicalUnits throws.
				Reference<RootShell> ref = RootShell.instance.acquire();
				try {
					LogicalUnit[] units = LogicalUnit.getLogicalUnits(RootShell.instance);
					// Only the title, the path and whether readOnlySupport and cdromSupport are
					// non-null are copied, so the UI thread works with plain values.
					List<LogicalUnitViewModel> viewModels = new ArrayList<LogicalUnitViewModel>();
					for (int i = 0; i < units.length; i++) {
						LogicalUnitViewModel model = new LogicalUnitViewModel();
						model.title = units[i].getTitle();
						model.path = units[i].getPath();
						model.readonlySupport = units[i].readOnlySupport != null;
						model.cdromSupport = units[i].cdromSupport != null;
						viewModels.add(model);
					}
					return viewModels;
				} finally {
					ref.destroy();
				}
			}
			
			@Override
			protected void onPostExecute(List<LogicalUnitViewModel> logicalUnitViewModels) {
				LinearLayout layout = new LinearLayout(dialog);
				layout.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout.setOrientation(LinearLayout.VERTICAL);
				// add button for each logical unit
				boolean addedReadWriteUSBColumn = false;
				boolean addedReadOnlyUSBColumn = false;
				boolean addedCDRomColumn = false;

				// With zero units the list holds just the header, with only "Hosting unit", and
				// its separator.
				final int luns = logicalUnitViewModels.size();
				for (int i = 0; i < luns; i++) {
					final LogicalUnitViewModel unit = logicalUnitViewModels.get(i);
					
					// create layout
					LinearLayout buttons = new LinearLayout(dialog);
					buttons.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, listPreferredItemHeight));
					buttons.setMinimumHeight(listPreferredItemHeight);
					buttons.setGravity(Gravity.CENTER_VERTICAL);
					buttons.setOrientation(LinearLayout.HORIZONTAL);
					
					// add textview
					TextView title = new TextView(dialog);
					title.setText(unit.title);
					title.setTextAppearance(dialog, android.R.style.TextAppearance_Large);
					title.setPadding(padding_large, 0, 0, 0);
					title.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 
							ViewGroup.LayoutParams.MATCH_PARENT, 1));
					title.setGravity(Gravity.CENTER_VERTICAL);
					buttons.addView(title);
					buttons.addView(createVerticalSeparator());
					
					// add read-write USB button
					String description = "Load image as writable USB disk on " + unit.title;
					// The row index i goes into the result, so it is the unit's position in the
					// listed order.
					buttons.addView(createButton(R.drawable.ic_action_usbrw,
							new ButtonResult(description, i, unit, false, false)));
					addedReadWriteUSBColumn = true;
					
					// add read-only USB button
					if (unit.readonlySupport) {
						buttons.addView(createVerticalSeparator());
						description = "Load image as read-only USB disk on " + unit.title;
						buttons.addView(createButton(R.drawable.ic_action_usbro,
								new ButtonResult(description, i, unit, true, false)));
						addedReadOnlyUSBColumn = true;
					}
					
					// add CD-rom button
					if (unit.cdromSupport) {
						buttons.addView(createVerticalSeparator());
						description = "Load image as CD-rom drive on " + unit.title;
						// The CD-ROM result sets readOnly as well as cdrom.
						buttons.addView(createButton(R.drawable.ic_action_cdrom,
								new ButtonResult(description, i, unit, true, true)));
						addedCDRomColumn = true;
					}
					
					layout.addView(buttons);
				}
				
				// build column names
				LinearLayout columnLayout = new LinearLayout(dialog);
				columnLayout.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				columnLayout.setGravity(Gravity.CENTER_VERTICAL);
				columnLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView lunTitle = new TextView(dialog);
				lunTitle.setText("Hosting unit");
				lunTitle.setTextAppearance(dialog, android.R.style.TextAppearance_Medium);
				lunTitle.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				lunTitle.setGravity(Gravity.CENTER);
				columnLayout.addView(lunTitle);
				
				if (addedReadWriteUSBColumn) {
					TextView columnTitle = new TextView(dialog);
					columnTitle.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT, 0));
					// Header columns get smallButtonWidth, the minimum width createButton gives
					// each button, and their separators are one third of the row height instead of
					// two thirds.
					columnTitle.setWidth(smallButtonWidth);
					columnTitle.setTextAppearance(dialog, android.R.style.TextAppearance_Medium);
					columnTitle.setGravity(Gravity.CENTER);
					columnTitle.setText("Writable USB");
					columnLayout.addView(createVerticalSeparator(listPreferredItemHeight / 3));
					columnLayout.addView(columnTitle);
				}

				if (addedReadOnlyUSBColumn) {
					TextView columnTitle = new TextView(dialog);
					columnTitle.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT, 0));
					columnTitle.setWidth(smallButtonWidth);
					columnTitle.setTextAppearance(dialog, android.R.style.TextAppearance_Medium);
					columnTitle.setGravity(Gravity.CENTER);
					columnTitle.setPadding(0, 0, 0, 0);
					columnTitle.setText("Read-only USB");
					columnLayout.addView(createVerticalSeparator(listPreferredItemHeight / 3));
					columnLayout.addView(columnTitle);
				}

				if (addedCDRomColumn) {
					TextView columnTitle = new TextView(dialog);
					columnTitle.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT, 0));
					columnTitle.setWidth(smallButtonWidth);
					columnTitle.setTextAppearance(dialog, android.R.style.TextAppearance_Medium);
					columnTitle.setGravity(Gravity.CENTER);
					columnTitle.setText("CD-ROM");
					columnLayout.addView(createVerticalSeparator(listPreferredItemHeight / 3));
					columnLayout.addView(columnTitle);
				}
				
				// add column headers
				layout.addView(columnLayout, 0);
				layout.addView(createHorizontalSeparator(), 1);
				
				// show logical unit layout
				ScrollView scrollView = new ScrollView(dialog);
				scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				scrollView.addView(layout);
				flipper.addView(scrollView);
				// show the list instead of the progress spinner
				flipper.setDisplayedChild(1);
			};
		};
		// onPostExecute runs on the UI thread, so it cannot run before onCreate has returned, and
		// by then setContentView has installed the flipper.
		task.execute();
		
		setContentView(flipper);
		setTitle("Host image");
	}

	/**
	 * Plain copy of one LogicalUnit's display data, built in doInBackground.
	 */
	class LogicalUnitViewModel {
		public String title;
		public boolean readonlySupport;
		public boolean cdromSupport;
		public String path;
	}
	/**
	 * Empty type used only as the AsyncTask's parameter and progress type; execute passes no
	 * parameters.
	 */
	class Params {}

	private View createVerticalSeparator() {
		// Two thirds of the row height, divided first. For example, 50 px gives 50/3 = 16 and then
		// 32.
		return createVerticalSeparator(listPreferredItemHeight / 3 * 2);
	}
	/**
	 * The separator is 1 px wide, with weight 0 so it never takes extra width.
	 */
	private View createVerticalSeparator(int height) {
		View separator = new View(this);
		separator.setLayoutParams(new LinearLayout.LayoutParams(
				(int) 1, height, 0));
		separator.setBackgroundResource(android.R.color.darker_gray);
		return separator;
	}
	
	private View createHorizontalSeparator() {
		View separator = new View(this);
		separator.setLayoutParams(new LinearLayout.LayoutParams(
				(int) ViewGroup.LayoutParams.MATCH_PARENT, 1, 0));
		separator.setBackgroundResource(android.R.color.darker_gray);
		return separator;
	}
	
	/**
	 * The click listener is always this activity, which casts the tag. The long-click listener is
	 * added only for a non-null tag, because onLongClick reads its description.
	 */
	private ImageView createButton(int drawable, ButtonResult tag) {
		ImageView button = new ImageView(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		button.setMinimumWidth(smallButtonWidth);
		button.setImageResource(drawable);
		button.setClickable(true);
		button.setFocusable(true);
		button.setTag(tag);
		button.setOnClickListener(this);
		if (tag != null)
			button.setOnLongClickListener(this);
		button.setBackgroundResource(com.actionbarsherlock.R.drawable.abs__list_selector_holo_light);
		return button;
	}

	/**
	 * Tag of each mode button: what onLongClick shows and what onClick returns.
	 */
	class ButtonResult {
		public String description;
		public int logicalUnitIndex;
		public LogicalUnitViewModel unit;
		public boolean readOnly;
		public boolean cdrom;
		
		public ButtonResult(String description, int logicalUnitIndex, LogicalUnitViewModel unit, boolean readOnly, boolean cdrom) {
			this.description = description;
			this.logicalUnitIndex = logicalUnitIndex;
			this.unit = unit;
			this.readOnly = readOnly;
			this.cdrom = cdrom;
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// The tag is non-null here because createButton adds this listener only for tagged
		// buttons. Returning true consumes the long click.
		ButtonResult result = (ButtonResult) view.getTag();
		Toast.makeText(this, result.description, Toast.LENGTH_LONG).show();
		return true;
	}
	
	@Override
	public void onClick(View view) {
		ButtonResult result = (ButtonResult) view.getTag();
		
		new Preferences(this);
		// Extras: "logicalunit" is the row index, "unit" the unit path, and "readonly" and "cdrom"
		// the mode flags. finish then returns to the caller.
		this.setResult(RESULT_OK,
			new Intent(RESULT_ACTION)
				.putExtra("logicalunit", result.logicalUnitIndex)
				.putExtra("unit", result.unit.path)
				.putExtra("readonly", result.readOnly)
				.putExtra("cdrom", result.cdrom)
			);
		finish();
	}
}
