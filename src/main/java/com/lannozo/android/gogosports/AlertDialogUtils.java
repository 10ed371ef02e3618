/*
 * A Dialog subclass that only passes a context, and optionally a theme resource, on to Dialog's
 * own constructors.
 */
package com.lannozo.android.gogosports;

import android.app.Dialog;
import android.content.Context;

/** The app's dialog shell: callers put their own layout or list into it. */
public class AlertDialogUtils extends Dialog {
	public AlertDialogUtils(Context context) {
		super(context);
	}

	public AlertDialogUtils(Context context, int theme) {
		super(context, theme);
	}
}
