// Stand-in for the Yixin SDK request base.
package im.yixin.sdk.api;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
