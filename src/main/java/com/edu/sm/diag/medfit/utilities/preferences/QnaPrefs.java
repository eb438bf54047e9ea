/*
 * Keeps question counters in the private "User_QnA_Pref" preferences file. The getters return 0
 * when nothing has been stored.
 */
package com.edu.sm.diag.medfit.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class QnaPrefs {
    public SharedPreferences prefs;
    private final String prefName = "User_QnA_Pref";
    private final String startNoKey = "start_no";
    private final String finishedKey = "finished";
    private final String quesAskedKey = "ques_asked";
    private final String quesAnsweredKey = "ques_answered";
    public SharedPreferences.Editor editor;

    public QnaPrefs(Context context){
        this.prefs = context.getSharedPreferences(this.prefName, Context.MODE_PRIVATE);
    }

    // Getters
    public int getQuesAnswered(){
        return this.prefs.getInt(this.quesAnsweredKey, 0);
    }
    public int getQuesAsked() {
        return this.prefs.getInt(this.quesAskedKey, 0);
    }

    public final void incrementQuesAsked(){
        // QUES ASKED
        this.editor = this.prefs.edit();
        // Reads the current count and writes that count plus one, so starting from nothing the
        // first call stores 1 and the second stores 2.
        this.editor.putInt(this.quesAskedKey, (getQuesAsked()+1));
        this.editor.commit();
    }
}
