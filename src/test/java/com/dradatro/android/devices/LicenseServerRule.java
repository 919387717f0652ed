package com.dradatro.android.devices;

import com.lf.api.config.ApiConfig;
import com.lf.licenseserver.LicenseServerStandIn;

import org.junit.rules.ExternalResource;

/**
 * The Life Fitness licence server's stand-in for each test, with the library pointed at it.
 */
final class LicenseServerRule extends ExternalResource {
    static final String APP_KEY = "YOUR_LIFE_FITNESS_LICENSE_KEY";
    private LicenseServerStandIn server;

    @Override
    protected void before() throws Throwable {
        server = LicenseServerStandIn.start(0);
        ApiConfig.baseUrl = server.getBaseUrl();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The first key checked: waits up to tries times 10 ms for the check, then 200 ms for its answer. */
    String firstCheckedKey(int tries) throws InterruptedException {
        for (int i = 0; i < tries && server.getCheckedKeys().isEmpty(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        return server.getCheckedKeys().get(0);
    }
}
