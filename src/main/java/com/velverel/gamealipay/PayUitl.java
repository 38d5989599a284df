/*
 * Starts a UC game SDK payment for one product from CommonUtil.rechargeBean and logs the order the
 * SDK reports back. paymoney stores the caller's context in a static field that both ucSdkPay and
 * payResultListener use, so it must run before either of them.
 */
package com.velverel.gamealipay;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.brivovia.ucgamesdk.UCSdkConfig;

import name.wwd.util.CommonUtil;

public class PayUitl {
	public static Context context;
	
	public final static String ucPayUrl = "http://203.0.113.10:81/game/ucpay/PayCallbackServlet";
	/**
	 * UC游戏中心登录接口地址
	 */
	public final static String ucUserUrl = "http://203.0.113.10:81/gamelogin/ucpay/UserServlet";
	
	/** 支付回调结果监听,该参数不能为空 */
	private static UCCallbackListener<OrderInfo> payResultListener = new UCCallbackListener<OrderInfo>() {
		@Override
		public void callback(int statusCode, OrderInfo orderInfo) {
			// A status of -10 shows a toast through the stored context, and status 0 with an order
			// logs its id, amount and pay way; any other code does nothing.
			if (statusCode == -10) {
				Toast.makeText(context, "初始化失败了", Toast.LENGTH_LONG).show();
			}
			switch (statusCode) {
			case 0:
				
				if (orderInfo != null) {
					String orderId=orderInfo.getOrderId();
					float orderAmount = orderInfo.getOrderAmount();//订单金额
					int payWay = orderInfo.getPayWay();//支付方式
					String payWayName = orderInfo.getPayWayName();//支付方式名称
					
					
					Log.e("paypaypaypaypaypaypaypaypaypaypaypay", orderId+","+orderAmount+","+payWay+","+payWayName);
				}
				
				break;
			
			}

		}
	};
	
	
	public static void paymoney(Context context,
			final int position)
	{
		PayUitl.context = context;
		ucSdkPay(position);
	}
	/**
	 * 调用UC SDK，进行支付，并传入支付参数，显示充值页面
	 */
	private static void ucSdkPay(final int position) {
		
		// 创建PaymentInfo实例，存储支付参数
		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setCustomInfo(CommonUtil.contentString);
		
		// The server id comes from UCSdkConfig, not from the hex serverId in CommonUtil, which
		// reaches the SDK only inside the custom info.
		pInfo.setServerId(UCSdkConfig.serverId);
		pInfo.setRoleId(CommonUtil.userId);
		
		
		pInfo.setAmount(CommonUtil.rechargeBean.get(position).getPrice());
		
		// 调用充值方法
		try {
			UCGameSDK.defaultSDK().pay(context.getApplicationContext(), pInfo, payResultListener);
		} catch (UCCallbackListenerNullException e) {
		}
	}
	
}
