/*
 * Stand-in for the game engine's activity, which is not rebuilt here: a plain Activity.
 * Like the engine's game view, it takes the back key's press, so that the game's
 * activity answers the key on its release.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.KeyEvent;

public class Cocos2dxActivity extends Activity {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
