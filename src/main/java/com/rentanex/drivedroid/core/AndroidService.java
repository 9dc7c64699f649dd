/*
 * Starts and stops Android system services by name, running the platform's start and stop commands
 * through the shared root shell. The static methods do the work. Instances only bind a service
 * name such as adbd.
 */
package com.rentanex.drivedroid.core;

import com.rentanex.drivedroid.Reference;

public class AndroidService {
	public static final AndroidService adbd = new AndroidService("adbd");
	
	public static RootShell.Result start(String name) {
		// destroy sits in finally, so the shell reference is given back even when execute throws.
		Reference<RootShell> shell = RootShell.instance.acquire();
		try {
			return shell.get().execute("/system/bin/start " + name);
		} finally {
			shell.destroy();
		}
	}
	
	public static RootShell.Result stop(String name) {
		Reference<RootShell> shell = RootShell.instance.acquire();
		try {
			return shell.get().execute("/system/bin/stop " + name);
		} finally {
			shell.destroy();
		}
	}
	
	private String name;
	
	public AndroidService(String name) {
		this.name = name;
	}
	
	public RootShell.Result start() {
		return start(name);
	}
	
	public RootShell.Result stop() {
		return stop(name);
	}
}
