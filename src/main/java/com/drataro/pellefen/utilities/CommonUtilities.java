package com.drataro.pellefen.utilities;

import android.content.Context;
import android.util.Log;

/**
 * Progress messages of the push registration (ServerUtilities).
 */
public final class CommonUtilities {

	/**
	 * Shows the message in the log of the app.
	 */
	public static void displayMessage(Context context, String message) {
		Log.i(context.getPackageName(), message);
	}
}
