/*
 * Wraps one private SharedPreferences file. Each getter reads a key with a fixed default, and each
 * setter opens its own editor via preferences.edit() and commits one value. Within this class the
 * user id, API key, session time, name, picture, body measures, quiz count, feed page and the
 * registered and logged-in flags are only read. Profession, the notified flag, cash balance and
 * the shop credentials are only written, and gender and age are both read and written.
 */
package com.edu.sm.diag.medfit.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's own values, in the preference file that ExedBackup backs up.
 */
public final class UserSession {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * The file name is used exactly as spelled; changing it opens a different, empty file, so
     * every getter would fall back to its default.
     */
    private final String prefName = "UserStautsPref";
    /**
     * Each key string is the stored name, so renaming one leaves values saved under the old name
     * unreachable.
     */
    private final String userIdKey = "user_id";
    private final String apiKeyKey = "user_api_key";
    private final String sessionTimeKey = "session_time";
    private final String nameKey = "name";
    private final String picUrlKey = "pic_url";
    private final String genderKey = "gender";
    private final String ageKey = "user_age_in_yrs";
    /**
     * The unit lives only in the key name: weight is in kilograms and height in feet, and both are
     * stored as floats.
     */
    private final String weightKey = "user_weight_in_kg";
    private final String heightKey = "user_height_in_feet";
    private final String professionKey = "professions";
    private final String totalDiagKey = "total_diag_quiz";
    private final String registeredKey = "is_registered";
    private final String loggedInKey = "is_logged_in";
    private final String notifiedKey = "is_notified";
    private final String cashBalanceKey = "cash_balance";
    private final String shopUserKey = "shop_user";
    private final String shopPasswordKey = "shop_password";
    private final String feedPageKey = "feed_page";

    public UserSession(Context context){
        this.preferences = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    // Getters ("NA" or 0 while the value was never stored)
    public String getUserId(){
        return this.preferences.getString(this.userIdKey, "NA");
    }
    public String getApiKey(){
        return this.preferences.getString(this.apiKeyKey, "NA");
    }
    public String getSessionTime(){
        return this.preferences.getString(this.sessionTimeKey, "NA");
    }
    public String getName(){
        return this.preferences.getString(this.nameKey, "NA");
    }
    public String getPicUrl(){
        return this.preferences.getString(this.picUrlKey, "NA");
    }
    // 1 male, 2 female, 0 not chosen yet
    public int getGender(){
        return this.preferences.getInt(this.genderKey, 0);
    }
    public int getAge(){
        return this.preferences.getInt(this.ageKey, 0);
    }
    public float getWeightInKg(){
        return this.preferences.getFloat(this.weightKey, 0);
    }
    public float getHeightInFeet(){
        return this.preferences.getFloat(this.heightKey, 0);
    }
    public int getTotalDiagQuizzes(){
        return this.preferences.getInt(this.totalDiagKey, 0);
    }
    /**
     * Unlike the other numbers, the feed page defaults to 1, so a fresh install starts at page 1.
     */
    public int getFeedPage(){
        return this.preferences.getInt(this.feedPageKey, 1);
    }
    public boolean isRegistered(){
        return this.preferences.getBoolean(this.registeredKey, false);
    }
    public boolean isLoggedIn(){
        return this.preferences.getBoolean(this.loggedInKey, false);
    }

    // Setters
    public void setGender(int gender){
        // commit writes synchronously on the calling thread before the setter returns.
        this.preferences.edit().putInt(this.genderKey, gender).commit();
    }
    public void setAge(int age){
        this.preferences.edit().putInt(this.ageKey, age).commit();
    }
    public void setProfession(String profession){
        this.preferences.edit().putString(this.professionKey, profession).commit();
    }
    public void setNotified(boolean notified){
        this.preferences.edit().putBoolean(this.notifiedKey, notified).commit();
    }
    public void setCashBalance(float balance){
        this.preferences.edit().putFloat(this.cashBalanceKey, balance).commit();
    }
    /**
     * Both values go into one editor and are written by a single commit.
     */
    public void saveCredentials(String user, String password){
        this.preferences.edit().putString(this.shopUserKey, user).putString(this.shopPasswordKey, password).commit();
    }
}
