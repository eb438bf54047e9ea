package com.edu.sm.diag.medfit.data_models;

import com.edu.sm.diag.medfit.utilities.HelperMethods;

public final class AuthToken {


    public String userId;
    public String session;
    private String tokenHash;

    public AuthToken(String usId, String Unprivate, String publicToken) {

        this.userId = usId;
        // The private token is kept only as returned by formatTimestamp and is never exposed.
        this.tokenHash = HelperMethods.formatTimestamp(Unprivate);
        this.session = publicToken;
    }


}
