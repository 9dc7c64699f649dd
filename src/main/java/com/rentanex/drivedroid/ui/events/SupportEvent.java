/*
 * Event carrying a list of Support.Entry items in a public, reassignable field.
 */
package com.rentanex.drivedroid.ui.events;

import com.rentanex.drivedroid.ui.Support;

import java.util.List;

public class SupportEvent extends Event {

	public List<Support.Entry> entries;

	public SupportEvent(List<Support.Entry> entries) {
		this.entries = entries;
	}

}
