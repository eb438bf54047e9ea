/*
 * A click listener bound to one NotificationDialog. It reads that dialog's Dialog field at click
 * time, so it uses whatever Dialog the owner holds then.
 */
package com.edu.sm.diag.medfit.utilities;

import android.view.View;

/** Closes the notification dialog when clicked. */
public final class NotificationCloseListener implements View.OnClickListener
{
	final NotificationDialog owner;

	public NotificationCloseListener(NotificationDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View view)
	{
		owner.dialog.dismiss();
	}
}
