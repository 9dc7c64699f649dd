/*
 * Static helpers for the app: view styling, request codes, string and URL handling, opening the
 * paid version's store listing, running a bundled isohybrid binary on an image, mapping emulated
 * storage paths and filtering Rx streams by type. runIsohybrid relies on copyAssetTo to place the
 * helper binary in the app's files directory. rewriteEmulatedPath relies on isChildOf and
 * withTrailingSeparator for its prefix matching. The class keeps no state of its own.
 */
package com.rentanex.drivedroid;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import rx.Observable;

public class Utils {

	public static void applySelectableBackground(Context context, ImageView imageView)  {
		// Resolves the theme's selectable-item background. The TypedArray is recycled once the
		// drawable has been read from it.
		TypedArray typedArray = context.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
	    Drawable draw=typedArray.getDrawable(0);
	    typedArray.recycle();
	    imageView.setBackgroundDrawable(draw);
	}
	
	public static void assertTrue(boolean test) {
		if (!test)
			throw new RuntimeException("Assertion failed");
	}

	public static int currentRequestCode() {
		// The 0xFFFF mask keeps the low 16 bits, so the result is always 0 to 65535. This holds
		// even when Math.abs returns a negative value for Integer.MIN_VALUE.
		return Math.abs((int)System.currentTimeMillis()) & 0xFFFF; // Request codes are 16-bit
	}

	public static String join(Iterable<String> source, String delim) {
		StringBuilder sb = new StringBuilder();
		// The prefix starts empty, so the delimiter only goes between items. For example,
		// ["a","b"] with "," gives "a,b", and an empty source gives "".
		String prefix = "";
		for(String item : source) {
			sb.append(prefix);
			sb.append(item);
			prefix = delim;
		}
		return sb.toString();
	}

	public static int subtract(int first, int second) { return first - second; }

	/**
	 * The app's fixed server addresses (http://downloads.example/... and the like) lead to the
	 * server that the "server" preference names, when it is set.
	 */
	public static String serverUrl(Context context, String url) {
		String server = PreferenceManager.getDefaultSharedPreferences(context).getString("server", null);
		// Only a URL starting with a scheme and a host ending in ".example/" is changed, and its
		// trailing slash is replaced too, so the preference value must supply its own. As with any
		// replaceFirst call, "$" or "\" in the server value is treated as a group reference or
		// escape.
		return server == null ? url : url.replaceFirst("^https?://[^/]*\\.example/", server);
	}

	public static long parseLongOrZero(String s) {
		try {
			// A null or non-numeric string makes Long.parseLong throw NumberFormatException, so
			// both give 0.
			return Long.parseLong(s);
		} catch(NumberFormatException e) {
			return 0;
		}
	}
	
	public static String resolveUrl(String baseUrl, String relativeUrl) throws MalformedURLException {
		URL base;
	    base = new URL(baseUrl);
	    // The relative part is resolved against the base by java.net.URL rules, so an absolute
	    // relativeUrl comes back unchanged.
	    return new URL(base, relativeUrl).toString();
	}

	public static String readAll(InputStream input) {
	    // The "\A" delimiter matches only at the start of input, so next() returns the whole
	    // stream. The stream is not closed here.
	    Scanner s = new Scanner(input).useDelimiter("\\A");
	    return s.hasNext() ? s.next() : "";
	}
	
	public static void openPaidVersionInStore(Context context) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.drivedroid.paid")).addFlags(0));
		} catch (ActivityNotFoundException e) {
            // Used when no activity handles the market: scheme, opening the web store page
            // instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.example.drivedroid.paid")).addFlags(0));
		}
	}
	
	private static void copyAssetTo(Context context, String assetName, File target) throws IOException {
		InputStream assetStream = context.getAssets().open(assetName);
		try {
			RandomAccessFile file = new RandomAccessFile(target, "rw");
			try {
				byte[] buffer = new byte[4096];
				int readLength;
				// Copies in 4096-byte chunks until read returns no more bytes.
				while ((readLength = assetStream.read(buffer)) > 0)
					file.write(buffer, 0, readLength);
				// Output shorter than 4 × 1048576 = 4194304 bytes is extended to that length.
				if (file.length() < 4 * 1048576)
					file.setLength(4 * 1048576);
			} finally {
				// The file is closed before the asset stream, and each is closed in its own
				// finally block.
				file.close();
			}
		} finally {
			assetStream.close();
		}
	}

	public static String stackTraceToString(Exception ex) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		// The message goes on its own line before the full trace.
		printWriter.println(ex.getMessage());
		ex.printStackTrace(printWriter);
		return stringWriter.toString();
	}
	
	public static void runIsohybrid(Context context, String fileName) throws InvalidFileFormatException, IOException, InterruptedException {
		File filesDir = context.getFilesDir();
		filesDir.mkdirs();
		File isohybridFile = new File(filesDir, "isohybrid");
		// The helper is copied out and made owner-executable only once; later calls reuse the
		// existing file.
		if (!isohybridFile.exists()) {
			copyAssetTo(context, "isohybrid", isohybridFile);
			isohybridFile.setExecutable(true, true);
		}

		Process isohybrid = Runtime.getRuntime().exec(new String[] { isohybridFile.getAbsolutePath(), fileName });
		// Blocks until the helper exits. Any non-zero exit status is reported as an invalid file
		// format.
		if (isohybrid.waitFor() != 0)
			throw new InvalidFileFormatException();
	}

	public static File rewriteEmulatedPath(File file) {
		String emulatedStorageSourceEnv = System.getenv("EMULATED_STORAGE_SOURCE");
		String emulatedStorageTargetEnv = System.getenv("EMULATED_STORAGE_TARGET");
		// Without both environment variables, the path is returned unchanged.
		if (emulatedStorageSourceEnv == null || emulatedStorageTargetEnv == null)
			// env is not set
			return file;

		File emulatedStorageSource = new File(emulatedStorageSourceEnv);
		File emulatedStorageTarget = new File(emulatedStorageTargetEnv);
		if (Utils.isChildOf(file, emulatedStorageTarget)) {
			if (!isChildOf(file, emulatedStorageTarget))
				throw new IllegalArgumentException("file does not seem to be a child of oldParent");

			// Replace the target prefix of the path with the source prefix
			String oldParentPath = withTrailingSeparator(emulatedStorageTarget.getAbsolutePath());
			// For example, with target /t and source /s, /t/0/a.img becomes /s/0/a.img.
			String relativePath = file.getAbsolutePath().substring(oldParentPath.length());
			String newParentPath = withTrailingSeparator(emulatedStorageSource.getAbsolutePath());
			File newFile = new File(newParentPath + relativePath);
			DLog.log("Rewrote " + file + " to " + newFile);
			return newFile;
		} else
			return file;
	}

	private static boolean isChildOf(File file, File parent) {
		// The trailing separator keeps a sibling such as /tx/file from matching parent /t. A file
		// equal to the parent itself does not count as a child.
		String parentPath = withTrailingSeparator(parent.getAbsolutePath());
		return file.getAbsolutePath().startsWith(parentPath);
	}

	private static String withTrailingSeparator(String s) {
		return s.endsWith(File.separator) ? s : s + File.separator;
	}

	public static <TSource, TTarget> Observable<TTarget> castTo(final Class<TTarget> classToCastTo, Observable<TSource> source) {
		// Filtering by isInstance first means the cast cannot fail. Items of other types, and
		// nulls, are dropped without any error.
		return source.filter(new InstanceFilter(classToCastTo))
				.cast(classToCastTo);
	}
}
