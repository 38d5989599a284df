package com.velverel.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velverel.dev.R;
import com.velverel.initerzhan.bean.WaiGuaBean;
import com.velverel.pomelo.DataCallBack;
import com.velverel.pomelo.DataEvent;
import com.velverel.pomelo.DataListener;
import com.velverel.pomelo.PomeloClient;

import name.wwd.util.CommonUtil;
import name.wwd.util.HTTPWaiGua;

import org.json.JSONObject;

/**
 * 在线客服：连接配置中的客服服务器（suportHost:suportPost），发送玩家的问题，显示客服的回复。
 */
public class SupportActivity extends Activity {
	/** 客服推送消息的路由 */
	public static final String ROUTE_GM = "onChat";
	ListView history;
	EditText entry;
	Button send;
	ChatAdapter chatAdapter;
	PomeloClient client;
	String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		history = (ListView) findViewById(R.id.history);
		entry = (EditText) findViewById(R.id.entry);
		send = (Button) findViewById(R.id.send);
		chatAdapter = new ChatAdapter(this);
		history.setAdapter(chatAdapter);
		uid = getSharedPreferences("erzhan", MODE_PRIVATE).getString("thirdId", CommonUtil.userId);

		WaiGuaBean.Tooltip tooltip = HTTPWaiGua.getInstance().waiguaBean.tooltip;
		client = new PomeloClient(tooltip.suportHost, tooltip.suportPost);
		client.init();
		// 客服的回复
		client.on(ROUTE_GM, new DataListener() {
			@Override
			public void receiveData(DataEvent ev) {
				JSONObject msg = ev.getMessage();
				show("gm", msg.optString("content"), msg.optString("time"));
			}
		});
		JSONObject enter = new JSONObject();
		try {
			enter.put("uid", uid);
		} catch (Exception e) {
		}
		client.request("support.enter", enter, new DataCallBack() {
			@Override
			public void responseData(JSONObject response) {
				if (response.optInt("code") != 200) {
					toast("连接客服失败，请稍后再试");
				}
			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = entry.getText().toString().trim();
				if (content.length() == 0) {
					return;
				}
				JSONObject msg = new JSONObject();
				try {
					msg.put("uid", uid);
					msg.put("content", content);
				} catch (Exception e) {
				}
				client.request("support.send", msg, new DataCallBack() {
					@Override
					public void responseData(JSONObject response) {
						if (response.optInt("code") == 200) {
							show(uid, content, response.optString("time"));
						} else {
							toast("发送失败，请稍后再试");
						}
					}
				});
				entry.setText("");
			}
		});
	}

	/** 在界面线程中加一条对话 */
	void show(final String speaker, final String content, final String time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chatAdapter.addItem(new SupportSessionItem(speaker, content, time));
				chatAdapter.notifyDataSetChanged();
				history.setSelection(chatAdapter.getCount() - 1);
			}
		});
	}

	void toast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SupportActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		client.disconnect();
	}
}
