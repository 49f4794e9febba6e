/*
 * Shows the order description and the formatted price, and offers two pay buttons and a back
 * button. A tap on a pay button shows a progress dialog and sends one GET with the user, order,
 * amount and pay type. The server's message then appears as a toast.
 */
package ixnevio.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.net.URLEncoder;

import ixnevio.sdk.listener.OnPayListener;
import ixnevio.sdk.listener.ResponseListener;
import ixnevio.sdk.utl.CommonUtils;
import ixnevio.sdk.utl.DialogManager;
import ixnevio.sdk.utl.HttpUtil;
import ixnevio.sdk.utl.JsonUtil;
import ixnevio.sdk.utl.LogUtil;
import ixnevio.sdk.utl.Message;
import ixnevio.sdk.utl.ResourceUtils;

/**
 * 支付页面：商品描述 mOrder，价格 mMoney，订单 mGameOrder
 */
public class IxnevioPayActivity extends BaseActivity implements OnPayListener {

	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once and kept in rootView, so show() binds its clicks to the same views that
		// are on screen.
		rootView = LayoutInflater.from(IxnevioPayActivity.this).inflate(
				ResourceUtils.getLayoutId(context, "ixnevio_sdk_pay"), null);
		setContentView(rootView);
		((TextView) rootView.findViewById(ResourceUtils.getId(context, "ixnevio_tv_pay_desc"))).setText(mOrder);
		((TextView) rootView.findViewById(ResourceUtils.getId(context, "ixnevio_tv_pay_price"))).setText(
				getString(ResourceUtils.getStringId(context, "ixnevio_sdk_pay_price"), mMoney));
		show();
	}

	public void show() {
		// One listener serves all three views, and onClick tells them apart by id.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap within 500 ms of the last accepted tap is dropped, so one press cannot
				// start two payments.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				if (v.getId() == ResourceUtils.getId(context, "ixnevio_b_alipay")) {
					OnPayed(ALIPAY, "");
				} else if (v.getId() == ResourceUtils.getId(context, "ixnevio_b_wxpay")) {
					OnPayed(WXPAY, "");
				} else if (v.getId() == ResourceUtils.getId(context, "ixnevio_iv_back")) {
					IxnevioPayActivity.this.finish();
				}
			}
		};
		new Builder(context).setView(rootView)
				.addViewOnclick(ResourceUtils.getId(context, "ixnevio_b_alipay"), clickListener)
				.addViewOnclick(ResourceUtils.getId(context, "ixnevio_b_wxpay"), clickListener)
				.addViewOnclick(ResourceUtils.getId(context, "ixnevio_iv_back"), clickListener)
				.build();
	}

	/**
	 * Sends the user, the order, the price and the pay type to the pay path and shows the answer.
	 */
	@Override
	public void OnPayed(int payType, String result) {
		// The dialog cannot be cancelled, so the user waits for the answer.
		DialogManager.showProgress(context, context.getString(ResourceUtils.getStringId(context, "ixnevio_sdk_paying")), false);
		// HttpUtil.get runs on a background thread, so both callbacks below run off the UI thread.
		HttpUtil.get(HttpUtil.PAY + "?u=" + userId + "&o=" + URLEncoder.encode(mGameOrder) + "&m=" + mMoney
				+ "&t=" + payType, new ResponseListener() {

			@Override
			public void onSuccess(String json) {
				DialogManager.dismiss();
				LogUtil.v("pay onSuccess json：" + json);
				// The toast shows the message field whether or not s marks success.
				ToastShow(JsonUtil.json2bean(json, Message.class).getMessage());
			}

			@Override
			public void onFailure(String error) {
				DialogManager.dismiss();
				LogUtil.v("pay Fail" + error);
				// Network errors and non-200 statuses both end here and share one generic message.
				ToastShow(ResourceUtils.getString(context, "ixnevio_sdk_net_error"));
			}
		});
	}
}
