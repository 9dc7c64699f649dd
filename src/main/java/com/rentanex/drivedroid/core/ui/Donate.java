/*
 * Offers the donation choices in a list dialog and opens the chosen one as a view intent. The
 * index passed to onClick is the item's position in the string array, so the array order and the
 * switch cases must stay in step.
 */
package com.rentanex.drivedroid.core.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The ways to donate, offered in a dialog from the settings.
 */
public final class Donate {
	private Donate() {
	}

	/**
	 * The dialog is shown on this context and each choice starts an activity from it, so it needs
	 * a window, as an Activity has.
	 */
	public static void showDonateDialog(final Context activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Donate");
		builder.setItems(new String[]{
				"Buy through Google Play",
				"Donate through PayPal", "Donate through BitCoin", "Donate through Flattr"
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0:
						// The same package id names the listing in both the store-app link and the
						// web fallback.
						final String appName = "com.rentanex.drivedroid.paid";
						try {
							// The market: scheme needs a store app; without one,
							// ActivityNotFoundException falls back to the web URL.
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
						} catch (ActivityNotFoundException anfe) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
						}
						break;
					case 1:
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID")));
						break;
					case 2:
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://coinbase.com/checkouts/YOUR_CHECKOUT_ID")));
						break;
					case 3:
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://flattr.com/thing/YOUR_THING_ID/Donation")));
						break;
				}
			}
		});
		builder.show();
	}
}
