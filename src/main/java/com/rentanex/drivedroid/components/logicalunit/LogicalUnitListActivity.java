/*
 * Shows the logical units from LogicalUnitStore as rows, each with a title and three icon buttons
 * for writable USB, read-only USB and CD-ROM hosting, and returns the tapped choice to the caller
 * as the activity result. onCreate injects dependencies, wraps any existing title view with a help
 * button, installs a ViewFlipper as content and subscribes to the store; each unit is mapped to a
 * LogicalUnitViewModel, collected into one list and handed to showLogicalUnits on the main thread.
 * Each enabled button carries a ButtonResult tag that onClick turns into the result Intent and
 * onLongClick shows as a toast.
 */
package com.rentanex.drivedroid.components.logicalunit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rentanex.common.activities.BaseActivity;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.Utils;
import com.rentanex.drivedroid.common.Preferences;
import com.rentanex.drivedroid.core.GuiBuilder;
import com.rentanex.drivedroid.core.ui.HelpActivity;
import com.rentanex.drivedroid.di.Components;

import java.util.List;

import javax.inject.Inject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class LogicalUnitListActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

	@Inject
	LogicalUnitStore logicalUnitStore;

	@Inject
	Preferences preferences;

	/**
	 * Pixel sizes read once in onCreate; showLogicalUnits and the button and divider helpers rely
	 * on them, so none of those may run before onCreate has set them.
	 */
	int rowHeight;
	int buttonWidth;
	int titlePadding;
	int spacing;

	ViewFlipper flipper;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come first, because logicalUnitStore and preferences are used further
		// down and in showLogicalUnits.
		Components.from(this).inject(this);
		rowHeight = getResources().getDimensionPixelSize(R.dimen.lun_list_row_height);
		buttonWidth = getResources().getDimensionPixelSize(R.dimen.lun_list_column_width);
		titlePadding = getResources().getDimensionPixelSize(R.dimen.generic_lun_padding);
		spacing = getResources().getDimensionPixelSize(R.dimen.generic_vertical_spacing);

		final GuiBuilder guiBuilder = new GuiBuilder(this);

		final View title = findViewById(R.id.title);
		// When the layout has no title view, or its parent is not a ViewGroup, the help button is
		// simply not added.
		if (title != null) {
			final ViewParent parent = title.getParent();
			if (parent instanceof ViewGroup) {
				final ViewGroup parentGroup = (ViewGroup)parent;

				// add help button
				final int titleIndex = parentGroup.indexOfChild(title);
				// The wrapper takes the title's old position and layout params, so the header
				// stays where the title was; the title then gets weight 1 to take whatever width
				// the help button leaves.
				final LinearLayout wrapper = guiBuilder.createHorizontalLayout();
				wrapper.setGravity(Gravity.CENTER_VERTICAL);
				wrapper.setLayoutParams(title.getLayoutParams());
				// The title must leave its parent before wrapper.addView, as Android rejects
				// adding a view that already has a parent.
				parentGroup.removeView(title);

				title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				wrapper.addView(title);

				wrapper.addView(createSeparator());

				final ImageView helpButton = createActionButton(R.drawable.ic_menu_help, null);
				helpButton.setMinimumWidth(buttonWidth);

				final LogicalUnitListActivity activity = this;
				// Replaces the activity listeners set in createActionButton, so onClick and
				// onLongClick never see this button's null tag.
				helpButton.setOnLongClickListener(null);
				helpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						startActivity(new Intent(activity, HelpActivity.class).putExtra("section", "host_image"));
					}
				});

				helpButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
				wrapper.addView(helpButton);

				parentGroup.addView(wrapper, titleIndex);
			}
		}

		// showLogicalUnits later adds the scroll view and shows child 1, which is that scroll view
		// only if the flipper holds exactly one child at that point; until then the first child
		// stays visible.
		this.flipper = guiBuilder.createViewFlipper(guiBuilder.createVerticalContainer(guiBuilder.createHorizontalLayout()));
		setContentView(flipper);

		this.setTitle("Host image");

		// toList emits a single list only after the store's sequence completes, so rows are never
		// drawn one by one; observeOn moves that list to the main thread, where views may be
		// built.
		this.logicalUnitStore.getLogicalUnits()
				.map(new Func1<LogicalUnit, LogicalUnitViewModel>() {
					@Override
					public LogicalUnitViewModel call(final LogicalUnit logicalUnit) {
						final LogicalUnitViewModel viewModel = new LogicalUnitViewModel();
						viewModel.title = logicalUnit.getTitle();
						viewModel.path = logicalUnit.getPath();
						// A unit allows read-only or CD-ROM hosting only when it exposes a
						// non-null file for that mode.
						viewModel.readOnlyAllowed = (logicalUnit.getReadOnlyFile() != null);
						viewModel.cdromAllowed = (logicalUnit.getCdromFile() != null);
						return viewModel;
					}
				})
				.toList()
				.observeOn(AndroidSchedulers.mainThread())
				.compose(this.<List<LogicalUnitViewModel>>bindToLifecycle())
				.subscribe(new Subscriber<List<LogicalUnitViewModel>>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(final Throwable e) {
						DLog.logException("Error", e);
					}

					@Override
					public void onNext(final List<LogicalUnitViewModel> logicalUnitViewModels) {
						DLog.log("logicalUnitViewModels: " + logicalUnitViewModels);
						showLogicalUnits(logicalUnitViewModels);
					}
				});
	}

	/**
	 * Each call appends another scroll view to the flipper while still selecting child 1, so a
	 * second call would add a view that is not the one displayed.
	 */
	public void showLogicalUnits(final List<LogicalUnitViewModel> logicalUnitViewModels) {
		// With a hardcoded CD-ROM, every row gets both USB buttons disabled and the CD-ROM button
		// enabled; otherwise writable USB is always enabled, read-only needs readOnlyAllowed and
		// CD-ROM needs cdromAllowed. For example, hasHardcodedCdrom false, readOnlyAllowed true
		// and cdromAllowed false give an active writable button, an active read-only button and a
		// greyed CD-ROM button.
		final boolean hasHardcodedCdrom = preferences.hasHardcodedCdrom();

		// These flags turn true once any row enables the matching button and decide which column
		// headers are added; with an empty list all three stay false and only the Hosting unit
		// header appears.
		boolean cdromFound = false;
		boolean readWriteUSBFound = false;
		boolean readOnlyUSBFound = false;

		final LinearLayout list = new LinearLayout(this);
		list.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
		list.setOrientation(LinearLayout.VERTICAL);

		for (int i = 0; i < logicalUnitViewModels.size(); i++) {
			final LogicalUnitViewModel lun = logicalUnitViewModels.get(i);

			final LinearLayout lunView = new LinearLayout(this);
			lunView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
			lunView.setMinimumHeight(rowHeight);
			lunView.setGravity(Gravity.CENTER_VERTICAL);
			lunView.setOrientation(LinearLayout.HORIZONTAL);

			final TextView lunTitle = new TextView(this);
			lunTitle.setText(lun.title);
			lunTitle.setPadding(titlePadding, 0, 0, 0);
			lunTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			lunTitle.setGravity(Gravity.CENTER_VERTICAL);

			lunView.addView(lunTitle);

			lunView.addView(createSeparator());

			if (!hasHardcodedCdrom) {
				// The row index i becomes logicalUnitIndex, the unit's position in the list the
				// store emitted.
				lunView.addView(createActionButton(
						R.drawable.ic_usbstorage_readwrite,
						new ButtonResult("Load image as writable USB disk on " + lun.title, i, lun, false, false)));
				readWriteUSBFound = true;
			} else {
				lunView.addView(createDisabledButton(R.drawable.ic_usbstorage_readwrite));
			}

			lunView.addView(createSeparator());

			if (!hasHardcodedCdrom && lun.readOnlyAllowed) {
				lunView.addView(createActionButton(
						R.drawable.ic_usbstorage_readonly,
						new ButtonResult("Load image as read-only USB disk on " + lun.title, i, lun, true, false)));
				readOnlyUSBFound = true;
			} else {
				lunView.addView(createDisabledButton(R.drawable.ic_usbstorage_readonly));
			}

			lunView.addView(createSeparator());

			// Written as the reverse test: the CD-ROM button is enabled when the CD-ROM is
			// hardcoded or the unit allows it.
			if (!hasHardcodedCdrom && !lun.cdromAllowed) {
				lunView.addView(createDisabledButton(R.drawable.ic_cdroms));
			} else {
				lunView.addView(createActionButton(
						R.drawable.ic_cdroms,
						new ButtonResult("Load image as CD-rom drive on " + lun.title, i, lun, true, true)));
				cdromFound = true;
			}

			list.addView(lunView);
		}


		// The header is built after the rows because it needs the found flags, then inserted above
		// them at index 0 with a divider at index 1.
		final LinearLayout columnsView = new LinearLayout(this);
		columnsView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		columnsView.setGravity(Gravity.CENTER_VERTICAL);
		columnsView.setOrientation(LinearLayout.HORIZONTAL);

		final TextView lunTitle = new TextView(this);
		lunTitle.setText("Hosting unit");
		lunTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		lunTitle.setGravity(Gravity.CENTER);
		columnsView.addView(lunTitle);

		if (readWriteUSBFound) {
			final TextView label = new TextView(this);
			label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
			// Header labels are buttonWidth wide, the same as the buttons' minimum width.
			label.setWidth(buttonWidth);
			label.setGravity(Gravity.CENTER);
			label.setText("Writable USB");
			// Integer division: a rowHeight of 48 gives 16-pixel dividers here.
			columnsView.addView(createVerticalDivider(rowHeight / 3));
			columnsView.addView(label);
		}

		if (readOnlyUSBFound) {
			final TextView label = new TextView(this);
			label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
			label.setWidth(buttonWidth);
			label.setGravity(Gravity.CENTER);
			label.setPadding(0, 0, 0, 0);
			label.setText("Read-only USB");
			columnsView.addView(createVerticalDivider(rowHeight / 3));
			columnsView.addView(label);
		}

		if (cdromFound) {
			final TextView label = new TextView(this);
			label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
			label.setWidth(buttonWidth);
			label.setGravity(Gravity.CENTER);
			label.setText("CD-ROM");
			columnsView.addView(createVerticalDivider(rowHeight / 3));
			columnsView.addView(label);
		}

		list.addView(columnsView, 0);
		list.addView(createHorizontalDivider(), 1);


		final ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scrollView.addView(list);

		flipper.addView(scrollView);
		flipper.setDisplayedChild(1);
	}

	private View createSeparator() {
		// Divides before multiplying, so a rowHeight of 50 gives 50 / 3 = 16, then 32, not 33.
		return createVerticalDivider(rowHeight / 3 * 2);
	}

	private View createVerticalDivider(final int height) {
		final View divider = new View(this);
		// One pixel wide, with weight 0 so it never takes extra row width.
		divider.setLayoutParams(new LinearLayout.LayoutParams(1, height, 0.0f));
		divider.setBackgroundResource(android.R.color.darker_gray);
		return divider;
	}

	private View createHorizontalDivider() {
		final View divider = new View(this);
		divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, 0.0f));
		divider.setBackgroundResource(android.R.color.darker_gray);
		return divider;
	}

	/**
	 * The tag holds the ButtonResult that onClick and onLongClick read back, and the activity
	 * itself is both listeners; the help button is the only caller passing null, and it swaps
	 * those listeners out afterwards.
	 */
	private ImageView createActionButton(final int icon, final ButtonResult result) {
		final ImageView button = new ImageView(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
		button.setScaleType(ScaleType.CENTER_INSIDE);
		button.setMinimumWidth(buttonWidth);
		button.setImageResource(icon);
		button.setClickable(true);
		button.setFocusable(true);
		button.setTag(result);

		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		Utils.applySelectableBackground(this, button);
		return button;
	}

	/**
	 * A disabled button has no tag and no listeners, so the activity's handlers never see it; half
	 * alpha marks it as unavailable.
	 */
	private ImageView createDisabledButton(final int icon) {
		final ImageView button = new ImageView(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
		button.setScaleType(ScaleType.CENTER_INSIDE);
		button.setMinimumWidth(buttonWidth);
		button.setImageResource(icon);
		button.setClickable(false);
		button.setFocusable(false);
		button.setEnabled(false);
		button.setAlpha(0.5f);
		Utils.applySelectableBackground(this, button);
		return button;
	}

	@Override
	public void onClick(final View view) {
		// Relies on every view routed here carrying a ButtonResult tag, which holds for buttons
		// from createActionButton with a non-null result.
		final ButtonResult result = (ButtonResult)view.getTag();
		// The caller gets the list index, the unit path and the readonly and cdrom flags; finish
		// then returns to it at once.
		setResult(RESULT_OK, new Intent("chooselunresult")
				.putExtra("logicalunit",
						result.logicalUnitIndex
				)
				.putExtra("unit", result.unit.path)
				.putExtra("readonly", result.readOnly)
				.putExtra("cdrom", result.cdrom));
		finish();
	}

	@Override
	public boolean onLongClick(final View view) {
		final ButtonResult result = (ButtonResult)view.getTag();
		Toast.makeText(this, result.description, Toast.LENGTH_LONG).show();
		// Returning true consumes the long press, so no click and no result follow it.
		return true;
	}

	/**
	 * Holds only what one row needs: the label, the path returned on selection and the two mode
	 * flags.
	 */
	class LogicalUnitViewModel {
		public String title;
		public String path;
		public boolean readOnlyAllowed;
		public boolean cdromAllowed;
	}

	/**
	 * One per enabled button: the long-press text plus everything onClick puts into the result
	 * Intent.
	 */
	class ButtonResult {
		public String description;
		public int logicalUnitIndex;
		public LogicalUnitViewModel unit;
		public boolean readOnly;
		public boolean cdrom;

		public ButtonResult(final String description, final int logicalUnitIndex, final LogicalUnitViewModel unit, final boolean readOnly, final boolean cdrom) {
			this.description = description;
			this.logicalUnitIndex = logicalUnitIndex;
			this.unit = unit;
			this.readOnly = readOnly;
			this.cdrom = cdrom;
		}
	}
}
