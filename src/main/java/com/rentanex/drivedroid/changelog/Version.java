/*
 * One changelog entry: its integer code, display name and listed changes.
 */
package com.rentanex.drivedroid.changelog;

import java.io.Serializable;
import java.util.Collection;

public class Version implements Serializable {
	public int code;
	public String name;
	public Collection<String> changes;
}
