/*
 * Starts the SDK and opens its login screen as soon as the activity is created, then shows the
 * outcome as a long toast: the user id on success, or the message on failure. Activity results go
 * to ActivityCallbackUtil after the superclass has handled them.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixnevio.gamecenter.webview.ActivityCallbackUtil;

import ixnevio.sdk.main.IxnevioSDKUtl;
import ixnevio.sdk.utl.LoginCallback;

/**
 * 启动页：初始化 SDK 并拉起登录，结果以 Toast 显示
 */
public class GameCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before login on the same instance. Both run again on every creation of the
        // activity, a rotation included.
        IxnevioSDKUtl.getIntence().init(this);
        IxnevioSDKUtl.getIntence().login(this, new LoginCallback() {
            @Override
            public void success(String usid, String token, String code) {
                // Only the user id is shown; the token and code are dropped here.
                toast(usid);
            }

            @Override
            public void fail(String msg) {
                toast(msg);
            }
        });
    }

    /**
     * The login screen answers from its request thread.
     */
    private void toast(final String text) {
        // runOnUiThread makes the toast safe whichever thread the callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GameCenterActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so ActivityCallbackUtil sees every result this activity receives.
        ActivityCallbackUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
