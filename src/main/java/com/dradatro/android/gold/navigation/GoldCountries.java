package com.dradatro.android.gold.navigation;

/**
 * Countries (ISO 3166 codes, upper case) where Gold is sold at the exception price instead of the
 * standard one.
 */
public final class GoldCountries {

    public static final String[] countryCodes = new String[]{
            "AR", "BR", "CL", "CN", "CO", "EG", "ID", "IN", "MX", "MY", "PE", "PH", "RU", "TH", "TR", "UA", "VN", "ZA"
    };

    private GoldCountries() {
    }
}
