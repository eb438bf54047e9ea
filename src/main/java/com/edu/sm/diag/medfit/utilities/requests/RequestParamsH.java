package com.edu.sm.diag.medfit.utilities.requests;

public final class RequestParamsH extends RequestParams {
    // INHERITS ALL FUNCTIONALITY OF PARENT CLASS(RequestParams)
}
