/*
 * Describes one disk image entry by a display name, a file path and a flag for whether it came
 * from the database. Equality and hashing use only the path, so entries that differ only in name
 * or flag count as equal. toString returns the display name.
 */
package com.rentanex.drivedroid.core;

import java.io.File;
import java.io.IOException;

public class ImageFile
{
	public ImageFile(String displayName, String path, boolean fromDatabase) {
		this.displayName = displayName;
		this.path = path;
		this.fromDatabase = fromDatabase;
	}

	public ImageFile(String displayName, File path, boolean fromDatabase) {
		this.displayName = displayName;
		try {
			// The canonical path resolves dot segments and links, so one file reached by different
			// spellings gives equal entries; on IOException the path is kept as given.
			this.path = path.getCanonicalPath();
		} catch (IOException e) {
			this.path = path.getPath();
		}
		this.fromDatabase = fromDatabase;
	}

	public ImageFile(File path, boolean fromDatabase) {
		this.displayName = path.getName();
		try {
			this.path = path.getCanonicalPath();
		} catch (IOException e) {
			this.path = path.getPath();
		}
		this.fromDatabase = fromDatabase;
	}

	public String displayName;
	public String path;

	public boolean fromDatabase;

	@Override
	public boolean equals(Object o) {
		if (o instanceof ImageFile)
			return this.path.equals(((ImageFile) o).path);
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return this.path.hashCode();
	}

	@Override
	public String toString() {
		return this.displayName;
	}
}
