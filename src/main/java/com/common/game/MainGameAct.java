package com.common.game;

import android.os.Bundle;

import com.common.common.act.BaseAct;

/**
 * The game's Activity, the launcher screen of the manifest.
 */
public class MainGameAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
