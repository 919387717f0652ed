// Stand-in for the zendelia ad SDK: the video and landing page calls of an ad's script.
package com.zendelia.sdk.mraid;

public interface EnhancedJavaScriptInterface {
    void setLandingPageURLs(String landingPageURLStringsSeperatedByPipe);

    void startVideoPlayback();

    void expandToFullscreen();

    void setVideoSize(String width, String height);

    void setVideoPosition(String position);

    void expandVideo();

    void resetVideo();

    void setDeviceVolume(String volume);

    void disableNativeControls(String controlsOption);

    void startVideoWithoutPlayback();
}
