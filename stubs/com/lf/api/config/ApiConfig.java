// Stand-in for the Life Fitness SDK: the address of its server. Here a setting, the system property
// lf.api.baseUrl, points it at this machine (the licence server stand-in, LicenseServerStandIn).
package com.lf.api.config;

public final class ApiConfig {

    public static String baseUrl = System.getProperty("lf.api.baseUrl", "http://127.0.0.1:8093/");

    private ApiConfig() {
    }
}
