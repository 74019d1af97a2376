package tv.norrorel.game.mirevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's screen. The game itself is native; this loads its library and joins it to PaySdk.
 */
public class CrazyStar extends Activity {

    static {
        // Loaded once, when the class is initialised, so the native code is there before onCreate
        // runs.
        System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaySdk.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PaySdk.onActivityResult(requestCode, resultCode, data);
    }
}
