package com.dradatro.android.util.sun;

import java.math.BigDecimal;

/**
 * Constants for sunrise and sunset zeniths.
 * <p>
 * The following zeniths are supported:
 * <ul>
 * <li>90.8333 degrees - official</li>
 * <li>96 degrees - adding up to civil twilight</li>
 * <li>102 degrees - adding up to nautical twilight</li>
 * <li>108 degrees - adding up to astronomical twilight</li>
 * </ul>
 * 
 */
public final class SunZenith {
    private final BigDecimal zenith;

    /**
     * @param zenith Zenith in degrees
     */
    private SunZenith(double zenith) {
        // BigDecimal.valueOf goes through the double's string form, so 90.8333 is stored as
        // exactly 90.8333 rather than its longer binary expansion.
        this.zenith = BigDecimal.valueOf(zenith);
    }

    /**
     * @return Zenith in degrees
     */
    public BigDecimal getZenith() {
        return zenith;
    }

    /**
     * The constructor is private, so these four are the only instances.
     */
    public static final SunZenith astronomical = new SunZenith(108);
    public static final SunZenith nautical = new SunZenith(102);
    public static final SunZenith civil = new SunZenith(96);
    public static final SunZenith official = new SunZenith(90.8333);
}
