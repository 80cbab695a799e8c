package com.alipay;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Dialog helper of the Alipay payment path.
 */
public class NLBaseHelp {

	/** Shows a message with one OK button; iconResId may be 0 for none. */
	public static AlertDialog showDialog(Activity context, String title, String message,
			int iconResId) {
		return new AlertDialog.Builder(context).setIcon(iconResId).setTitle(title)
				.setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

}
