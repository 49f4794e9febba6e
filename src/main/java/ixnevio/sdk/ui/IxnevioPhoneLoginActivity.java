/*
 * A login screen for a phone number and password. On every resume the fields are refilled from the
 * saved account. The login button checks for an 11-character phone and the password rule, then
 * POSTs the phone with the MD5 of the password. When s is 1 it keeps the user id, phone and token,
 * saves the credentials, reports through IxnevioSDKUtl.loginCallback and closes; otherwise it
 * shows the server's message. Register opens the registration screen, agreement opens its dialog,
 * and back reports empty values and closes.
 */
package ixnevio.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ixnevio.sdk.listener.ResponseListener;
import ixnevio.sdk.main.IxnevioSDKUtl;
import ixnevio.sdk.utl.CommonUtils;
import ixnevio.sdk.utl.DialogManager;
import ixnevio.sdk.utl.HttpUtil;
import ixnevio.sdk.utl.IXNEVIO_MD5;
import ixnevio.sdk.utl.IxnevioSDKSharedPreferences;
import ixnevio.sdk.utl.JsonUtil;
import ixnevio.sdk.utl.LogUtil;
import ixnevio.sdk.utl.Message;
import ixnevio.sdk.utl.ResourceUtils;
import ixnevio.sdk.utl.StringUtl;

/**
 * 手机号登录页面
 */
public class IxnevioPhoneLoginActivity extends BaseActivity {

	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(IxnevioPhoneLoginActivity.this).inflate(
				ResourceUtils.getLayoutId(context, "ixnevio_sdk_phone_login"), null);
		setContentView(rootView);
		show();
	}

	/**
	 * Filled here, so an account saved by the registration shows when it closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((EditText) rootView.findViewById(ResourceUtils.getId(context, "ixnevio_et_mobile")))
				.setText(IxnevioSDKSharedPreferences.getSharePreferencesAccount(context));
		((EditText) rootView.findViewById(ResourceUtils.getId(context, "ixnevio_et_secret")))
				.setText(IxnevioSDKSharedPreferences.getSharePreferencesPwd(context));
	}

	public void show() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that come too fast are dropped, so one press cannot send two login
				// requests.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				if (v.getId() == ResourceUtils.getId(context, "ixnevio_b_login")) {
					login();
				} else if (v.getId() == ResourceUtils.getId(context, "ixnevio_tv_register")) {
					IxnevioPhoneLoginActivity.this.startActivity(context, IxnevioPhoneRegistrationActivity.class);
				} else if (v.getId() == ResourceUtils.getId(context, "ixnevio_tv_agree")) {
					showAgreementDialog();
				} else if (v.getId() == ResourceUtils.getId(context, "ixnevio_iv_back")) {
					// Back still calls loginCallback, with three empty strings, so the caller gets
					// an answer before the screen closes.
					IxnevioSDKUtl.getIntence().loginCallback("", "", "");
					IxnevioPhoneLoginActivity.this.finish();
				}
			}
		};
		new Builder(context).setView(rootView)
				.addViewOnclick(ResourceUtils.getId(context, "ixnevio_b_login"), clickListener)
				.addViewOnclick(ResourceUtils.getId(context, "ixnevio_tv_register"), clickListener)
				.addViewOnclick(ResourceUtils.getId(context, "ixnevio_tv_agree"), clickListener)
				.addViewOnclick(ResourceUtils.getId(context, "ixnevio_iv_back"), clickListener)
				.build();
	}

	private void login() {
		EditText etPhone = rootView.findViewById(ResourceUtils.getId(context, "ixnevio_et_mobile"));
		EditText etPassword = rootView.findViewById(ResourceUtils.getId(context, "ixnevio_et_secret"));
		// Only the phone is trimmed; the password is used as typed.
		final String loginPhone = etPhone.getText().toString().trim();
		final String password = etPassword.getText().toString();
		// Only the length is checked, so any 11 characters pass.
		if (loginPhone.length() != 11) {
			ToastShow(ResourceUtils.getString(context, "ixnevio_sdk_phone_error"));
			return;
		}
		// checkPWDString returns "success" or the message to show, and on failure it is called
		// again to get that message.
		if (!"success".equals(StringUtl.checkPWDString(password))) {
			Toast.makeText(context, StringUtl.checkPWDString(password), Toast.LENGTH_LONG).show();
			return;
		}
		DialogManager.showProgress(context, context.getString(ResourceUtils.getStringId(context, "ixnevio_sdk_logining")), false);
		// The password goes out as its MD5 hex digest in the POST body, not in the URL.
		HttpUtil.post(HttpUtil.LOGIN, "phone=" + loginPhone + "&pwd=" + IXNEVIO_MD5.sign(password), new ResponseListener() {

			@Override
			public void onSuccess(String json) {
				DialogManager.dismiss();
				LogUtil.v("login onSuccess json：" + json);
				Message msg = JsonUtil.json2bean(json, Message.class);
				// 1 is the only success value for s. Any other value, 0 included when the field is
				// missing, shows the server's message.
				if (msg.getS() == 1) {
					userId = msg.getData();
					phone = loginPhone;
					mToken = msg.getToken();
					// Credentials are saved only after a success, so a failed attempt never
					// replaces the stored account.
					IxnevioSDKSharedPreferences.saveSharePreferences(context, loginPhone, password);
					// This runs on the HTTP thread. code is passed as it stands, because this
					// method never sets it.
					IxnevioSDKUtl.getIntence().loginCallback(userId, mToken, code);
					IxnevioPhoneLoginActivity.this.finish();
				} else {
					ToastShow(msg.getMessage());
				}
			}

			@Override
			public void onFailure(String error) {
				DialogManager.dismiss();
				// Network errors and non-200 statuses share one generic message.
				LogUtil.v("login Fail" + error);
				ToastShow(ResourceUtils.getString(context, "ixnevio_sdk_net_error"));
			}
		});
	}
}
