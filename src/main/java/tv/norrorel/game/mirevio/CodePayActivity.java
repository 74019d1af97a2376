package tv.norrorel.game.mirevio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class CodePayActivity extends Activity {


    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_pay);

        mEditText = findViewById(R.id.edit_text);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                boolean processed = false;
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // done the action
                    Log.e("test","处理事件");
                    final ProgressDialog pd = new ProgressDialog(CodePayActivity.this);
                    pd.setMessage("正在验证热码,请稍后...");
                    pd.show();
                    new Thread(){
                        @Override
                        public void run() {
                            final String code = HttpUtils.sendGet("http://verify.example");
                            if (v.getText().toString().trim().equals(code)) {
                                Log.e("test","=====");
                                mHandler.sendEmptyMessage(1);
                            }else{
                                mHandler.sendEmptyMessage(0);
                            }
                            pd.dismiss();
                        }
                    }.start();
                    processed = true;
                }
                return processed;
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(CodePayActivity.this, "热码无效,请重新输入~", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    setResult(100);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
