/*
 * Hosts the Cocos2d-x game and drives in-app purchases through the purchase SDK. onCreate loads
 * the saved paycode and count from the "data" preferences, registers the app info and starts SDK
 * init with an IAPListener. It then shows a progress dialog that the listener later dismisses.
 * Calling pay1 to pay6 posts an empty message to a matching Handler, which orders one fixed
 * paycode with the stored count; the outcome arrives in IAPListener.onBillingFinish. The options
 * menu edits the stored paycode and count, and the back key asks for confirmation before killing
 * the process.
 */
package com.velnemex.towerll;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Towerll  extends Cocos2dxActivity {
    /**
     * The default count when no ProductNUM is saved, and the starting value of mProductNum.
     */
    private static final int PRODUCT_NUM = 1;
    private static final String APPID = "YOUR_APP_ID";
    private static final String APPKEY = "YOUR_APP_KEY";
    /**
     * Each of the six paycodes is tied to one handler here and one native grant hook in
     * IAPListener; LEASE_PAYCODE1 is also the default paycode read from preferences.
     */
    public static final String LEASE_PAYCODE1 = "30000284785602";
    public static final String LEASE_PAYCODE2 = "30000284785601";
    public static final String LEASE_PAYCODE3 = "30000284785605";
    public static final String LEASE_PAYCODE4 = "30000284785603";
    public static final String LEASE_PAYCODE5 = "30000284785604";
    public static final String LEASE_PAYCODE6 = "30000284785606";
    protected void onCreate(Bundle paramBundle)
    {
	  // Set before super.onCreate, so getActivity() already returns this activity while the
	  // superclass's onCreate runs.
	  actInstance=this;
      super.onCreate(paramBundle);
      setTitle(getResources().getString(R.string.app_name) + "(APPID:" + APPID + ")");
      mProgressDialog = new ProgressDialog(this);
      mProgressDialog.setIndeterminate(true);
      mProgressDialog.setMessage("请稍候...");
      this.context = this;
      // The listener keeps this activity so that its callbacks can dismiss the progress dialog.
      IAPHandler mIAPHandler = new IAPHandler(this);
      mPaycode = readPaycode();
      mProductNum = readProductNUM();
      this.mListener = new IAPListener(this, mIAPHandler);
      purchase = Purchase.getInstance();
      // A setAppInfo failure is only printed; init is still attempted.
      try {
          purchase.setAppInfo(APPID, APPKEY);
      } catch (Exception e) {
          e.printStackTrace();
      }
      // If init throws, onCreate returns before showProgressDialog, so no dialog is shown.
      try {
          purchase.init(this.context, this.mListener);
      } catch (Exception e1) {
          e1.printStackTrace();
          return;
      }
      // The dialog stays up until billing, query or unsubscribe completion dismisses it; init
      // completion does not.
      showProgressDialog();
    }
    static{
        // Loads libgame.so when this class is first loaded; it holds the native pay and quxiao
        // methods declared in IAPListener.
        System.loadLibrary("game");
    }
    /**
     * Returns null until the first onCreate; callers get an Object and must cast it themselves.
     */
    public static Object getActivity(){
    	return actInstance;
    	}
    public static Towerll actInstance=null;
    /**
     * A static SDK instance shared by the six handlers and order(); it is assigned in onCreate.
     */
    public static Purchase purchase = null;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so
     * purchase.order runs there whichever thread called payN.
     */
    @SuppressLint("HandlerLeak")
    private Handler mApplicationHandler1 = new Handler(){
    	@Override
        public void handleMessage(Message msg){
	    	try{
	    		// Uses mProductNum, so the count set through the menu applies; the menu-set
	    		// mPaycode is ignored here.
	    		purchase.order(Towerll.this.context, LEASE_PAYCODE1, mProductNum, mListener);
            }
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
        }
    };
    /**
     * Handlers 2 to 6 repeat handler 1, each with its own paycode, LEASE_PAYCODE2 to
     * LEASE_PAYCODE6.
     */
    @SuppressLint("HandlerLeak")
    private Handler mApplicationHandler2 = new Handler(){
    	@Override
        public void handleMessage(Message msg){
	    	try{
	    		purchase.order(Towerll.this.context, LEASE_PAYCODE2, mProductNum, mListener);
            }
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mApplicationHandler3 = new Handler(){
    	@Override
        public void handleMessage(Message msg){
	    	try{
	    		purchase.order(Towerll.this.context, LEASE_PAYCODE3, mProductNum, mListener);
            }
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mApplicationHandler4 = new Handler(){
    	@Override
        public void handleMessage(Message msg){
	    	try{
	    		purchase.order(Towerll.this.context, LEASE_PAYCODE4, mProductNum, mListener);
            }
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mApplicationHandler5 = new Handler(){
    	@Override
        public void handleMessage(Message msg){
	    	try{
	    		purchase.order(Towerll.this.context, LEASE_PAYCODE5, mProductNum, mListener);
            }
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mApplicationHandler6 = new Handler(){
    	@Override
        public void handleMessage(Message msg){
	    	try{
	    		purchase.order(Towerll.this.context, LEASE_PAYCODE6, mProductNum, mListener);
            }
	    	catch(Exception e){
	    		e.printStackTrace();
	    	}
        }
    };
    private EditText mPaycodeView;
    private EditText mProductNumView;
    private String mPaycode;
    private int mProductNum = PRODUCT_NUM;
    /**
     * Menu item ids: ITEM0 edits the paycode and ITEM1 edits the order count.
     */
    public static final int ITEM0 = Menu.FIRST;
    public static final int ITEM1 = Menu.FIRST + 1;
    /**
     * Key names inside the private "data" preferences file.
     */
    private static final String PAYCODE = "Paycode";
    private static final String PRODUCTNUM = "ProductNUM";
    /**
     * Saves and applies the trimmed paycode typed in the ITEM0 dialog; it changes only mPaycode,
     * which order() uses, and never the fixed paycodes of pay1 to pay6.
     */
    private DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {
			// Returns early if the ITEM0 dialog was never inflated.
			if (mPaycodeView == null)
				return;
			String paycode = mPaycodeView.getText().toString().trim();
			savePaycode(paycode);
			mPaycode = paycode;
		}
	};
	private DialogInterface.OnClickListener mNumClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {
			if (mProductNumView == null)
				return;
			String num = mProductNumView.getText().toString().trim();
			// parseInt throws NumberFormatException on non-numeric text such as "2a"; there is no
			// catch, so the value is neither saved nor applied. Zero or negative numbers are
			// accepted as typed.
			int productNum = Integer.parseInt(num);
			System.out.println("num=" + num);
			saveProductNUM(productNum);
			mProductNum = productNum;
			System.out.println("productNum=" + mProductNum);
		}
	};
	private Context context;
    private IAPListener mListener;
    private ProgressDialog mProgressDialog;
    /**
     * Each payN only posts a message and returns at once; the order starts when the handler runs
     * on its looper.
     */
    public void pay1(){
    	this.mApplicationHandler1.sendMessage(new Message());
    }
    public void pay2(){
    	this.mApplicationHandler2.sendMessage(new Message());
    }
    public void pay3(){
    	this.mApplicationHandler3.sendMessage(new Message());
    }
    public void pay4(){
    	this.mApplicationHandler4.sendMessage(new Message());
    }
    public void pay5(){
    	this.mApplicationHandler5.sendMessage(new Message());
    }
    public void pay6(){
    	this.mApplicationHandler6.sendMessage(new Message());
    }
    /**
     * Orders mPaycode with a count of exactly 1, whatever mProductNum holds. It passes the fixed
     * text and false unchanged and reports to the given listener instead of mListener.
     */
    public void order(Context paramContext, OnPurchaseListener paramOnPurchaseListener)
    {
      try
      {
        this.purchase.order(paramContext, this.mPaycode, 1, 
        		"hello world hello world hello world hello world hello world hello world", false, 
        		paramOnPurchaseListener);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }    
    private void showProgressDialog()
    {
      // Recreates the dialog only if onCreate's instance is gone.
      if (this.mProgressDialog == null)
      {
        this.mProgressDialog = new ProgressDialog(this);
        this.mProgressDialog.setIndeterminate(true);
        this.mProgressDialog.setMessage("请稍候.....");
      }
      // Skips show() when the dialog is already visible, so repeated calls don't stack.
      if (!this.mProgressDialog.isShowing()) {
        this.mProgressDialog.show();
      }
    }
    /**
     * Does nothing when the dialog is null or already hidden, so every IAPListener callback can
     * call it.
     */
    public void dismissProgressDialog()
    {
      if ((this.mProgressDialog != null) && (this.mProgressDialog.isShowing())) {
        this.mProgressDialog.dismiss();
      }
    }
    public boolean onCreateOptionsMenu(Menu paramMenu)
    {
      super.onCreateOptionsMenu(paramMenu);
      paramMenu.add(0, ITEM0, 0, "修改paycode");
      paramMenu.add(0, ITEM1, 1, "订购数量");
      return true;
    }
    public boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
      LayoutInflater localLayoutInflater;
      View localView;
      switch (paramMenuItem.getItemId())
      {
      case ITEM0:
        localLayoutInflater = getLayoutInflater();
        // Inflates the dialog layout, then takes the paycode field from the inflated view.
        localView = localLayoutInflater.inflate(R.layout.dialog, findViewById(R.id.dialog));
        this.mPaycodeView = localView.findViewById(R.id.paycode);
        // Prefilled from preferences, the value mOkListener last saved.
        this.mPaycodeView.setText(readPaycode());
        new AlertDialog.Builder(this).setTitle("商品ID").setView(localView).
        setPositiveButton("确定", this.mOkListener).setNegativeButton("取消", null).
        show();
        break;
      // This case has no break; control falls through to default, which only breaks.
      case ITEM1:
        localLayoutInflater = getLayoutInflater();
        localView = localLayoutInflater.inflate(R.layout.dialognum, findViewById(R.id.dialognum));
        this.mProductNumView = localView.findViewById(R.id.num);
        this.mProductNumView.setText("" + readProductNUM());
        new AlertDialog.Builder(this).setTitle("订购数量").setView(localView).
          setPositiveButton("确定", this.mNumClickListener).setNegativeButton("取消", null).
          show();
      default:
      	break;
      }
      // The superclass supplies the return value even for handled items.
      return super.onOptionsItemSelected(paramMenuItem);
    }
    /**
     * commit writes synchronously, so the value is stored before the dialog callback returns.
     */
    private void savePaycode(String paycode)
    {
    	SharedPreferences.Editor sharedata = this.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        sharedata.putString(PAYCODE, paycode);
        sharedata.commit();
    }
    private String readPaycode()
    {
    	SharedPreferences sharedata = this.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Falls back to LEASE_PAYCODE1 when nothing has been saved yet.
        String paycode = sharedata.getString(PAYCODE, LEASE_PAYCODE1);
        return paycode;
    }
    private void saveProductNUM(int num)
    {
    	SharedPreferences.Editor sharedata = this.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
        sharedata.putInt(PRODUCTNUM, num);
        sharedata.commit();
    }
    private int readProductNUM()
    {
    	SharedPreferences sharedata = this.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Falls back to PRODUCT_NUM, which is 1, when nothing has been saved yet.
        int num = sharedata.getInt(PRODUCTNUM, PRODUCT_NUM);
        return num;
    }
    /**
     * Shows Msg after the 初始化： prefix in a long toast on this.context.
     */
    void initShow(String Msg)
    { 
      Toast.makeText(this.context,"初始化：" + Msg, Toast.LENGTH_LONG).show();
    }
    /**
     * The lifecycle overrides only log and defer to Cocos2dxActivity.
     */
    protected void onResume()
    {
      super.onResume();
      System.out.println("Demo1 resume");
    }
    protected void onRestart()
    {
      super.onRestart();
      System.out.println("Demo1 onRestart");
    }
    protected void onPause()
    {
      super.onPause();
      System.out.println("Demo1 onPause");
    }
    protected void onStop() {
      super.onStop();
      System.out.println("Demo1 onStop");
    }
    protected void onDestroy() {
      super.onDestroy();
      System.out.println("Demo1 onDestroy");
    }
    /**
     * A null message is replaced before display; the OK button just dismisses the dialog.
     */
    public void showDialog(String title, String message)
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
      if (message == null) {
        message = "Undefined error";
      }
      localBuilder.setTitle(title);
      localBuilder.setIcon(this.context.getResources().getDrawable(R.drawable.icon));
      localBuilder.setMessage(message);
      localBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
          paramAnonymousDialogInterface.dismiss();
        }
      });
      localBuilder.create().show();
    }
    /**
     * The back key opens a confirmation dialog, but the event still goes on to super.onKeyUp,
     * whatever the user picks.
     */
    public boolean onKeyUp(int keyCode,KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(Towerll.this).setTitle("确定要退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Towerll.this.finish();
							// System.exit after finish() ends the whole process, including the
							// native game, not just this activity.
							System.exit(-1);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

		}
		return super.onKeyUp(keyCode,event);
	}
}
