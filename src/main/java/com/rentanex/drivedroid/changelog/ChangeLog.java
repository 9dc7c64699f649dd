/*
 * Serializable changelog, held as a collection of Version entries.
 */
package com.rentanex.drivedroid.changelog;

import java.io.Serializable;
import java.util.Collection;

public class ChangeLog implements Serializable {
	public Collection<Version> versions;
}
