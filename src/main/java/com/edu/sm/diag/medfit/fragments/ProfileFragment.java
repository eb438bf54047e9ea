/*
 * Shows and edits the user's profile. onCreateView fills the views from UserSession, QnaPrefs and
 * QuizPrefs, treating the string NA as no value, and onClick handles everything after that. Saving
 * checks the age and nick name, locks the form with setFormEnabled and queues a
 * ProfileUpdateRequest; its listeners store the new values and unlock the form. Tapping the
 * picture asks for storage permission when needed, opens the gallery, shows the chosen image and
 * uploads it with ProfilePicUploadRequest. The listener classes change this fragment's
 * package-private fields, so isSaving and isUploadingPic are shared flags that stop a second save
 * or upload from starting while one is running.
 */
package com.edu.sm.diag.medfit.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.edu.sm.diag.medfit.R;
import com.edu.sm.diag.medfit.utilities.Fonts;
import com.edu.sm.diag.medfit.utilities.Toaster;
import com.edu.sm.diag.medfit.utilities.VolleyManager;
import com.edu.sm.diag.medfit.utilities.preferences.QnaPrefs;
import com.edu.sm.diag.medfit.utilities.preferences.QuizPrefs;
import com.edu.sm.diag.medfit.utilities.preferences.UserSession;

public final class ProfileFragment extends Fragment implements View.OnClickListener {

    private final String logTag = "PFrag";
    /**
     * Package-private, like picProgress, prefs, messageHelper, isMarried and isUploadingPic,
     * because the listener and runnable classes in this package read or change them directly.
     */
    TextView nameText;
    private EditText ageInput, nickNameInput, professionInput;
    private Button 
            maleButton, femaleButton, singleButton, marriedButton, saveButton;
    private TextView salLevelText,questionsAskedText,questionsAnsweredText,backHomeText;
    private ImageView profileImage;
    private RelativeLayout editControls;
    private LinearLayout detailsLayout,salLayout;
    ProgressBar picProgress;
    private ProgressBar profileProgress;
    UserSession prefs;
    Toaster messageHelper;
    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell their own
     * results apart from other results sent to this fragment.
     */
    private final int pickRequestCode = 301;
    private final int permissionRequestCode = 401;
    /**
     * Both storage permissions are requested together, but onClick checks only the second, write
     * access, when deciding whether to ask.
     */
    private final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set from the picked image's URI in onActivityResult; it is null when no file path could be
     * found, and then no upload is sent.
     */
    private String picturePath = "";
    /**
     * detailsVisible starts true so that the toggleDetails call at the end of onCreateView flips
     * it to false, matching the hidden layout. isSaving is set only by setFormEnabled and blocks
     * edits while an update is in flight.
     */
    private boolean detailsVisible = true, isSaving = false;
    /**
     * The current relation choice; the request sends it as Married or Single, and a successful
     * update stores it as 1 or 2.
     */
    boolean isMarried = false;
    /**
     * True from the start of an upload until either picture listener clears it; taps on the image
     * are ignored during that time.
     */
    boolean isUploadingPic = false;
    private QnaPrefs qnaPrefs;
    private QuizPrefs quizPrefs;

    /**
     * Creates the pref helpers before inflating, binds the views, fills them from stored values
     * and attaches click listeners last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        prefs = new UserSession(getContext());
        messageHelper = new Toaster(getContext());
        qnaPrefs = new QnaPrefs(getContext());
        quizPrefs = new QuizPrefs(getContext());
        View rootView = inflater.inflate(R.layout.frag_profile_v2, container, false);
        nameText = (TextView) rootView.findViewById(R.id.tv_pfrag_name);
        questionsAskedText = (TextView) rootView.findViewById(R.id.tv_pfrag_qasked);
        questionsAnsweredText = (TextView) rootView.findViewById(R.id.tv_pfrag_qanswered);
        salLevelText = (TextView) rootView.findViewById(R.id.tv_prof_sal_level_1);
        profileImage = (ImageView) rootView.findViewById(R.id.iv_pfrag_image);
        // Outline clipping needs Lollipop, so older versions skip it and show the image unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            profileImage.setClipToOutline(true);
        editControls = (RelativeLayout) rootView.findViewById(R.id.lyt_edit_prof_control);
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.lyt_pfrag_details);
        // Hidden straight away; the toggleDetails call at the end keeps it hidden and brings the
        // flag into step.
        detailsLayout.setVisibility(View.GONE);
        salLayout = (LinearLayout) rootView.findViewById(R.id.lyt_pf2_sal);
        salLayout.setOnClickListener(this);
        ageInput = (EditText) rootView.findViewById(R.id.et_pfrag_age);
        nickNameInput = (EditText) rootView.findViewById(R.id.et_pfrag_nick_name);
        professionInput = (EditText) rootView.findViewById(R.id.et_pfrag_prof);
        femaleButton = (Button) rootView.findViewById(R.id.btn_pfrag_female);
        maleButton = (Button) rootView.findViewById(R.id.btn_pfrag_male);
        marriedButton = (Button) rootView.findViewById(R.id.btn_pfrag_married);
        singleButton = (Button) rootView.findViewById(R.id.btn_pfrag_single);
        saveButton = (Button) rootView.findViewById(R.id.btn_pfrag_save);
        picProgress = (ProgressBar) rootView.findViewById(R.id.pb_pfrag_1);
        profileProgress = (ProgressBar) rootView.findViewById(R.id.pb_pfrag_2);
        TextView label1 = (TextView) rootView.findViewById(R.id.tv_pfrag_1);
        TextView label2 = (TextView) rootView.findViewById(R.id.tv_pfrag_2);
        TextView label3 = (TextView) rootView.findViewById(R.id.tv_pfrag_3);
        TextView label4 = (TextView) rootView.findViewById(R.id.tv_pfrag_4);
        TextView label5 = (TextView) rootView.findViewById(R.id.tv_pfrag_5);
        TextView label6 = (TextView) rootView.findViewById(R.id.tv_pfrag_6);
        TextView label7 = (TextView) rootView.findViewById(R.id.tv_pfrag_7);
        TextView label8 = (TextView) rootView.findViewById(R.id.tv_pfrag_8);
        TextView label9 = (TextView) rootView.findViewById(R.id.tv_pfrag_9);
        nameText.setTypeface(Fonts.lightFont);
        marriedButton.setTypeface(Fonts.lightFont);
        saveButton.setTypeface(Fonts.lightFont);
        singleButton.setTypeface(Fonts.lightFont);
        maleButton.setTypeface(Fonts.lightFont);
        femaleButton.setTypeface(Fonts.lightFont);
        label1.setTypeface(Fonts.lightFont);
        label2.setTypeface(Fonts.lightFont);
        label3.setTypeface(Fonts.lightFont);
        label4.setTypeface(Fonts.lightFont);
        label5.setTypeface(Fonts.lightFont);
        label6.setTypeface(Fonts.lightFont);
        label7.setTypeface(Fonts.lightFont);
        label8.setTypeface(Fonts.lightFont);
        label9.setTypeface(Fonts.lightFont);
        backHomeText = (TextView) rootView.findViewById(R.id.tv_prof_back_home);
        backHomeText.setTypeface(Fonts.lightFont);
        backHomeText.setOnClickListener(this);

        String name = prefs.getName(),picUrl = prefs.getPicUrl();
        // Missing keys fall back to NA for profession and 0 for relation, and 0 takes the single
        // branch below.
        String profession = prefs.preferences.getString("professions", "NA"),tempProf=profession;
        int age = prefs.getAge(),
                gender = prefs.getGender(),
                relStatus = prefs.preferences.getInt("relation", 0);
        //noinspection ConstantConditions
        if (profession.equalsIgnoreCase("na"))
            tempProf = "";
        // NA is the stored marker for no name, so the greeting is hidden;
        // ProfileUpdateResponseListener makes it visible again after a save.
        if (!name.equals("NA")) {
            nameText.setText(getResources().getString(R.string.pfrag_greeting, name));
            nickNameInput.setText(name);
        } else {
            nameText.setVisibility(View.GONE);
        }
        // Loads the stored picture URL with a circle crop and shows the placeholder drawable while
        // it loads.
        if (!picUrl.equals("NA")){
            Glide.with(getContext())
                    .load(picUrl)
                    .apply(new RequestOptions().circleCrop()
                    .placeholder(ContextCompat.getDrawable(getContext(),R.drawable.nav_profile_placeholder)))
                    .into(profileImage);

        }

        salLevelText.setText(String.valueOf(quizPrefs.getSalLevel()));
        questionsAnsweredText.setText(String.valueOf(qnaPrefs.getQuesAnswered()));
        questionsAskedText.setText(String.valueOf(qnaPrefs.getQuesAsked()));
        // Only ages of 18 or more are shown, the same rule the save handler applies; a lower
        // stored value leaves the field empty.
        if (age > 17) {
            ageInput.setText(String.valueOf(age));
        }
        // Gender 1 hides the female button; any other value hides the male button instead.
        if (gender == 1) {
            femaleButton.setVisibility(View.GONE);
        } else {
            maleButton.setVisibility(View.GONE);
        }
        // Only 1 means married; the update listener writes 1 for married and 2 for single, and an
        // unset 0 also lands on single.
        if (relStatus == 1) {
            setRelationButtons(marriedButton, singleButton);
            isMarried = true;
        } else {
            setRelationButtons(singleButton, marriedButton);
            isMarried = false;
        }
        if (!tempProf.equals("NA")) {
            professionInput.setText(tempProf);
        }
        // Flips detailsVisible to false, so the first tap on the edit controls shows the details.
        toggleDetails();
        // The gender buttons get no listener, so gender is shown here but cannot be changed.
        profileImage.setOnClickListener(this);
        editControls.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        marriedButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * Finds the action by comparing the clicked view with the stored fields; edit actions are
     * ignored while isSaving is true.
     */
    @Override
    public void onClick(View view) {
        // The details cannot be toggled while a save is running.
        if (view == editControls) {
            if (!isSaving) toggleDetails();
        } else if (view == profileImage) {
            // A second pick is ignored until the current upload's listener clears isUploadingPic.
            if (!isUploadingPic) {
                // Runtime permissions start at Marshmallow; on older versions the picker opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getContext().checkSelfPermission(permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(permissions, permissionRequestCode);
                    } else openImagePicker();
                } else openImagePicker();
            }
        } else if (view == marriedButton && !isSaving) {
            setRelationButtons(marriedButton, singleButton);
            isMarried = true;
        } else if (view == singleButton && !isSaving) {
            setRelationButtons(singleButton, marriedButton);
            isMarried = false;
        } else if (view == saveButton && !isSaving) {
            // Age and nick name are checked first; any failure shows a message and returns before
            // the form is locked.
            String tempAge = ageInput.getText().toString().trim();
            int age;
            try {
                // Non-numeric text such as abc throws NumberFormatException, and a number below
                // 18, such as 17, is turned into an exception here, so both cases show the same
                // message.
                age = Integer.parseInt(tempAge);
                if (age < 18)
                    throw new Exception();
            } catch (Exception e) {
                Log.e(logTag, "Age Exp: " + e);
                messageHelper.show("Enter valid Age above 17",false);
                return;
            }
            String profession = professionInput.getText().toString().trim(),
                    nickName = nickNameInput.getText().toString().trim();
            // An empty name or any case of NA is rejected, since NA marks a missing name. Spaces
            // become underscores, so John Doe is sent as John_Doe.
            if (nickName.length() != 0 && !nickName.equalsIgnoreCase("NA")){
                nickName = nickName.trim().replace(' ', '_');
            } else {
                messageHelper.show("Please provide valid Nick Name", false);
                return;
            }

            // An empty profession is sent as NA, the same marker onCreateView treats as no
            // profession.
            if (profession.length() == 0)
                profession = "NA";

            String relStatus;
            if (isMarried) {
                relStatus = "Married";
            } else {
                relStatus = "Single";
            }
            // Locks the form and sets isSaving before the request is queued;
            // ProfileUpdateResponseListener or ProfileUpdateErrorListener unlocks it.
            setFormEnabled(false);
            String url = "https://app-server.example/v2/profile";
            // The trimmed age text goes into the request body, while the parsed int goes to the
            // response listener, which stores it only on success.
            ProfileUpdateRequest updateRequest = new ProfileUpdateRequest(this, url,
                    new ProfileUpdateResponseListener(this,nickName,age,profession),
                    new ProfileUpdateErrorListener(this), nickName, tempAge, profession, relStatus);
            // The request is added to the application-context queue only when a context is
            // available.
            if (getContext() != null && getContext().getApplicationContext() != null)
                VolleyManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(updateRequest);
        } else if (view == salLayout){
            // Explains the SAL number; the dialog is cancelable, so a tap outside it or back
            // closes it.
            new AlertDialog.Builder(getContext())
                    .setTitle("SAL - Sexual Awareness Level")
                    .setMessage("- SAL level is the indicator of how Sexually aware you are.\n" +
                            "- You can increase your SAL by participating in Quiz Events.")
                    .setCancelable(true)
                    .show();
        } else if (view == backHomeText){
            // Leaves the screen through the activity's own back handling.
            getActivity().onBackPressed();
        }
    }

    /**
     * Switches the details layout between gone and visible and keeps detailsVisible in step. It is
     * called during setup, by the edit controls and by ProfileUpdateRunnable after a successful
     * save.
     */
    void toggleDetails() {
        if (detailsVisible) {
            detailsLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
        }
        detailsVisible = !detailsVisible;
    }

    /**
     * Gives the selected button the primary colour with bold white text and resets the other to
     * white with normal black text. It only styles the buttons, so callers set isMarried
     * themselves.
     */
    private void setRelationButtons(Button selected, Button other) {
        //noinspection ConstantConditions
        selected.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        //noinspection ConstantConditions
        selected.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
        selected.setTypeface(Fonts.lightFont, Typeface.BOLD);
        //noinspection ConstantConditions
        other.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.text_white));
        //noinspection ConstantConditions
        other.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
        other.setTypeface(Fonts.lightFont, Typeface.NORMAL);
    }

    /**
     * Opens a picker on the external images collection; the result comes back to onActivityResult
     * under pickRequestCode.
     */
    private void openImagePicker() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, read storage, decides whether the picker opens.
        if (requestCode == permissionRequestCode) {
            // an interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                messageHelper.show("Permission Denied!!\nUnable to choose Profile Pic",true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results with no data.
        if (requestCode != pickRequestCode || resultCode != Activity.RESULT_OK || data == null)
            return;

        Uri imageUri = data.getData();

        // The chosen image is shown at once from its URI, whether or not the upload later
        // succeeds.
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                .load(imageUri)
                .apply(new RequestOptions().circleCrop()
                .placeholder(ContextCompat.getDrawable(getContext(),R.drawable.nav_profile_placeholder)));
        // listener that never consumes the load result
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable o, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
        requestBuilder.into(profileImage);

        // upload request
        picturePath = getPathFromUri(imageUri);
        // The progress bar and isUploadingPic follow whether a path was found; with null, the
        // picture stays shown locally but nothing is uploaded.
        picProgress.setVisibility(picturePath != null ? View.VISIBLE : View.GONE);
        isUploadingPic = picturePath != null;
        if (picturePath != null) {
            // A multipart request that carries the request type, the API key and the file at the
            // found path under user_image.
            ProfilePicUploadRequest uploadRequest = new ProfilePicUploadRequest(this, "https://app-server.example/v2/profile",
                    new ProfilePicResponseListener(this),
                    new ProfilePicErrorListener(this));
            uploadRequest.addStringParam("req_type", "update_profile_pic");
            uploadRequest.addStringParam("user_api_key", prefs.getApiKey());
            uploadRequest.addFile("user_image", picturePath);
            if (getContext() != null && getContext().getApplicationContext() != null)
                VolleyManager.getInstance(getContext().getApplicationContext()).addToRequestQueue(uploadRequest);
        }

    }

    /**
     * Queries the media store's DATA column for the URI and returns the value from the first row.
     * Any failure, such as a null cursor or no rows, is logged and returns null, and the cursor is
     * closed in every case.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            String dataColumn = MediaStore.Images.Media.DATA;
            CursorLoader cursorLoader = new CursorLoader(getContext().getApplicationContext(), uri, new String[]{dataColumn}, null, null, null);
            // Calling loadInBackground directly runs the query on the calling thread.
            cursor = cursorLoader.loadInBackground();
            int columnIndex = cursor.getColumnIndexOrThrow(dataColumn);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        } catch (Exception e) {
            Log.e(logTag, "FilePath Error: " + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return path;
    }

    /**
     * A single switch for the saving state. False shows the progress bar, sets isSaving and
     * disables the inputs and the relation and save buttons; true reverses all of this.
     * Focusability changes along with the enabled state, so disabled fields cannot take focus.
     */
    void setFormEnabled(boolean isEnabled) {
        if (isEnabled){
            profileProgress.setVisibility(View.GONE);
            isSaving = false;
        } else {
            profileProgress.setVisibility(View.VISIBLE);
            isSaving = true;
        }
        ageInput.setEnabled(isEnabled);
        ageInput.setFocusable(isEnabled);
        ageInput.setFocusableInTouchMode(isEnabled);
        nickNameInput.setEnabled(isEnabled);
        nickNameInput.setFocusable(isEnabled);
        nickNameInput.setFocusableInTouchMode(isEnabled);
        professionInput.setEnabled(isEnabled);
        professionInput.setFocusable(isEnabled);
        professionInput.setFocusableInTouchMode(isEnabled);
        singleButton.setEnabled(isEnabled);
        marriedButton.setEnabled(isEnabled);
        saveButton.setEnabled(isEnabled);
    }

}
