/*
 * Packs a ControlState into a three-byte frame and passes it to writeDataBits. The constructor
 * sets gain and pulse timings before calling setup(), and buildSignal writes frame (1, 0);
 * subclasses reuse this setup and override playSignal or the bit writers.
 */
package com.nordatra.rd2.icontroller.spl;

import com.midavan.robovation.icontroller.ControlState;
import com.midavan.robovation.icontroller.PatternBuffer;
import com.midavan.robovation.icontroller.SignalEncoder;

public class BaseSoundController extends SignalEncoder {

	/**
	 * Constructor
	 * 
	 * Length of the data packet: 3 bytes
	 */
	public BaseSoundController() {
		this.enabled = true;
		
			gain = 0.6f;
			headerHighDuration = 2.2f;
			headerLowDuration = 0.86f;
			command1HighDuration = 1.5f;
			command1LowDuration = 0.86f;
			command0HighDuration = 0.75f;
			command0LowDuration = 0.86f;
		setup();
	}

	@Override
	protected void buildSignal() {
		writeFrame(1, 0);
	}

	/**
	 * Encodes the current control state into a 3-byte data payload.
	 * 
	 * @param control, current controller state
	 */
	@Override
	protected void playSignal(ControlState control) {
		int [] bits = new int[3];
		
		// The low six bits hold offsetY scaled to 63 (0.5 gives 31). The channel goes in bits 7
		// and 6: A sets both (192), B only bit 7 (128), C neither.
		bits[0] += (int) (control.offsetY * 63f);
		switch (control.channelType) {
			case CHANNEL_A:
				bits[0] += 128;
				bits[0] += 64;
				break;
			case CHANNEL_B:
				bits[0] += 128;
				bits[0] += 0;
				break;
			case CHANNEL_C:
				bits[0] += 0;
				bits[0] += 0;
				break;
		}
		
		// The low nibble is (offsetX + gainC) * 15, so 0.4 + 0.2 gives 9; the high nibble is the
		// gainB + gainA sum, scaled the same way.
		bits[1] += (int) ((control.offsetX + control.gainC) * 15f);
		bits[1] |= (int) ((control.gainB + control.gainA) * 15f) << 4;
		// Bits 4..0 hold |phase| rescaled from 32 to 31 (16 gives 15); bits 7, 6 and 5 then flag
		// gainB > gainA, offsetX > gainC and a negative phase.
		bits[2] += (int) (Math.abs(control.phase) / 32.0 * 31.0);

		bits[2] |= (control.gainB > control.gainA ? 1 : 0) << 7;
		bits[2] |= (control.offsetX > control.gainC ? 1 : 0) << 6;
		bits[2] |= ((control.phase >= 0) ? 0 : 1) << 5;
		
		PatternBuffer patternBuffer = new PatternBuffer(bits);
		writeDataBits(patternBuffer.pattern, -1);
	}
}
