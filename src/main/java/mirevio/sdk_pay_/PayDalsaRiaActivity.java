package mirevio.sdk_pay_;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;

public class PayDalsaRiaActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 支付相关参数
         * 商品价格、商品名称、商品描述
         */
        String[][] allItemDes = new String[][]{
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

        Intent cIntent = getIntent();
        if (null != cIntent && null != cIntent.getExtras()) {
            int index = cIntent.getExtras().getInt("index");
            Intent intent = new Intent();

            //当贝支付页面
            intent.setClass(this, DalsaRiaPayActivity.class);

            //商品id（随机数模拟后台订单id）
            intent.putExtra("PID", "" + System.currentTimeMillis() + ((int) (Math.random() * 100000) + 1));

            //商品价格
            intent.putExtra("Pprice", allItemDes[index][0]);

            //商品名称
            intent.putExtra("Pname", allItemDes[index][1]);

            //商品介绍
            intent.putExtra("Pdesc", allItemDes[index][2]);

            //支付渠道
            intent.putExtra("Pchannel", "当贝");

            //订单号（随机数模拟后台订单id）
            intent.putExtra("order", "" + System.currentTimeMillis() + ((int) (Math.random() * 100000) + 1));
            //扩展字段
            intent.putExtra("extra", "String类型");

            //发出跳转
            startActivityForResult(intent, 0);
        } else {
            finish();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {

                int back = data.getExtras().getInt("back");

                setResult(back);
            }
            finish();
        }
    }

}
