// Stand-in for the zendelia ad SDK: what an ad's MRAID script asks of the app.
package com.zendelia.sdk.mraid;

public interface JavaScriptBridgeDelegate {
    void openRichMediaAdOverlay(String url);

    void close();

    void openInBrowser(String url);

    void openInAppView(String url);

    void useCustomClose(String value);

    void enableOrientationSensor();

    void resizeClose(String animate, String position, String closeButtonPosition, String customClose, String heightOfTheCreative, String hasStandardTrigger);

    void resizeOpen(String animate, String position, String closeButtonPosition, String customClose, String adSize);

    void setCloseButtonPosition(String position);

    void setExitApplicationAlertData(String alertType, String title, String text, String cancel, String ok);

    void setMraidViewProperties(String width, String height, String offsetX, String offsetY, String closeButtonPosition);

    void setExpandProperties(String width, String height, String useCustomClose, String isModal, String lockOrientation);

    void expand();
}
