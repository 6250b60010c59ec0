/*
 * Identifies the app and the device install in each request body sent to the server.
 */
package com.moengage.inapp.model;

public class BaseRequest {
    public String appId;
    public String uniqueId;

    public BaseRequest(String appId, String uniqueId) {
        this.appId = appId;
        this.uniqueId = uniqueId;
    }
}
