/*
 * Builds a new HashMap on each call that holds the given user id and gender plus a fixed
 * request_app entry.
 */
package com.edu.sm.diag.medfit.utilities.requests;

import java.util.HashMap;
import java.util.Map;

// Build custom Request Params
public class RequestParams {
    public static Map<String, String> buildParams(String userId, String gender){
        Map<String,String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("gender", gender);
        params.put("request_app", "medfit");
        return params;
    }
}
