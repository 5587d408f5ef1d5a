/*
 * Receives the purchase SDK's callbacks for the Towerll activity. When billing succeeds, it builds
 * a summary from the returned map and calls the native game hook that matches the returned
 * paycode. When init finishes, it sends the reason text to iapHandler as a message tagged
 * InitFinish. When billing, a query or an unsubscribe finishes, it hides the activity's progress
 * dialog. The constructor casts its context to Towerll, so it must be built with that activity.
 */
package com.velnemex.towerll;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private Towerll context;
	private final String TAG = "IAPListener";
	private IAPHandler iapHandler;

	/**
	 * The cast requires mContext to be a Towerll; any other Context throws ClassCastException
	 * here.
	 */
	public IAPListener(Context mContext, IAPHandler mIAPHandler) {
		this.context = (Towerll) mContext;
		this.iapHandler = mIAPHandler;
	}

	/**
	 * The four download and apply stage callbacks do nothing.
	 */
	public void onAfterApply() {
	}

	public void onAfterDownload() {
	}

	public void onBeforeApply() {
	}

	public void onBeforeDownload() {
	}

	/**
	 * arg0 is the SDK status code and arg1 its result map; codes 102 and 104 take the success
	 * path, and every other code gets the SDK's reason text.
	 */
	public void onBillingFinish(int arg0, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + arg0);
		String result = "订购结果：订购成功";
		String paycode = null;
		boolean hasBilling = false;
		switch (arg0) {
		case 102:
		case 104:
			// With a null map, paycode stays null and none of the grant branches below match,
			// because equals on a constant with null is false.
			if (arg1 != null) {
				String leftday = (String) arg1
						.get("LeftDay");
				if ((leftday != null) && (leftday.trim().length() != 0)) {
					result += (",剩余时间 ： " + leftday);
				}
				String orderID = (String) arg1
						.get("OrderId");
				if ((orderID != null) && (orderID.trim().length() != 0)) {
					result += (",OrderID ： " + orderID);
				}
				// paycode is declared outside this block because it picks the native hook; a
				// paycode equal to LEASE_PAYCODE2, for example, leads to pay2().
				paycode = (String) arg1.get("Paycode");
				if ((paycode != null) && (paycode.trim().length() != 0)) {
					result += (",Paycode:" + paycode);
				}
				String tradeID = (String) arg1.get("TradeID");
				if ((tradeID != null) && (tradeID.trim().length() != 0)) {
					result += (",tradeID:" + tradeID);
				}
				String ordertype = (String) arg1
						.get("OrderType");
				if ((ordertype != null) && (ordertype.trim().length() != 0)) {
					result += (",ORDERTYPE:" + ordertype);
				}

			}
			// Grant the purchased item in the native game
			if(Towerll.LEASE_PAYCODE1.equals(paycode)){
				pay1();
			}
			else if(Towerll.LEASE_PAYCODE2.equals(paycode)){
				pay2();
			}
			else if(Towerll.LEASE_PAYCODE3.equals(paycode)){
				pay3();
			}
			else if(Towerll.LEASE_PAYCODE4.equals(paycode)){
				pay4();
			}
			else if(Towerll.LEASE_PAYCODE5.equals(paycode)){
				pay5();
			}
			else if(Towerll.LEASE_PAYCODE6.equals(paycode)){
				pay6();
			}
			// A paycode matching none of the six constants grants nothing but still reaches the
			// dialog dismissal below.
			break;
		default:
			result = "订购结果：" + Purchase.getReason(arg0);
			if ((hasBilling) && (paycode.equals(Towerll.LEASE_PAYCODE6)))
				quxiao();
		}
		// Runs for every status code, after any native grant has returned.
		context.dismissProgressDialog();
		System.out.println(result);
	}

	/**
	 * Touches no UI itself: the reason text goes into a message tagged InitFinish and is posted to
	 * iapHandler; unlike the other callbacks, it does not dismiss the progress dialog.
	 */
	public void onInitFinish(int arg0) {
		Log.d(TAG, "Init finish, status code = " + arg0);
		Message msg = this.iapHandler.obtainMessage(InitFinish);
		String result = "初始化结果：" + Purchase.getReason(arg0);
		msg.obj = result;
		msg.sendToTarget();
	}

	public void onQueryFinish(int arg0, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + arg0);
		String result = "查询成功,该商品已购买";
		// Only status 101 counts as the item already being owned; its details are then appended to
		// the summary.
		if (arg0 == 101) {
			String leftday = (String) arg1.get("LeftDay");
			if ((leftday != null) && (leftday.trim().length() != 0)) {
				result += (",剩余时间 ： " + leftday);
			}
			String orderID = (String) arg1.get("OrderId");
			if ((orderID != null) && (orderID.trim().length() != 0)) {
				result += (",OrderID ： " + orderID);
			}
			String paycode = (String) arg1.get("Paycode");
			if ((paycode != null) && (paycode.trim().length() != 0))
				result += (",Paycode:" + paycode);
		} else {
			result = "查询结果：" + Purchase.getReason(arg0);
		}
		System.out.println(result);
		context.dismissProgressDialog();
	}

	/**
	 * Only logs the SDK's reason text and hides the dialog; nothing is passed to the game.
	 */
	public void onUnsubscribeFinish(int arg0) {
		String result = "退订结果：" + Purchase.getReason(arg0);
		System.out.println(result);
		context.dismissProgressDialog();
	}
	/**
	 * These String[] overloads have empty bodies; onBillingFinish calls the no-argument native
	 * versions below.
	 */
	public static void pay1(String[] str) {
	}
	public static void pay2(String[] str) {
	}
	public static void pay3(String[] str) {
	}
	public static void pay4(String[] str) {
	}
	public static void pay5(String[] str) {
	}
	public static void pay6(String[] str) {
	}
	public static void quxiao(String[] str) {
	}
	// Implemented in the native game library
	public static native void pay1();
	public static native void pay2();
	public static native void pay3();
	public static native void pay4();
	public static native void pay5();
	public static native void pay6();
	public static native void quxiao();
	/**
	 * The what code that onInitFinish tags its message with.
	 */
	static final int InitFinish = 10000;

}
