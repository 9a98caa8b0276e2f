/*
 * Extends the iConV9 console with an RF mode toggle and a faster audio controller. startController
 * vibrates for 300 ms, then builds and starts a FastAudioController from the encoder and the
 * shared control state. onClick handles the RF button, ignoring rapid repeats. If an RF controller
 * is plugged in or RF mode is already on, it raises media volume to maximum, flips rfMode and
 * swaps the on/off icons, then refreshes the mode views, resets the encoder and restarts the
 * controller. Otherwise it shows a reminder toast.
 */
package com.midavan.robovation.icontroller.screen;

import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.midavan.robovation.icontroller.ExtendedEncoder;
import com.midavan.robovation.icontroller.FastAudioController;
import com.midavan.robovation.icontroller.ViewIds;

/**
 * This class is the icon representation of the iCon console.
 */
public class iConRF extends iConV9
{
    @Override
    protected final void startController()
    {
        ((Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE)).vibrate(300L);
        // The cast throws ClassCastException unless encoder is an ExtendedEncoder.
        controller = new FastAudioController((ExtendedEncoder)encoder, controlState);
        controller.start();
    }

    @Override
    public void onClick(View v)
    {
        long time;

        if(v.getId() == ViewIds.rfButton)
        {
            time = System.currentTimeMillis();

            // lastClickTime changes only for accepted clicks. With lastClickTime 1000 and
            // clickInterval 500, a click at 1400 is ignored and one at 1600 is accepted.
            if(time - lastClickTime > clickInterval)
            {
                lastClickTime = System.currentTimeMillis();
                if(controlState.rfPlugged || controlState.rfMode)
                {
                    // toggle the RF mode at full media volume
                    AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                    int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                    am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

                    // rfMode is flipped before the icon swap, so the icons show the new state.
                    controlState.rfMode = !controlState.rfMode;

                    if(!controlState.rfMode)
                    {
                        findViewById(ViewIds.rfOffIcon).setVisibility(View.VISIBLE);
                        findViewById(ViewIds.rfOnIcon).setVisibility(View.INVISIBLE);
                    } else
                    {
                        findViewById(ViewIds.rfOffIcon).setVisibility(View.INVISIBLE);
                        findViewById(ViewIds.rfOnIcon).setVisibility(View.VISIBLE);
                    }

                    updateModeViews();
                    resetEncoder();
                    restartController();
                } else
                if(!controlState.rfPlugged)
                {
                    // The toast is created once and reused on later clicks.
                    if(toast == null)
                    {
                        toast = Toast.makeText(getApplicationContext(), "Please insert RF Controller!!", 3);
                    }
                    toast.show();
                }
            }
        }
        // Every click, including on the RF button, also reaches the superclass handler.
        super.onClick(v);
    }
}
