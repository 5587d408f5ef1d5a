/*
 * Stand-in for the billing SDK, which is not rebuilt here: only the members that the game calls.
 * It charges nothing and answers every order unpaid; it has no way to pay.
 */
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Lazily created singleton: init reports NO_APP_INFO until setAppInfo stores an app id, else
 * INIT_OK, and each order calls onBillingFinish at once with NOT_PAID and a map holding only its
 * paycode.
 */
public class Purchase {
    public static final int INIT_OK = 100;
    public static final int NO_APP_INFO = 110;
    public static final int NOT_PAID = 401;
    private static final String TAG = "Purchase";
    private static Purchase instance;
    private String appId;

    private Purchase() {
    }

    public static synchronized Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
    }

    public void init(Context context, OnPurchaseListener listener) {
        listener.onInitFinish(appId == null ? NO_APP_INFO : INIT_OK);
    }

    public void order(Context context, String paycode, int quantity, OnPurchaseListener listener) {
        order(context, paycode, quantity, null, false, listener);
    }

    public void order(Context context, String paycode, int quantity, String userData,
            boolean flag, OnPurchaseListener listener) {
        Log.i(TAG, "order " + paycode + " x" + quantity + " userData=" + userData);
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", paycode);
        listener.onBillingFinish(NOT_PAID, result);
    }

    public static String getReason(int code) {
        switch (code) {
        case INIT_OK:
            return "初始化成功";
        case NO_APP_INFO:
            return "未设置应用信息";
        case NOT_PAID:
            return "未付费：计费服务不可用";
        default:
            return "状态码 " + code;
        }
    }
}
