/*
 * Binds VitalReading notifications into RecyclerView rows, each showing a title, a content line
 * and a date. Every bind formats the timestamp with the adapter's shared dd MMMM formatter and
 * wires both the inner layout and the whole row to pass the position to NotifListener. It then
 * picks the texts by type. Type 4 is the only case that reads storage: it queries tbl_tips through
 * TipsDbHelper during binding and trims the content to one line. Because of that trim, the content
 * view is reset to full length before the switch.
 */
package com.edu.sm.diag.medfit.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.data_models.VitalReading;
import com.edu.sm.diag.medfit.listeners.NotifListener;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.HelperMethods;
import com.edu.sm.diag.medfit.utilities.database.TipsDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows VitalReading entries as notification rows. The notification's type decides where the title
 * and content text come from.
 */
public final class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private ArrayList<VitalReading> items;
    private Context context;
    /**
     * Created once with the default locale, so a timestamp shows as a two-digit day and the full
     * month name, such as 05 March in English.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Receives the position from both click handlers set in onBindViewHolder.
     */
    NotifListener listener;
    /**
     * One helper for the adapter's whole life, opened for reading on each type-4 bind.
     */
    private TipsDbHelper dbHelper;


    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {

        VitalReading current = items.get(position);

        holder.title.setTypeface(Fonts.lightFont);
        holder.content.setTypeface(Fonts.regularFont);
        holder.date.setTypeface(Fonts.regularFont);
        holder.date.setText(HelperMethods.formatMillis(current.timestamp, dateFormat));
        // Copied into a final local so the anonymous listeners can capture it; they report the
        // position as of this bind.
        final int index = position;
        // Clicks on the inner layout and on the row itself go to the same callback with the same
        // index.
        holder.holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNotifClick(index);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNotifClick(index);
            }
        });

        // Runs before the switch so that a holder recycled from a tip row gets back full,
        // multi-line content; case 4 then narrows it again.
        holder.content.setEllipsize(null);
        holder.content.setMaxLines(Integer.MAX_VALUE);
        // Types outside 1 to 8 set neither text, so the recycled holder keeps what it showed before.
        switch (current.type) {

            case 1:
                holder.title.setText(current.post.author);
                holder.content.setText(context.getString(R.string.notif_feed_content));
                break;
            case 2:
                holder.title.setText(context.getString(R.string.notif_quiz_title));
                holder.content.setText(context.getString(R.string.notif_quiz_content));
                break;
            case 3:
                holder.title.setText(context.getString(R.string.notif_ques_title));
                holder.content.setText(context.getString(R.string.notif_ques_content));
                break;
            case 4:
                String title = context.getString(R.string.notif_tip_title);
                String content = context.getString(R.string.notif_tip_content);
                // Any exception here is swallowed, and title and content keep whatever they held
                // when it was thrown, which may be the defaults.
                try {
                    // the stored tip is read back as "title$content"
                    String res = title + "$" + content;
                    // The row is matched by notif_id against the notification's server id, and only
                    // the first matching row is read.
                    Cursor cursor = dbHelper.getReadableDatabase()
                            .rawQuery("SELECT * FROM tbl_tips WHERE notif_id = ?", new String[]{current.serverNotifId});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        res = cursor.getString(cursor.getColumnIndex("title")) + "$"
                                + cursor.getString(cursor.getColumnIndex("content"));
                    }
                    cursor.close();
                    // Example: title "Drink water" and content "Daily" give "Drink water$Daily",
                    // which splits back into those two parts. With no row, res keeps the
                    // defaults.
                    title = res.split("\\$")[0];
                    // A stored row with empty content, such as "Drink water$", splits into one
                    // part only. This index then fails, so content keeps its default while title
                    // already holds the first part.
                    content = res.split("\\$")[1];
                } catch (Exception e) {

                }
                holder.title.setText(title);
                holder.content.setText(content);
                // Tip content is cut to one line ending in an ellipsis; other rows undo it below.
                holder.content.setEllipsize(TextUtils.TruncateAt.END);
                holder.content.setMaxLines(1);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                // Types 5 to 8 all show the stored title and message.
                holder.title.setText(current.title);
                holder.content.setText(current.message);
                break;
        }

    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_notif_item, null);

        return new NotificationViewHolder(view);
    }

    /**
     * Builds the date formatter and the tips helper once, so every bind reuses them.
     */
    public NotificationAdapter(ArrayList<VitalReading> items, Context context, NotifListener listener) {
        this.items = items;
        this.context = context;
        this.dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        this.listener = listener;
        dbHelper = new TipsDbHelper(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the title, content and date views, plus the inner layout that gets its own click
     * handler.
     */
    public static final class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView content;
        TextView date;
        LinearLayout holder;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_notif_title);
            content = (TextView) itemView.findViewById(R.id.tv_notif_content);
            date = (TextView) itemView.findViewById(R.id.tv_notif_date);
            holder = (LinearLayout) itemView.findViewById(R.id.lyt_notifs_holder);
        }
    }
}
