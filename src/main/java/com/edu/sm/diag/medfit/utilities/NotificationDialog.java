/*
 * Bundles a Dialog inflated with the notifications layout, a LocalDatabase and a list of
 * VitalReading items, all tied to one context. The dialog is created but not shown here. Callers
 * fill the public list and items fields and show it.
 */
package com.edu.sm.diag.medfit.utilities;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.VitalReading;
import com.edu.sm.diag.medfit.utilities.database.LocalDatabase;

import java.util.ArrayList;

public final class NotificationDialog
{
    public RecyclerView list;
    public ArrayList<VitalReading> items = new ArrayList<>();

    public Context context;
    public Dialog dialog;
    public LocalDatabase localDatabase;

    public NotificationDialog(Context context)
    {
        this.context = context;
        localDatabase = new LocalDatabase(context);

        dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_notifications);
    }
}
