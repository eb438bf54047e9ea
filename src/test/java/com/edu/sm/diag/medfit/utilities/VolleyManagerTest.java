/*
 * Sends a PriorityStringRequest through the queue of the VolleyManager singleton and waits until
 * one of its two listeners fills a one-element array. It then parses that text as JSON, so a
 * successful reply and a failure reply are both read from the body.
 */
package com.edu.sm.diag.medfit.utilities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.edu.sm.diag.medfit.activities.TestSupport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's request classes against the backend stand-in: the questions of a known diagnostic
 * quiz, and the failure answer for an unknown quiz key.
 */
@RunWith(RobolectricTestRunner.class)
public class VolleyManagerTest {
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    private JSONObject askQuestions(final String quizKey) throws Exception {
        // A one-element array lets the anonymous listeners, which can only capture effectively
        // final locals, hand the reply back to this method.
        final String[] answer = new String[1];
        PriorityStringRequest request = new PriorityStringRequest(Request.Method.POST,
                "https://api.example/v2/l4884ljlrcdtji_user_diag_jbijbkibub",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        answer[0] = response;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error stores text starting with "error". new JSONObject rejects that text
                // with a JSONException, so a transport failure fails the test.
                answer[0] = "error " + error;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These are the two form fields the diag endpoint reads: the request type and the
                // selected quiz key.
                Map<String, String> params = new HashMap<>();
                params.put("diag_user_req_type", "get_quiz_questions");
                params.put("sel_quiz_key", quizKey);
                return params;
            }
        };
        request.setPriority(Request.Priority.IMMEDIATE);
        VolleyManager.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(request);
        // The test fails if neither listener has set the answer by the time await gives up.
        assertTrue(TestSupport.await(() -> answer[0] != null));
        return new JSONObject(answer[0]);
    }

    @Test
    public void knownQuizGetsItsQuestionsAndUnknownKeyFails() throws Exception {
        JSONObject sleep = askQuestions("dq_sleep");
        assertTrue(sleep.getBoolean("success"));
        assertTrue(sleep.getJSONArray("questions").length() > 0);
        assertEquals("dq_sleep", sleep.getJSONArray("questions").getJSONObject(0).getString("quiz_key"));

        // An unknown key is still answered as a normal reply with success false, so it arrives
        // through onResponse and parses as JSON.
        assertFalse(askQuestions("dq_unknown").getBoolean("success"));
    }
}
