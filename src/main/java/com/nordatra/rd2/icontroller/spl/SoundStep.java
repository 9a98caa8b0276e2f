/*
 * Pairs a ControlState with the number of milliseconds the sequence player sleeps after applying
 * it.
 */
package com.nordatra.rd2.icontroller.spl;

import com.midavan.robovation.icontroller.ControlState;

public final class SoundStep {
	ControlState command;
    long durationMs = 0;

    public SoundStep(long duration, ControlState command) {
        this.durationMs = duration;
        this.command = command;
    }

}
