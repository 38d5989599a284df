/*
 * Entry screen that picks a login path from the CommonUtil.quikLogin flag and from whether an
 * account is stored in the "erzhan" preferences. With both, it logs in at once without showing a
 * layout. With only one of them, it shows a two-button layout whose first button either logs in or
 * registers by device id. With neither, it goes straight to LoginNoActivity. Requests run through
 * LOGINCommitTask, which posts to mHandler when done; the handler uses CHANGTAG to decide how to
 * read CommonUtil.myuserInfo.
 */
package name.wwd.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velverel.dev.R;

import java.util.HashMap;

import name.wwd.util.CommonUtil;
import name.wwd.util.DataProvider;
import name.wwd.util.DoPosLoginTask;
import name.wwd.util.LhzUtil;

public class ProssActivity extends Activity {
	Button dk_btn_quik = null;// 进入游戏按钮
	Button dk_btn_other = null;// 切换用户按钮
	int CHANGTAG = 0;
	SharedPreferences prefs;
	String account;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginMyApplication.getInstance().addActivity(this);
		prefs = getSharedPreferences("erzhan", Activity.MODE_PRIVATE);
		// The four branches cover every combination of flag and stored account, and only the two
		// middle branches set the layout and buttons.
		if (CommonUtil.quikLogin
				&& prefs.getString("account", null) != null) {// 判断一键登录
			account = prefs.getString("account", null);
			password = prefs.getString("password", null);
			CHANGTAG = CommonUtil.LOGINTAG;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("velverelId", account);
			params.put("cipher", password);
			new LOGINCommitTask(CommonUtil.UdcUrls,
					params, CHANGTAG).execute();
		}  else if(!CommonUtil.quikLogin
				&& prefs.getString("account", null) != null) {
			setContentView(R.layout.dk1_req_quikgame);
			dk_btn_quik = (Button) findViewById(R.id.dk_btn_quik);
			dk_btn_other = (Button) findViewById(R.id.dk_btn_other);
			dk_btn_quik.setText(getString(R.string.dk1_quik_login));
		}else if(CommonUtil.quikLogin
				&& prefs.getString("account", null) == null) {
			setContentView(R.layout.dk1_req_quikgame);
			dk_btn_quik = (Button) findViewById(R.id.dk_btn_quik);
			dk_btn_other = (Button) findViewById(R.id.dk_btn_other);
			dk_btn_quik.setText(getString(R.string.dk1_register_phone));
		} else {
			Intent intent = new Intent(ProssActivity.this,
					LoginNoActivity.class);
			startActivity(intent);
			finish();
		}
		// The buttons are non-null only when a middle branch inflated the layout, so the
		// auto-login and redirect paths skip listener setup.
		if (dk_btn_quik != null && dk_btn_other != null) {// 使用这篇布局文件时处理其中按钮的事件
			dk_btn_quik.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The preference is read again on each click, so an account stored after
					// onCreate switches this button from registering to logging in.
					if (prefs.getString("account", null) != null) {
						CHANGTAG = CommonUtil.LOGINTAG;
						account = prefs.getString("account", null);
						password = prefs.getString("password", null);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("velverelId", account);
						params.put("cipher", password);
						new LOGINCommitTask(
								CommonUtil.UdcUrls, params, CHANGTAG).execute();
					}else {// 注册
						// 进入注册页
						CHANGTAG = CommonUtil.SIGNUPTAG;
						// 开始联网请求
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						HashMap<String, String> params = new HashMap<String, String>();
						// Registration sends only the device id obtained from TelephonyManager.
						params.put("deviceId", tm.getDeviceId());
						new LOGINCommitTask(
								CommonUtil.UdcUrls, params, CHANGTAG).execute();
					}
				}
			});
			dk_btn_other.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProssActivity.this,
							LoginNoActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/***
	 * 验证信息handler
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (CHANGTAG) {
			case CommonUtil.LOGINTAG:
				CHANGTAG = 1000;
				// Success needs both a reply and result "200". The reply message is saved and
				// passed on as the third-party id, with isBind as the bind flag.
				if (CommonUtil.myuserInfo != null
						&& "200".equals(CommonUtil.myuserInfo.getResult())) {
					LhzUtil.saveInfo(
							ProssActivity.this,
							prefs.getString("account", null),
							prefs.getString("password", null),
							CommonUtil.myuserInfo.getMessage(),
							CommonUtil.myuserInfo.isBind());
					LhzUtil.startGame(ProssActivity.this,
							CommonUtil.myuserInfo.getMessage()+"");
				} else {//账号密码不匹配，重新登录
					// Any other outcome, including no reply at all, opens LoginNoActivity and
					// closes this screen. The return skips super.handleMessage.
					Toast.makeText(ProssActivity.this, "网络错误请重新登陆", Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent(ProssActivity.this,
							LoginNoActivity.class);
					startActivity(intent);
					finish();
					return;
				}
				break;
			case CommonUtil.SIGNUPTAG:
				CHANGTAG = 1000;
				// With no reply after signup, startGame receives "error" instead of the
				// registration screen being opened.
				if(CommonUtil.myuserInfo ==null){
					LhzUtil.startGame("error");
					break;}
				if ("200".equals(CommonUtil.myuserInfo.getResult())) {
					Toast.makeText(ProssActivity.this, "一键注册成功，请记录下账号密码", Toast.LENGTH_LONG)
					.show();
					// RegActivity is opened without finishing this screen, so this screen stays on
					// the back stack.
					Intent intent = new Intent(ProssActivity.this,
							RegActivity.class);
					startActivity(intent);
				}else
					Toast.makeText(ProssActivity.this, "注册失败，请检测网络稍后再试", Toast.LENGTH_LONG)
							.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports "cancel" to startGame, and returning false reports the key as not consumed.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LhzUtil.startGame("cancel");
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// User info is reloaded through DataProvider each time the screen returns to the
		// foreground.
		DataProvider.getInstance().readUserInfos(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// ----------------从网络返回之前的对话框--------------
	private final class LOGINCommitTask extends DoPosLoginTask {

		public LOGINCommitTask(String[] uris,
				HashMap<String, String> httpParams, int position) {
			super(uris, httpParams, position);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before each request so that a null in mHandler means this request left no
			// reply.
			CommonUtil.myuserInfo = null;
			LhzUtil.createDialog(ProssActivity.this, "网络连接中，请稍后...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LhzUtil.closeDialog();
			mHandler.sendMessage(Message.obtain());
		}
	}
}
