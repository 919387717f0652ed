/*
 * Runs a two-stage ad fetch: a GET to a tag config endpoint whose JSON reply describes the real ad
 * request, then a GET for that ad whose body is checked and handed to an ActionTracker. Each stage
 * uses an HttpConnection paired with its own Handler subclass. The first handler calls
 * parseJSONAndConstructConnection, which starts the second stage, and the second handler calls
 * chainOfResponsibilities. Start and failure callbacks, and delivered responses, reach the tracker
 * only when ViewContext reports the current view as YocView or YocAdManager. The content checks in
 * chainOfResponsibilities report their failures without that check.
 */
package com.zendelia.sdk.connection;

import android.os.Handler;
import android.os.Message;

import com.zendelia.sdk.connection.helper.RequestHelper;
import com.zendelia.sdk.exc.YocSDKException;
import com.zendelia.sdk.parse.JSONParser;
import com.zendelia.sdk.view.category.ActionTracker;
import com.zendelia.sdk.view.context.ViewContext;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNetworkManager {


    public BaseNetworkManager() {

    }


    public void getData(){

    }

    /**
     * Starts stage one. The GET string is built by RequestHelper from map and requestUrl. The
     * request-start notice is issued only after the request has been handed to HttpConnection, and
     * it goes through the same view-name gate as the other callbacks.
     */
    public void constructConnectionAndHit(String yocTagUrl, String startingMessage, Map<String,String> map, ActionTracker actionTracker, String classString, String requestUrl){
        YocTagResponseHandler responseHandler = new YocTagResponseHandler(this, actionTracker, classString, startingMessage);
        HttpConnection requestor = new HttpConnection(responseHandler);
        requestor.get(new RequestHelper().constructGetRequestString(map, requestUrl));
        notifyActivityAboutAdRequestStart(actionTracker);
    }


    /**
     * Returns the failure text to report, or null to let the caller go on. A null object or one
     * with no keys yields "Unknown error". Only the value under the first key is inspected, and it
     * must be an object, otherwise getJSONObject throws JSONException. For example,
     * {"cfg":{"error_message":"bad tag"}} yields "bad tag", while {"cfg":{"url":"x"}} yields null.
     */
    private String isErrorReturned(JSONObject jsonObject) throws JSONException {
        String errorMessage = "Unknown error";
        if (jsonObject != null)
        {
            Iterator<String> iterator = jsonObject.keys();
            if (iterator.hasNext()) {
                JSONObject insideObject = jsonObject.getJSONObject(iterator.next());
                if (insideObject != null) {
                    boolean errorExists = insideObject.has("error_message");
                    errorMessage = (errorExists) ?  insideObject.getString("error_message") : null;
                }
            }
        }
        return errorMessage;
    }


    /**
     * Second step of stage one. An error stops the flow before any ad request is made. The JSON
     * otherwise supplies both the ad URL and the request type, which the ad handler needs later to
     * decide on HTML wrapping. A JSONException thrown from parsing reaches the calling handler,
     * which reports it as a failure.
     */
    protected void parseJSONAndConstructConnection(String tagResponseString, ActionTracker actionTracker, String classString) throws JSONException {
        String target = null;
        String requestType = null;
        RequestHelper requestHelper = new RequestHelper();
        JSONParser parser = new JSONParser(tagResponseString);
        JSONObject temp = parser.parseResponse();

        String error = this.isErrorReturned(temp);
        if (error != null) {
            notifyActivityAboutAdLoadingFailure(error, classString, actionTracker);
            return;
        }

        target = requestHelper.createRequestFromJSONObject(temp);

        requestType = requestHelper.getRequestType(temp);
        AdResponseHandler adResponseHandler = new AdResponseHandler(this, classString, actionTracker, requestType);
        HttpConnection requestor = new HttpConnection(adResponseHandler);
        requestor.get(target);
    }


    /**
     * Places the ad code inside a script element in a body with zero margin and padding, hidden
     * overflow and a transparent background, so a fragment response runs as script once the page
     * loads.
     */
    private String surroundResponseWithHtmlTags(String response){
        StringBuilder htmlString = new StringBuilder();
        htmlString.append("<html>");
        htmlString.append("<head>");
        htmlString.append("</head>");
        htmlString.append("<body style='margin:0;padding:0;overflow:hidden;background:transparent;'>");
        htmlString.append("<script type='text/javascript'>");
        htmlString.append(response);
        htmlString.append("</script>");
        htmlString.append("</body>");
        htmlString.append("</html>");

        return htmlString.toString();
    }

    /*
        Chain of responsibility for the ad server response:
            - NULL                -> onAdLoadingFailed with the null response
            - JSON object         -> onAdLoadingFailed, template code was expected
            - GIF binary data     -> onAdLoadingFailed, template code was expected
            - Empty response      -> onAdLoadingFailed, empty response
            - anything else is template code; it is passed to onAdResponseReceived
              when the current view is YocView or YocAdManager
     */

    private void chainOfResponsibilities(String response, String classString, ActionTracker actionTracker, String requestType){
        // Order matters: the JSON parse is tried first. Tracing inputs: "{}" parses and fails as
        // JSON. "" throws JSONException, is not GIF data, and has length 0, so it fails as empty.
        // "document.write(1)" throws JSONException, is not GIF, and is non-empty, so it is treated
        // as template code.
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                actionTracker.onAdLoadingFailed(null, "received JSON object, expecting template code: " + response, false);
            } catch (JSONException je) {
                if (response.startsWith("GIF89a")) {
                    actionTracker.onAdLoadingFailed(null, "received binary data, expecting template code: " + response, false);
                } else {
                    if (response.length() > 0) {

                        // Only the value "fragment" causes wrapping; a null or any other request
                        // type passes the code through unchanged.
                        if (requestType != null)
                        {
                            /*
                            If request is for fragment (non mraid ad format), it is necessary to surround whole HTML code
                            with html tags.
                             */
                            if (requestType.equals("fragment"))
                            {
                                response = this.surroundResponseWithHtmlTags(response);
                            }
                        }

                        // The same view-name gate as the notify methods applies, so a valid
                        // response is delivered only to YocView or YocAdManager.
                        if (ViewContext.getInstance().getCurrentViewName() != null
                                && (ViewContext.getInstance().getCurrentViewName().equals("YocView")
                                    || ViewContext.getInstance().getCurrentViewName().equals("YocAdManager"))) {
                            actionTracker.onAdResponseReceived(null, response);
                        } else if (classString.equals("conversion")) {

                        }
                    } else {
                        actionTracker.onAdLoadingFailed(null, "received empty response from ad server", false);
                    }
                }
            }
        } else {
            // The response is null in this branch, so the tracker receives a null message.
            actionTracker.onAdLoadingFailed(null, response, false);
        }

    }


    /**
     * Forwards a failure only when the current view name is YocView or YocAdManager.
     */
    protected void notifyActivityAboutAdLoadingFailure(String response, String classString, ActionTracker actionTracker){
        if (ViewContext.getInstance().getCurrentViewName() != null
                && (ViewContext.getInstance().getCurrentViewName().equals("YocView")
                || ViewContext.getInstance().getCurrentViewName().equals("YocAdManager"))) {
            actionTracker.onAdLoadingFailed(null, response, false);
        } else if (classString.equals("conversion")) {

        }
    }

    private void notifyActivityAboutAdRequestStart(ActionTracker actionTracker){
        if (ViewContext.getInstance().getCurrentViewName() != null
                && (ViewContext.getInstance().getCurrentViewName().equals("YocView")
                || ViewContext.getInstance().getCurrentViewName().equals("YocAdManager"))) {
            actionTracker.onAdRequestStarted(null);
        }
    }


    /**
     * A null hash and an empty hash each throw YocSDKException. A hash "abc" yields the fixed
     * prefix, then "abc", then ".json?", leaving the URL ending in a bare query marker.
     */
    public static String buildYOCTagRequestURL(String yocTagHash) throws YocSDKException {
        String yocTagRequestURLFirstPart = "https://tag.adhost.example/app/config.";
        String yocTagRequestURLSecondPart = ".json?";

        StringBuilder completeYOCTagRequestURL = new StringBuilder();

        if (yocTagHash == null) {
            throw new YocSDKException("Parameter yocTagHash is not set. Please provide a valid YOC Tag hash");
        } else if (yocTagHash.length() <= 0) {
            throw new YocSDKException("Parameter yocTagHash length is null. Please provide a valid YOC Tag hash");
        } else {
            completeYOCTagRequestURL.append(yocTagRequestURLFirstPart).append(yocTagHash).append(yocTagRequestURLSecondPart);
        }


        return completeYOCTagRequestURL.toString();
    }



    /**
     * Receives stage-two results. what == 2 passes obj's text to chainOfResponsibilities; what ==
     * 1 requires obj to be an Exception and reports its message. Any other code is ignored.
     * Because it is built with the no-argument Handler constructor inside the calling method, that
     * thread must have a Looper, and messages are handled on it.
     */
    private final static class AdResponseHandler extends Handler {
        private final BaseNetworkManager _networkMgr;
        private final ActionTracker _actionTracker;
        private final String _requestType;
        private final String classString;

        private AdResponseHandler(BaseNetworkManager networkMgr, String classString,
                                    final ActionTracker actionTracker, String requestType)
        {
            _networkMgr = networkMgr;
            this.classString = classString;
            _actionTracker = actionTracker;
            _requestType = requestType;

        }

        @Override
        public final void handleMessage(final Message message)
        {
            super.handleMessage(message);

            switch(message.what) {
                case 2: // request succeeded
                    _networkMgr.chainOfResponsibilities(message.obj.toString(), this.classString, _actionTracker, _requestType);
                    break;
                case 1: // request failed
                    Exception exception = (Exception) message.obj;
                    _networkMgr.notifyActivityAboutAdLoadingFailure(exception.getMessage(), this.classString, _actionTracker);
                    break;
            }
        }
    }

    /**
     * Receives stage-one results with the same message codes as AdResponseHandler. A JSONException
     * from parsing the tag reply is caught here and sent through the gated failure notice instead
     * of propagating out of handleMessage.
     */
    private final static class YocTagResponseHandler extends Handler {
        private final BaseNetworkManager _networkMgr;
        private final ActionTracker _actionTracker;
        private final String _classString;
        private final String _startingMessage;

        private YocTagResponseHandler(BaseNetworkManager networkMgr,final ActionTracker actionTracker,
                                        String classString, String startingMessage)
        {
            _networkMgr = networkMgr;
            _actionTracker = actionTracker;
            _classString = classString;
            _startingMessage = startingMessage;
        }

        @Override
        public final void handleMessage(final Message message)
        {
            super.handleMessage(message);

            switch(message.what) {
                case 2: // request succeeded
                    try {
                        _networkMgr.parseJSONAndConstructConnection(message.obj.toString(), _actionTracker, _classString);
                    } catch (JSONException e) {
                        _networkMgr.notifyActivityAboutAdLoadingFailure(e.getMessage(), _classString, _actionTracker);
                    }
                    break;
                case 1: // request failed
                    Exception exception = (Exception) message.obj;
                    _networkMgr.notifyActivityAboutAdLoadingFailure(exception.getMessage(), _classString, _actionTracker);
                    break;
            }
        }
    }
}
