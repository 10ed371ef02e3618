/*
 * An AlertDialog whose public constructor takes only a context, so it can be created with new.
 */
package com.lannozo.android.gogosports;

import android.app.AlertDialog;
import android.content.Context;

/** An AlertDialog that can be built directly, for short result messages. */
public class CustomAlertDialog extends AlertDialog {
	public CustomAlertDialog(Context context) {
		super(context);
	}
}
