// Stand-in for the camera plugin of the app's modified Cordova: only the request code that the
// camera permission request uses.
package org.apache.cordova.camera;

public class CameraLauncher {
    public static final int CAMERA_REQUEST = 33;
}
