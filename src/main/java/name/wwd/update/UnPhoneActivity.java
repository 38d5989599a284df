/*
 * Asks the user to bind a phone and forwards the thirdId, received as the "message" extra, on
 * every path. Binding opens PhoneActivity with the same extra and finishes this screen. "Later"
 * and the back key both pass the value to LhzUtil.startGame without finishing the screen.
 */
package name.wwd.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velverel.dev.R;

import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

public class UnPhoneActivity extends Activity {
    Button dk_btn_bind_phone;
    TextView dk_custom_phone;
    TextView dk_custom_qq;
    Button dk_btn_bind_phone_later;
    String message=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk1_req_bind_phone);
        LoginMyApplication.getInstance().addActivity(this);
        // Null if the caller gave no "message" extra; RegActivity always passes its thirdId field.
        message = getIntent().getStringExtra("message");

        dk_btn_bind_phone = (Button) findViewById(R.id.dk_btn_bind_phone);
        dk_btn_bind_phone_later = (Button) findViewById(R.id.dk_btn_bind_phone_later);
        dk_custom_phone = (TextView) findViewById(R.id.dk_custom_phone);
        dk_custom_qq = (TextView) findViewById(R.id.dk_custom_qq);
        dk_custom_phone.setText(HTTPWaiGua.getInstance().kefuphone );
        dk_custom_qq.setText(HTTPWaiGua.getInstance().kefuweixin );
        dk_btn_bind_phone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 绑定
				Intent intent = new Intent(UnPhoneActivity.this,
						PhoneActivity.class);
				intent.putExtra("message", message);
                startActivity(intent);
                // finish takes this prompt off the back stack, so backing out of PhoneActivity
                // does not return here.
                finish();

            }
        });
        dk_btn_bind_phone_later.setOnClickListener(new View.OnClickListener() {

            // Skipping the binding enters the game with the same thirdId that was passed in.
            public void onClick(View v) {
                // 稍后
                LhzUtil.startGame(UnPhoneActivity.this, message);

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handling still runs, and false is returned for every key.
        super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back enters the game with the thirdId, the same as "later", whereas RegActivity's
            // back key reports "cancel".
            LhzUtil.startGame(UnPhoneActivity.this, message);
        }
        return false;
    }
}
