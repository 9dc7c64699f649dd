/*
 * Starts and stops a named Android init service by running /system/bin/start or /system/bin/stop
 * through the shared root shell; adbdService is the only instance created here.
 */
package com.rentanex.drivedroid;

public class AndroidService {
	private static RootShell.Result startService(String name) {
		Reference<RootShell> reference = RootShell.instance.acquire();
		// The shell reference is released in finally, so it is given back even when the command
		// throws.
		try {
			return reference.get().runCommand("/system/bin/start " + name);
		} finally {
			reference.destroy();
		}
	}

	private static RootShell.Result stopService(String name) {
		Reference<RootShell> reference = RootShell.instance.acquire();
		try {
			return reference.get().runCommand("/system/bin/stop " + name);
		} finally {
			reference.destroy();
		}
	}

	public final static AndroidService adbdService = new AndroidService("adbd");

	private String serviceName;

	private AndroidService(String serviceName) {
		this.serviceName = serviceName;
	}

	public final RootShell.Result start() {
		return startService(serviceName);
	}
	
	public final RootShell.Result stop() {
		return stopService(serviceName);
	}
}
