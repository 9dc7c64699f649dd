/*
 * Each inject overload fills one type's members: the application, and the two wizard pages
 * BlacklistFragment and CheckOSFragment.
 */
package com.rentanex.drivedroid;

import com.rentanex.drivedroid.ui.wizard.BlacklistFragment;
import com.rentanex.drivedroid.ui.wizard.CheckOSFragment;

/**
 * The middle release's object graph, which the setup wizard's pages take their parts from.
 */
public interface DriveDroidComponent {
	void inject(DriveDroidApplication driveDroidApplication);

	void inject(BlacklistFragment blacklistFragment);

	void inject(CheckOSFragment checkOSFragment);
}
