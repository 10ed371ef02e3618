/*
 * Helpers for messages: a toast that can be shown from any thread, and the mapping from a DTO
 * error code to a string resource.
 */
package com.lannozo.android.gogosports.bfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lannozo.android.gogosports.R;

/**
 * Shows short messages and turns the DTOs' error codes into text: 1 is an error page from the
 * server, 3 is no network, any other code a failed connection.
 */
public class ShowMessageBFO {
	/** Shows the toast on the main thread, whichever thread calls. */
	public static void showToastMessage(final Context context, final String strMessage) {
		Runnable show = new Runnable() {
			public void run() {
				Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
			}
		};
		// On the main thread the toast is shown at once; from another thread it is posted to a
		// Handler on the main looper and shown later.
		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}

	public static String getErrString(Context context, int nCode) {
		switch (nCode) {
		case 1:
			return context.getString(R.string.err_server);
		case 3:
			return context.getString(R.string.err_no_network);
		// Every other code, 0 and 2 included, falls through to the connection-failure text.
		default:
			return context.getString(R.string.err_connect_server);
		}
	}
}
