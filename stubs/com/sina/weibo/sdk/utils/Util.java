// Stand-in for the older Weibo SDK helper that makes object ids.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Util {
    private Util() {
    }

    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
