/*
 * Starts MyFirebaseIDService with an API key in the session preferences. It checks that the
 * current Firebase instance token is stored as instance_id and is posted to a _profile_ path with
 * req_type update_instance_id and that same key.
 */
package com.edu.sm.diag.medfit.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import com.edu.sm.diag.medfit.activities.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static com.edu.sm.diag.medfit.activities.TestSupport.await;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseIDServiceTest {
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    @Test
    public void refreshedTokenIsStoredAndSentToTheProfilePath() throws Exception {
        SharedPreferences session = RuntimeEnvironment.getApplication().getSharedPreferences("UserStautsPref", Context.MODE_PRIVATE);
        session.edit().putString("user_api_key", "key-1").commit();
        // The key has to be written before the service starts, because the posted user_api_key is
        // asserted to be key-1.
        Robolectric.buildService(MyFirebaseIDService.class).create().startCommand(0, 1);

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, session.getString("instance_id", ""));
        // The result of await is not asserted. If no _profile_ request arrives in time, the get(0)
        // below throws instead.
        await(() -> !server.received("_profile_").isEmpty());
        Map<String, String> sent = server.received("_profile_").get(0);
        assertEquals("update_instance_id", sent.get("req_type"));
        assertEquals(token, sent.get("instance_id"));
        assertEquals("key-1", sent.get("user_api_key"));
    }
}
