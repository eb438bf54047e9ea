/*
 * Stores PIN and security-question data in the private "PinPref" preferences file, and hashes
 * secrets with hashMd5 before writing them. savePin and verifyPin hash their input the same way
 * and fall back to the raw PIN when hashing yields null, so a value is compared the same way it
 * was saved. The is_pin_set flag becomes true only when a type-100 PIN is saved.
 */
package com.edu.sm.diag.medfit.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.MessageDigest;

public final class PinPrefs {
    public SharedPreferences prefs;
    private final String prefName = "PinPref";
    private final String isPinSetKey = "is_pin_set";
    private final String askPinKey = "ask_pin";
    private final String masterPinKey = "master_pin";
    private final String secQuesKey = "sec_ques";
    private final String secAnswerKey = "sec_answer";
    private final String currentPinKey = "current_pin";

    public PinPrefs(Context context){
        this.prefs = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
    }
    // Ask Pin Key
    public final void setAskPin(boolean askPin){
        // commit writes synchronously, so the flag is stored before the method returns.
        this.prefs.edit().putBoolean(askPinKey, askPin).commit();
    }
    public final boolean getAskPin(){
        return this.prefs.getBoolean(this.askPinKey, false);
    }

    public final boolean isPinSet(){
        return this.prefs.getBoolean(this.isPinSetKey, false);
    }
    // Save Pin (type 101: master pin, type 100: current pin)
    public final void savePin(String pin, int type){
        String md;
        md = hashMd5(pin);
        SharedPreferences.Editor editor = this.prefs.edit();
        // A type other than 101 or 100 writes nothing but still commits an empty edit.
        if(type == 101) editor.putString(this.masterPinKey, (md != null)? md :pin);
        else if(type == 100) {
            editor.putString(this.currentPinKey, (md != null) ? md : pin );
            editor.putBoolean(this.isPinSetKey, true);
        }
        editor.commit();
    }
    // Verify Pin Hashing (type 101: master pin, type 100: current pin)
    public final boolean verifyPin(String pin, int type){
        String md = hashMd5(pin);
        String sPin = "NA";
        // The "ZZZZ" default is four characters, while a successful hash is 32 hex characters, so
        // a hashed PIN never matches a slot that was never saved.
        if(type == 101) sPin = this.prefs.getString(this.masterPinKey, "ZZZZ");
        else if(type == 100) sPin = this.prefs.getString(this.currentPinKey, "ZZZZ");

        if(sPin.equals( (md != null)?md:pin )) return true;
        else return false;
    }
    public static String hashMd5(String pin){
        String md = null;
        try{
            MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(pin.getBytes());
            // Convert digest bytes to hex string
            final byte[] resultMd5Bytes = messageDigest.digest();
            int length = resultMd5Bytes.length;
            // MD5 yields 16 bytes, and each byte becomes two hex digits, so the builder is sized
            // to 32. For example, byte 0xA3 gives 'a' from its high nibble and '3' from its low
            // nibble.
            StringBuilder builder = new StringBuilder(length << 1);
            for (byte b : resultMd5Bytes) {
                builder.append(Character.forDigit((b & 0xf0) >> 4, 16));
                builder.append(Character.forDigit(b & 0x0f, 16));
            }
            md = builder.toString();
        }catch (Exception e){
            Log.e("PinPref", "MD5 Error: " + e);
        }
        return md;
    }
    // Shared Pref Security Qs
    public final void setSecurityQuestion(String ques){
        this.prefs.edit().putString(this.secQuesKey, ques).commit();
    }
    public final void setSecurityAnswer(String ans){
        // Trimming before hashing makes answers that differ only in surrounding spaces hash the
        // same.
        ans = ans.trim();
        this.prefs.edit().putString(this.secAnswerKey, hashMd5(ans)).commit();
    }
    public final String getSecurityQuestion(){
        return this.prefs.getString(this.secQuesKey, "You have not set any Secutiry Question");
    }
}
