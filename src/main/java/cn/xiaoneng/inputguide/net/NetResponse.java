/*
 * Holds one GET result, filled in through setters: a status code, the body bytes and text, or a
 * caught exception.
 */
package cn.xiaoneng.inputguide.net;

import java.io.ByteArrayOutputStream;

/**
 * 一次 GET 的结果：状态码、正文（仅 200 时有）或异常
 */
public class NetResponse {

    /**
     * Stays -1 when an exception is thrown before a status is read, for example on a malformed
     * URL.
     */
    private int responseCode = -1;
    private ByteArrayOutputStream outputStream;
    private String string;
    private Exception exception;

    public int code() {
        return responseCode;
    }

    public String string() {
        return string;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setOutputStream(ByteArrayOutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void setString(String string) {
        this.string = string;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
