// Stand-in for com.a.a.a_2, an obfuscated application holder: it keeps the running
// Application so that code without a Context can reach it.
package com.a.a;

import android.app.Application;

public class a_2 {

	private static Application application;

	/** Keeps the running Application. */
	public static void a(Application app) {
		application = app;
	}

	/** The Application kept by a(Application). */
	public static Application a() {
		return application;
	}
}
