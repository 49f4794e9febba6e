/*
 * Base for the SDK's screens: each subclass records itself in baseActivity, reads the device's
 * Android ID and ignores the back key. Static string fields hold login and order state shared by
 * all screens for the life of the process. For example, IxnevioSDKUtl.buy writes mGameOrder,
 * mOrder and mMoney before starting the pay screen. The inner Builder sizes the activity's own
 * window like a dialog, and showAgreementDialog shows the agreement in a real dialog sized to the
 * screen.
 */
package ixnevio.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ixnevio.sdk.utl.ResourceUtils;
import com.ixnevio.gamecenter.utl.ScreenUtil;
import ixnevio.sdk.utl.IxnevioAgreementDialog;

/**
 * 所有Activtiy基础设置类接口
 */
public class BaseActivity extends Activity {
    /**
     * 请求接口
     */
    public static final String BASEURL = "https://login.example/index.php/account/";

    /**
     * Reassigned in every onCreate, so it refers to the most recently created SDK screen.
     */
    public static BaseActivity baseActivity;
    public static final String TAG = "ixnevio";
    protected static final int REGISTER_SUCCESS = 0;
    protected static final int REGISTER_FIALED = 1;
    protected static final int CHANGEPW_SUCCESS = 2;
    protected static final int CHANGEPW_FIALED = 3;
    protected static final int PHONE_CODE_SUCCESS = 4;
    protected static final int PHONE_CODE_FIALED = 5;
    protected static final int RERSULT_SUCCESS = 6;
    /**
     * SDK 登录接口用户相关返回信息参数
     */
    public static String userId = "";
    /**
     * These start as empty strings, not null, and keep their values across screens until something
     * reassigns them.
     */
    public static String phone = "";
    public static String mToken = "";
    public static String proAmount = "";

    /**
     * mCpOrder //用户凭证
     * gameCpOrder //游戏厂商凭证（区分不同游戏）
     * mPayOrder 支付唯一订单号
     * mGameOrder 游戏订单号
     * mPaybackOrder 支付返回的订单号
     * mUserName 游戏用户游戏昵称
     */
    public static String mCpOrder = "";
    public static String gameCpOrder = "";
    public static String mPayOrder = "";
    public static String mGameOrder = "";
    public static String mPaybackOrder = "";
    public static String mUserName = "";

    public static String code = "";// 验证码

    /**
     * mOrder  	  商品描述
     * mName 	  微信游戏角色名
     * mRate       货币汇率
     */
    public static String mOrder = "";
    /**
     * Holds the price as text, as given by Product.getPrice or the price argument of buy.
     */
    public static String mMoney = "";
    public static String mName = "";
    public static String mRate = "";

    protected Context context;
    /**
     * Empty until onCreate fills it from Settings.Secure.ANDROID_ID.
     */
    public String deviceID = "";

    /**
     * logd writes only while this is true, and it starts true.
     */
    public boolean isdebug = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        baseActivity = this;
        deviceID = getAndroidId();
    }

    /**
     * Created on the thread that builds the activity, so ToastShow can be called from worker
     * threads and the toast still appears on that thread.
     */
    private Handler mToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Casts to String, so ToastShow callers need to pass String content.
            Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    };

    public void ToastShow(CharSequence content) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = content;
        mToastHandler.sendMessage(msg);
    }

    /**
     * The context argument only builds the Intent; this activity does the launch.
     */
    public void startActivity(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        startActivity(intent);
    }

    public void startActivity(Context context, Class<? extends Activity> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // The bundle is nested under the extra key "bundle", so the target reads it with
        // getBundleExtra("bundle").
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    private String getAndroidId() {
        return Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    public void logd(String content) {
        if (isdebug) {
            Log.d(TAG, content);
        }
    }

    /**
     * Dialog对话框封装
     */
    public class Builder {
        /**
         * Used by widthDimenRes and heightDimenRes; the defaults below read the enclosing
         * activity's resources instead.
         */
        private Context context;
        private boolean cancelAble = false;
        private int resStyle = -1;
        /**
         * Defaults come from the dimens dilog_height and dilog_width and are resolved when the
         * Builder is constructed.
         */
        private int height = getResources().getDimensionPixelOffset(
                ResourceUtils.getDimenId(BaseActivity.this, "dilog_height"));
        private int width = getResources().getDimensionPixelOffset(
                ResourceUtils.getDimenId(BaseActivity.this, "dilog_width"));
        private View view;
        private boolean cancelTouchout = false;

        /**
         * @param context
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * 宽
         *
         * @param dimenRes
         * @return
         */
        public Builder widthDimenRes(int dimenRes) {
            this.width = context.getResources().getDimensionPixelOffset(
                    dimenRes);
            return this;
        }

        public Builder heightDimenRes(int dimenRes) {
            this.height = context.getResources().getDimensionPixelOffset(
                    dimenRes);
            return this;
        }

        public Builder setCancelTouchout(boolean b) {
            this.cancelTouchout = b;
            return this;
        }

        /**
         * setView must be called first; this and the setters below look up children of that view.
         */
        public Builder addViewOnclick(int viewId, View.OnClickListener listener) {
            view.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public Builder setViewText(int viewId, String cs) {
            ((TextView) view.findViewById(viewId)).setText(cs);
            return this;
        }


        public Builder setEditView(int viewId, String cs) {
            ((EditText) view.findViewById(viewId)).setText(cs);
            return this;
        }
        public Builder setTextViewVisibility(String name, int visibility) {
            ((TextView) view.findViewById(ResourceUtils.getId(context, name))).setVisibility(visibility);
            return this;
        }

        /**
         * Changes this activity's own window, not a separate dialog: given size, centered, fully
         * opaque. With cancelTouchout true, a touch outside the window finishes the activity.
         */
        public void build() {
            WindowManager.LayoutParams params = BaseActivity.this.getWindow().getAttributes();
            params.width = width;
            params.height = height;
            params.alpha = 1.0f;
            params.gravity = Gravity.CENTER;
            BaseActivity.this.getWindow().setAttributes(params);
            BaseActivity.this.setFinishOnTouchOutside(cancelTouchout);
        }
    }


    /**
     * Back does nothing for every subclass, so each screen needs its own control to close.
     */
    @Override
    public void onBackPressed() {
        // 覆盖back键,不响应返回键
    }

    /**
     * 展示用户协议和隐私政策
     */
    public void showAgreementDialog() {
        // Title and message are passed as string resource ids looked up by name.
        IxnevioAgreementDialog.Builder builder = new IxnevioAgreementDialog.Builder(context);
        builder.setTitle(ResourceUtils.getStringId(context, "ixnevio_sdk_agree_title"));
        builder.setMessage(ResourceUtils.getStringId(context, "ixnevio_sdk_agree_content"));
        IxnevioAgreementDialog dialog = builder.create();

        Window window = dialog.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // Leaves the content behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        //获取屏幕大小
        int[] size = ScreenUtil.getScreentSize(context);
        // Casting truncates: sizes 1080 and 1920 give 972 by 1536.
        params.width = (int) (size[0] * 0.9);
        params.height = (int) (size[1] * 0.8);

        window.getCurrentFocus();

        // Applied before show so the dialog opens at this size.
        window.setAttributes(params);
        dialog.show();
    }
}
