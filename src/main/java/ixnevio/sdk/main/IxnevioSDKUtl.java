/*
 * Process-wide entry point a game uses to open the phone login screen or the payment screen and to
 * receive the login outcome. Payment details reach IxnevioPayActivity through static fields on
 * BaseActivity, not intent extras. The login listener stays here until loginCallback delivers a
 * result. init must store a Context before the one-argument buy, which starts the pay screen from
 * it. Each of login and both buy methods returns without action when CommonUtils.isFastDoubleClick
 * reports true.
 */
package ixnevio.sdk.main;

import android.content.Context;
import android.content.Intent;

import ixnevio.sdk.modle.Product;
import ixnevio.sdk.ui.BaseActivity;
import ixnevio.sdk.ui.IxnevioPayActivity;
import ixnevio.sdk.ui.IxnevioPhoneLoginActivity;
import ixnevio.sdk.utl.CommonUtils;
import ixnevio.sdk.utl.LoginCallback;
import ixnevio.sdk.utl.IxnevioSDKSharedPreferences;

/**
 * 优开sdk对外接口
 */
public class IxnevioSDKUtl {

    /**
     * Set only by init, and read by the one-argument buy to start the activity.
     */
    Context context;
    private static IxnevioSDKUtl sdkUtl;
    private LoginCallback loginCallback;


    private IxnevioSDKUtl() {

    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two first calls on different threads still create one instance.
     */
    public synchronized static IxnevioSDKUtl getIntence() {
        if (sdkUtl == null) {
            sdkUtl = new IxnevioSDKUtl();
        }

        return sdkUtl;
    }

    /**
     * 登录
     */
    public void login(Context context, LoginCallback callback) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // Each login replaces the stored listener, so only the latest caller gets the result.
        this.loginCallback = callback;
        Intent intent = new Intent();
        intent.setClass(context, IxnevioPhoneLoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 支付
     */
    public void buy(Product product) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // These three BaseActivity statics are what IxnevioPayActivity sees; they stay set until
        // the next buy overwrites them.
        BaseActivity.mGameOrder = product.getProductNo();
        BaseActivity.mOrder = product.getProductDesc();
        BaseActivity.mMoney = product.getPrice();
        Intent intent = new Intent();
        intent.setClass(context, IxnevioPayActivity.class);
        context.startActivity(intent);
    }

    /**
     * Writes the same three statics as buy(Product) but starts the screen from the given context,
     * so it does not depend on init.
     */
    public void buy(Context context, String productNo, String productDesc,
                    String price, String extra, String callbackUrl,
                    String custom, String custom_workarea, String custom_roleid, String custom_rolname) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        BaseActivity.mGameOrder = productNo;
        BaseActivity.mOrder = productDesc;
        BaseActivity.mMoney = price;
        Intent intent = new Intent();
        intent.setClass(context, IxnevioPayActivity.class);
        context.startActivity(intent);
    }

    /**
     * 登录回调
     */
    public void loginCallback(String usid, String token, String code) {
        // login must have run before this, or loginCallback is null. An empty usid or token
        // reports "ixnevio_sdk_clickback", while null values go to success.
        if ("".equals(usid) || "".equals(token)) {
            loginCallback.fail("ixnevio_sdk_clickback");
        } else {
            loginCallback.success(usid, token, code);
        }
    }

    /**
     * 登出
     */
    public void loginout(Context context) {
        IxnevioSDKSharedPreferences.clearSharePreferencesPwd(context);
    }

}
