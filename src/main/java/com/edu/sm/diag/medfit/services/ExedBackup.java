/*
 * Registers one shared-preferences backup helper with Android's backup service, so the three
 * preference files named below are backed up and restored together under a single helper key.
 */
package com.edu.sm.diag.medfit.services;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class ExedBackup extends BackupAgentHelper
{
    private final String statusPrefName = "UserStautsPref";
    private final String quizPrefName = "UserQuizPref";
    private final String qnaPrefName = "User_QnA_Pref";

    private final String backupKey = "exed_bkp_dsm1";

    @Override
    public void onCreate()
    {
        super.onCreate();

        SharedPreferencesBackupHelper preBackup = new SharedPreferencesBackupHelper(this, statusPrefName, qnaPrefName, quizPrefName);
        addHelper(backupKey, preBackup);

    }
}
