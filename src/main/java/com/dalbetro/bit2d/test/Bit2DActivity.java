/*
 * Starts the bouncing-sprite test by making a TestGameView the activity's whole content.
 */
package com.dalbetro.bit2d.test;

import android.app.Activity;
import android.os.Bundle;

public class Bit2DActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new TestGameView(this));
    }
}
