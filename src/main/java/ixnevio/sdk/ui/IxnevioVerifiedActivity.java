/*
 * Collects a real name and an ID-card number, checks them locally, and sends them to the bind-card
 * endpoint together with the user id saved by the registration screen. onCreate inflates the
 * layout and calls show, which wires the submit button through Builder with dialog height and
 * width dimensions. The activity closes only when the server answers status 1; otherwise it stays
 * open and shows the server's message.
 */
package ixnevio.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import ixnevio.sdk.listener.ResponseListener;
import ixnevio.sdk.utl.CommonUtils;
import ixnevio.sdk.utl.DialogManager;
import ixnevio.sdk.utl.HttpUtil;
import ixnevio.sdk.utl.JsonUtil;
import ixnevio.sdk.utl.LogUtil;
import ixnevio.sdk.utl.Message;
import ixnevio.sdk.utl.ResourceUtils;
import ixnevio.sdk.utl.StringUtl;

/**
 * 实名验证页面
 * */
public class IxnevioVerifiedActivity extends BaseActivity {

	private String userId;

	private View rootView;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	rootView = LayoutInflater.from(IxnevioVerifiedActivity.this).inflate(
				ResourceUtils.getLayoutId(context, "ixnevio_sdk_verified"), null);
		setContentView(rootView);
		show();
	}
	
	public void show()
	{
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Quick repeat taps are ignored, so a single press submits once.
				if(CommonUtils.isFastDoubleClick()) {
					
				}else {
					
					if (v.getId() == ResourceUtils.getId(context, "ixnevio_b_submit")) {
						EditText etName = rootView.findViewById(ResourceUtils.getId(context, "ixnevio_et_name"));
						EditText etIdCard = rootView.findViewById(ResourceUtils.getId(context, "ixnevio_et_idcard"));
						String realName = etName.getText().toString();
						final String idCard = etIdCard.getText().toString();
						// Whitespace-only names count as empty because of the trim check.
						if(realName.equals("") || realName.trim().equals("")){
							Toast.makeText(context, ResourceUtils.getString( context, "ixnevio_realname_notinputname"), Toast.LENGTH_LONG).show();
							return;
						}
						if(idCard.equals("") || idCard.trim().equals("")){
							Toast.makeText(context, ResourceUtils.getString( context, "ixnevio_realname_notinputid"),Toast.LENGTH_LONG).show();
							return;
						}
						// checkIDCardString returns the literal "success" for a valid number and
						// otherwise the message that is shown.
						if(!"success".equals(StringUtl.checkIDCardString(idCard))){
							Toast.makeText(context, StringUtl.checkIDCardString(idCard),Toast.LENGTH_LONG).show();
							return;
						}
						//开始认证
						DialogManager.showProgress(context, context.getString(ResourceUtils.getStringId(context, "ixnevio_sdk_verified")), false);
						// Uses the static BaseActivity.userId set on registration success, not
						// this class's own userId field; only the name is URL-encoded, and the ID
						// number is sent as typed.
						HttpUtil.get(HttpUtil.BINDCARD+"?u="+BaseActivity.userId+"&c="+idCard+"&n="+ URLEncoder.encode(realName), new ResponseListener() {
							
							@Override
							public void onSuccess(String json) {
								LogUtil.v("register onSuccess"+json);
								DialogManager.dismiss();
								Message msg = JsonUtil.json2bean(json, Message.class);
								// Status 1 closes the screen; any other status keeps the form
								// filled so the user can try again.
								if(msg.getS()==1){
									IxnevioVerifiedActivity.this.finish();
								}else{
									ToastShow(msg.getMessage());
								}
							}
							
							@Override
							public void onFailure(String error) {
								LogUtil.v("register Fail"+error);
								// The dialog is dismissed on success and failure alike, so the
								// screen is never left blocked.
								ToastShow(ResourceUtils.getString( context, "ixnevio_sdk_net_error"));
								DialogManager.dismiss();
							}
						});
						
					}
				
					
				}
				
		
				
			
		}
	};
	// Only the submit id is registered with the listener, so onClick handles just that one view.
	new Builder(context).heightDimenRes(ResourceUtils.getDimenId(context, "dilog_height")).widthDimenRes(ResourceUtils.getDimenId(context, "dilog_width")).setView(rootView).addViewOnclick(ResourceUtils.getId(context, "ixnevio_b_submit"),clickListener).build();
		
		
	}
}
