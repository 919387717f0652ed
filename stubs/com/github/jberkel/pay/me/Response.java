// Stand-in for jberkel pay-me (Play in-app billing, not served): the billing response codes.
package com.github.jberkel.pay.me;

public enum Response {
    OK,
    USER_CANCELED,
    BILLING_UNAVAILABLE,
    ITEM_UNAVAILABLE,
    DEVELOPER_ERROR,
    ERROR,
    ITEM_ALREADY_OWNED,
    ITEM_NOT_OWNED
}
