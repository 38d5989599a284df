/*
 * Shows a form prefilled with an account id and cipher from the shared user info, and on a button
 * press posts them with the stored thirdId to the update URLs in a background task. The task
 * clears the shared user info before it runs; when it finishes it closes the progress dialog and
 * sends mHandler an empty message. The handler picks its branch from the CHANGTAG field, not from
 * the message. On a "200" result the credentials are saved and the user moves to the phone-binding
 * prompt, which receives the thirdId as the "message" extra.
 */
package name.wwd.update;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

public class RegActivity extends Activity {
    Button dk_btn_register_comm;
    EditText dk_account_input_edit_register;
    EditText dk_pwd_input_edit_register;
    TextView dk_custom_phone;
    TextView dk_custom_qq;
    /**
     * Chooses which branch the handler runs. The click listener sets it before starting a task,
     * and every handled branch resets it to 1000, so a repeated message falls through to default.
     */
    int CHANGTAG = 0;
    /**
     * The thirdId, read from the user info's message in onCreate; it is sent with each request and
     * forwarded to the next screen.
     */
    String message ;
    /**
     * Built without a looper argument, so it dispatches on the thread that creates the activity
     * and can touch views and start activities.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The switch reads CHANGTAG rather than msg.what, because the task always posts a bare
            // Message.obtain().
            switch (CHANGTAG) {
                case CommonUtil.UPDATETAG:
                    CHANGTAG = 1000;
                    // onPreExecute nulls myuserInfo, so null here means the request stored no
                    // response.
                    if (CommonUtil.myuserInfo == null) {
                        Toast.makeText(RegActivity.this, "网络错误请稍后再试", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Only a "200" result saves the credentials and opens the binding prompt; the
                    // server message toast below appears on success and failure alike.
                    if ("200".equals(CommonUtil.myuserInfo.getResult())) {
                        LhzUtil.saveInfo(RegActivity.this, dk_account_input_edit_register.getText().toString(), dk_pwd_input_edit_register.getText().toString(), message, false);
                        Intent intent = new Intent(RegActivity.this,
                                UnPhoneActivity.class);
                        intent.putExtra("message", message);
                        startActivity(intent);
                    }
                    Toast.makeText(RegActivity.this, CommonUtil.myuserInfo.getMessage() + "", Toast.LENGTH_LONG).show();
                    break;
                case CommonUtil.SIGNUPTAG:
                    CHANGTAG = 1000;
                    if (CommonUtil.myuserInfo == null) {
                        LhzUtil.startGame("error");
                    } else if ("200".equals(CommonUtil.myuserInfo.getResult())) {
                        Toast.makeText(RegActivity.this, "注册成功，请记录下账号密码", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(RegActivity.this,
                                RegActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(RegActivity.this, "注册失败，请检测网络稍后再试", Toast.LENGTH_LONG).show();
                    }
                    break;
                case CommonUtil.LOGINTAG:
                    CHANGTAG = 1000;
                    if (CommonUtil.myuserInfo == null
                            || !"200".equals(CommonUtil.myuserInfo.getResult())) {
                        LhzUtil.startGame("error");
                    } else {
                        // Bound accounts go straight into the game with the thirdId; unbound ones
                        // go to the binding prompt first.
                        if (CommonUtil.myuserInfo.isBind()) {
                            LhzUtil.startGame(RegActivity.this, message);
                        } else {
                            Intent intent = new Intent(RegActivity.this,
                                    UnPhoneActivity.class);
                            intent.putExtra("message", message);
                            startActivity(intent);
                        }
                        // The credentials are also written to the private "erzhan" preferences,
                        // and commit writes them synchronously. Appending "" stores a null thirdId
                        // as the text "null".
                        SharedPreferences settings = getSharedPreferences("erzhan", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("account", dk_account_input_edit_register.getText().toString() + "");
                        editor.putString("password", dk_pwd_input_edit_register.getText().toString() + "");
                        editor.putString("thirdId", message + "");
                        editor.commit();
                    }
                    break;

                case CommonUtil.SMSTAG:
                    CHANGTAG = 1000;
                    break;
                case CommonUtil.BINDTAG:
                    CHANGTAG = 1000;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk1_user_register);
        dk_btn_register_comm = (Button) findViewById(R.id.dk_btn_register_comm);
        dk_account_input_edit_register = (EditText) findViewById(R.id.dk_account_input_edit_register);
        dk_pwd_input_edit_register = (EditText) findViewById(R.id.dk_pwd_input_edit_register);

        // Requires CommonUtil.myuserInfo to be set before this activity starts. Its message
        // becomes the thirdId, and its id and cipher prefill the fields; a null id shows as the
        // text "null".
        message = CommonUtil.myuserInfo.getMessage();
        dk_account_input_edit_register.setText(CommonUtil.myuserInfo.getVelverelId() + "");
        dk_pwd_input_edit_register.setText(CommonUtil.myuserInfo
                .getCipher() + "");
        dk_custom_phone = (TextView) findViewById(R.id.dk_custom_phone);
        dk_custom_qq = (TextView) findViewById(R.id.dk_custom_qq);
        // The phone and qq labels show fields of the HTTPWaiGua singleton.
        dk_custom_phone.setText(HTTPWaiGua.getInstance().kefuphone);
        dk_custom_qq.setText(HTTPWaiGua.getInstance().kefuweixin);
        LoginMyApplication.getInstance().addActivity(this);
        dk_btn_register_comm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If either field counts as empty by LhzUtil.isNull, a string-resource toast is
                // shown and nothing is sent.
                if (LhzUtil.isNull(dk_account_input_edit_register.getText()
                        .toString())
                        || LhzUtil.isNull(dk_pwd_input_edit_register.getText()
                        .toString())) {
                    Toast.makeText(RegActivity.this, getString(R.string.dk1_user_loginbaidu_namepwd_null), Toast.LENGTH_LONG).show();
                } else {
                    // Set before the task starts, so the handler call that follows the task takes
                    // the UPDATETAG branch.
                    CHANGTAG = CommonUtil.UPDATETAG;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("thirdId", message + "");
                    params.put("velverelId", dk_account_input_edit_register.getText().toString());
                    params.put("cipher", dk_pwd_input_edit_register.getText().toString());
                    new LOGINCommitTask(CommonUtil.UdcUrls, params,
                            CHANGTAG).execute();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private final class LOGINCommitTask extends DoPosLoginTask {

        public LOGINCommitTask(String[] uris,
                               HashMap<String, String> httpParams, int position) {
            super(uris, httpParams, position);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the shared user info first lets the handler tell a missing response apart
            // from a stale one.
            CommonUtil.myuserInfo = null;

            LhzUtil.createDialog(RegActivity.this, "网络连接中，请稍后...");

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            LhzUtil.closeDialog();

            // The message carries no what or data; the branch comes only from CHANGTAG.
            mHandler.sendMessage(Message.obtain());

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handling runs first, and the method then returns false for every key.
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports "cancel" through LhzUtil.startGame.
            LhzUtil.startGame("cancel");
        }
        return false;
    }
}
