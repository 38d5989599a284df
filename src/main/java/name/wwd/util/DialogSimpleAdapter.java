/*
 * Renders one row per remembered account in a dialog list, showing the account name, whether a
 * phone is bound, and a delete button. Row positions must match the order of DataProvider's
 * userInfos, because the delete handler removes from both lists by the same index.
 */
package name.wwd.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velverel.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogSimpleAdapter extends SimpleAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> data;
	private int layoutResource;
	public DialogSimpleAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource) {
		// The from and to arrays are null because getView binds every view itself.
		super(context, data, resource, null, null);
		this.context = context;
		this.data = data;
		this.layoutResource = resource;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row is inflated on every call, and convertView is never reused.
				final View layoutView = inflater.inflate(layoutResource, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.delete = (Button) layoutView.findViewById(R.id.nd_iv_delete);
				viewHolder.bindState = (TextView) layoutView
						.findViewById(R.id.nd_bang_account);
				viewHolder.account = (TextView) layoutView
						.findViewById(R.id.nd_tv_account);	
				// Each map needs isBind and velverelId entries; calling toString on a missing
				// entry throws NullPointerException.
				if(Boolean.parseBoolean(data.get(position).get("isBind").toString())){
					viewHolder.bindState.setTextColor(Color.BLUE);
					viewHolder.bindState.setText("(已绑定手机)");								
				}else{
					viewHolder.bindState.setTextColor(Color.RED);
					viewHolder.bindState.setText("(未绑定手机)");	
				}
				viewHolder.account.setText(data.get(position).get("velverelId").toString());					
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					SharedPreferences sp = context.getSharedPreferences("erzhan", Context.MODE_PRIVATE);//进行账号匹配
					// thirdId in the "erzhan" preferences marks the account currently in use, and
					// that account cannot be deleted.
					if(!DataProvider.getInstance().userInfos.get(position).getMessage().equals(sp.getString("thirdId", null)))
					{
						DataProvider.getInstance().deleteUserList(DataProvider.getInstance().userInfos.get(position));
						// Removing the row from data too keeps both lists aligned by index before
						// notifyDataSetChanged redraws.
						data.remove(position);
						notifyDataSetChanged();
					}else{
						Toast.makeText(context, "当前正在使用该用户信息，不能进行删除操作", Toast.LENGTH_LONG).show();
					}
					
				}
			});						
		return layoutView;
	}
	class ViewHolder {
		Button delete;
		TextView bindState;
		TextView account;
	}
}
