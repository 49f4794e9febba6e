/*
 * One-method callback that hands a string value back.
 */
package ixnevio.sdk.listener;

/**
 * 通用的接口回调类
 */
public interface CallBack {
    void callBack(String value);
}
