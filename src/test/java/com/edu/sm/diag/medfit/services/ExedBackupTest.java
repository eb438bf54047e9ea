/*
 * Starts the ExedBackup agent under Robolectric and reads, by reflection, the private helper map
 * of its dispatcher and the file list of the one helper found there. It checks that the agent
 * holds a single SharedPreferencesBackupHelper under the key exed_bkp_dsm1 that covers three named
 * preference files.
 */
package com.edu.sm.diag.medfit.services;

import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The backup agent registers the three preference files under its key.
 */
@RunWith(RobolectricTestRunner.class)
public class ExedBackupTest {

    @Test
    public void onCreateRegistersThePreferenceFilesUnderItsKey() {
        ExedBackup agent = Robolectric.setupBackupAgent(ExedBackup.class);
        // BackupAgentHelper has no public reader of its helpers: read the dispatcher's map.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        // Exactly one helper is expected, so a second registration under another key would make
        // the size 2 and fail here.
        assertEquals(1, helpers.size());
        BackupHelper helper = helpers.get("exed_bkp_dsm1");
        assertTrue(helper instanceof SharedPreferencesBackupHelper);
        String[] files = ReflectionHelpers.getField(helper, "mPrefGroups");
        // Sets are compared so that the order in which the agent lists the files does not matter,
        // while a missing or different file name still fails.
        assertEquals(new HashSet<>(Arrays.asList("UserStautsPref", "User_QnA_Pref", "UserQuizPref")),
                new HashSet<>(Arrays.asList(files)));
    }
}
