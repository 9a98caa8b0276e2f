/*
 * Builds an eight-byte frame from a ControlState, with bits split for writing. Throttle, lateral,
 * vertical and trim values are scaled, and a five-bit checksum is taken over the unreversed
 * values. Each field is then bit-reversed and packed with several parity bits. The last two bytes
 * are constants.
 */
package com.nordatra.rd2.icontroller.spl;

import com.midavan.robovation.icontroller.ControlState;
import com.midavan.robovation.icontroller.PatternBuffer;
import com.midavan.robovation.icontroller.SignalEncoder;

public final class UdiSoundController extends BaseSoundController {

	public UdiSoundController() {
		this.enabled = true;
		this.splitBits = true;
			headerHighDuration = 3.f;
			headerLowDuration = 0.f;
			command1HighDuration = 1.f;
			command1LowDuration = 0.f;
			command0HighDuration = 0.5f;
			command0LowDuration = 0.f;
		setup();
	}

	@Override
	protected final void buildSignal() {
		writeFrame(1, 0);
	}
	
	@Override
	protected final void playSignal(ControlState control) {
		int [] bits = new int[8];
		
		// Phase is scaled to 15 per 32; non-positive phase becomes 0x10 - sp1, so 0 gives 16, -16
		// gives 16 - (-7) = 23, and +16 gives 7.
		int sp1 = (int) (15.0 * control.phase / 32.0);
		if (control.phase <= 0) sp1 = 0x10 - sp1;
		int sw2 = (int)(control.offsetY * 127f);
		if (sw2 < 7) sw2 = 0;
		int lateralBase[] = {0x00, 0x10};
		// The base is 0 when offsetX < gainC, else 0x10; sv uses base 0 when gainB < gainA, else
		// 8, with its sum scaled by 7.
		int sx2 = (int)(lateralBase[control.offsetX < control.gainC ? 0 : 1] + ((control.offsetX + control.gainC) * 15f));
		int verticalBase[] = {0x00, 0x08};
		int sv = (int)(verticalBase[control.gainB < control.gainA ? 0 : 1] + ((control.gainB + control.gainA) * 7f));
		
		// Reversed takes priority over synced: the high nibble of bits[5] is 0xF, 0xE or 0x1.
		if (control.reversed) {
			bits[5] |= 0xF0;
		} else if (control.synced) {
			bits[5] |= 0xE0;
		} else {
			bits[5] |= 0x10;
		}
		
		// The checksum is taken before the reversal below and kept to five bits. Its bit 4 gains
		// bits[5] bit 7, which is set for reversed or synced.
		int checksum = ((sw2 + sx2 + ((sp1 & 0x1e) >> 1) + ((sv & 0x01) << 4) + 0x08 + ((bits[5] >> 3) & 0x10)) & 0x1f);
		
		checksum = SignalEncoder.reverseBits(checksum, 5);
		sw2 = SignalEncoder.reverseBits(sw2, 7);
		sx2 = SignalEncoder.reverseBits(sx2, 5);
		sv = SignalEncoder.reverseBits(sv, 4);
		sp1 = SignalEncoder.reverseBits(sp1, 5);
		
		switch (control.channelType) {
			case CHANNEL_A:
				bits[0] |= 0x01;
				bits[2] |= 0x00;
				break;
			case CHANNEL_B:
				bits[0] |= 0x00;
				bits[2] |= 0x80;
				break;
			case CHANNEL_C:
				bits[0] |= 0x01;
				bits[2] |= 0x80;
				break;
		}
		
		// calculation with bits
		bits[0] = sw2 << 1 | bits[0];
		// Bit 7 of bits[1] is bitParity of the finished bits[0].
		bits[1] = (SignalEncoder.bitParity(bits[0], 8) << 7) | bits[1];
		bits[1] |= (sx2 << 2);
		// Bit 6 combines bitParity of sx2 with the channel bit 7 of bits[2], mod 2.
		bits[2] = (SignalEncoder.bitParity(sx2, 5) + ((bits[2] & 0x80) >> 7)) % 2 << 6 | bits[2];
		bits[2] |= (sp1 & 0xf) << 2;
		bits[2] |= (sv >> 2);
		bits[3] |= (sv & 3) << 6;
		bits[3] = (SignalEncoder.bitParity(sp1 & 0xf, 4) + SignalEncoder.bitParity(sv, 4)) % 2 << 5 | bits[3];
		bits[4] |= (sp1 & 0x10) << 1;
		bits[4] |= 1;
		// Bit 3 is bitParity of the high nibble of bits[5] plus 1, mod 2.
		bits[5] |= (SignalEncoder.bitParity((bits[5] >> 4) & 0xF, 4) + 1) % 2 << 3;
		// Each term moves one bit to bit 7: bit 7 of bits[0], bit 6 of bits[1], bit 5 of bits[2]
		// and bit 3 of bits[4]. After >> 3, bit 4 is set when an odd number of them are set, since
		// 0x80 and 0x180 give 0x10 while 0x100 gives 0x20.
		bits[3] |= ((bits[0] & 0x80) + ((bits[1] << 1) & 0x80) + ((bits[2] << 2) & 0x80) + ((bits[4] << 4) & 0x80)) >> 3 & 0x10;
		bits[3] |= checksum;
		bits[5] |= 2;
		bits[6] = 0xB3;
		bits[7] = 0xF0;
		// This must run last because it reads bits[3] after its checksum and parity bits are in
		// place.
		bits[4] = (SignalEncoder.bitParity(sp1 & 0x10, 5) + SignalEncoder.bitParity(bits[3] << 3, 8)) % 2 << 4 | bits[4];
		
		PatternBuffer patternBuffer = new PatternBuffer(bits);
		writeDataBits(patternBuffer.pattern, -1);
	}
}
