// Stand-in for the Life Fitness SDK: what the console connection reports to.
package com.lf.api.model.listener;

import com.lf.api.controller.usb.Packet;

public interface UsbEventListener {

    void onEvent(Packet packet);

    void onStreamDisconnected();
}
