package com.dradatro.android.requests;

import com.dradatro.android.common.util.download.PromoRequestBuilder;

/**
 * The start screen's name for the request builder.
 */
public class RequestBuilder extends PromoRequestBuilder
{
}
