/*
 * Tests the profile edit form on HomePage against the backend rule. setUp stores an API key in the
 * user preferences, opens the profile through the menu, and switches to edit mode. save() fills
 * age and nick name, then taps the kept save button. The tests cover a saved profile, refusals
 * made both by the form and by the backend, and a picture upload. For the upload, the picked
 * image's file path comes from the Gallery provider registered under the "media" authority.
 */
package com.edu.sm.diag.medfit.fragments;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.activities.HomePage;
import com.edu.sm.diag.medfit.activities.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * The backend is running and its URL set before setUp builds HomePage.
     */
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();
    private SharedPreferences user;
    private HomePage home;
    private View saveButton;

    @Before
    public void setUp() {
        user = RuntimeEnvironment.getApplication().getSharedPreferences("UserStautsPref", Context.MODE_PRIVATE);
        // The API key is read from these preferences and sent with each profile request.
        user.edit().putString("user_api_key", "key-7").putInt("gender", 2).commit();
        home = Robolectric.buildActivity(HomePage.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_home_profile);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the edit control shows the form with the save button.
        home.findViewById(R.id.lyt_edit_prof_control).performClick();
        saveButton = home.findViewById(R.id.btn_pfrag_save);
    }

    private void save(String age, String nickName) {
        ((EditText) home.findViewById(R.id.et_pfrag_age)).setText(age);
        ((EditText) home.findViewById(R.id.et_pfrag_nick_name)).setText(nickName);
        saveButton.performClick();
    }

    private List<Map<String, String>> posted() {
        // Requests to the profile endpoint, each as its posted form fields.
        return server.received("/v2/profile");
    }

    @Test
    public void validSavePostsTheValuesAndStoresThemOnSuccess() throws Exception {
        ((EditText) home.findViewById(R.id.et_pfrag_prof)).setText("Nurse");
        // Married is sent as "Married" and stored as relation 1.
        home.findViewById(R.id.btn_pfrag_married).performClick();
        save("34", "Ann Lee");
        // The button is disabled while the request is in flight, and enabled again once the answer
        // arrives.
        assertFalse(saveButton.isEnabled());
        assertTrue(TestSupport.await(() -> saveButton.isEnabled()));
        Map<String, String> sent = posted().get(0);
        // The space in the nick name is sent as an underscore: "Ann Lee" becomes "Ann_Lee".
        assertEquals("update_profile|Ann_Lee|34|Nurse|Married|key-7", sent.get("req_type") + "|" + sent.get("nick_name") + "|"
                + sent.get("age") + "|" + sent.get("profession") + "|" + sent.get("rel_status") + "|" + sent.get("user_api_key"));
        // The stored values come from the sent ones: age as an int, and Married as 1.
        assertEquals("Ann_Lee|34|Nurse|1", user.getString("name", "") + "|" + user.getInt("user_age_in_yrs", 0) + "|"
                + user.getString("professions", "") + "|" + user.getInt("relation", 0));
        TextView greeting = home.findViewById(R.id.tv_pfrag_name);
        assertEquals(View.VISIBLE, greeting.getVisibility());
        // The greeting shows the newly stored name.
        assertEquals("Hello, Ann_Lee", greeting.getText().toString());
        // After a successful save the details form is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.lyt_pfrag_details).getVisibility());
    }

    @Test
    public void refusedSaveStoresNothingAndGivesTheFormBack() throws Exception {
        // Age 17 is refused because it must be above 17. Non-numeric age and the nick name "NA"
        // are refused too.
        String[][] refused = {{"17", "Ann", "Enter valid Age above 17"}, {"abc", "Ann", "Enter valid Age above 17"},
                {"30", "NA", "Please provide valid Nick Name"}};
        for (String[] values : refused) {
            save(values[0], values[1]);
            assertEquals(values[2], ShadowToast.getTextOfLatestToast());
            // Each refusal shows its toast, sends nothing, and leaves the button usable.
            assertTrue(saveButton.isEnabled());
        }
        assertTrue(posted().isEmpty());
        // the backend refuses an age above 120
        save("150", "Ann");
        assertTrue(TestSupport.await(() -> saveButton.isEnabled()));
        // 150 passes the form's own checks, so it is posted exactly once.
        assertEquals(1, posted().size());
        assertEquals("Unable to update Profile\nPlease Try after Some time", ShadowToast.getTextOfLatestToast());
        // The refusal stores nothing, so the name keeps its "NA" default.
        assertEquals("NA", user.getString("name", "NA"));
        // The form stays open for another try.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lyt_pfrag_details).getVisibility());
    }

    @Test
    public void pickedPictureIsUploadedAndItsUrlStored() throws Exception {
        File picture = File.createTempFile("face", ".png");
        // The file's contents are not checked. Only its path and name are used.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // MediaStore URIs use the "media" authority, so the app's query for the picked image
        // reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");

        // The first tap asks for permissions before any picture can be picked.
        home.findViewById(R.id.iv_pfrag_image).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Granting both (0 is PERMISSION_GRANTED) lets the app go on to the pick. The shadow grant
        // makes later permission checks pass too.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        shadowOf(home).grantPermissions(asked.requestedPermissions);
        // A picture whose file cannot be found sends nothing and leaves the picture free to pick again
        Gallery.path = null;
        // Gallery returns a null path, so no upload starts and the upload spinner stays hidden.
        choosePicture();
        assertEquals(View.GONE, home.findViewById(R.id.pb_pfrag_1).getVisibility());
        Gallery.path = picture.getPath();
        // The picture can be tapped again, and it starts a new pick.
        home.findViewById(R.id.iv_pfrag_image).performClick();
        choosePicture();

        // The upload finishes off the main thread, so the test waits for the stored picture URL.
        assertTrue(TestSupport.await(() -> !user.getString("pic_url", "NA").equals("NA")));
        Map<String, String> sent = posted().get(0);
        assertEquals("update_profile_pic|key-7", sent.get("req_type") + "|" + sent.get("user_api_key"));
        // The uploaded name ends with the temp file's name.
        assertTrue(sent.get("user_image").endsWith(picture.getName()));
        // The stored URL is the backend's URL, then "/files/", then the uploaded name.
        assertEquals(server.url() + "/files/" + sent.get("user_image"), user.getString("pic_url", ""));
        // The spinner is hidden once the upload is done.
        assertEquals(View.GONE, home.findViewById(R.id.pb_pfrag_1).getVisibility());
    }

    private void choosePicture() {
        // Each pick is started for a result with ACTION_PICK.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The app receives an image URI under the external images URI. Looking up its DATA column
        // goes to Gallery.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
    }

    /** The gallery's media store: every picture is the file at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, so the test sets the path here
         * before each pick.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column and one row holding path, which is null when path is null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the PNG type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
