// Stand-in for the Yixin SDK start message.
package im.yixin.sdk.channel;

public class YXMessageProtocol {
    private final String appId;

    public YXMessageProtocol(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
