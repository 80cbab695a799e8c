/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package air.com.selritia.ydt;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String JPUSH_MESSAGE="air.com.selritia.ydt.permission.JPUSH_MESSAGE";
    }
}
