// Stand-in for the Yixin SDK share message.
package im.yixin.sdk.api;

public class YXMessage {
    public interface YXMessageData {
        boolean checkArgs();
    }

    public YXMessageData messageData;
    public String title;
    public String description;
    public byte[] thumbData;
}
