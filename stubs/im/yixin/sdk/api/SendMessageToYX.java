// Stand-in for the Yixin SDK share request and response (type 1).
package im.yixin.sdk.api;

public final class SendMessageToYX {
    public static class Req extends BaseReq {
        public YXMessage message;
        public int scene;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 1;
        }
    }
}
