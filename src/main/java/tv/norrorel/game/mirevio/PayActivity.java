/*
 * Bridges a pay request to the external pay activity. It reads an item index from the launching
 * intent, looks up the price, name and description in a local table, and forwards them with fresh
 * ids. It then relays the pay screen's "back" value as its own result code.
 */
package tv.norrorel.game.mirevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each row is price, name, description; the row order must match the index the caller
		// sends (0 to 10).
		String[][] allItemDes = {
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
		if (cIntent != null) {
			// An intent with no extras carries no index, so nothing can be bought and the activity
			// closes at once.
			if(cIntent.getExtras()==null) {
				finish();
				return;
			}

			// Bundle.getInt returns 0 when "index" is absent; an index outside 0..10 throws
			// ArrayIndexOutOfBoundsException.
			int index=cIntent.getExtras().getInt("index");

			Intent intent = new Intent();//创建Intent对象
			intent.setClass(this, DalsaRiaPayActivity.class);

			// Concatenates strings rather than adding numbers, and the random part runs 1..100000,
			// so millis 5000 with random 42 gives "500042".
			intent.putExtra("PID", ""+System.currentTimeMillis()+((int)(Math.random()*100000)+1));//产品编号
			intent.putExtra("Pprice",allItemDes[index][0]);//产品价格
			intent.putExtra("Pname", allItemDes[index][1]);//产品名称
			intent.putExtra("Pdesc", allItemDes[index][2]);//产品描述
			intent.putExtra("Pchannel", "当贝");//计费名字

			intent.putExtra("order", ""+System.currentTimeMillis()+((int)(Math.random()*100000)+1));//订单号
			intent.putExtra("extra", "String类型");
			startActivityForResult(intent, 0);//跳转完成后返回本Activity
		}else finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return passes "back" upward as the result code (PaySdk treats 1 as
		// success); any other outcome closes without setting a result.
		if (requestCode==0 && resultCode==RESULT_OK) {
			int back = data.getExtras().getInt("back");
			setResult(back);
			finish();
		} else if (requestCode==0) {
			finish();
		}
	}
}
