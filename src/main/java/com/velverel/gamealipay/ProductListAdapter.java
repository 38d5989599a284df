/*
 * Turns the global CommonUtil.rechargeBean list into recharge rows that show diamonds, the old and
 * current price, a discount and bonus tags. Each row's button opens a confirmation dialog that
 * calls PayUitl.paymoney. getView points the shared holder field at the row it just built, and
 * textviewshow then fills that same holder, so the two must run back to back.
 */
package com.velverel.gamealipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import name.wwd.util.CommonUtil;

public class ProductListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds only the row most recently built by getView.
	 */
	private buttonViewHolder holder;
	private LayoutInflater mInflater;

	public ProductListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// MainActivity creates this adapter only after the load found a non-empty list, so
		// rechargeBean is set here.
		return CommonUtil.rechargeBean.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored and a new row is inflated on every call, so no recycled row keeps
		// the old visibility or colour.
		convertView = mInflater.inflate(R.layout.lhz_item_layout, null);
		holder = new buttonViewHolder();
		holder.buttonClose = (Button) convertView.findViewById(R.id.ItemCloseWin);

		holder.appIcon = (ImageView) convertView.findViewById(R.id.ItemImage);
		holder.text1 = (TextView) convertView.findViewById(R.id.text1);
		holder.text2 = (TextView) convertView.findViewById(R.id.text2);
		holder.text3 = (TextView) convertView.findViewById(R.id.text3);

		holder.fristdouble = (TextView) convertView
				.findViewById(R.id.fristdouble);
		holder.huodong = (TextView) convertView.findViewById(R.id.huodong);
		holder.jinka = (TextView) convertView.findViewById(R.id.jinka);
		
		holder.fristdouble.setVisibility(View.GONE);
		holder.huodong.setVisibility(View.GONE);
		holder.jinka.setVisibility(View.GONE);
		
		float beforeprice=(CommonUtil.rechargeBean.get(position).getBeforeprice());
		// The price is cut to a whole number, while beforeprice keeps its fraction for the
		// discount.
		int priceValue=(int)CommonUtil.rechargeBean.get(position).getPrice();
		int diamond=CommonUtil.rechargeBean.get(position).getDiamond();
		
		DecimalFormat nf = new DecimalFormat("0.0");
		
		if(CommonUtil.rechargeBean.get(position).isFirst()){
			holder.fristdouble.setVisibility(View.VISIBLE);
			//首充
			holder.fristdouble.setText("首充"+nf.format(CommonUtil.rechargeBean.get(position).getFirstMultiple())+"倍");
		}else if(CommonUtil.rechargeBean.get(position).getMultiple()>1){
			holder.huodong.setVisibility(View.VISIBLE);
			//活动
			holder.huodong.setText("活动"+nf.format(CommonUtil.rechargeBean.get(position).getMultiple())+"倍");
		}
		if(CommonUtil.rechargeBean.get(position).isOpenJin()){
			//金卡
			holder.jinka.setVisibility(View.VISIBLE);
			holder.jinka.setText("金卡开启");
		}else if(CommonUtil.rechargeBean.get(position).isOpenYin()){
			//银卡
			holder.jinka.setVisibility(View.VISIBLE);
			holder.jinka.setText("银卡开启");
			holder.jinka.setTextColor(Color.WHITE);
		}

		convertView.setTag(holder);
		// The discount is the percent saved over the whole price: beforeprice 60 and price 50 give
		// (60-50)*100/50 = 20, shown as 优惠20%.
		textviewshow(diamond,
				((beforeprice-priceValue)*100/priceValue),
				beforeprice,
				priceValue);
		holder.buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBuy(context, position);
			}
		});
		return convertView;
	}

	private class buttonViewHolder {
		Button buttonClose;
		ImageView appIcon;
		TextView text1;
		TextView text2;
		TextView text3;
		TextView fristdouble;
		TextView huodong;
		TextView jinka;
	}

	void textviewshow(int diamond, float discount, float beforeprice, float price) {
		// Equal prices give exactly zero, which hides the old price and the discount; both are
		// still filled in below.
		if (discount == 0) {
			holder.text2.setVisibility(View.GONE);
			holder.text3.setVisibility(View.GONE);
		}
		holder.text2.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		holder.text1.setText(diamond + "钻石 ");
		holder.text3.setText("优惠" + (int) discount + "%");

		holder.text2.setText("原价 " + (int) beforeprice + CommonUtil.getpayname(context));
		holder.buttonClose.setText((int) price + CommonUtil.getpayname(context));
	}

	public void showBuy(final Context context, final int position) {
		
		DecimalFormat nf = new DecimalFormat("0.0");
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// The title uses the whole price with a fixed 元 unit, whereas the row button appends
		// getpayname.
		dialog.setTitle("本次充值" + (int)CommonUtil.rechargeBean.get(position).getPrice() + "元，将获得：");
		TextView mtv=new TextView(context);
		String detail="";
		
		// The order matches the row tags: a first-recharge multiplier beats an event multiplier
		// above 1. For example, firstMultiple 2.0 with 100 diamonds shows 2.0倍 and a total of
		// 200钻石, cut to a whole number.
		if(CommonUtil.rechargeBean.get(position).isFirst()){
			//首充
			detail+="首充 "+nf.format(CommonUtil.rechargeBean.get(position).getFirstMultiple())+"倍钻石 总获得 ("+(int)(CommonUtil.rechargeBean.get(position).getFirstMultiple() * CommonUtil.rechargeBean.get(position).getDiamond())+"钻石)"+"\n\n";
			
		}else if(CommonUtil.rechargeBean.get(position).getMultiple()>1){
			//活动
			detail+="活动充值："+nf.format( CommonUtil.rechargeBean.get(position).getMultiple())+"倍钻石"+"  总获得("+(int)(CommonUtil.rechargeBean.get(position).getMultiple() * CommonUtil.rechargeBean.get(position).getDiamond())+"钻石)"+"\n\n";
		}else{
			detail+="充值获得钻石"+"  ("+CommonUtil.rechargeBean.get(position).getDiamond()+"钻石)"+"\n\n";
		}
		
		// Gold takes precedence over silver when both are set.
		if(CommonUtil.rechargeBean.get(position).isOpenJin()){
			//金卡
			detail+="附加：金卡开启30天 "+"\n\n";
		}else if(CommonUtil.rechargeBean.get(position).isOpenYin()){
			//银卡
			detail+="附加：银卡开启30天"+"\n\n";
		}
		mtv.setText(detail);
		mtv.setTextSize(18);
		mtv.setTextColor(Color.WHITE);
		dialog.setView(mtv);
		
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PayUitl.paymoney(context, position);
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		// The dialog can't be cancelled, so only its two buttons close it.
		dialog.setCancelable(false);
		// The positive button 稍后再买 only dismisses the dialog, and the negative button 去付款 starts
		// payment.
		dialog.setPositiveButton("稍后再买", cancelListener);
		dialog.setNegativeButton("去付款", confirmListener);
		dialog.show();
	}

}
