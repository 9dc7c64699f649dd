/*
 * Builds Android views in code from one Context, returning each view so calls can be nested into a
 * whole screen. The layout helpers set LinearLayout parameters on a view and return it with its
 * own type, which fits it to a LinearLayout parent. The create methods build widgets, stacks and
 * containers and add the children passed in, in argument order. Sizes come from dimension
 * resources converted to pixels.
 */
package com.rentanex.drivedroid.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class GuiBuilder {
	public Context context;
	
	public GuiBuilder(Context context) {
		this.context = context;
	}
	/**
	 * Uses weight 1, so the view shares spare space with weighted siblings.
	 */
	public <T extends View> T linearLayout(T view, int width, int height, int gravity) {
		return linearLayout(view, width, height, 1, gravity);
	}

	public <T extends View> T linearLayout(T view, int width, int height, int weight, int gravity) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);
		params.gravity = gravity;
		view.setLayoutParams(params);
		return view;
	}
	public <T extends View> T wrap(T v, int gravity) {
		return linearLayout(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
	}
	/**
	 * Fills the parent in both directions and stretches the content with Gravity.FILL.
	 */
	public <T extends View> T fill(T v) {
		return linearLayout(v, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.FILL);
	}
	public <T extends View> T horizontalCenterAndWrap(T v) {
		return wrap(v, Gravity.CENTER_HORIZONTAL);
	}
	
	public int getDimensionPixelSize(int resourceId) {
		return context.getResources().getDimensionPixelSize(resourceId);
	}
	public <T extends View> T paddingPixels(T v, int left, int top, int right, int bottom) {
		v.setPadding(left, top, right, bottom);
		return v;
	}
	/**
	 * Converts the dimension resource to pixels and applies the same padding on all four sides.
	 */
	public <T extends View> T padding(T v, int resourceId) {
		int padding = getDimensionPixelSize(resourceId);
		return paddingPixels(v, padding, padding, padding, padding);
	}
	public <T extends View> T paddingMedium(T v) {
		return padding(v, R.dimen.padding_medium);
	}
	
	public TextView createTextView(String s) {
		return createTextView(new SpannableString(s));
	}
	/**
	 * Gives the text medium padding and the medium text appearance, and lets the text fill the
	 * width.
	 */
	public TextView createTextView(SpannableString s) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.FILL_HORIZONTAL);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_medium);
		t.setPadding(padding, padding, padding, padding);
		t.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		t.setText(s);
		return t;
	}
	/**
	 * The bold span covers the whole string, from index 0 to its length.
	 */
	public SpannableString bold(String s) {
		SpannableString result = new SpannableString(s);
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
        return result;
	}
	
	public EditText createEditText() {
		EditText t = new EditText(context);
		t.setGravity(Gravity.FILL_HORIZONTAL);
		return t;
	}
	
	/**
	 * Each child is inserted at the next index, so the children appear in argument order after any
	 * existing ones at index 0 onward.
	 */
	public <TGroup extends ViewGroup> TGroup addViews(TGroup v, View... children) {
		int i = 0;
		for (View child : children) {
			v.addView(child, i++);
		}
		return v;
	}
	
	public ViewFlipper createViewFlipper(View... children) {
		ViewFlipper c = new ViewFlipper(context);
        c.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
		addViews(c, children);
        // The first child is shown at the start.
        c.setDisplayedChild(0);
        return c;
	}
	public LinearLayout createVerticalStack(View... rows) {
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
		        LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		return addViews(ll, rows);
	}
	public LinearLayout createHorizontalStack(View... rows) {
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
		        LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.HORIZONTAL);
		return addViews(ll, rows);
	}
	/**
	 * Unlike createVerticalStack, this sets FILL_HORIZONTAL gravity and appends children with
	 * plain addView.
	 */
	public LinearLayout createVerticalLayout(View... children) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.FILL_HORIZONTAL);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
		        LayoutParams.WRAP_CONTENT));
		for (View child : children) {
			linearLayout.addView(child);
		}
		return linearLayout;
	}

	public LinearLayout createHorizontalLayout(View... children) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.FILL_VERTICAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
		        LayoutParams.WRAP_CONTENT));
		for (View child : children) {
			linearLayout.addView(child);
		}
		return linearLayout;
	}
	
	public ScrollView createScrollView(View child) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(child);
		return scrollView;
	}
	
	/**
	 * Puts the rows in a vertical stack inside a scroll view that fills its parent, so long
	 * content scrolls.
	 */
	public ViewGroup createVerticalContainer(View... children) {
		return fill(createScrollView(createVerticalStack(children)));
	}
	
	public Button createButton(String text, OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}
	
	public ImageView createFlatIconButton(int iconid, OnClickListener listener) {
		final ImageView b = new ImageView(context);
		// Weight 0 keeps the icon at its own width next to weighted siblings, and it takes the
		// full row height.
		b.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        0.0f));
		b.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The minimum width equals the list item height dimension, so the touch target is at least
		// square with a list row.
		b.setMinimumWidth(getDimensionPixelSize(R.dimen.listPreferredItemHeight));
		b.setImageResource(iconid);
		b.setClickable(true);
		b.setFocusable(true);
		b.setOnClickListener(listener);
		// The background is read from the theme's selectableItemBackground attribute, and the
		// TypedArray is recycled once the drawable is taken.
		TypedArray arr = context.obtainStyledAttributes(
			new int[] {com.actionbarsherlock.R.attr.selectableItemBackground }
		);
		Drawable d = arr.getDrawable(0);
		Utils.setBackground(b, d);
		arr.recycle();
		return b;
	}
	public View createHorizontalSeparator() {
		View r = new View(context);
		// One pixel tall, full width and unweighted.
		r.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		        1,
		        0.0f));
		r.setBackgroundResource(android.R.color.darker_gray);
		return r;
	}
	
	public ProgressBar createLargeProgressSpinner() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller must attach the spinner.
		return (ProgressBar)inflater.inflate(R.layout.largeprogressspinner, null);
	}
}
