package com.edu.sm.diag.medfit.utilities.requests;

public final class RequestParamsC extends RequestParams {
    // INHERITS ALL FUNCTIONALITY OF PARENT CLASS(RequestParams)
}
