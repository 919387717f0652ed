/*
 * Turns Facebook SDK session status changes into a single success or failure report to a
 * FacebookLoginListener. The two-argument constructor handles a plain login, and the longer one
 * handles a request for extra permissions. On success it reads the token and expiry from the
 * active session, passes them first to the FacebookAppInterface and then to the listener. Either
 * outcome clears the listener and removes this callback from the session, so any later call
 * returns at once. When extra permissions are wanted and the Facebook app is not installed, the
 * granted permission list is checked directly instead of the state.
 */
package com.dradatro.android.common.facebook;

import android.util.Log;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.dradatro.android.interfaces.FacebookAppInterface;
import com.dradatro.android.interfaces.FacebookLoginListener;

import java.util.List;

public class StatusCallBackMapper implements Session.StatusCallback{

    private static final String TAG = "StatusCallBackMapper";

    private FacebookLoginListener listener;

    /**
     * Set only by the second constructor; in that mode a plain OPENED state counts as failure and
     * only OPENED_TOKEN_UPDATED counts as success.
     */
    private boolean requestExtendedPermissions = false;
    private List<String> requiredPermissions;
    private boolean facebookAppInstalled;
    private final FacebookAppInterface facebookAppInterface;

    public StatusCallBackMapper(FacebookLoginListener listener, FacebookAppInterface facebookAppInterface){
        this.listener = listener;
        this.facebookAppInterface = facebookAppInterface;
    }

    public StatusCallBackMapper(FacebookLoginListener listener, List<String> requiredPermissions, boolean facebookAppInstalled, FacebookAppInterface facebookAppInterface){
        this.listener = listener;

        this.requestExtendedPermissions = true;
        this.requiredPermissions = requiredPermissions;

        this.facebookAppInstalled = facebookAppInstalled;

        this.facebookAppInterface = facebookAppInterface;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception)
    {
        // The listener is null after the first report, so repeated status callbacks stop here.
        if (listener == null || state == null)
        {
            return;
        }

        Log.w(TAG, "StatusCallBackMapper::call " + state);

        //handling of extended permissions, if Facebook app is not installed
        if (session != null && requestExtendedPermissions && !facebookAppInstalled && requiredPermissions != null)
        {
            // Any state reaches this check, CLOSED included, as long as the session is non-null;
            // the state-based branches below are skipped.
            handleLegacyExtendedPermission(session);
            return;
        }

        boolean tokenUpdated = (state == SessionState.OPENED_TOKEN_UPDATED);
        boolean loggedIn = (state == SessionState.OPENED);
        loggedIn = loggedIn || tokenUpdated;

        // Plain mode accepts OPENED or OPENED_TOKEN_UPDATED, while permission mode accepts only
        // OPENED_TOKEN_UPDATED. Other states such as opening fall through all branches and report
        // nothing.
        if ((requestExtendedPermissions && tokenUpdated) || (!requestExtendedPermissions && loggedIn))
        {
            Log.d(TAG, "StatusCallBackMapper::call login succeeded");
            onLoginSucceeded();
        }
        else if (requestExtendedPermissions && loggedIn)
        {
            Log.d(TAG, "StatusCallBackMapper::call requesting extended permissions failed");
            // The cancelled-or-forbidden flag is true unless the exception is a
            // FacebookAuthorizationException, so a null exception also gives true.
            onLoginFailed(session, !(exception instanceof FacebookAuthorizationException), exception);
        }
        else if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED)
        {
            Log.d(TAG, "StatusCallBackMapper::call login failed");
            // Here the flag is true only for a FacebookOperationCanceledException; a null
            // exception gives false.
            onLoginFailed( session, exception != null && exception instanceof FacebookOperationCanceledException, exception );
        }
    }

    private void handleLegacyExtendedPermission(Session session){
        boolean granted = true;

        // Every required permission must appear in the session's permissions, compared
        // case-insensitively. For example, required "email" and granted "EMAIL" match. An empty
        // required list counts as granted.
        for (String requiredPermission: requiredPermissions){

            boolean requiredPermissionGranted = false;

            for (String grantedPermission: session.getPermissions()){
                if (requiredPermission.equalsIgnoreCase(grantedPermission)){
                    requiredPermissionGranted = true;
                    break;
                }
            }

            if (!requiredPermissionGranted){
                granted = false;
                break;
            }
        }

        if(!granted){
            // A missing permission is reported as cancelled or forbidden, with no exception.
            onLoginFailed(session, true, null);
        }
        else{
            onLoginSucceeded();
        }
    }

    private void onLoginSucceeded(){
        // Token and expiry come from the global active session, not the session passed to call.
        final Session session = Session.getActiveSession();

        String accessToken = session.getAccessToken();
        long expirationDate = session.getExpirationDate().getTime();

        facebookAppInterface.onLoginSuceeded(accessToken, expirationDate);

        listener.onLoginSucceeded( accessToken, expirationDate );
        // Clearing the listener makes later invocations of call return at the null check.
        listener = null;
        if (session != null){
            session.removeCallback(StatusCallBackMapper.this);
        }
    }

    private void onLoginFailed(Session session, boolean cancelledByUserOrForbbiden, Exception exception){
        listener.onLoginFailed( cancelledByUserOrForbbiden, exception );
        listener = null;
        if (session != null){
            session.removeCallback(StatusCallBackMapper.this);
        }
    }
}
