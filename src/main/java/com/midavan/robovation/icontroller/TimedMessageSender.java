package com.midavan.robovation.icontroller;

import com.midavan.robovation.icontroller.screen.iCon;

import java.util.ArrayList;

/**
 * Utility class used for creating a timed delay between sending
 * messages to the screen.
 */
public final class TimedMessageSender extends Thread
{
    iCon screen;
    ArrayList steps;
    volatile boolean cancelled;
    int elapsed = 0;
    /**
     * TouchPlaybackHandler replays on 1 and 2. Any value still runs its finish check.
     */
    int messageWhat;

    /**
     * Chooses a set of steps and a screen to send events to,
     * and also requires the event value to send so that it can
     * tell what type of event to send.
     */
    public TimedMessageSender(ArrayList steps, iCon screen, int messageWhat)
    {
        this.steps = steps;
        this.screen = screen;
        this.cancelled = false;
        this.messageWhat = messageWhat;
    }

    /**
     * Cancels transmission of events.
     */
    public final void cancel()
    {
        cancelled = true;
    }


    /**
     * For each step, sends the message and then sleeps for the
     * step's delay.
     */
    @Override
    public final void run()
    {
        TimedStep step;

        //Skips the very first event step
        for(int i = 1; i < steps.size(); i++)
        {
            step = (TimedStep)steps.get(i);

            screen.playbackHandler.sendEmptyMessage(messageWhat);

            // The message is sent before this check, so one more can follow cancel.
            if(cancelled)
            {
                break;
            }

            try
            {
                sleep(step.delayMillis);
            }
            catch(InterruptedException exception)
            {
                // An interrupt only ends the current sleep. The loop carries on, so only cancel
                // stops it.
                exception.printStackTrace();
            }
        }
    }
}
