/*
 * Login screen built around a small state field. The login button checks both inputs, sets
 * CHANGTAG to the login tag and starts the login task against CommonUtil.UdcUrls. When the task
 * ends it posts an empty message, and the handler reads the shared CommonUtil.myuserInfo to show
 * an error, or to save the account and then enter the game or open phone binding. The activity
 * registers itself with LoginMyApplication so the whole login flow can be closed together.
 */
package name.wwd.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velverel.dev.R;

import java.util.HashMap;

import name.wwd.util.CommonUtil;
import name.wwd.util.DataProvider;
import name.wwd.util.DoPosLoginTask;
import name.wwd.util.LhzUtil;
import name.wwd.util.MyDialog;

/**
 * 手动登录：输入或从已保存账号中选择账号密码登录，也可找回账号。
 */
public class LoginNoActivity extends Activity {
	EditText dk_account_input_edit;
	EditText dk_pwd_input_edit;
	Button dk_account_pop_fold_unfold;// 选择已保存的账号
	Button dk_btn_login;
	Button dk_btn_forgot_pwd;
	/**
	 * The handler acts only while this equals CommonUtil.LOGINTAG, and it sets the field back to
	 * its starting value afterwards, so each login reply is handled once.
	 */
	int CHANGTAG = 1000;
	String account;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dk1_login_baidu);
		LoginMyApplication.getInstance().addActivity(this);
		dk_account_input_edit = (EditText) findViewById(R.id.dk_account_input_edit_login_baidu);
		dk_pwd_input_edit = (EditText) findViewById(R.id.dk_pwd_input_edit_login_baidu);
		dk_account_pop_fold_unfold = (Button) findViewById(R.id.dk_account_pop_fold_unfold);
		dk_btn_login = (Button) findViewById(R.id.dk_btn_login);
		dk_btn_forgot_pwd = (Button) findViewById(R.id.dk_btn_forgot_pwd);

		dk_account_pop_fold_unfold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyDialog(LoginNoActivity.this, R.style.dialog, dk_account_input_edit, dk_pwd_input_edit);
			}
		});
		dk_btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				account = dk_account_input_edit.getText().toString();
				password = dk_pwd_input_edit.getText().toString();
				// A blank account or password, as judged by LhzUtil.isNull, stops here with a
				// toast, and no request is sent.
				if (LhzUtil.isNull(account) || LhzUtil.isNull(password)) {
					Toast.makeText(LoginNoActivity.this, getString(R.string.dk1_user_loginbaidu_namepwd_null),
							Toast.LENGTH_LONG).show();
				} else {
					// Set before the task starts so that the handler knows the coming message
					// belongs to a login.
					CHANGTAG = CommonUtil.LOGINTAG;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("velverelId", account);
					params.put("cipher", password);
					new LOGINCommitTask(CommonUtil.UdcUrls, params, CHANGTAG).execute();
				}
			}
		});
		// 找回账号
		dk_btn_forgot_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginNoActivity.this, ForgetAccoutActivity.class));
			}
		});
	}

	/**
	 * Created with the activity and bound to that thread; it runs once per finished login task and
	 * gets the reply only through CommonUtil.myuserInfo, which the task clears first, so null
	 * means no reply was recorded.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (CHANGTAG) {
			case CommonUtil.LOGINTAG:
				CHANGTAG = 1000;
				if (CommonUtil.myuserInfo == null) {
					Toast.makeText(LoginNoActivity.this, "网络错误请稍后再试", Toast.LENGTH_LONG).show();
				} else if (!"200".equals(CommonUtil.myuserInfo.getResult())) {
					Toast.makeText(LoginNoActivity.this, CommonUtil.myuserInfo.getMessage() + "",
							Toast.LENGTH_LONG).show();
				} else {
					// On success the message field is what gets passed to LhzUtil.saveInfo, the
					// game start or the binding screen.
					String message = CommonUtil.myuserInfo.getMessage();
					LhzUtil.saveInfo(LoginNoActivity.this, account, password, message,
							CommonUtil.myuserInfo.isBind());
					// Accounts already bound go straight into the game; the others open
					// UnPhoneActivity first, with the same message.
					if (CommonUtil.myuserInfo.isBind()) {
						LhzUtil.startGame(LoginNoActivity.this, message);
					} else {
						Intent intent = new Intent(LoginNoActivity.this, UnPhoneActivity.class);
						intent.putExtra("message", message);
						startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		DataProvider.getInstance().readUserInfos(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key gets the default handling first, and false is returned in every case; Back
		// also calls LhzUtil.startGame with "cancel".
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LhzUtil.startGame("cancel");
		}
		return false;
	}

	private final class LOGINCommitTask extends DoPosLoginTask {

		public LOGINCommitTask(String[] uris, HashMap<String, String> httpParams, int position) {
			super(uris, httpParams, position);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before each request so that the handler cannot take an earlier reply for
			// this one.
			CommonUtil.myuserInfo = null;
			LhzUtil.createDialog(LoginNoActivity.this, "网络连接中，请稍后...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The wait dialog closes before the handler is notified; the message carries no data
			// because the result is held in shared state.
			LhzUtil.closeDialog();
			mHandler.sendMessage(Message.obtain());
		}
	}
}
