/*
 * Runs a phone-number sign-up screen: the user asks for an SMS code, then submits phone, code and
 * password, and on success moves on to the real-name screen. onCreate inflates the layout, caches
 * the code button and calls show. show builds one click listener and hands it to Builder for every
 * clickable view, so onClick branches on the view id. The code request stores the number in the
 * phone field, and registration sends that stored value rather than re-reading the input, so the
 * code request must come first. A countdown timer locks the code button for sixty seconds, and
 * onDestroy cancels it.
 */
package ixnevio.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import ixnevio.sdk.listener.ResponseListener;
import ixnevio.sdk.utl.CommonUtils;
import ixnevio.sdk.utl.DialogManager;
import ixnevio.sdk.utl.HttpUtil;
import ixnevio.sdk.utl.JsonUtil;
import ixnevio.sdk.utl.LogUtil;
import ixnevio.sdk.utl.Message;
import ixnevio.sdk.utl.ResourceUtils;
import ixnevio.sdk.utl.StringUtl;
import ixnevio.sdk.utl.IXNEVIO_MD5;
import ixnevio.sdk.utl.IxnevioSDKSharedPreferences;

public class IxnevioPhoneRegistrationActivity extends BaseActivity {
Button bRegister,bLogin;
EditText etUsername,etPassword;
/**
 * Created anew on each successful code request; it is null until then, which onDestroy checks.
 */
MyCountDownTimer myCountDownTimer;
/**
 * Set only when a code request passes the length check; registration sends this value, so it stays
 * empty if no code was requested.
 */
String phone = "";
private View rootView;
private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	rootView = LayoutInflater.from(IxnevioPhoneRegistrationActivity.this).inflate(
				ResourceUtils.getLayoutId(context, "ixnevio_sdk_phone_registration"), null);
		setContentView(rootView);
		// Cached because the timer callbacks and the code-request success path update this
		// button's text, background and clickability.
		ixnevio_b_getcode=findViewById(ResourceUtils.getId(context, "ixnevio_b_getcode"));
		show();
	}
	public void show()
	{
		View.OnClickListener clickListener= new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Rapid repeat taps are dropped, so one press cannot send duplicate code or
				// register requests.
				if(CommonUtils.isFastDoubleClick()) {
					
				}else {
					
					if (v.getId() == ResourceUtils.getId(context, "ixnevio_b_getcode")) {
						EditText etPhone=rootView.findViewById(ResourceUtils.getId(context, "ixnevio_et_mobile"));
						// Only the trimmed length is checked, so any 11 characters pass; for
						// example, a 10-digit entry stops here with the phone-error toast.
						if(etPhone.getText().toString().trim().length()!=11){
							ToastShow(ResourceUtils.getString( context, "ixnevio_sdk_phone_error"));
								return;
							
						}
						phone = etPhone.getText().toString().trim();
						//发送验证码请求
						ToastShow(ResourceUtils.getString( context, "ixnevio_sdk_register_code_send"));
						HttpUtil.get(HttpUtil.CODE+"?type=reg&phone="+phone, new ResponseListener() {
							
							@Override
							public void onSuccess(String json) {
								
								// The button is updated inside runOnUiThread, so the change runs
								// on the UI thread whatever thread delivers the callback.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// The label starts at 60 so it already matches the first
										// tick before the timer runs.
										ixnevio_b_getcode.setText(60+getString(ResourceUtils.getStringId(context, "app_second")));
										ixnevio_b_getcode.setBackgroundResource(ResourceUtils.getDrawableId(context, "ixnevio_sdk_shape_app_button_gray_gradual"));
										ixnevio_b_getcode.setClickable(false);
										
										
										// The timer runs sixty seconds in 100 ms steps; onTick
										// rounds up to whole seconds, and onFinish unlocks the
										// button.
										myCountDownTimer = new MyCountDownTimer(60000, 100);
										myCountDownTimer.start();
										}
								});
										
										
										
									
								//成功处理
								Message msg = JsonUtil.json2bean(json, Message.class);
								// The button is locked even when the server answers -1; in that
								// case only the server message is added.
								if(msg.getS()==-1){
									ToastShow(msg.getMessage());
								}
							}
							
							@Override
							public void onFailure(String error) {
								ToastShow(ResourceUtils.getString( context, "ixnevio_sdk_net_error"));
								LogUtil.v("getcodefile"+error);
								
								
							}
						});
					}else if (v.getId() == ResourceUtils.getId(context, "ixnevio_b_register")) {
						EditText etCode = rootView.findViewById(ResourceUtils.getId(context, "ixnevio_et_code"));
						EditText etPassword = rootView.findViewById(ResourceUtils.getId(context, "ixnevio_et_secret"));
						EditText etRePassword = rootView.findViewById(ResourceUtils.getId(context, "ixnevio_sdk_edit_pw_1"));
						CheckBox checkbox = rootView.findViewById(ResourceUtils.getId(context, "ixnevio_checkBox"));
						final String password = etPassword.getText().toString();
						final String rePassword = etRePassword.getText().toString();
						// The checks run in order: agreement, password rule, then password match;
						// the first failure toasts and returns before any dialog opens.
						if (!checkbox.isChecked()) {
							ToastShow(ResourceUtils.getString( context, "ixnevio_sdk_agree_context"));
							return;
						}
						// checkPWDString returns the literal "success" for an acceptable password
						// and otherwise the text to show, which is why it is called again for the
						// toast.
						if(!"success".equals(StringUtl.checkPWDString(password))){
							Toast.makeText(context, StringUtl.checkPWDString(password),Toast.LENGTH_LONG).show();
							return;
						}
						
						if (!password.equals(rePassword)) {
							ToastShow(ResourceUtils.getString( context, "ixnevio_sdk_register_twopwd"));
							return;
						}
						mUserName = phone;
						// The progress dialog opens before the code check, so the empty-code
						// branch below must dismiss it as well.
						DialogManager.showProgress(context, context.getString(ResourceUtils.getStringId(context, "ixnevio_sdk_registering")), false);
						// An empty code is rejected locally; a non-empty one is posted with the
						// phone and the signed password, and the server decides whether the code
						// matches.
						if(etCode.getText().toString().trim().length() > 0){
							//注册，验证码由服务器校验
							HttpUtil.post(HttpUtil.PHONEREGIST, "phone="+phone+"&pwd="+IXNEVIO_MD5.sign(password)+"&code="+etCode.getText().toString(), new ResponseListener() {
								
								@Override
								public void onSuccess(String json) {
									//关闭对话框
									DialogManager.dismiss();
									LogUtil.v(" register onSuccess json："+json);
									Message msg = JsonUtil.json2bean(json, Message.class);
									LogUtil.v(" register onSuccess"+msg.getMessage());
									//成功处理
									switch (msg.getS()) {
									// Status 1 means success: data holds the new user id, which
									// the verified screen later reads from the shared userId.
									case 1:
										userId = msg.getData();
										System.out.println("userid = "+userId);
										ToastShow( msg.getMessage());
										IxnevioPhoneRegistrationActivity.this.startActivity(context, IxnevioVerifiedActivity.class);
										IxnevioPhoneRegistrationActivity.this.finish();
										// rePassword is stored here; it equals password after the
										// match check above.
										IxnevioSDKSharedPreferences.saveSharePreferences(context, phone, rePassword);
										break;
									// Any other status keeps the user on this screen and shows the
									// server's message.
									default:
									
										LogUtil.e( "register fail: " + msg.getMessage());
										ToastShow( msg.getMessage());
										break;
									}
								}
								
								@Override
								public void onFailure(String error) {
									DialogManager.dismiss();
									LogUtil.v("getcodeFail"+error);
									ToastShow(ResourceUtils.getString( context, "ixnevio_sdk_net_error"));
								}
							});
						}else{
							DialogManager.dismiss();
							ToastShow(ResourceUtils.getString( context, "ixnevio_sdk__code_error"));
						}
						
					}else if(v.getId() == ResourceUtils.getId(context, "ixnevio_tv_agree")){
						IxnevioPhoneRegistrationActivity.this.startActivity(context,IxnevioAgreementActivity.class);
					}else if(v.getId() == ResourceUtils.getId(context, "ixnevio_iv_back")){
						IxnevioPhoneRegistrationActivity.this.finish();
					}
					
				}
				
			
			
			
				
			}
		};
		// Every clickable id gets the same listener, so onClick must branch on getId; the checkbox
		// id matches no branch, and its checked state is read only at register time.
		new Builder(context).setView(rootView)
		.addViewOnclick(ResourceUtils.getId(context, "ixnevio_b_getcode"),clickListener)
		.addViewOnclick(ResourceUtils.getId(context, "ixnevio_checkBox"),clickListener)
		.addViewOnclick(ResourceUtils.getId(context, "ixnevio_tv_agree"),clickListener)
		.addViewOnclick(ResourceUtils.getId(context, "ixnevio_b_register"),clickListener)
		.addViewOnclick(ResourceUtils.getId(context, "ixnevio_iv_back"),clickListener)
		.build();
		
		
	}
	private Button ixnevio_b_getcode;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the screen is gone.
		if (myCountDownTimer != null) {
			myCountDownTimer.cancel();
		}
	}

	class MyCountDownTimer extends CountDownTimer {

		private MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Rounding up keeps the label from reaching 0 early: with 59,900 ms left, ceil(59.9)
			// gives 60, and with 400 ms left it gives 1.
			ixnevio_b_getcode.setText((int) Math
					.ceil((millisUntilFinished / 1000f))+getString(ResourceUtils.getStringId(context, "app_second")));

		}

		@Override
		public void onFinish() {
			ixnevio_b_getcode.setText(getString(ResourceUtils.getStringId(context, "ixnevio_sdk_register_callphonebutton")));
			ixnevio_b_getcode.setBackgroundResource(ResourceUtils.getDrawableId(context, "ixnevio_sdk_shape_app_button_blue_light"));
			ixnevio_b_getcode.setClickable(true);

		}
	}

}
