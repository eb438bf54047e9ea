package com.edu.sm.diag.medfit.utilities.requests;

public final class RequestParamsG extends RequestParams {
    // INHERITS ALL FUNCTIONALITY OF PARENT CLASS(RequestParams)
}
