/*
 * Shows the recharge products for the user and server named in the launching intent, and hands a
 * chosen product to PayUitl. onCreate stores both ids and a joined custom string in static
 * CommonUtil fields. Each onResume loads CommonUtil.rechargeBean on a background thread, and
 * myHandler then builds the list or closes the page. ProductListAdapter and PayUitl read the same
 * CommonUtil fields, so the list must be loaded first.
 */
package com.velverel.gamealipay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import name.wwd.util.CommonUtil;
import name.wwd.util.GetJsonValue;
import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

public class MainActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public String totalfee = "";
	ListView mproductListView = null;
	ProductListAdapter m_listViewAdapter = null;

	TextView kefuTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Missing extras, or a serverId that is not a decimal integer, throw into the catch
			// below, so setContentView is skipped: a toast appears and the activity closes.
			CommonUtil.userId = getIntent().getExtras().getString("userId");

			String serverStr = getIntent().getExtras().getString("serverId");
			CommonUtil.myserverId = serverStr;
			int server = Integer.parseInt(serverStr);
			// The decimal serverId is re-encoded as lowercase hex (for example "26" becomes "1a")
			// before being joined as channelId:param:userId into contentString, which PayUitl
			// sends as the payment's custom info.
			CommonUtil.serverId = Integer.toHexString(server);
			CommonUtil.contentString = CommonUtil.channelId + ":"
					+ CommonUtil.buildCCParam(CommonUtil.serverId, 3) + ":"
					+ CommonUtil.userId;

			setContentView(R.layout.lhz_remote_service_binding);
			kefuTextView = (TextView) findViewById(R.id.kefutextview);
			kefuTextView.setText("充值问题反馈热线："
					+ HTTPWaiGua.getInstance().kefuphone);
		} catch (Exception e) {
			Toast.makeText(this, "获取支付信息失败，请联系官方客服", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the product list is fetched again each time the activity comes
		// back to the front.
		getChargeInfo();
	}

	public void getChargeInfo() {
		try {
			LhzUtil.createDialog(this, "加载中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					// The result is stored in the shared static before the message is sent,
					// because the adapter reads it from there; null and empty both map to what 0.
					CommonUtil.rechargeBean = GetJsonValue.getJsonList();
					if (CommonUtil.rechargeBean != null) {
						if (CommonUtil.rechargeBean.size() > 0) {
							message.what = 1;
						} else {
							message.what = 0;
						}
					} else {
						message.what = 0;
					}
					myHandler.sendMessage(message);
				}
			}).start();
		} catch (Exception e) {
			Toast.makeText(this, "获取支付信息失败，请联系官方客服", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Bound to the main thread's looper, so it can touch the dialog and views: what 1 builds the
	 * list, and what 0 shows a toast and closes the page.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			LhzUtil.closeDialog();
			if (msg.what == 1) {
				initProductList();
			}
			if (msg.what == 0) {
				Toast.makeText(MainActivity.this, "加载充值页面失败了，请稍后再试", Toast.LENGTH_LONG)
						.show();
				MainActivity.this.finish();
			}
		}
	};

	/**
	 * <p>
	 * Description: 初始化产品列表
	 * </p>
	 */
	void initProductList() {
		mproductListView = (ListView) this.findViewById(R.id.list);
		m_listViewAdapter = new ProductListAdapter(this);
		mproductListView.setAdapter(m_listViewAdapter);

		mproductListView.setOnItemClickListener(this);
		mproductListView.setOnItemLongClickListener(this);
		Button btn_fuli = (Button) this.findViewById(R.id.btn_fuli);
		btn_fuli.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LhzUtil.openWebView(MainActivity.this);

			}
		});

		Button btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes CommonUtil.rechargeBean directly, so tapping a row pays at once,
		// skipping the confirmation dialog that the row's button opens through
		// ProductListAdapter.showBuy.
		PayUitl.paymoney(this, position);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Turns cancelling the dialog into a Back key call on the activity, passing no event
			// object.
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

}
