/*
 * Accepts every file, so a tree walk using it visits everything, and writes a line for each file
 * named "file": its absolute path, followed by " -> " and its canonical path when the two differ.
 */
package com.rentanex.drivedroid.ui;

import com.rentanex.drivedroid.TextWriter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

class PathCollectingFilter implements FileFilter {

	private TextWriter writer;

	PathCollectingFilter(TextWriter writer) {
		this.writer = writer;
	}

	@Override
	public boolean accept(File file) {
		if (file.getName().equals("file")) {
			String abs = file.getAbsolutePath();
			String canon;

			try {
				canon = file.getCanonicalPath();
			} catch (IOException e) {
				canon = abs;
			}

			if (abs.equals(canon))
				writer.line(abs);
			else
				writer.line(abs + " -> " + canon);
		}
		return true;
	}
}
