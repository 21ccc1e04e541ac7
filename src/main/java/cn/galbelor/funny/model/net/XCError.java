/*
 * Exception type whose message JsonPostRequest passes to PostErrorListener.
 */
package cn.galbelor.funny.model.net;

/**
 * desc: 自定义错误信息
 */

public class XCError extends Exception {
    public XCError() {
    }

    public XCError(String detailMessage) {
        super(detailMessage);
    }
}
