/*
 * Holds process-wide mutable state in static fields: the loaded user data, the post and question
 * currently opened, settings, initialization and sync-time values, and two fixed lists of names
 * and nicknames. Object fields start null and numbers start at 0 until other code sets them. All
 * of it is lost when the process ends.
 */
package com.edu.sm.diag.medfit.utilities;

import com.edu.sm.diag.medfit.data_models.FeedItem;
import com.edu.sm.diag.medfit.data_models.PlaceholderModel;
import com.edu.sm.diag.medfit.data_models.UserProfile;

import java.util.Map;

public final class AppState
{
    public static PlaceholderModel userData = null;
    public static FeedItem openedPost = null;
    public static UserProfile openedQuestion;

    public static final String[] names = {"Gabir", "Gafar", "Gagnesh", "Gahan", "Gahez", "Gaish", "Gajrup", "Galav", "Gaman", "Gamil", "Gana", "Ganak", "Ganesan", "Gangesh", "Gaousik", "Rabiah", "Rabih", "Rabihah", "Rabit", "Rachit", "Radhak", "Radhav", "Radhesh", "Radhey", "Radi", "Raees", "Raem", "Aakif", "Aalee", "Aali", "Aalim", "Aamil", "Aamir", "Aan", "Aanav", "Aanay", "Aaqib", "Aaqil", "Aaraiz"};
    public static final String[] nicknames = {"rockstar", "simba", "tooth fairy", "heaven's angel", "mama's love", "nexus", "god's voice", "aham bramhasami", "angel touch", "lover", "razor", "sutra"};
    public static boolean initialized = false;

    public static Map<String, String> settings = null;
    public static long lastSyncTime = 0;
}
