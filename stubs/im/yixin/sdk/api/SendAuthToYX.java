// Stand-in for the Yixin SDK sign-in response (type 2).
package im.yixin.sdk.api;

public final class SendAuthToYX {
    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 2;
        }
    }
}
