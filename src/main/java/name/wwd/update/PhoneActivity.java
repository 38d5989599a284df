/*
 * Screen for binding a phone number. It fills the account and password from the "erzhan"
 * preferences, requests an SMS code, shows a 60 second resend countdown and submits the code. Each
 * request sets CHANGTAG before starting a LOGINCommitTask. When the task finishes it posts to
 * mHandler, which reads CHANGTAG to know what kind of reply CommonUtil.myuserInfo holds. The
 * countdown runs on a plain thread that increments elapsedSeconds and posts to timerHandler, which
 * updates the code button on the main thread.
 */
package name.wwd.update;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velverel.dev.R;

import java.util.HashMap;

import name.wwd.util.CommonUtil;
import name.wwd.util.DoPosLoginTask;
import name.wwd.util.LhzUtil;

public class PhoneActivity extends Activity {

	Button dk_accpsw_find;
	Button dK_button_cencel;
	Button dk_code_get;
	TextView dk_psw_input_edit;
	EditText dk_code_input_edit;
	EditText dk_phone_input_edit;
	TextView dk_account_input_edit;
	SharedPreferences prefs;
	/**
	 * Third-party id sent with every request and passed to startGame. It comes from the intent
	 * extra, then is replaced by the stored thirdId when an account is saved.
	 */
	String message = null;
	int elapsedSeconds = 0;
	/**
	 * Kind of the request in flight. It is set before each task starts and read by mHandler when
	 * that task finishes.
	 */
	int CHANGTAG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dk1_layout_phone);

		LoginMyApplication.getInstance().addActivity(this);

		message = getIntent().getStringExtra("message");

		dk_accpsw_find = (Button) findViewById(R.id.dk_accpsw_find);
		dK_button_cencel = (Button) findViewById(R.id.dK_button_cencel);
		dk_code_get = (Button) findViewById(R.id.dk_code_get);

		dk_code_input_edit = (EditText) findViewById(R.id.dk_code_input_edit);
		dk_phone_input_edit = (EditText) findViewById(R.id.dk_phone_input_edit);
		dk_account_input_edit = (TextView) findViewById(R.id.dk_account_input_edit);
		dk_psw_input_edit = (TextView) findViewById(R.id.dk_psw_input_edit);

		prefs = getSharedPreferences("erzhan", Activity.MODE_PRIVATE);

		// When an account is stored, the stored thirdId replaces the intent value and the
		// read-only fields show the stored credentials.
		if (prefs.getString("account", null) != null) {
			message = prefs.getString("thirdId", null);
			dk_account_input_edit.setText(prefs.getString("account", null));
			dk_psw_input_edit.setText(prefs.getString("password", null));
		}
		dK_button_cencel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dk_accpsw_find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Binding needs a non-empty phone that passes isMobileNO and a non-empty code.
				// Either failure shows the same toast and sends nothing.
				if (LhzUtil.isNull(dk_phone_input_edit.getText().toString())
						|| !LhzUtil.isMobileNO(dk_phone_input_edit.getText()
								.toString())) {

					Toast.makeText(
							PhoneActivity.this,
							""
									+ getString(R.string.dk1_user_login_usernotexist),
							Toast.LENGTH_LONG).show();
				} else {
					if (LhzUtil.isNull(dk_code_input_edit.getText().toString())) {
						Toast.makeText(
								PhoneActivity.this,
								""
										+ getString(R.string.dk1_user_login_usernotexist),
								Toast.LENGTH_LONG).show();
					} else {
						// 开始联网请求
						// 设置正在链接进度框
						CHANGTAG = CommonUtil.BINDTAG;
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("verificationCode", dk_code_input_edit
								.getText().toString());
						params.put("thirdId", message);
						params.put("phone", dk_phone_input_edit.getText()
								.toString());
						// CHANGTAG was just set to BINDTAG, so mHandler treats the reply from this
						// task as a bind result.
						new LOGINCommitTask(
								CommonUtil.UdcUrls, params, CHANGTAG).execute();
					}
				}
			}
		});

		dk_code_get.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LhzUtil.isNull(dk_phone_input_edit.getText().toString())
						|| !LhzUtil.isMobileNO(dk_phone_input_edit.getText()
								.toString())) {
					Toast.makeText(
							PhoneActivity.this,
							""
									+ getString(R.string.dk1_user_login_usernotexist),
							Toast.LENGTH_LONG).show();
				} else {
					// 开始联网请求
					// 设置正在链接进度框
					CHANGTAG = CommonUtil.SMSTAG;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("phone", dk_phone_input_edit.getText()
							.toString());
					params.put("thirdId", message);
					params.put("appname", LhzUtil.appname);
					new LOGINCommitTask(
							CommonUtil.UdcUrls, params, CHANGTAG).execute();
					// 验证码定时器
					elapsedSeconds = 0;
					new Thread(new Runnable() {
						public void run() {
							// Ticks once a second, posting after each increment, and stops once
							// elapsedSeconds reaches 61. For example, after 15 ticks the button
							// reads 45 followed by the resend text.
							while (elapsedSeconds <= 60) {
								try {
									Thread.sleep(1000);
									// 1,获取实例
									Message msg = Message.obtain();
									// 2,计时加一
									elapsedSeconds = elapsedSeconds + 1;
									// 3,发送消息
									timerHandler.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				}
			}
		});
		// Replaces the finish listener set above, so the cancel button starts the game with
		// message instead of closing the screen.
		dK_button_cencel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LhzUtil.startGame(PhoneActivity.this, message);
			}
		});
	}

	/***
	 * 验证码timer消息传递
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Below 60 the button is disabled and grey and shows the seconds left. At 60 and at
			// the final value 61 it is enabled again with its normal text and background.
			if (elapsedSeconds < 70) {
				if (elapsedSeconds < 60) {
					dk_code_get.setClickable(false);
					dk_code_get.setText((60 - elapsedSeconds) + " "
							+ getString(R.string.dk1_get_verify_code_again));
					dk_code_get.setBackgroundColor(Color.GRAY);
				} else {
					dk_code_get.setClickable(true);
					dk_code_get.setText(getString(R.string.dk1_btn_string_get_verify_code)
							+ "");
					dk_code_get
							.setBackgroundResource(R.drawable.dk1_btn_small_blue_selector);
				}
			}

		}
	};
	/***
	 * 验证信息handler
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dispatches on the tag of the request that just finished, then sets the tag to 1000
			// so the reply is handled only once.
			switch (CHANGTAG) {
			case CommonUtil.LOGINTAG:
				CHANGTAG = 1000;
				break;
			case CommonUtil.SIGNUPTAG:
				CHANGTAG = 1000;
				break;
			case CommonUtil.SMSTAG:
				CHANGTAG = 1000;
				// A null here means onPreExecute cleared the field and the task left no user info,
				// so the toast reports a network error.
				if (CommonUtil.myuserInfo == null) {
					Toast.makeText(PhoneActivity.this, "网络错误不能获取短信，请稍后再试",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					Toast.makeText(PhoneActivity.this,
							"" + CommonUtil.myuserInfo.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				break;
			case CommonUtil.BINDTAG:
				CHANGTAG = 1000;
				if (CommonUtil.myuserInfo == null) {
					Toast.makeText(PhoneActivity.this, "网络错误请稍后再试",
							Toast.LENGTH_LONG).show();
				} else if ("200".equals(CommonUtil.myuserInfo.getResult())) {
					Toast.makeText(PhoneActivity.this,
							CommonUtil.myuserInfo.getMessage() + ",正在进入游戏",
							Toast.LENGTH_LONG).show();
					LhzUtil.saveInfo(
							PhoneActivity.this,
							prefs.getString("account", null),
							prefs.getString("password", null),
							message,
							true);
					LhzUtil.startGame(PhoneActivity.this, message);
				} else
					Toast.makeText(PhoneActivity.this,
							"" + CommonUtil.myuserInfo.getMessage(),
							Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the game with message, and returning false reports the key as not consumed.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			LhzUtil.startGame(PhoneActivity.this, message);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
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
			// Cleared before each request so that a null in mHandler means this request stored no
			// user info.
			CommonUtil.myuserInfo = null;
			LhzUtil.createDialog(PhoneActivity.this, "网络连接中，请稍后...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LhzUtil.closeDialog();
			// Posting to mHandler after the dialog closes hands the reply to the CHANGTAG switch
			// on the main thread.
			mHandler.sendMessage(Message.obtain());
		}
	}
}
