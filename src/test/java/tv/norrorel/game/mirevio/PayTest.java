package tv.norrorel.game.mirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.norrorel.game.mirevio.Host.idleFor;
import static tv.norrorel.game.mirevio.Host.logs;
import static tv.norrorel.game.mirevio.Host.press;
import static tv.norrorel.game.mirevio.Host.texts;
import static tv.norrorel.game.mirevio.Host.until;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import mirevio.sdk_pay_.PayDalsaRiaActivity;
import standin.StandInServer;
/** Paying for an item from the game, and the pay screens kept from other versions. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @ClassRule
    public static final Host.Served served = new Host.Served();

    /** The game pays for an item; Android runs the hand-off and hands each result back. */
    private static void payFromTheGame(int index) throws Exception {
        // setup runs onCreate, which hands this activity to PaySdk.
        CrazyStar game = Robolectric.buildActivity(CrazyStar.class).setup().get();
        PaySdk.pay(index);
        Activity handOff = Host.startNext(game);
        assertTrue(handOff instanceof PayDalsaRiaActivity);
        Activity billing = Host.startNext(handOff);
        assertTrue(billing instanceof DalsaRiaPayActivity);
        // The product's price, title and description go to the billing as Pprice, Pname and Pdesc.
        assertEquals(PaySdk.getProductMoney(index), billing.getIntent().getStringExtra("Pprice"));
        assertEquals(PaySdk.getProductTitle(index), billing.getIntent().getStringExtra("Pname"));
        assertEquals(PaySdk.getProductDesc(index), billing.getIntent().getStringExtra("Pdesc"));
        assertTrue(billing.isFinishing());
        // Results go back in reverse: billing to hand-off, then hand-off to the game. idleFor(0)
        // runs what that posts.
        Host.returnResult(billing, handOff);
        assertTrue(handOff.isFinishing());
        Host.returnResult(handOff, game);
        idleFor(0);
    }

    @Test
    public void paysForAnItemOnlyWhenTheBillingAnswersPaid() throws Exception {
        payFromTheGame(3);
        // By default the billing doesn't answer paid, so the failure toast shows and nothing is
        // delivered.
        assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
        assertTrue(logs("CrazyStar").isEmpty());

        DalsaRiaPayActivity.answerPaidForTest(true);
        payFromTheGame(3);
        // Set back straight after, so later payments get the default answer again.
        DalsaRiaPayActivity.answerPaidForTest(false);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertTrue(logs("UMGameAgent").contains("pay 10.0 导弹*4 1 10.0 21"));
        assertEquals("item 3 delivered", logs("CrazyStar").get(0));
    }

    @Test
    public void payActivityHandsTheOrderOnOrFinishesWithoutOne() throws Exception {
        Activity pay = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("index", 5)).setup().get();
        Activity billing = Host.startNext(pay);
        assertEquals("宝箱", billing.getIntent().getStringExtra("Pname"));
        Host.returnResult(billing, pay);
        assertTrue(pay.isFinishing());
        // Nothing was paid, so the result is 0, RESULT_CANCELED.
        assertEquals(0, shadowOf(pay).getResultCode());

        // Without an index the screen finishes at once.
        assertTrue(Robolectric.buildActivity(PayActivity.class).setup().get().isFinishing());
    }

    @Test
    public void infoActivityCountsDownOrTakesThreeQuickOks() {
        ActivityController<InfoActivity> controller =
                Robolectric.buildActivity(InfoActivity.class).setup();
        Activity info = controller.get();
        // The count shows between 1 and 4 seconds; when it runs out the result is RESULT_OK.
        until(() -> texts(info.findViewById(R.id.text_view)).stream()
                .anyMatch(t -> t.matches("[1-4]秒后跳入支付界面\\.\\.\\.")));
        until(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // once the screen is gone its count stops
        controller.pause().stop().destroy();
        Host.sleep(1200);
        idleFor(0);
        assertEquals(Arrays.asList("0秒后跳入支付界面..."),
                texts(info.findViewById(R.id.text_view)));

        Activity oks = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // a press more than a second after the last starts the count again
        press(oks, KeyEvent.KEYCODE_DPAD_CENTER);
        idleFor(1100);
        press(oks, KeyEvent.KEYCODE_DPAD_CENTER);
        press(oks, KeyEvent.KEYCODE_DPAD_CENTER);
        // Centre, centre and Enter don't finish it; the next centre press does, with result 1.
        press(oks, KeyEvent.KEYCODE_ENTER);
        assertFalse(oks.isFinishing());
        press(oks, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(oks.isFinishing());
        assertEquals(1, shadowOf(oks).getResultCode());
    }

    @Test
    public void codePayAcceptsOnlyTheCodeTheVerifyHostGives() {
        Activity codePay = Robolectric.buildActivity(CodePayActivity.class).setup().get();
        EditText field = codePay.findViewById(R.id.edit_text);
        field.requestFocus();
        // Enter on the empty field gives the invalid-code toast.
        codePay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("热码无效,请重新输入~", ShadowToast.getTextOfLatestToast());

        // The verify code is static and is set back to null at the end.
        StandInServer.setVerifyCode("8421");
        field.setText("1234");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A wrong code and an empty one each add a toast.
        until(() -> ShadowToast.shownToastCount() == 2);
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(() -> ShadowToast.shownToastCount() == 3);

        // Spaces around the right code don't stop it: the screen finishes with result 100.
        field.setText(" 8421 ");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until(codePay::isFinishing);
        assertEquals(100, shadowOf(codePay).getResultCode());
        StandInServer.setVerifyCode(null);
    }
}
