// Stand-in for the Facebook SDK's answer to a Graph API request (com.facebook).
package com.facebook;

public class Response {
}
