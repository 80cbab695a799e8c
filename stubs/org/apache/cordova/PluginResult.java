// Stand-in for Cordova's PluginResult (the app's modified Cordova with Crosswalk): one reply to a
// plugin call.
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {
    public enum Status { OK, ERROR, INVALID_ACTION }

    final Status status;
    final JSONObject message;
    boolean keepCallback = false;

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }
}
