// Stand-in for jberkel pay-me (Play in-app billing, not served).
package com.github.jberkel.pay.me.model;

public enum ItemType {
    INAPP,
    SUBS
}
