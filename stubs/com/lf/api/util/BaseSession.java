// Stand-in for the Life Fitness SDK: the base of its web sessions, reporting login steps to a listener.
package com.lf.api.util;

import com.lf.api.auth.AuthState;

public class BaseSession {

    public interface AuthListener {
        void onAuthStateChanged(AuthState state);
    }

    private AuthListener authListener;

    public void setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
    }

    protected void notifyAuthState(AuthState state) {
        if (authListener != null) {
            authListener.onAuthStateChanged(state);
        }
    }
}
