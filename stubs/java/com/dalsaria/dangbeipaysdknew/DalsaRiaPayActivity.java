/*
 * Stand-in for the outside pay SDK's pay screen (a billing service that is not rebuilt here). It
 * takes the order extras and answers RESULT_OK with "back" = 0, unpaid. Only a test's own call to
 * answerPaidForTest makes it answer 1, paid.
 */
package com.dalsaria.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DalsaRiaPayActivity extends Activity {

    private static boolean answerPaid = false;

    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent order = getIntent();
        Log.i("DalsaRiaPayActivity", "order " + order.getStringExtra("order") + " PID "
                + order.getStringExtra("PID") + ": " + order.getStringExtra("Pname") + " ("
                + order.getStringExtra("Pdesc") + ") " + order.getStringExtra("Pprice") + " via "
                + order.getStringExtra("Pchannel") + ", " + order.getStringExtra("extra"));
        setResult(RESULT_OK, new Intent().putExtra("back", answerPaid ? 1 : 0));
        finish();
    }
}
