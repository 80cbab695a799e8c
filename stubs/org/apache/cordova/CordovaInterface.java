// Stand-in for Cordova's CordovaInterface (the app's modified Cordova with Crosswalk): what a plugin
// reaches of its screen.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {
    Activity getActivity();

    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
