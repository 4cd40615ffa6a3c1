// Stand-in for the GCM client library (the push service can't be reached here): checks pass, register only logs.
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class GCMRegistrar {
	private GCMRegistrar() {}

	/**
	 * Never throws here, unlike the library's device and manifest checks.
	 */
	public static void checkDevice(Context context) {}
	public static void checkManifest(Context context) {}
	public static void register(Context context, String... senderIds) {
		Log.i("GCMRegistrar", "register " + Arrays.toString(senderIds));
	}
}
