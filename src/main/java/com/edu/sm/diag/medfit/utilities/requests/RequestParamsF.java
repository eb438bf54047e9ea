package com.edu.sm.diag.medfit.utilities.requests;

public final class RequestParamsF extends RequestParams {
    // INHERITS ALL FUNCTIONALITY OF PARENT CLASS(RequestParams)
}
