/*
 * Gives MainActivity as the main activity class through SharedInterface.
 */
package com.rentanex.drivedroid;

import com.rentanex.drivedroid.core.SharedInterface;

public class Shared implements SharedInterface {	
	@Override
	public Class getMainActivityClass() { return MainActivity.class; }
}
