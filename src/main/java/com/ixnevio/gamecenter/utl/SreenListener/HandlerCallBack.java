/*
 * Receives a notch location string once it has been worked out.
 */
package com.ixnevio.gamecenter.utl.SreenListener;

/**
 * 刘海位置回调："left" 或 "right"
 */
public interface HandlerCallBack {
    void successCallBack(String notchLocation);
}
