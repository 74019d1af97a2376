/*
 * Static pay facade for the game. Call init with the host activity first, since every other path
 * uses that stored activity. pay remembers the item index and starts the pay activity for request
 * code 101. The host must forward its onActivityResult here, so a result of 1 shows a success
 * toast, reports the purchase to analytics and notifies native code of the index.
 */
package tv.norrorel.game.mirevio;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.analytics.game.UMGameAgent;

public class PaySdk {
    private static final int requestCodePay = 101;

    private static Activity sCurrentActivity;
    /**
     * Holds the last index passed to pay; a second pay before the result arrives overwrites it.
     */
    private static int sIndex;

    /**
     * Rows are price string, title, description, indexed 0..10; the getters and onPayCallback read
     * this table.
     */
    public static String[][] allItemDes = {
            {"5", "生命值*4", "一次性补充所有生命值 X4"},
            {"5", "炸弹*4", "对范围内怪物造成伤害 X4"},
            {"5", "冰冻*4", "冰冻地图上所有的敌人 X4"},
            {"10", "导弹*4", "杀死地图上所有的敌人 X4"},
            {"10", "推荐礼包", "所有强力道具 X2"},
            {"10", "宝箱", "战斗结束后获得宝箱"},
            {"10", "战士塔升级", "攻击力、攻击速度增加10%"},
            {"10", "法师塔升级", "攻击力、攻击速度增加10%"},
            {"10", "减速塔升级", "攻击力、攻击速度增加10%"},
            {"10", "弓箭塔升级", "攻击力、攻击速度增加10%"},
            {"10", "初始金币升级", "初始金币增加10%"}
    };

    public static void init(Activity act) {
        sCurrentActivity = act;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodePay) {
            // Only result code 1 counts as a purchase; any other code, including a cancel, shows
            // the failure toast.
            if (resultCode == 1) {
                onPayCallback();
            } else {
                // Toasts must be shown on the UI thread, and this callback may arrive elsewhere.
                sCurrentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(sCurrentActivity, "购买失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    public static void pay(int index) {
        sIndex = index;
        Intent intent = new Intent();//创建Intent对象
        intent.putExtra("index", index);
        // Limiting the intent to this app's package keeps the custom action from resolving to
        // another app's activity.
        intent.setPackage(sCurrentActivity.getPackageName());
        intent.setAction("tv.norrorel.game.pay.PAY_ACTIVITY");
        sCurrentActivity.startActivityForResult(intent, requestCodePay);
    }

    private static void onPayCallback() {
        sCurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sCurrentActivity, "购买成功", Toast.LENGTH_SHORT).show();
            }
        });

        // Prices are parsed from the table, so index 0 sends "5" as 5.0 for both amounts, with a
        // count of 1.
        UMGameAgent.pay(Double.parseDouble(getProductMoney(sIndex)),
                getProductTitle(sIndex),
                1,
                Double.parseDouble(getProductMoney(sIndex)),
                21
        );

        // Hands the purchased index to native code, which grants the item.
        nativeOnPayCallback(sIndex);
    }

    public static String getProductMoney(int index) {
        return allItemDes[index][0];
    }

    public static String getProductTitle(int index) {
        return allItemDes[index][1];
    }

    public static String getProductDesc(int index) {
        return allItemDes[index][2];
    }

    private native static void nativeOnPayCallback(int index);
}
