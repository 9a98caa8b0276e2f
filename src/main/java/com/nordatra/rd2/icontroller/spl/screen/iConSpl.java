/*
 * Controller screen that builds on iCon, uses a BaseSoundController as its encoder and hides the
 * stick, light and camera controls that this model lacks. The rf and lf buttons are toggles: each
 * tap flips a local flag and writes the matching controlState mode, reversed or synced, and clears
 * the other. Every click is then passed on to iCon's own onClick.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.screen.iCon;
import com.nordatra.rd2.icontroller.spl.BaseSoundController;
import com.nordatra.rd2.icontroller.spl.R;

public class iConSpl extends iCon {
    /**
     * Toggle flags that remember whether the rf or lf mode was last switched on by a tap.
     */
    protected boolean rfActive = false;
    protected boolean lfActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_spl);
        // Called after setContentView, so the views it sets up exist in the inflated layout.
        initViews();
        encoder = new BaseSoundController();
        // Both sizes scale with density, e.g. a density of 2.0 gives leftZoneRight 440 and
        // stickMargin 50.
        leftZoneRight = (int) (220 * density);
        stickMargin = (int) (25 * density);

        findViewById(R.id.stk4).setVisibility(View.INVISIBLE);
        findViewById(R.id.rf).setVisibility(View.INVISIBLE);
        findViewById(R.id.lf).setVisibility(View.INVISIBLE);
        findViewById(R.id.light).setVisibility(View.INVISIBLE);
        findViewById(R.id.light_).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_light).setVisibility(View.INVISIBLE);
        findViewById(R.id.camR).setVisibility(View.INVISIBLE);
        findViewById(R.id.camR_).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_camR).setVisibility(View.INVISIBLE);

        // rf and lf start invisible above, yet get click listeners so they work once shown.
        findViewById(R.id.rf).setOnClickListener(this);
        findViewById(R.id.lf).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.info) {
            startActivity(new Intent(iConSpl.this, HelpSPL.class));
        } else if (id == R.id.rf) {
            rfActive = !rfActive;
            // Turning either mode on or off clears the other mode in controlState, but only the
            // tapped button's own flag changes. For example, after rf then lf, rfActive stays true
            // while reversed is false, and the next rf tap sets rfActive false and leaves both
            // modes off.
            controlState.synced = false;
            if (rfActive) {
                controlState.reversed = true;
            } else {
                controlState.reversed = false;
            }
        } else if (id == R.id.lf) {
            lfActive = !lfActive;
            controlState.reversed = false;
            if (lfActive) {
                controlState.synced = true;
            } else {
                controlState.synced = false;
            }
        } else if (id == R.id.back) {
            finish();
        }

        // Runs after the local handling for every click, including info and back, so iCon still
        // sees each one.
        super.onClick(view);
    }


}
