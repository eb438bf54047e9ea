/*
 * Builds a fixed list of labelled device and session facts from the state of the current bug
 * report and feeds them to a ListView. The constructor reads BugReportingManager's current bug
 * once. It wraps each field in a DisclaimerItem and passes it through DisclaimerHelper.addIfValid,
 * which drops empty values and rewrites keys as labels. Rows for long entries such as logs carry
 * hasDetails. For these, getView shows only the underlined key and leaves the text to
 * DisclaimerDetailsFragment, which is reached through DisclaimerFragment's click handler. No
 * method refills the list after construction, so later changes to the state do not appear.
 */
package com.instabug.library.bugreporting.disclaimer;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.instabug.library.Feature;
import com.instabug.library.FeaturesManager;
import com.instabug.library.R;
import com.instabug.library.bugreporting.BugReportingManager;
import com.instabug.library.bugreporting.model.Bug;
import com.instabug.library.model.State;

import java.util.ArrayList;

public final class DisclaimerAdapter extends BaseAdapter {

    /**
     * Rows in display order; filled only in the constructor, so insertion order is what the user
     * sees.
     */
    private ArrayList<DisclaimerItem> items;
    /**
     * Used only to get a LayoutInflater when row views are inflated.
     */
    private Context context;

    public DisclaimerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        Bug report = BugReportingManager.getInstance().bug;
        // With no current bug or no state, the list stays empty and getCount returns 0.
        if (report != null) {
            State state = report.getState();
            if (state != null) {
                DisclaimerItem item = new DisclaimerItem();
                item.key = "app_version";
                item.value = state.getAppVersion();
                // addIfValid adds the item only if its value is non-null, non-empty and not "{}"
                // or "[]", and turns the key into a label, so "app_version" is shown as "APP
                // VERSION".
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "BATTERY";
                // The concatenation is never null or empty, so this row is always added; a level
                // of 80 gives "80%, " followed by the battery state.
                item.value = state.getBatteryLevel() + "%, " + state.getBatteryState();
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "carrier";
                item.value = state.getCarrier();
                DisclaimerHelper.addIfValid(item, items);

                // This row appears only while the CONSOLE_LOGS feature is enabled; its value is
                // the string form of the log object.
                if (FeaturesManager.getInstance().getFeatureState(Feature.CONSOLE_LOGS) == Feature.State.ENABLED) {
                    item = new DisclaimerItem();
                    item.key = "console_log";
                    item.value = state.getConsoleLog().toString();
                    // hasDetails makes getView hide the value and underline the key, and makes
                    // DisclaimerFragment open the details screen on click.
                    item.hasDetails = true;
                    DisclaimerHelper.addIfValid(item, items);
                }

                item = new DisclaimerItem();
                item.key = "current_view";
                item.value = state.getCurrentView();
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "density";
                item.value = state.getScreenDensity();
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "device";
                item.value = state.getDevice();
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "device_rooted";
                // String.valueOf never yields null, so only an empty, "{}" or "[]" result could
                // drop this row.
                item.value = String.valueOf(state.isDeviceRooted());
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "duration";
                item.value = String.valueOf(state.getDuration());
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "email";
                item.value = state.getUserEmail();
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "instabug_log";
                item.value = state.getInstabugLog();
                item.hasDetails = true;
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "locale";
                item.value = state.getLocale();
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "MEMORY";
                // Used and total memory are each divided by 1000 and joined, so 1500 and 4000 give
                // "1.5/4.0 GB"; the string is never empty, so the row is always added.
                item.value = (state.getUsedMemory() / 1000.0F) + "/" + (state.getTotalMemory() / 1000.0F) + " GB";
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "network_log";
                item.value = state.getNetworkLogs();
                item.hasDetails = true;
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "orientation";
                item.value = state.getScreenOrientation();
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "os";
                item.value = state.getOS();
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "reported_at";
                item.value = String.valueOf(state.getReportedAt());
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "screen_size";
                item.value = state.getScreenSize();
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "sdk_version";
                item.value = state.getSdkVersion();
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "STORAGE";
                // Same scaling as memory: 32000 used of 64000 gives "32.0/64.0 GB".
                item.value = (state.getUsedStorage() / 1000.0F) + "/" + (state.getTotalStorage() / 1000.0F) + " GB";
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "user_attributes";
                item.value = state.getUserAttributes();
                item.hasDetails = true;
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "user_data";
                item.value = state.getUserData();
                item.hasDetails = true;
                DisclaimerHelper.addIfValid(item, items);

                // User steps are listed only while TRACK_USER_STEPS is enabled.
                if (FeaturesManager.getInstance().getFeatureState(Feature.TRACK_USER_STEPS) == Feature.State.ENABLED) {
                    item = new DisclaimerItem();
                    item.key = "user_steps";
                    item.value = state.getUserSteps().toString();
                    item.hasDetails = true;
                    DisclaimerHelper.addIfValid(item, items);
                }

                item = new DisclaimerItem();
                item.key = "wifi_ssid";
                item.value = state.getWifiSSID();
                DisclaimerHelper.addIfValid(item, items);

                item = new DisclaimerItem();
                item.key = "wifi_state";
                item.value = String.valueOf(state.isWifiEnable());
                DisclaimerHelper.addIfValid(item, items);
            }
        }
    }

    public final int getCount() {
        return items.size();
    }

    /**
     * Delegates to getItemAt, so an out-of-range position throws from the ArrayList.
     */
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    public final DisclaimerItem getItemAt(int position) {
        return this.items.get(position);
    }

    /**
     * Ids are positions; this is stable only because the list never changes after construction.
     */
    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        DisclaimerItem disclaimerItem = getItemAt(position);
        // First use of a row view: inflate it and cache its two TextViews in a ViewHolder tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.instabug_lyt_item_disclaimer, parent, false);
            viewHolder.keyView = (TextView) convertView.findViewById(R.id.tvKey);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.tvValue);
            convertView.setTag(viewHolder);
        } else {
            // Recycled row: reuse the holder stored when the view was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CharSequence key = disclaimerItem.key;
        // Starts empty and is always set below, so a recycled row that showed a value does not
        // keep it when reused for a details row.
        String value = "";
        if (disclaimerItem.hasDetails) {
            SpannableString spannableString = new SpannableString(key);
            // Underlines the whole key to mark the row as opening details.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            key = spannableString;
        } else {
            // addIfValid never lets a null value in, so this shows the value text itself.
            value = String.valueOf(disclaimerItem.value);
        }
        viewHolder.keyView.setText(key);
        viewHolder.valueView.setText(value);
        return convertView;
    }

    /**
     * Holds a row's key and value TextViews and is stored as the row view's tag.
     */
    private static final class ViewHolder {
        TextView keyView;
        TextView valueView;
    }
}
