/*
 * Encodes a ControlState as a five-byte frame whose last byte carries a nibble checksum of the
 * first four. It also overrides the bit writers so that each bit is sent low segment first, then
 * high. The constructor sets an empty header low part and shorter pulses than the base class
 * before calling setup().
 */
package com.nordatra.rd2.icontroller.spl;

import com.midavan.robovation.icontroller.ControlState;
import com.midavan.robovation.icontroller.PatternBuffer;
import com.midavan.robovation.icontroller.SignalSegment;

public final class Cmd106SoundController extends BaseSoundController {

	public Cmd106SoundController() {
		this.enabled = true;
			gain = 0.6f;
			headerHighDuration = 1.5f;
			headerLowDuration = 0f;
			command1HighDuration = 0.41f;
			command1LowDuration = 0.93f;
			command0HighDuration = 0.41f;
			command0LowDuration = 0.41f;
		setup();
	}
	
	@Override
	protected final void playSignal(ControlState control) {
		int [] code = new int[5];
		
		// This centres phase on 32: phase 0 gives 32, 32 gives 63 and -32 gives 1. It fills the
		// low six bits of code[3], below the channel bits.
		int sp1 = (int) (32 + 31.0 * control.phase / 32.0);

		code[3] |= sp1;
		
		switch (control.channelType) {
		case CHANNEL_A:
			code[3] |= 0xC0;
			break;
		case CHANNEL_B:
			code[3] |= 0x80;
			break;
		case CHANNEL_C:
			code[3] |= 0x00;
			break;
	}
		
		// offsetY is scaled to 0..63 and values below 7 become 0; the result is shifted into bits
		// 7..2 of code[0].
		int sh3 = (int)(control.offsetY * 63f) & 0x3f;
		if (sh3 < 7) sh3 = 0;
		
		code[0] = sh3 << 2 | code[0];
		
		int channelBit = 0;
		if (control.channel == 0) channelBit = 1;
		code[2] |= channelBit;
		
		// This gives 15 when weight > scale and 31 otherwise. The equality test runs afterwards,
		// so equal values give 16; sm lands in code[2] bits 5..1.
		int sm = 0;
		if (control.weight > control.scale) {
			sm = 15;
		} else {
			sm = 31;
		}
		if (control.weight == control.scale) {
			sm = 16;
		}
		
		int lateralBase[] = {0x00, 0x20};
		// The base is 0 when offsetX > gainC, else 0x20, plus the sum times 32; for example,
		// offsetX 0.5 and gainC 0 give si 16. se uses the same scheme, with base 0 when gainB <
		// gainA.
		int si = (int)(lateralBase[control.offsetX > control.gainC ? 0 : 1] + ((control.offsetX + control.gainC) * 32f));
		int verticalBase[] = {0x00, 0x20};
		int se = (int)(verticalBase[control.gainB < control.gainA ? 0 : 1] + ((control.gainB + control.gainA) * 32f));
		
		// The top bits of si go to the low bits of code[0] and its low nibble to the high nibble
		// of code[1]; se bits 5..2 fill code[1]'s low nibble and bits 1..0 go to code[2] bits
		// 7..6.
		code[0] |= si >> 4;
		code[1] |= (si & 0xf) << 4;
		code[1] |= (se & 0x3c) >> 2;
		code[2] |= ((se & 0x03) << 6);
		code[2] = (sm << 1) | code[2];
		// All eight nibbles of code[0..3] are summed and kept mod 16, then moved to the high
		// nibble; a sum of 0x23 gives code[4] = 0x30.
		code[4] |= (((code[0] & 0xf0) >> 4) + ((code[1] & 0xf0) >> 4) + ((code[2] & 0xf0) >> 4) + ((code[3] & 0xf0) >> 4) + (code[0] & 0x0f) + (code[1] & 0x0f) + (code[2] & 0x0f) + (code[3] & 0x0f)) & 0x0f;
		code[4] <<= 4;

		PatternBuffer patternBuffer = new PatternBuffer(code);
		writeDataBits(patternBuffer.pattern, -1);
	}

	
    private int frameCounterA = 0;
    private int frameCounterB = 0;
    private int frameCounterC = 0;
    
    /**
     * Each segment is written only when its duration is positive, and its length is the duration
     * times 44, truncated, so 0.41 gives 18.
     */
    @Override
	protected final void writeCommand1() {
		if (command1LowDuration > 0.f) {
			writeInvertedSegment(oneBitBuffer, SignalSegment.COMMAND1_L, (int) (command1LowDuration * 44.0F));
		}
		if (command1HighDuration > 0.f) {
			writeSegment(oneBitBuffer, SignalSegment.COMMAND1_H, (int) (command1HighDuration * 44.0F));
		}
	}
	
    @Override
	protected final void writeCommand0() {
		if (command0LowDuration > 0.f) {
			writeInvertedSegment(zeroBitBuffer, SignalSegment.COMMAND0_L, (int) (command0LowDuration * 44.0F));
		}
		if (command0HighDuration > 0.f) {
			writeSegment(zeroBitBuffer, SignalSegment.COMMAND0_H, (int) (command0HighDuration * 44.0F));
		}
	}
}
