/*
 * Reports a payment choice or result as one of the int codes below plus a string.
 */
package ixnevio.sdk.listener;

/**
 * 支付方式选择回调
 */
public interface OnPayListener {
    int CHOOSE_PAY_TYPE = 0;
    int ALIPAY = 1;
    int WXPAY = 2;

    void OnPayed(int payType, String result);
}
