/*
 * Console screen whose startController vibrates for 100 ms, then wraps the encoder, cast to
 * SecurityToneEncoder, in an AudioController with the control state and starts it. stopController
 * only calls iCon's.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Vibrator;

import com.midavan.robovation.icontroller.AudioController;
import com.midavan.robovation.icontroller.SecurityToneEncoder;

/**
 * This class is the icon representation of the iCon console.
 */
public class iConV9 extends iCon

{
    @Override
    protected void startController()
    {
        ((Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE)).vibrate(100L);
        controller = new AudioController((SecurityToneEncoder)encoder, controlState);
        controller.start();
    }

    @Override
    protected final void stopController()
    {
        super.stopController();
    }

}
