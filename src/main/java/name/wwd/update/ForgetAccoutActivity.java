/*
 * Lets a user find the accounts tied to a phone number. One button asks for an SMS verification
 * code, and another sends the phone number and code to look up the bound accounts. Each request
 * runs as a LOGINCommitTask, and CHANGTAG records which request is in flight. When the task
 * finishes, mHandler switches on CHANGTAG and reads the shared results in CommonUtil.myuserInfo
 * and CommonUtil.userList. A background thread ticks countdown into timerHandler, which keeps the
 * code button locked for a minute.
 */
package name.wwd.update;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.velverel.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

import name.wwd.util.CommonUtil;
import name.wwd.util.DoPosLoginTask;
import name.wwd.util.LhzUtil;

public class ForgetAccoutActivity extends Activity{
	EditText dk_phone_input_edit;
	EditText dk_code_input_edit;
	Button dk_code_get,dk_accpsw_find;
	Button dK_button_cencel;
	ListView list;
	LinearLayout dk_one_button,dk_two_button;
	/**
	 * Sent as thirdId with the SMS request and passed to LhzUtil.startGame after a successful
	 * bind.
	 */
	String message=null;
	/**
	 * Seconds since the last code request, written by the ticker thread and by mHandler and read
	 * by timerHandler.
	 */
	int countdown=0;
	/**
	 * Holds the tag of the pending request; mHandler sets it to 1000 after handling each result.
	 */
	int CHANGTAG=0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dk1_layout_findaccout);
		LoginMyApplication.getInstance().addActivity(this);
		dK_button_cencel = (Button) findViewById(R.id.dK_button_cencel);
		dk_code_get = (Button) findViewById(R.id.dk_code_get);
		dk_accpsw_find=(Button) findViewById(R.id.dk_accpsw_find);
		dk_one_button=(LinearLayout) findViewById(R.id.dk_one_button);
		dk_two_button=(LinearLayout) findViewById(R.id.dk_two_button);
		dk_code_input_edit=(EditText) findViewById(R.id.dk_code_input_edit);
		dk_phone_input_edit=(EditText) findViewById(R.id.dk_phone_input_edit);
		list=(ListView) findViewById(R.id.MyListView);
		
		dK_button_cencel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		
		//获取验证码
		dk_code_get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The code request is sent only when the phone field is non-empty and passes
					// LhzUtil.isMobileNO; otherwise a toast is shown and no countdown starts.
					if(!LhzUtil.isNull(dk_phone_input_edit.getText().toString()) 
							&& LhzUtil.isMobileNO(dk_phone_input_edit.getText().toString())){
						
						// Must be set before execute, because mHandler chooses its case from this
						// field when the task finishes.
						CHANGTAG = CommonUtil.SMSTAG;
						HashMap<String, String> mapParms = new HashMap<String, String>();
						mapParms.put("phone", dk_phone_input_edit.getText().toString());
						mapParms.put("thirdId", message);
						mapParms.put("appname", LhzUtil.appname);
						new LOGINCommitTask(CommonUtil.UdcUrls, mapParms,CHANGTAG).execute();
						// Restarts the countdown. After one second timerHandler shows 59, at 60 it
						// re-enables the button, and the loop exits after posting the tick for 61.
						countdown=0;
						new Thread(new Runnable() {
							public void run() {
								while (countdown <= 60) {
									try {
										Thread.sleep(1000);
										Message msg = Message.obtain();
										countdown++;
										timerHandler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}).start();
					} else {
						Toast.makeText(ForgetAccoutActivity.this, ""+ getString(R.string.dk1_phonenum_rule_error), Toast.LENGTH_LONG).show();
					}
				}
			});
		
		//提交
		dk_accpsw_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code field is checked before the phone field, so with both empty only the
				// verification-code error appears.
				if(LhzUtil.isNull(dk_code_input_edit.getText().toString())){
					Toast.makeText(ForgetAccoutActivity.this, ""+ getString(R.string.dk1_verifycode_error),Toast.LENGTH_LONG).show();
				} else if(LhzUtil.isNull(dk_phone_input_edit.getText().toString())){
					Toast.makeText(ForgetAccoutActivity.this, "" + getString(R.string.dk1_phonenum_rule_error),Toast.LENGTH_LONG).show();
				} else{
					CHANGTAG = CommonUtil.LOOKUPTAG;
					HashMap<String, String> mapParms = new HashMap<String, String>();
					mapParms.put("phone", dk_phone_input_edit.getText().toString());
					mapParms.put("verificationCode", dk_code_input_edit.getText().toString());
					new LOGINCommitTask(CommonUtil.UdcUrls, mapParms,CHANGTAG).execute();
				}
				}
			});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		if(KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		// Back closes the activity; false is returned whatever the key, after the superclass has
		// seen it.
		return false;
	}
	
	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Ticks at 70 or above are ignored. From 60 to 69 the button is restored. Below 60 it
			// stays grey and unclickable and shows the seconds left, so countdown 15 shows 45.
			if (countdown < 70) {
				if (countdown >= 60) {
					dk_code_get.setClickable(true);
					dk_code_get.setText("" + getString(R.string.dk1_btn_string_get_verify_code));
					dk_code_get.setBackgroundResource(R.drawable.dk1_btn_small_blue_selector);
				} else {
					dk_code_get.setClickable(false);
					dk_code_get.setText("" + (60 - countdown) + " "+ getString(R.string.dk1_get_verify_code_again));
					dk_code_get.setBackgroundColor(Color.GRAY);
				}

			}
		}
	};
	
	
	/**
	 * Runs on the main thread after a LOGINCommitTask finishes and judges the outcome by CHANGTAG
	 * and the static CommonUtil fields the task filled.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(CHANGTAG){
			case CommonUtil.SMSTAG:
				CHANGTAG=1000;
				// onPreExecute cleared myuserInfo, so null here means the request produced no
				// result.
				if ( CommonUtil.myuserInfo == null ) {
					Toast.makeText(ForgetAccoutActivity.this, "获取验证码失败,请稍后再试", Toast.LENGTH_LONG)
							.show();
					// Jumps the countdown to its end so the next tick re-enables the code button
					// at once.
					countdown=60;
				} else {
					Toast.makeText(ForgetAccoutActivity.this, ""+ CommonUtil.myuserInfo.getMessage(), Toast.LENGTH_LONG).show();
				}
			break;
			case CommonUtil.BINDTAG:
				CHANGTAG=1000;
				if(("200").equals(CommonUtil.myuserInfo.getResult())){
					LhzUtil.startGame(ForgetAccoutActivity.this, message);
				}else{
					Toast.makeText(ForgetAccoutActivity.this, ""+ CommonUtil.myuserInfo.getMessage(), Toast.LENGTH_LONG).show();	
				}
			break;
			case CommonUtil.UPDATETAG:
				CHANGTAG=1000;
				
			break;
			case CommonUtil.BackpasswordTag:
				CHANGTAG=1000;
				if (CommonUtil.myuserInfo == null) {
					Toast.makeText(ForgetAccoutActivity.this, "网络错误请稍后再试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ForgetAccoutActivity.this, ""+ CommonUtil.myuserInfo.getMessage(), Toast.LENGTH_LONG).show();
					// Only result 200 closes the screen; any other result leaves it open after
					// showing the server message.
					if(("200").equals(CommonUtil.myuserInfo.getResult())){
						finish();
					}
				}
			
			break;
			case CommonUtil.LOOKUPTAG:
				CHANGTAG=1000;
				if (CommonUtil.myuserInfo == null) {
					Toast.makeText(ForgetAccoutActivity.this, "网络错误请稍后再试", Toast.LENGTH_LONG).show();
				} else {
					if(("200").equals(CommonUtil.myuserInfo.getResult())){
						if(CommonUtil.userList == null || CommonUtil.userList.size()==0){
							Toast.makeText(ForgetAccoutActivity.this, "该手机没有绑定任何账号！",		Toast.LENGTH_LONG).show();
							return;
						}
						   // Each account becomes one row map whose values already carry their
						   // display labels.
						   ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
						   for(int x=0 ; x<CommonUtil.userList.size(); x++){
	    				 	  //将每一条信息添加到map对象中
						      HashMap<String,String> map = new HashMap<String,String>();
						      map.put("thirdId",  "第三方ID："+ CommonUtil.userList.get(x).getThirdId());
						      map.put("velverelId",  "账    号 ："+ CommonUtil.userList.get(x).getVelverelId());
						      map.put("cipher",   "密    码 ："+ CommonUtil.userList.get(x).getCipher());
						      map.put("server",   "服务器 ："+ CommonUtil.userList.get(x).getServer());
						      //将map对象添加到mylist对象中
						      mylist.add(map);
						   }
						   // Keys in the from-array map by position onto the view ids in
						   // my_listitem, so both arrays must keep the same order.
						   SimpleAdapter adapter = new SimpleAdapter(
			    	                ForgetAccoutActivity.this,
			    	                mylist,
			    	                R.layout.my_listitem,
			    	                new String[] {"thirdId","velverelId","cipher","server"},
			    	                new int[] {R.id.thirdId,R.id.velverelId,R.id.cipher,R.id.server}
			    	                );//添加并且显示
						   list.setAdapter(adapter);
						   dk_one_button.setVisibility(View.GONE);
						   dk_two_button.setVisibility(View.VISIBLE);
					}else{
						Toast.makeText(ForgetAccoutActivity.this, CommonUtil.myuserInfo.getMessage(),Toast.LENGTH_LONG).show();	
					}
				}
			break;
			
			}
		
			super.handleMessage(msg);
		}

	};

	
	/**
	 * Network task shared by both requests; its last constructor argument is the CHANGTAG value at
	 * the time of the call.
	 */
	private final class LOGINCommitTask extends DoPosLoginTask {
		public LOGINCommitTask(String[] uris,HashMap<String, String> httpParams,int position) {
			super(uris, httpParams,position);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before every request so an earlier call's result is never read as this
			// call's answer.
			CommonUtil.myuserInfo = null;
			LhzUtil.createDialog(ForgetAccoutActivity.this, "网络连接中，请稍后...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LhzUtil.closeDialog();
			// Posts an empty message; mHandler relies only on CHANGTAG and the shared CommonUtil
			// results.
			mHandler.sendMessage(Message.obtain());
		}
	}

	
}
