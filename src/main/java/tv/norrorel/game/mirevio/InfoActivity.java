package tv.norrorel.game.mirevio;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class InfoActivity extends Activity {

    private int mCount = 5;

    private TextView mTextView;

    private Timer mTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        mTextView = findViewById(R.id.text_view);

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCount--;
                runOnUiThread(new Runnable() {
                    public void run(){
                        mTextView.setText(mCount + "秒后跳入支付界面...");
                        if (mCount == 0) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
    }

    private int mOkDownTimes = 0;
    private long mOkDownStart = 0L;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (mOkDownStart == 0) {
                mOkDownStart = SystemClock.uptimeMillis();
                mOkDownTimes ++ ;
            }else {
                if (SystemClock.uptimeMillis() - mOkDownStart < 1000) {
                    Log.e("test", (SystemClock.uptimeMillis() - mOkDownStart) + "");
                    mOkDownStart = SystemClock.uptimeMillis();
                    mOkDownTimes ++;
                }else{
                    mOkDownStart = 0L;
                    mOkDownTimes = 0;
                }
            }
            if (mOkDownTimes == 3) {
                mOkDownStart = 0L;
                mOkDownTimes = 0;
                setResult(1);
                finish();
            }
        }
        return true;
    }
}
