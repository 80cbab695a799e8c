// Stand-in for Cordova's CordovaArgs (the app's modified Cordova with Crosswalk): the arguments of a
// plugin call.
package org.apache.cordova;

import org.json.JSONArray;

public class CordovaArgs {
    private final JSONArray baseArgs;

    public CordovaArgs(JSONArray args) {
        this.baseArgs = args;
    }

    @Override
    public String toString() {
        return baseArgs.toString();
    }
}
