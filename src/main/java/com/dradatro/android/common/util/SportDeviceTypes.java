package com.dradatro.android.common.util;

/**
 * The kinds of sport devices a user can connect to the account: the device family as the server
 * names it, and the type stored with a device.
 */
public final class SportDeviceTypes {

    private SportDeviceTypes() {
    }

    public enum DeviceFamily {
        ORBIT("orbit"), LIBRA("libra");

        private final String value;

        DeviceFamily(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * The family of the given name (case ignored), null for an unknown one.
         */
        public static DeviceFamily fromString(String value) {
            for (DeviceFamily family : values()) {
                if (family.value.equalsIgnoreCase(value)) {
                    return family;
                }
            }
            return null;
        }
    }

    public enum DeviceType {
        WEARABLE(1), SCALE(2);

        private final int code;

        DeviceType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * The type of the given stored code, null for an unknown one.
         */
        public static DeviceType fromCode(int code) {
            for (DeviceType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }

        /**
         * The type of the devices of a family (an Orbit is worn, a Libra is a scale); null for
         * none.
         */
        public static DeviceType fromFamily(DeviceFamily family) {
            if (family == null) {
                return null;
            }
            switch (family) {
                case ORBIT:
                    return WEARABLE;
                case LIBRA:
                    return SCALE;
                default:
                    return null;
            }
        }
    }
}
