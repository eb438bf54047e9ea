/*
 * Stateless static helpers used across the app: they reshape text, make random strings, check
 * connectivity, convert units, snapshot views and format times. The network helpers read the user
 * id, gender and API key from a UserSession and route requests through the shared VolleyManager
 * queue. Both the share link and the click report stamp the current time in seconds via
 * currentTimeSeconds.
 */
package com.edu.sm.diag.medfit.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.Response;
import com.edu.sm.diag.medfit.utilities.requests.RequestParams;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class HelperMethods
{
    public static String capitalizeWords(String sentence)
    {
        // split drops trailing empty strings but keeps leading and inner ones, so n spaces between
        // two words yield n-1 empty entries. Example: "a  b" gives ["a", "", "b"].
        String words[] = sentence.split(" ");
        StringBuilder sb = new StringBuilder();

        for (String w : words)
        {
            // Keep the spacing of repeated blanks, nothing to capitalize
            if (w.length() == 0)
            {
                sb.append(" ");
                continue;
            }

            char firstLetter = w.charAt(0);
            // substring(1) leaves the rest of the word unchanged, so "hELLO" becomes "HELLO", not
            // "Hello".
            sb.append(Character.toUpperCase(firstLetter)).append(w.substring(1)).append(" ");
        }

        // trim removes the space appended after the last word and any leading blanks kept from
        // empty entries. Example: "  hi  there" builds "  Hi  There " and returns "Hi  There". An
        // empty input returns "".
        return sb.toString().trim();
    }

    public static String randomString(int len)
    {
        final String AB = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJLMNOPQRSTUVWXYZ1234567890 ";
        StringBuilder sb = new StringBuilder();
        Random rnd = new Random();

        // A zero or negative len skips the loop and returns an empty string.
        while (len > 0)
        {
            // Each character is drawn uniformly from AB, which includes a space, so a result may
            // start or end with a blank. A new unseeded Random is created on every call.
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
            len--;
        }

        return sb.toString();
    }

    public static Spannable colorSpannable(String text, int color)
    {
        Spannable textSpan = new SpannableString(text);
        // The span covers the whole text, from 0 to its length. An empty text gets a zero-length
        // span.
        textSpan.setSpan(new ForegroundColorSpan(color), 0, textSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return textSpan;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        /* Are we connected to a network */
        try
        {
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

            // No active network (null), or one that is not yet connected, counts as offline.
            if (activeNetwork != null && activeNetwork.isConnected())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            Log.e("HelperMethod", e.toString());
            // Any failure while querying is logged and treated as online, so callers still attempt
            // their request.
            return true;
        }
    }

    public static int dpToPixels(int dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by the logical density, densityDpi over 160. Example: at 320 dpi, 10 dp gives 20 px.
        float px = dp * metrics.density;
        // Math.round rounds half up. Example: at density 1.5, 3 dp is 4.5 px, which becomes 5.
        return Math.round(px);
    }

    public static Bitmap captureView(View view)
    {
        // The bitmap matches the view's current laid-out size. Bitmap.createBitmap throws if
        // either size is zero, as it is for a view not yet measured.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // draw renders the view and its children into the bitmap without touching the screen.
        view.draw(canvas);
        return returnedBitmap;
    }

    public static String formatTimestamp(String timestamp)
    {
        String formattedDate = "";

        try
        {
            // The pattern gives day of month, short month name and 12-hour time with an AM/PM
            // marker, in the device's default locale and time zone. The year is omitted.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM hh:mm a");
            final Date date = new Date();

            // Timestamp is given in seconds
            date.setTime(Long.valueOf(timestamp) * 1000L);

            formattedDate = dateFormat.format(date);
        }
        catch (Exception e)
        {
        }

        // A null or non-numeric timestamp makes Long.valueOf throw, so the empty string is
        // returned instead.
        return formattedDate;
    }

    public static String genderCode(int gender)
    {
        // Only 2 maps to "f". Every other value, including 0, maps to "m".
        if (gender == 2)
            return "f";
        else
            return "m";
    }

    public static String currentTimeSeconds()
    {
        // Integer division truncates: 1999 ms gives "1".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String buildShareLink(String entityType, String id, int level, String userId, String userName)
    {
        String linkKey = "ze507bdez";
        String linkValue = userName;

        // An empty userName, or "na" in any case, switches both the key and the value to the user
        // id. A null userName throws.
        if (userName.length() <= 0 || userName.equalsIgnoreCase("na"))
        {
            linkKey = "ze28a7f1z";
            linkValue = userId;
        }

        // appendQueryParameter percent-encodes each key and value, so spaces or ampersands in a
        // name stay inside its value. The final time parameter in seconds makes links for the same
        // item differ from one second to the next.
        return Uri.parse("http://backend.example/v2/dy_link").buildUpon()
                .appendQueryParameter("zbb102e7z", id)
                .appendQueryParameter("zf0d4e08az", entityType)
                .appendQueryParameter("zddce1daz", String.valueOf(level))
                .appendQueryParameter(linkKey, linkValue)
                .appendQueryParameter("zv64f4c6z", HelperMethods.currentTimeSeconds())
                .build().toString();
    }

    @SuppressWarnings("deprecation")
    public static Spanned htmlToSpanned(String string)
    {
        // API 24 and later take the flags overload, where COMPACT mode separates block elements
        // with single line breaks. Older versions only have the one-argument form, deprecated from
        // API 24, which is why the warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return Html.fromHtml(string, Html.FROM_HTML_MODE_COMPACT);
        }
        else
        {
            return Html.fromHtml(string);
        }
    }

    public static void sendButtonClickAction(final String details, final Context context, final UserSession userSession)
    {
        try
        {
            PriorityStringRequest request = new PriorityStringRequest(Request.Method.POST, "https://backend.example/v2/7190c7dd0d434b29_action_a7a4bc322b26099c", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        Log.e("HelperMethod", response);
                    }
                    catch (Exception e)
                    {
                        Log.e("HelperMethod", "res" + e);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Log.e("HelperMethod", "Action error: " + error);
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    // Headers are built from the session's user id and gender code each time
                    // Volley asks for them.
                    return RequestParams.buildParams(userSession.getUserId(), HelperMethods.genderCode(userSession.getGender()));
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("action_req_type", "button_click");
                    params.put("details", details);
                    params.put("time", HelperMethods.currentTimeSeconds());
                    params.put("user_api_key", userSession.getApiKey());

                    return params;
                }

            };

            // NORMAL places click reports behind requests left at the class's HIGH default in the
            // shared queue.
            request.setPriority(Request.Priority.NORMAL);

            // With a null context the request is built but never sent, and nothing is logged.
            if (context != null)
                VolleyManager.getInstance(context).addToRequestQueue(request);
        }
        catch (Exception e)
        {
            // Exceptions while building or queuing the request are logged and swallowed, so
            // reporting a click never propagates an error to the caller.
            Log.e("HelperMethod", "Button Click Action Request: " + e);
        }
    }

    public static String formatMillis(long millis, SimpleDateFormat dateFormat)
    {
        // millis counts from the epoch. The caller's format decides the pattern, locale and time
        // zone.
        Date dateX = new Date();
        dateX.setTime(millis);
        return dateFormat.format(dateX);
    }
}
