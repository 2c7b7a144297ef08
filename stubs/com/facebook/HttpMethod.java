// Stand-in for the Facebook SDK: the Graph API request method.
package com.facebook;

public enum HttpMethod {
    GET
}
