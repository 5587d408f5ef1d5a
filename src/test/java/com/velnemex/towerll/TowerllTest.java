/*
 * Robolectric tests that drive the Towerll activity against the billing stub. Each test builds a
 * fresh activity with System.out captured, so printed results can be matched and counted. Orders
 * are read back from the "Purchase" log tag that the stub writes on every order. Dialogs are found
 * through ShadowDialog. The main looper is idled after pays and clicks so that queued work runs
 * before the asserts.
 */
package com.velnemex.towerll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TowerllTest {
    /**
     * Listed in the order of pay1 to pay6, so index i is the paycode that the (i+1)th pay call
     * must order; the tests compare the two lists by position.
     */
    private static final String[] PAYCODES = {Towerll.LEASE_PAYCODE1, Towerll.LEASE_PAYCODE2,
            Towerll.LEASE_PAYCODE3, Towerll.LEASE_PAYCODE4, Towerll.LEASE_PAYCODE5, Towerll.LEASE_PAYCODE6};
    /**
     * Collects everything the activity prints while a test runs; restore puts the real stream back
     * afterwards.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;
    private Towerll activity;

    @Before
    public void start() {
        // Autoflush is on so each println reaches the buffer at once. The stream is swapped before
        // the activity is built so that output during setup is captured too.
        System.setOut(new PrintStream(out, true));
        activity = Robolectric.buildActivity(Towerll.class).setup().get();
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as messages sent to handlers, so that
        // their effects are visible to the asserts that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String printed() {
        // Decodes with the default charset, the same one the capturing PrintStream encodes with,
        // so the Chinese text in the asserts compares correctly.
        return new String(out.toByteArray());
    }

    private List<String> orders() {
        List<String> orders = new ArrayList<String>();
        // Entries come back in the order they were logged. Tests clear the log first when only the
        // orders made after that point should count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Purchase")) {
            orders.add(item.msg);
        }
        return orders;
    }

    /**
     * Calls the pays in PAYCODES order and idles once at the end, so orders() lines up index by
     * index with PAYCODES.
     */
    private void payAll() {
        activity.pay1();
        activity.pay2();
        activity.pay3();
        activity.pay4();
        activity.pay5();
        activity.pay6();
        idle();
    }

    /**
     * Assumes the menu item opens an AlertDialog; the cast fails if the newest dialog is of
     * another type.
     */
    private AlertDialog menuDialog(int item) {
        shadowOf(activity).clickMenuItem(item);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Records only the billing answer. A billing value of -1 means onBillingFinish was never
     * called.
     */
    private static class Answers implements OnPurchaseListener {
        int billing = -1;
        HashMap result;

        public void onBillingFinish(int code, HashMap result) {
            billing = code;
            this.result = result;
        }

        public void onInitFinish(int code) {}
        public void onQueryFinish(int code, HashMap result) {}
        public void onUnsubscribeFinish(int code) {}
        public void onAfterApply() {}
        public void onAfterDownload() {}
        public void onBeforeApply() {}
        public void onBeforeDownload() {}
    }

    @Test
    public void startShowsTitleAndInitResultThenDismissesProgress() {
        assertEquals("Towerll(APPID:YOUR_APP_ID)", activity.getTitle().toString());
        // After setup, the latest dialog is the start-up progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(ShadowDialog.getShownDialogs().contains(progress));
        // INIT_OK is expected because the stub answers INIT_OK whenever setAppInfo was given a
        // non-null appId.
        assertEquals("初始化：初始化结果：" + Purchase.getReason(Purchase.INIT_OK),
                ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertEquals(activity, Towerll.getActivity());
    }

    @Test
    public void eachPayOrdersItsOwnPaycodeAndEndsUnpaid() {
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Shows the progress dialog again so the test can check that a billing answer dismisses
        // it.
        progress.show();
        // Drops the entries logged during setup so that exactly the six pay orders remain.
        ShadowLog.clear();
        payAll();
        List<String> orders = orders();
        assertEquals(6, orders.size());
        for (int i = 0; i < 6; i++) {
            assertTrue(orders.get(i), orders.get(i).startsWith("order " + PAYCODES[i] + " x1 "));
        }
        String unpaid = "订购结果：" + Purchase.getReason(Purchase.NOT_PAID) + "\n";
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of matches even when the output ends with one: six matches at the very end give 7
        // pieces, and 7 - 1 = 6.
        assertEquals(6, printed().split(unpaid, -1).length - 1);
        assertFalse(progress.isShowing());
    }

    @Test
    public void orderAnswersTheGivenListenerUnpaidWithQuantityOne() {
        Answers answers = new Answers();
        // The stub calls the listener synchronously, so the answer is already recorded without
        // idling.
        activity.order(activity, answers);
        assertEquals(Purchase.NOT_PAID, answers.billing);
        assertEquals(Towerll.LEASE_PAYCODE1, answers.result.get("Paycode"));
        String order = orders().get(orders().size() - 1);
        assertTrue(order, order.startsWith("order " + Towerll.LEASE_PAYCODE1 + " x1 userData=hello world"));
    }

    @Test
    public void paidAnswerPrintsItsDetailsGrantsAndDismissesProgress() {
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.show();
        // Calls the listener directly, bypassing the stub, because the stub can only answer
        // unpaid. Code 102 with this map is expected to print the paid details.
        IAPListener listener = new IAPListener(activity, new IAPHandler(activity));
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", Towerll.LEASE_PAYCODE3);
        result.put("LeftDay", "30");
        result.put("OrderId", "A17");
        listener.onBillingFinish(102, result);
        assertTrue(printed().contains("订购结果：订购成功,剩余时间 ： 30,OrderID ： A17,Paycode:"
                + Towerll.LEASE_PAYCODE3 + "\n"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void queryAndUnsubscribePrintTheirResults() {
        IAPListener listener = new IAPListener(activity, new IAPHandler(activity));
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", Towerll.LEASE_PAYCODE2);
        result.put("LeftDay", " ");
        listener.onQueryFinish(101, result);
        // The listener is called with a null result and NOT_PAID. The expected output holds only
        // the reason line for this call, so the listener must not read the map for that code.
        listener.onQueryFinish(Purchase.NOT_PAID, null);
        listener.onUnsubscribeFinish(Purchase.NOT_PAID);
        String reason = Purchase.getReason(Purchase.NOT_PAID);
        // Takes the text from the first query line onward, so output printed during start-up is
        // ignored.
        assertEquals("查询成功,该商品已购买,Paycode:" + Towerll.LEASE_PAYCODE2 + "\n"
                + "查询结果：" + reason + "\n" + "退订结果：" + reason + "\n",
                printed().substring(printed().indexOf("查询成功")));
    }

    @Test
    public void paycodeMenuSavesTrimmedPaycodeForOrderAndCancelKeepsIt() {
        AlertDialog dialog = menuDialog(Towerll.ITEM0);
        EditText paycode = dialog.findViewById(R.id.paycode);
        assertEquals(Towerll.LEASE_PAYCODE1, paycode.getText().toString());
        // The surrounding spaces check that the saved paycode is trimmed.
        paycode.setText("  30000284785699 ");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog = menuDialog(Towerll.ITEM0);
        paycode = dialog.findViewById(R.id.paycode);
        // The reopened dialog is prefilled with the saved value rather than the default paycode.
        assertEquals("30000284785699", paycode.getText().toString());
        paycode.setText("1");
        // Cancelling must not save "1"; the stored value below stays the earlier one.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("30000284785699",
                activity.getSharedPreferences("data", Context.MODE_PRIVATE).getString("Paycode", null));
        Answers answers = new Answers();
        // The order goes out with the saved paycode, not the built-in LEASE_PAYCODE1.
        activity.order(activity, answers);
        assertEquals("30000284785699", answers.result.get("Paycode"));
    }

    @Test
    public void quantityMenuSavesTheQuantityThatPaysOrder() {
        AlertDialog dialog = menuDialog(Towerll.ITEM1);
        EditText num = dialog.findViewById(R.id.num);
        // When no quantity has been saved, the field shows 1.
        assertEquals("1", num.getText().toString());
        num.setText("3");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, activity.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("ProductNUM", 0));
        ShadowLog.clear();
        payAll();
        for (int i = 0; i < 6; i++) {
            // Each pay now sends quantity 3, read from the saved ProductNUM.
            assertTrue(orders().get(i).startsWith("order " + PAYCODES[i] + " x3 "));
        }
    }

    @Test
    public void showDialogShowsTitleMessageIconAndOkCloses() {
        // A null message makes the dialog fall back to "Undefined error".
        activity.showDialog("标题", null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("标题", shadowOf(dialog).getTitle().toString());
        assertEquals("Undefined error", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyAsksToQuitAndCancelStays() {
        // Both press and release are sent because the Cocos2dxActivity stub consumes the press,
        // and the activity answers the back key only on release.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Choosing the negative button leaves the activity running.
        assertFalse(activity.isFinishing());
    }
}
