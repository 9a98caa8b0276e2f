/*
 * Sets up a camera-toggle screen that sends through a Cmd6030SoundController and hides the stick,
 * light and side controls. onClick handles the info, back and camera buttons, and always passes
 * the view on to the base class afterwards.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.midavan.robovation.icontroller.screen.iCon;
import com.nordatra.rd2.icontroller.spl.Cmd6030SoundController;
import com.nordatra.rd2.icontroller.spl.R;

public class iConSpl6030
    extends iCon
{
    protected ImageButton cameraButton;
    private boolean cameraOn = false;

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.info) {
            startActivity(new Intent(this, HelpSPL.class));
        } else if (view.getId()==R.id.white_camR) {
            // Each press flips cameraOn and swaps which of camR and camR_ is visible. reversed is
            // set to true on every press, whichever way the toggle goes.
            this.cameraOn = !this.cameraOn;

                this.controlState.reversed = true;

            if (this.cameraOn) {
                findViewById(R.id.camR).setVisibility(View.VISIBLE);
                findViewById(R.id.camR_).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.camR).setVisibility(View.INVISIBLE);
                findViewById(R.id.camR_).setVisibility(View.VISIBLE);
            }
        } else if (view.getId()==R.id.back) {
            finish();
        }

        super.onClick(view);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_spl);
        initViews();

        encoder = new Cmd6030SoundController();

        // The zone sizes are set after initViews and the encoder, as 220 dp and 25 dp times the
        // screen density.
        leftZoneRight = (int)(220f*this.density);
        stickMargin = (int)(25f*this.density);

        this.cameraButton = findViewById(R.id.white_camR);

        findViewById(R.id.stk4).setVisibility(View.INVISIBLE);
        findViewById(R.id.rf).setVisibility(View.INVISIBLE);
        findViewById(R.id.lf).setVisibility(View.INVISIBLE);
        findViewById(R.id.light).setVisibility(View.INVISIBLE);
        findViewById(R.id.light_).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_light).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_camR).setOnClickListener(this);
    }
}
