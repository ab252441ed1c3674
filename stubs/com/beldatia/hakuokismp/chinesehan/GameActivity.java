// Stand-in for the game's own activity, which the launcher starts: the game engine is not rebuilt.
// Like the game, it starts the push client when it is created.
package com.beldatia.hakuokismp.chinesehan;

import android.app.Activity;
import android.os.Bundle;

import com.cocos.CCPush;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CCPush.initPush(this);
    }
}
