package com.midavan.robovation.icontroller;

import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Signal encoder that adds the security handshake tone in front of the commands.
 */
public abstract class SecurityToneEncoder extends SignalEncoder {
	/**
	 * Filled by setup and played by playSecurityTone. It stays null until setup has run.
	 */
	protected ArrayList securityTone;
	protected int securityCode = 0;
	/**
	 * Only the low six bits are sent. The default 7 gives a checksum of 7.
	 */
	protected int securityKey = 7;
	protected int checksum = 0;
	protected int commandBits = 0;
	protected int checkNibble = 0;
	/**
	 * Guide gap lengths are multiplied by 44 to get a sample count, so 2.9 gives 127 and 2.3 gives
	 * 101.
	 */
	protected float guideLength1 = 2.9F;
	protected float guideLength2 = 2.3F;

	@Override
	protected final int getSegmentFrequency(SignalSegment segment) {
		int frequency;
		switch (segment) {
		case SECURITY_HEADER_H:
			frequency = halfPeriodToFrequency(0.2F);
			break;

		case SECURITY_HEADER_L_L:
			frequency = 0;
			break;

		case SECURITY_HEADER_S:
			frequency = halfPeriodToFrequency(0.1F);
			break;

		default:
			frequency = super.getSegmentFrequency(segment);
			break;
		}
		return frequency;
	}

	@Override
	protected final void writeToneToBuffer(int frequency, int length, int polarity, double phase, ShortBuffer buffer) {
		// Phase advance per sample at 44100 samples per second. It is also scaled by speedFactor, so
		// the pitch moves with the ratio.
		float step = (float) (6.283185307179586 * frequency * speedFactor / 44100.0);
		// silent parts and tone parts are stretched in opposite directions by the duty ratio
		int count = frequency == 0 ? (int) (length * speedFactor) : (int) (length * (2.0F - speedFactor));
		// With speedFactor 0.8 and length 100, silence gets 80 samples and a tone gets 120.
		for (int index = 0; index < count; index++) {
			// square wave: the sign flips every half period
			double value = (int) (phase / Math.PI) % 2 > 0 ? -(-1.0F + phaseOffset) * polarity : -(1.0F + phaseOffset) * polarity;
			if (frequency == 0) {
				value = 0.0;
			}
			// phaseOffset pulls both levels down. With phaseOffset 0.1 and polarity 1 the levels are 0.9 and
			// -1.1 before gain.
			double sample = value * gain;
			// Clamping keeps sample * 32767 inside the short range. An unclamped value above 1
			// would wrap when cast.
			if (sample > 1.0) {
				sample = 1.0;
			} else if (sample < -1.0) {
				sample = -1.0;
			}
			buffer.put((short) (sample * 32767.0));
			// phase is a copy, so each call starts from whatever phase the caller passes.
			phase += step;
		}
	}

	@Override
	protected final void writeToneToList(int frequency, int length, int polarity, double phase, ArrayList list) {
		float step = (float) (6.283185307179586 * frequency * speedFactor / 44100.0);
		// silent parts and tone parts are stretched in opposite directions by the duty ratio
		int count = frequency == 0 ? (int) (length * speedFactor) : (int) (length * (2.0F - speedFactor));
		for (int index = 0; index < count; index++) {
			// square wave: the sign flips every half period
			double value = (int) (phase / Math.PI) % 2 > 0 ? -(-1.0F + phaseOffset) * polarity : -(1.0F + phaseOffset) * polarity;
			if (frequency == 0) {
				value = 0.0;
			}
			double sample = value * gain;
			if (sample > 1.0) {
				sample = 1.0;
			} else if (sample < -1.0) {
				sample = -1.0;
			}
			list.add((float) sample);
			phase += step;
		}
	}

	@Override
	protected final void writeSecurityBit(ShortBuffer buffer, int bit) {
		// some Samsung models need the command segments instead of the plain security segment
		if (bit > 0) {
			// indexOf matches substrings, so any model name containing one of these also switches
			// segments.
			if (model.indexOf("GT-P3100") == -1 && model.indexOf("GT-I9300") == -1 && model.indexOf("GT-N7100") == -1) {
				writeInvertedSegment(buffer, SignalSegment.SECURITY_S, 22);
			} else {
				writeInvertedSegment(buffer, SignalSegment.SECURITY_COMMAND_L_H, 22);
			}
		} else if (model.indexOf("GT-P3100") == -1 && model.indexOf("GT-I9300") == -1 && model.indexOf("GT-N7100") == -1) {
			writeInvertedSegment(buffer, SignalSegment.SECURITY_S, 8);
		} else {
			writeInvertedSegment(buffer, SignalSegment.SECURITY_COMMAND_L_L, 8);
		}
		// Every bit ends with the same 5-length separator. Only the leading length, 22 or 8,
		// carries the value.
		writeSegment(buffer, SignalSegment.SECURITY_HEADER_S, 5);
	}

	/**
	 * These segments set the shared gain to 0.4. Other segments return it unchanged, so 0.4
	 * carries over to them.
	 */
	@Override
	protected final float applyGain(SignalSegment segment) {
		switch (segment) {
		case SECURITY_HEADER_L_L:
		case SECURITY_COMMAND_L_H:
		case SECURITY_COMMAND_L_L:
			gain = 0.4F;
			break;

		default:
			break;
		}
		return gain;
	}

	@Override
	protected final float applyGainLimit(SignalSegment segment) {
		switch (segment) {
		case HEADER_L:
		case COMMAND1_L:
		case COMMAND0_L:
			gain = (float) (gain * 0.5);
			break;

		default:
			break;
		}
		return gain;
	}

	@Override
	protected final void writeFrame(int high, int low) {
		// high lands in bit 5 and low in bit 4, so 1 and 1 give 48. OR keeps bits set by earlier
		// calls.
		commandBits |= (high << 5) + (low << 4);
		buildSecurityArray();
	}

	@Override
	public void setup() {
		super.setup();
		securityTone = new ArrayList<>();
		if (model.indexOf("HTC One X") != -1) {
			writeTimedSegmentToList(securityTone, SignalSegment.SECURITY_HEADER_H, 35200);
		} else {
			writeTimedSegmentToList(securityTone, SignalSegment.SECURITY_HEADER_H, 17600);
		}
		writeSegmentToList(securityTone, SignalSegment.SECURITY_S);
		securityTone.trimToSize();
	}

	protected void computeSecurityCode() {
		// weighted sum of the six key bits
		checksum = (securityKey >> 5 & 1) * 3 + (securityKey >> 4 & 1) * 1 + (securityKey >> 3 & 1) * 2 + (securityKey >> 2 & 1) * 1 + (securityKey >> 1 & 1) * 2 + (securityKey & 1) * 4;
		// & applies after the sums, so only the low four bits remain. Key 7 with no command bits
		// gives 7 ^ 6 = 1.
		checkNibble = (checksum ^ 6) + (commandBits >> 2) + (commandBits & 3) & 0xf;
		// + binds before ^. Key 7 with no command bits gives 7 ^ 0x99 = 158, which is then
		// reversed over seven bits.
		securityCode = checksum + commandBits ^ 0x99;
		securityCode = reverseBits(securityCode, 7) & 0x7f;
	}

	public final int getSecurityCode() {
		return securityCode;
	}

	/**
	 * clear() resets the position, so each call rewrites the frame from the start of securityBuffer.
	 */
	protected final void buildSecurityArray() {
		securityBuffer.clear();
		// Frame order is three headers split by two guide gaps, then four check bits, six key bits
		// most significant first, a closing 1 bit and a long tail.
		writeSegment(securityBuffer, SignalSegment.SECURITY_HEADER_H, 4);
		writeInvertedSegment(securityBuffer, SignalSegment.SECURITY_S, (int) (guideLength1 * 44.0F));
		writeSegment(securityBuffer, SignalSegment.SECURITY_HEADER_H, 4);
		writeInvertedSegment(securityBuffer, SignalSegment.SECURITY_S, (int) (guideLength2 * 44.0F));
		writeSegment(securityBuffer, SignalSegment.SECURITY_HEADER_H, 4);
		// Must run here, because the following writes read checkNibble.
		computeSecurityCode();
		writeSecurityBit(securityBuffer, checkNibble >> 3 & 1);
		writeSecurityBit(securityBuffer, checkNibble >> 2 & 1);
		writeSecurityBit(securityBuffer, checkNibble >> 1 & 1);
		writeSecurityBit(securityBuffer, checkNibble & 1);
		writeSecurityBit(securityBuffer, securityKey >> 5 & 1);
		writeSecurityBit(securityBuffer, securityKey >> 4 & 1);
		writeSecurityBit(securityBuffer, securityKey >> 3 & 1);
		writeSecurityBit(securityBuffer, securityKey >> 2 & 1);
		writeSecurityBit(securityBuffer, securityKey >> 1 & 1);
		writeSecurityBit(securityBuffer, securityKey & 1);
		writeSecurityBit(securityBuffer, 1);
		if (model.indexOf("GT-N7100") != -1) {
			// Only on one listed model, an extra 44-length segment comes before the tail.
			writeInvertedSegment(securityBuffer, SignalSegment.SECURITY_COMMAND_L_L, 44);
		}
		writeInvertedSegment(securityBuffer, SignalSegment.SECURITY_S, 2200);
		// pad to an even number of samples
		if (securityBuffer.position() % 2 != 0) {
			securityBuffer.put((short) 0);
		}
	}

	/**
	 * Plays the list built in setup, so setup must run first.
	 */
	public final void playSecurityTone() {
		audioWriter.write(securityTone);
		audioWriter.play();
	}
}
