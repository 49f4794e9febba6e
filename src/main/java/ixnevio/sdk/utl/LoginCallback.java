/*
 * Receives either the user id, token and code, or a failure message.
 */
package ixnevio.sdk.utl;

/**
 * 登录结果回调
 */
public interface LoginCallback {
    void success(String usid, String token, String code);

    void fail(String msg);
}
