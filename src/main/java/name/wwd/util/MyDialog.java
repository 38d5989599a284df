/*
 * Shows a dialog listing the accounts held in DataProvider's userInfos. Tapping a row copies that
 * account's id and cipher into the two EditText fields the caller passed in, then closes the
 * dialog. A button also closes it. Both constructors store the fields and call show() at once,
 * which runs onCreate to build the list.
 */
package name.wwd.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velverel.dev.R;
import com.velverel.initerzhan.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDialog extends Dialog {
    Context context;
    ListView nd_account_listview;
    Button dk_btn_register_phone;
    //输入 密码 用户名 EditText控件
    EditText accountText, pswText;

    public MyDialog(Context context, EditText accountText, EditText pswText) {

        super(context);
        this.context = context;
        this.accountText = accountText;
        this.pswText = pswText;
        // Creating the dialog displays it immediately. The EditText fields must be assigned before
        // this call because onCreate, which runs once the dialog is shown, wires handlers that use
        // them.
        show();
    }

    public MyDialog(Context context, int theme, EditText accountText, EditText pswText) {
        super(context, theme);
        this.context = context;
        this.accountText = accountText;
        this.pswText = pswText;
        show();

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nd_account_manage);
        nd_account_listview = (ListView) findViewById(R.id.nd_account_listview);
        dk_btn_register_phone = (Button) findViewById(R.id.dk_btn_register_phone);
        // Holds one map per stored user, added in userInfos order, so a list row's position equals
        // that user's index in userInfos.
        ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();

        //listview键值对加载
        for (int i = 0; i < DataProvider.getInstance().userInfos.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("velverelId", DataProvider.getInstance().userInfos.get(i).getVelverelId());
            map.put("isBind", DataProvider.getInstance().userInfos.get(i).isBind());
            mylist.add(map);
        }


        DialogSimpleAdapter customSimpleAdapter = new DialogSimpleAdapter(context, mylist, R.layout.nd_account_list_item);
        nd_account_listview.setAdapter(customSimpleAdapter);
        //点击事件 账号和密码显示到输入框
        nd_account_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row position directly as an index into userInfos, relying on that list
                // keeping the order and size it had when the rows were built.
                UserInfo user = DataProvider.getInstance().userInfos.get(position);
                Log.e("---------------", user.getVelverelId());
                accountText.setText(user.getVelverelId());
                // Both fields are filled before dismiss, so the caller sees the selected
                // credentials as soon as the dialog closes.
                pswText.setText(user.getCipher());
                MyDialog.this.dismiss();
            }
        });
        //关闭对话框
        dk_btn_register_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDialog.this.dismiss();

            }
        });
    }
}
