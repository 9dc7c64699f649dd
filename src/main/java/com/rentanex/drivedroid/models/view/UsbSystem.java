/*
 * Holds one USB system choice for a list, identified by its id.
 */
package com.rentanex.drivedroid.models.view;

/**
 * A USB system as a list shows it; systems with a higher priority (support level) come first.
 */
public class UsbSystem implements Comparable<UsbSystem> {
	public final String id;
	public final String title;
	public final String parameter;
	public final int priority;

	public UsbSystem(String id, String title, String parameter, int priority) {
		this.id = id;
		this.title = title;
		this.parameter = parameter;
		this.priority = priority;
	}

	/**
	 * Lists know a system by its id (GBaseAdapter's item ids are hash codes).
	 */
	@Override
	public int hashCode() {
		// equals and hashCode look only at id, so two systems with one id count as equal even when
		// their titles or priorities differ.
		return id.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof UsbSystem && id.equals(((UsbSystem) other).id);
	}

	@Override
	public int compareTo(UsbSystem other) {
		// The arguments are swapped for descending order: priority 10 against 7 gives compare(7,
		// 10) = -1, so 10 sorts first.
		return Integer.compare(other.priority, priority);
	}
}
