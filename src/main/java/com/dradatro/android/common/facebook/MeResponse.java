package com.dradatro.android.common.facebook;

import com.dradatro.android.interfaces.FacebookMeResponse;

/**
 * The Facebook profile ("me") that a Facebook login of the login selection fetched.
 */
public interface MeResponse extends FacebookMeResponse {
}
