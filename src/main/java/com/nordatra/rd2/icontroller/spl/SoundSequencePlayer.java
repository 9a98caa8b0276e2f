/*
 * Runs a list of SoundStep entries on its own thread. For each step it calls copyTo on the shared
 * ControlState with the step's command, then sleeps for the step's duration. It repeats the list
 * until stopRequested is seen at the end of a pass.
 */
package com.nordatra.rd2.icontroller.spl;

import com.midavan.robovation.icontroller.ControlState;
import java.util.ArrayList;

public final class SoundSequencePlayer extends Thread {
	/**
	 * The flag is volatile, so a value set from another thread is seen by run().
	 */
	public volatile boolean stopRequested = false;
    ArrayList steps;
    ControlState state;
    int playIndex = 0;
    
    public SoundSequencePlayer(ControlState state, ArrayList steps) {
        this.steps = steps;
        this.state = state;
    }

    public void run() {
        // With an empty list the body never runs and the thread ends at once.
        for (int i = 0; i < steps.size(); i++) {
            SoundStep step = (SoundStep) steps.get(i);
            state.copyTo(step.command);
            try {
                // An interrupt is only printed and the loop goes on, so it does not stop playback;
                // stopRequested is checked only after the last step, and a stop takes effect at
                // the end of the current pass.
                sleep(step.durationMs);
            } catch (InterruptedException e) {
            	e.printStackTrace();
            }
            
            // loop the sequence from its first step until a stop is requested
            if (i == steps.size() - 1) {
            	if (stopRequested) {
            		break;
            	} else {
                	// Setting i to -1 lets the loop's i++ restart at step 0.
                	i = -1;
            	}
            }
        }
    }
    
}
