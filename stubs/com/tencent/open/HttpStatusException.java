// Stand-in for the QQ Open SDK HTTP status error.
package com.tencent.open;

public class HttpStatusException extends Exception {
    public HttpStatusException(String message) {
        super(message);
    }
}
