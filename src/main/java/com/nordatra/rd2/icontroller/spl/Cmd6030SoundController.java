/*
 * Encodes a ControlState into four bytes: the first three hold the throttle, the two larger gains
 * and the trim with direction flags. The fourth holds the channel bits over a six-bit checksum of
 * the first three bytes. A reversed request is consumed here, so it is sent in one frame only.
 */
package com.nordatra.rd2.icontroller.spl;

import com.midavan.robovation.icontroller.ControlState;
import com.midavan.robovation.icontroller.PatternBuffer;

public final class Cmd6030SoundController extends BaseSoundController {

	public Cmd6030SoundController() {
		this.enabled = true;
			gain = 0.6f;
			headerHighDuration = 2.3f;
			headerLowDuration = 1.0f;
			command1HighDuration = 0.3f;
			command1LowDuration = 0.7f;
			command0HighDuration = 0.7f;
			command0LowDuration = 0.3f;
			gapMs = 125;
		setup();
	}
	
	@Override
	protected final void playSignal(ControlState control) {
		int []code = new int[4];
		
		// offsetY times 120 is kept to seven bits; bit 7 of code[0] is left for the reversed flag.
		int sw2 = (int)(control.offsetY * 120f);
		code[0] = sw2 & 0x7f;
		
		float m = 0;
		// Only the larger value of each pair is sent, scaled by 15 and kept to four bits; the high
		// nibble of code[1] holds the larger of offsetX and gainC.
		if (control.gainB > control.gainA) m = control.gainB;
		else m = control.gainA;
		
		int se = (int)(m * 15f);
		se &= 0x0f;
		
		code[1] = se;
		
		float l = 0;
		if (control.offsetX > control.gainC) l = control.offsetX;
		else l = control.gainC;
		
		int si = (int)(l * 15f);
		si &= 0x0f;
		code[1] = si << 4 | code[1];
		
		int t = (int) (Math.abs(control.phase) / 32.0 * 31.0);
		code[2] = t;
		
		if ((control.gainC > control.offsetX)) {
			code[2] |= 0x80;
		}
		
		if (control.gainA < control.gainB) {
			code[2] |= 0x40;
		}
		
		if ((control.phase > 0)) {
			code[2] |= 0x20;
		}
		
		// The flag is cleared on the shared ControlState right after it is encoded, so the next
		// call sends bit 7 as 0 unless reversed is set again.
		if (control.reversed) {
			code[0] |= 0x80;
			control.reversed = !control.reversed;
		}
		
		switch (control.channelType) {
			case CHANNEL_A:
				code[3] += 128;
				code[3] += 64;
				break;
			case CHANNEL_B:
				code[3] += 128;
				code[3] += 0;
				break;
			case CHANNEL_C:
				code[3] += 0;
				code[3] += 0;
				break;
		}
		
		// The + operators bind tighter than &, so this is (code[0] + code[1] + code[2] + 15) &
		// 0x3f; for example, 10 + 20 + 30 + 15 = 75 gives 11.
		int checksum = code[0] + code[1] + code[2] + 0x0f & 0x3f;
		code[3] |= checksum;

		PatternBuffer patternBuffer = new PatternBuffer(code);
		writeDataBits(patternBuffer.pattern, -1);
	}
}
