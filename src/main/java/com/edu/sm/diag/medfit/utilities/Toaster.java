/*
 * Keeps a context so callers can show a toast in one call, picking long or short duration with a
 * flag.
 */
package com.edu.sm.diag.medfit.utilities;

import android.content.Context;
import android.widget.Toast;

public final class Toaster {
	private Context context;
	
	public Toaster(Context context) {
		this.context = context;
	}
	
	public final void show(String text, boolean longToast)
	{
		int toastDuration = Toast.LENGTH_SHORT;

		if (longToast)
			toastDuration = Toast.LENGTH_LONG;

		Toast.makeText(context, text, toastDuration).show();
	}
}
