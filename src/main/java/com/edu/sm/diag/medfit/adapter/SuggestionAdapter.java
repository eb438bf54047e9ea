/*
 * Backs an auto-complete list of strings, filtering them by substring and highlighting the typed
 * text in each shown suggestion. SuggestionFilter works from originalItems, a copy taken at
 * construction. It publishes its result by swapping the items list that getCount, getItem and
 * getView read. It also stores the typed text in currentText, which getView uses to mark each
 * match in blue bold, so the highlight follows the last constraint the filter saw.
 */
package com.edu.sm.diag.medfit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SuggestionAdapter extends ArrayAdapter {

    private final String tag = "QA_AC_Adpt";
    /**
     * The entries shown right now. publishResults replaces the whole list rather than editing it.
     */
    public ArrayList<String> items;
    /**
     * Full list kept apart from items, so each new constraint filters from all entries and not
     * from the previous result.
     */
    public ArrayList<String> originalItems;
    private SuggestionFilter filter;
    private String currentText;
    private int layoutRes;
    private int textViewId;
    private LayoutInflater inflater;

    public SuggestionAdapter(Context context, List<String> items) {
        super(context, R.layout.single_suggestion_lyt, items);
        // The cast means callers must pass an ArrayList. The super constructor gets the same
        // object, but counts and lookups go through items.
        this.items = (ArrayList<String>) items;
        originalItems = new ArrayList<String>(this.items);
        this.layoutRes = R.layout.single_suggestion_lyt;
        textViewId = R.id.tv_suggestion_1;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(final int position) {
        return getItemAt(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CharSequence value = getItemAt(position);
        View view;
        if (convertView == null) {
            view = inflater.inflate(layoutRes, null);
        } else {
            view = convertView;
        }

        final TextView textView = (TextView) view.findViewById(textViewId);

        final String query = currentText;

        // Example: the value Café with the query fe. NFD splits é into e plus a combining accent,
        // the regex drops the accent and the result is cafe. The match is then found at index 2,
        // and the span covers fé in the shown text.
        String normalizedValue = Normalizer.normalize(value, Normalizer.Form.NFD);
        normalizedValue = normalizedValue.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        normalizedValue = normalizedValue.toLowerCase(Locale.ENGLISH);

        int start = normalizedValue.indexOf(query.toLowerCase(Locale.ENGLISH));

        // An empty query marks nothing: it would match at every index
        if (start < 0 || query.length() == 0) {
            textView.setText(value);
        } else {
            final Spannable spannable = new SpannableString(value);
            while (start >= 0) {
                // The indexes come from the normalized text but mark the original. The Math.min
                // clamps keep them in range when normalizing made the text shorter, as with a
                // letter already written with a separate accent mark.
                int spanStart = Math.min(start, value.length());
                int spanEnd = Math.min(start + query.length(), value.length());

                spannable.setSpan(new ForegroundColorSpan(Color.BLUE), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching again from the end of this match marks each non-overlapping
                // occurrence; indexOf returns -1 after the last one, which ends the loop.
                start = normalizedValue.indexOf(query.toLowerCase(Locale.ENGLISH), spanEnd);
            }
            textView.setText(spannable);
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new SuggestionFilter();

        return filter;
    }


    /**
     * performFiltering runs on a Filter worker thread and publishResults on the UI thread, so
     * items is swapped only on the UI thread.
     */
    private final class SuggestionFilter extends Filter {

        private final Object lock = new Object();

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            final Filter.FilterResults results = new Filter.FilterResults();
            try {
                if (constraint != null) {
                    currentText = constraint.toString();
                }

                if (originalItems == null) {
                    synchronized (lock) {
                        originalItems = new ArrayList<String>(items);
                    }
                }

                if (constraint == null || constraint.length() == 0) {
                    synchronized (lock) {
                        final ArrayList<String> list = new ArrayList<String>(originalItems);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    // Unlike the highlighting, matching lowercases with the default locale and
                    // does not strip accents, so cafe does not select Café.
                    final String prefixString = constraint.toString().toLowerCase();
                    final ArrayList<String> localItems = originalItems;
                    final int count = localItems.size();

                    final ArrayList<String> newItems = new ArrayList<String>(count);

                    for (int i = 0; i < count; i++) {
                        final String item = localItems.get(i);
                        if (item.toLowerCase().contains(prefixString)) {
                            newItems.add(item);
                        }
                    }

                    results.values = newItems;
                    results.count = newItems.size();
                }
            } catch (Exception e) {
                // A failure is only logged. The results then hold null values and a zero count,
                // which publishResults turns into an empty list.
                Log.e(tag, e.toString());
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            if (results.values != null) {
                items = (ArrayList<String>) results.values;
            } else {
                items = new ArrayList<String>();
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private String getItemAt(final int position) {
        return items.get(position);
    }
}
