package air.com.selritia.ydt;

import android.app.Activity;

/**
 * The AIR host's entry activity (the one the AIR packager provides for an AIR app). The extension's
 * share screens return to it by name when they are done.
 */
public class AppEntry extends Activity {
}
