/*
 * Sends a headerless frame whose content is a single direction code chosen from the summed lateral
 * and vertical controls, with securityKey 0x38 set before setup(). playSignal passes a mostly
 * empty code array plus that direction code to writeDataBits. The bit writers fill both the normal
 * and the last-bit buffers, and writeTail writes tones rather than flat segments.
 */
package com.nordatra.rd2.icontroller.spl;

import com.midavan.robovation.icontroller.ControlState;
import com.midavan.robovation.icontroller.ExtendedEncoder;
import com.midavan.robovation.icontroller.SignalSegment;

public final class DirectionalSoundController extends ExtendedEncoder {

	public DirectionalSoundController() {
		headerHighDuration = 0f;
		headerLowDuration = 0f;
		command1HighDuration = 0.6f;
		command1LowDuration = 1.759f;
		command0HighDuration = 0.6f;
		command0LowDuration = 0.6f;
		securityKey = 0x38;
		
		setup();
	}

	@Override
	protected final void writeTail() {
		if (tailHighDuration > 0.f) {
			// Each tail part is a tone whose frequency comes from halfPeriodToFrequency of the
			// same duration, lasting the duration times 44, truncated.
			writeTone(trailerBuffer, halfPeriodToFrequency(tailHighDuration), (int) (tailHighDuration * 44.0F));
		}
		if (tailLowDuration > 0.f) {
			writeInvertedTone(trailerBuffer, halfPeriodToFrequency(tailLowDuration), (int) (tailLowDuration * 44.0F));
		}
	}
	
	@Override
	protected final void buildSignal() {
		// Only getPolarity is called here; no frame is written by this method.
		getPolarity();
	}
	
	@Override
	protected final void playSignal(ControlState control) {
		int [] code = new int[9];
		// This resets on every call, so 0x08 is what is sent when neither sum reaches 1 or -1.
		directionCode = 0x08;

		code[0] |= 0xF0;
		
		// The single-axis codes are checked lateral first: with both sums at 1 this chain picks
		// 0x44, and the chain below then overrides it with 0x26.
		if (control.offsetX + control.gainC >= 1) {
			directionCode = 0x44;
		} else if (control.offsetX + control.gainC <= -1) {
			directionCode = 0x3E;
		} else if (control.gainB + control.gainA >= 1) {
			directionCode = 0x0E;
		} else if (control.gainB + control.gainA <= -1) {
			directionCode = 0x2C;
		}
		
		// The combined cases override the single-axis code. The modeIndex == 1 branch is reached
		// only when the vertical sum is at least 1 and the lateral sum lies strictly between -1
		// and 1.
		if (control.gainB + control.gainA >= 1 && control.offsetX + control.gainC >= 1) {
			directionCode = 0x26;
		} else if (control.gainB + control.gainA >= 1 && control.offsetX + control.gainC <= -1) {
			directionCode = 0x20;
		} else if (control.modeIndex == 1 && (control.gainB + control.gainA >= 1)) {
			directionCode = 0x14;
		} else if (control.gainB + control.gainA <= -1 && control.offsetX + control.gainC >= 1) {
			directionCode = 0x32;
		} else if (control.gainB + control.gainA <= -1 && control.offsetX + control.gainC <= -1) {
			directionCode = 0x38;
		}
		
		// Apart from 0xF0 in code[0], the array is all zeros; the chosen direction goes in as the
		// second argument.
		writeDataBits(code, directionCode);
	}
	
    @Override
	protected final void writeCommand1() {
		// lastOneBitBuffer always gets its low segment, even when command1LowDuration is not
		// positive, while oneBitBuffer gets it only when positive; 1.759 times 44 truncates to 77.
		if (command1HighDuration > 0.f) {
			writeSegment(oneBitBuffer, SignalSegment.COMMAND1_H, (int) (command1HighDuration * 44.0F));
			writeSegment(lastOneBitBuffer, SignalSegment.COMMAND1_H, (int) (command1HighDuration * 44.0F));
		}
		if (command1LowDuration > 0.f) {
			writeInvertedSegment(oneBitBuffer, SignalSegment.COMMAND1_L, (int) (command1LowDuration * 44.0F));
		}
		writeInvertedSegment(lastOneBitBuffer, SignalSegment.COMMAND1_L, (int) (command1LowDuration * 44.0F));
	}

    @Override
	protected final void writeCommand0() {
		if (command0HighDuration > 0.f) {
			writeSegment(zeroBitBuffer, SignalSegment.COMMAND0_H, (int) (command0HighDuration * 44.0F));
			writeSegment(lastZeroBitBuffer, SignalSegment.COMMAND0_H, (int) (command0HighDuration * 44.0F));
		}
		if (command0LowDuration > 0.f) {
			writeInvertedSegment(zeroBitBuffer, SignalSegment.COMMAND0_L, (int) (command0LowDuration * 44.0F));
		}
		writeInvertedSegment(lastZeroBitBuffer, SignalSegment.COMMAND0_L, (int) (command0LowDuration * 44.0F));
	}

	/**
	 * Holds the code chosen by the latest playSignal call and stays readable after it.
	 */
	public int directionCode = 0;
}
