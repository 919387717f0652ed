// Stand-in for Google Play services ads (DFP): the targeting of one ad request.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest {
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final Date birthday;
    private final int gender;
    private final Location location;
    private final Map<String, String> customTargeting;

    private PublisherAdRequest(Builder builder) {
        this.birthday = builder.birthday;
        this.gender = builder.gender;
        this.location = builder.location;
        this.customTargeting = Collections.unmodifiableMap(new HashMap<String, String>(builder.customTargeting));
    }

    public static final class Builder {
        private Date birthday;
        private int gender = GENDER_UNKNOWN;
        private Location location;
        private final Map<String, String> customTargeting = new HashMap<String, String>();

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
