// Stand-in for the AIR runtime's own activity, the host's entry activity (the one the AIR packager
// provides for an AIR app). The extension's share screens return to it by name when they are done.
package air.com.selritia.ydt;

import android.app.Activity;

public class AppEntry extends Activity {
}
