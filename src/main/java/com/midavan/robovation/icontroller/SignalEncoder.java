/*
 * Synthesizes audio waveforms for a bit-serial signal. setup reads the device identity from
 * android.os.Build and calls the subclass's buildSignal to set the durations. It then renders
 * preamble, trailer and per-bit tone pieces into ShortBuffers and keeps their backing arrays.
 * writeDataBits later joins the preamble, one piece per data bit and the trailer into outputBuffer
 * and hands it to the AudioTrackWriter, while writeFrame renders a separate security frame that
 * flush sends. Every segment's frequency comes from getSegmentFrequency, its gain from applyGain
 * then applyGainLimit, and its sign from getPolarity, and all three vary by device model; setup
 * must run before any write method, since the model strings it sets are read unguarded.
 */
package com.midavan.robovation.icontroller;

import android.os.Build;

import java.nio.ShortBuffer;
import java.util.ArrayList;

public abstract class SignalEncoder {
    /**
     * Static, so every encoder shares it; setup lowers it to 0.6 on a GT-I9100 device, and nothing
     * shown restores it. applyGainLimit multiplies the low halves by it, so a COMMAND1_L gain of
     * 0.5 becomes 0.45 with the default.
     */
    protected static float decayFactor = 0.9F;

    public static boolean enabled = false;

    public static int repeatCount = 1;

    /**
     * Added to the sine before scaling, so a nonzero value also moves the frequency-0 "silent"
     * segments off zero.
     */
    protected static float phaseOffset = 0.0F;

    /**
     * Scales both the phase step and the sample counts in writeToneToBuffer and writeToneToList:
     * silence lasts length × speedFactor samples, a tone length × (2 − speedFactor). With 1.2, a
     * 44-sample tone shrinks to 35 samples while each sample advances the phase 1.2 times as far,
     * and 44 samples of silence grow to 52.
     */
    static float speedFactor = 1.0f;

    /**
     * Pieces for the final bit when writeBits uses them; they hold only the high half of a bit,
     * because writeCommand1 and writeCommand0 write no low half into the last-bit buffers.
     */
    protected short[] lastOneSamples;
    protected short[] lastZeroSamples;

    /**
     * Copied from android.os.Build in setup and null until then; the device checks match
     * manufacturer, model and product by substring, and device by equality.
     */
    String manufacturer;
    String product, device, model, release;
    /**
     * Defaults to 80; setup lowers it to 40 when the model contains HTC One X.
     */
    public int gapMs;

    /**
     * setup fills most of these once, and writeFrame fills securityBuffer. Afterwards each
     * buffer's position marks how many samples of the matching array are valid, and writeDataBits
     * and writeBits copy exactly that many. A write past a buffer's capacity (4096 for most)
     * throws BufferOverflowException.
     */
    protected ShortBuffer oneBitBuffer,
                          zeroBitBuffer,
                          lastOneBitBuffer,
                          lastZeroBitBuffer,
                          preambleBuffer,
                          trailerBuffer,
                          outputBuffer,
                          securityBuffer,
                          oddOneBitBuffer,
                          oddZeroBitBuffer;

    /**
     * Backing arrays of the buffers above, captured at the end of setup; ShortBuffer.allocate
     * gives an array-backed buffer, so these share storage with it and securitySamples reflects
     * later writeFrame calls.
     */
    protected short[] oddOneSamples, oddZeroSamples,
                   preambleSamples, trailerSamples, oneBitSamples, zeroBitSamples, securitySamples;

    /**
     * Scratch value for the tone being written: each segment write resets it to 1 and recomputes
     * it, and plain tone writes set it to 1, so no value carries over from one write to the next.
     */
    protected float gain;

    protected AudioTrackWriter audioWriter;

    /**
     * When true, writeDataBits alternates plain and odd pieces by bit position instead of using
     * the last-bit pieces. It must be set before setup, which reads it to decide whether to fill
     * the odd buffers.
     */
    protected boolean splitBits;

    /**
     * Half-period durations in milliseconds: a piece is 44 samples per millisecond long, and its
     * tone frequency is 1000 / (2 × duration). So 0.5 ms gives 22 samples of a 1000 Hz tone, about
     * half a cycle.
     */
    protected float command0HighDuration, command0LowDuration, command1HighDuration,
            command1LowDuration, headerHighDuration, headerLowDuration;
    protected float tailLowDuration, tailHighDuration;

    protected abstract void buildSignal();

    /**
     * All durations start at zero, so the subclass must set them in buildSignal, which setup calls
     * before it renders anything.
     */
    public SignalEncoder()
    {
        gapMs = 80;
        gain = 0.6F;
        audioWriter = new AudioTrackWriter();
        splitBits = false;
        command0HighDuration = 0.0F;
        command0LowDuration = 0.0F;
        command1HighDuration = 0.0F;
        command1LowDuration = 0.0F;
        headerHighDuration = 0.0F;
        headerLowDuration = 0.0F;
        tailHighDuration = 0.0F;
        tailLowDuration = 0.0F;
    }

    /**
     * Converts a half period in milliseconds to whole hertz, truncating: 0.2 gives 2500 and 40
     * gives 12 (from 12.5). A zero half period gives an infinite float, which the cast turns into
     * Integer.MAX_VALUE; in setup's HEADER_L_PR write the length is then zero too, so no samples
     * are written.
     */
    protected static int halfPeriodToFrequency(float halfPeriodMs)
    {
        return (int)(1000.0F / (2.0F * halfPeriodMs));
    }

    /**
     * Mirrors the low length bits, moving bit i to position length − 1 − i: it shifts left when
     * the target is higher and right otherwise, and it drops bits at or above length. For example,
     * reg 6 (110) with length 3 keeps bit 1 in place and shifts bit 2 right by 2 to bit 0, giving
     * 3 (011).
     */
    public static int reverseBits(int reg, int length) {
        int new_reg = 0;
        for (int i = 0; i < length; i++)
          if (length - 2 * i - 1 < 0)
            new_reg |= (reg & (int)Math.pow(2, i)) >> Math.abs(length - 2 * i - 1);
          else
            new_reg |= (reg & (int)Math.pow(2, i)) << length - 2 * i - 1;
        return new_reg;
    }

    protected abstract void playSignal(ControlState state);

    /**
     * Order matters: the gain is reset to 1, applyGain may replace it by segment and model, then
     * applyGainLimit scales or overrides that result. getSegmentFrequency supplies the frequency;
     * length supplies the sample count.
     */
    private void writeSegmentPhased(ShortBuffer samples, int length, double initialPhase, SignalSegment segment)
    {
        int frequency = getSegmentFrequency(segment);

        gain = 1.0F;
        this.gain = applyGain(segment);
        this.gain = applyGainLimit(segment);

        // getPolarity is evaluated on every call, so the model strings must already be set.
        writeToneToBuffer(frequency, length, getPolarity(), initialPhase,samples);
    }

    // Writes a clipped sine tone at 44.1 kHz; frequency 0 produces silence of the given length.
    protected void writeToneToBuffer(int frequency, int length, int polarity, double initialPhase, ShortBuffer outputSamples)
    {
        // A step of 0 (frequency 0) keeps the phase fixed at 0 or π, whose sine is about zero, so the
        // output is flat.
        float step = (float)(2.0D * (Math.PI * frequency) * speedFactor/ 44100.0D);
        double phase = initialPhase;
        int iSamples = 0;
        if (frequency == 0)
          iSamples = (int)(length * speedFactor);
        else
          iSamples = (int)(length * (2.0F - speedFactor));

        for (int j = 0; j < iSamples; j++)
        {
          // With the default polarity −1 this equals (phaseOffset + sin) × gain, and polarity 1
          // flips it. Clipping to ±1 before scaling keeps the product inside the short range, so a
          // gain above 1 or a large phaseOffset flattens the peaks instead of wrapping them.
          double d = -(phaseOffset + Math.sin(phase)) * polarity * this.gain;
          if (d > 1.0D)
            d = 1.0D;
          else if (d < -1.0D) {
            d = -1.0D;
          }

          outputSamples.put((short)(32767.0D * d));

          phase += step;
        }
    }

    /**
     * Any bit above 0 counts as a one, and zero or negative values count as zeros. Each part is
     * about half a cycle of its tone: 22 samples at 1000 Hz, 8 at 2500 Hz, then 4 at 5000 Hz,
     * since one cycle at 44.1 kHz lasts 44.1, 17.64 and 8.82 samples.
     */
    protected void writeSecurityBit(ShortBuffer buffer, int bit) {
        if (bit > 0)
            writeInvertedSegment(buffer, SignalSegment.SECURITY_COMMAND_L_H, 22);
        else
            writeInvertedSegment(buffer, SignalSegment.SECURITY_COMMAND_L_L, 8);

        writeSegment(buffer, SignalSegment.SECURITY_HEADER_S, 4);
    }

    protected final void writeTone(ShortBuffer buffer, int frequency, int length)
    {
        writeToneWithPhase(buffer, frequency, length, 0.0D);
    }

    protected final void writeSegment(ShortBuffer buffer, SignalSegment segment, int length)
    {
        writeSegmentPhased(buffer,length, 0.0D, segment);
    }

    protected final void writeSegmentToList(ArrayList list, SignalSegment segment)
    {
        // 17600 samples is about 0.4 s at 44.1 kHz; the π start phase matches the inverted buffer
        // writers.
        writeSegmentListPhased(list, 17600, Math.PI, segment);
    }

    private void writeSegmentListPhased(ArrayList list, int length, double initialPhase,
            SignalSegment segment)
    {
        int frequency = getSegmentFrequency(segment);

        gain = 1.0F;
        this.gain = applyGain(segment);
        this.gain = applyGainLimit(segment);

        writeToneToList(frequency, length, getPolarity(), initialPhase, list);
    }

    /**
     * Works like writeToneToBuffer, but adds each clipped value to a raw ArrayList as a boxed
     * Float between −1 and 1, without the 32767 scaling.
     */
    protected void writeToneToList(int frequency, int length, int polarity, double initialPhase, ArrayList outputSamples)
    {
        float step = (float)(2.0D * (Math.PI * frequency) * speedFactor/ 44100.0D);
        double phase = initialPhase;
        int iSamples = 0;
        if (frequency == 0)
          iSamples = (int)(length * speedFactor);
        else
          iSamples = (int)(length * (2.0F - speedFactor));

        for (int j = 0; j < iSamples; j++)
        {
          double d = -(phaseOffset + Math.sin(phase)) * polarity * this.gain;
          if (d > 1.0D)
            d = 1.0D;
          else if (d < -1.0D) {
            d = -1.0D;
          }

          outputSamples.add((float) d);

          phase += step;
        }
    }

    protected final void writeTimedSegmentToList(ArrayList list, SignalSegment segment, int length)
    {
        writeSegmentListPhased(list, length, 0.0D, segment);
    }

    protected final void writeDataBits(int[] data, int numberOfBits)
    {
        // Bits come from positions 7 down to 0 of each element, most significant first; any higher
        // bits of an int are ignored.
        if (splitBits) {
            boolean done = false;

            if (outputBuffer == null) {
                // 22050 samples is half a second at 44.1 kHz. The buffer is allocated once and
                // reused, and clear resets its position so that each call overwrites the previous
                // frame.
                outputBuffer = ShortBuffer.allocate(22050);
            }

            outputBuffer.clear();
            outputBuffer.put(preambleSamples, 0, this.preambleBuffer.position());
            int k = 0;

            for (int i = 0; i < data.length; i++) {
                for (int j = 7; j >= 0; j--)
                {
                    if ((data[i] >> j & 0x1) > 0)
                    {
                        // Odd bit positions (7, 5, 3, 1) take the odd pieces, and even ones the
                        // plain pieces. For example, data {0xA5} with numberOfBits 4 gives bits 1,
                        // 0, 1, 0 at positions 7 to 4: odd one, plain zero, odd one, plain zero.
                        if (j % 2 > 0)
                            outputBuffer.put(oddOneSamples, 0, oddOneBitBuffer.position());
                        else
                            outputBuffer.put(oneBitSamples, 0, oneBitBuffer.position());
                    }
                    else
                    {
                        if (j % 2 > 0)
                            outputBuffer.put(oddZeroSamples, 0, oddZeroBitBuffer.position());
                        else {
                            outputBuffer.put(zeroBitSamples, 0, zeroBitBuffer.position());
                        }
                    }
                    k++;
                    // A numberOfBits of zero or less never matches, so every bit of every element
                    // is sent.
                    if ((numberOfBits > 0) && (k == numberOfBits)) {
                        done = true;
                        break;
                    }
                }

                if (done) {
                    break;
                }
            }

            outputBuffer.put(trailerSamples, 0, trailerBuffer.position());

            // (position & 1) % 2 is just position & 1, so this pads an odd sample count with one
            // zero to make it even.
            if (((outputBuffer.position() & 0x1) % 2 != 0))
            {
                outputBuffer.put((short) 0);
            }
            audioWriter.write(outputBuffer);
            audioWriter.play();
        } else {
            // Models containing HTC One X get no special last bit; on other models writeBits
            // replaces the final bit with a last-bit piece.
            if (model.indexOf("HTC One X") != -1)
                writeBits(data, numberOfBits, false);
            else {
                writeBits(data, numberOfBits, true);
            }

        }
    }

    /**
     * Counts the set bits among the low numberOfBits and returns 0 for an even count, 1 for an odd
     * one: 0b1011 with 4 has 3 set bits, so it returns 1.
     */
    public static int bitParity(int data, int numberOfBits) {
        int count = 0;
        for (int i = 0; i < numberOfBits; i++) {
            if ((data & (int) Math.pow(2.0D, i)) > 0) {
                count++;
            }
        }
        return count % 2;
    }

    private void writeBits(int[] data, int bitCount, boolean useLast) {
        if (outputBuffer == null) {
            outputBuffer = ShortBuffer.allocate(22050);
        }

        // A negative count means all 8 bits of every element, so the last-bit piece lands on bit 0
        // of the final element. A count of 0 also sends every bit but never passes the last-bit
        // test.
        if (bitCount < 0) {
            bitCount = data.length * 8;
        }

        outputBuffer.clear();
        outputBuffer.put(preambleSamples, 0, preambleBuffer.position());

        int bitsWritten = 0;
        boolean done = false;

        for (int i = 0; i < data.length; i++) {
            for (int j = 7; j >= 0; j--)
            {
                if ((data[i] >> j & 0x1) > 0)
                {
                    // The last-bit piece replaces the bit at index bitCount − 1, for example the
                    // 12th bit when bitCount is 12; with useLast false, every bit uses the plain
                    // pieces.
                    if ((useLast) && (bitCount > 0) && (bitsWritten == bitCount - 1))
                    {
                        outputBuffer.put(lastOneSamples, 0, lastOneBitBuffer.position());
                    } else {
                        outputBuffer.put(oneBitSamples, 0, oneBitBuffer.position());
                    }
                } else {
                    if ((useLast) && (bitCount > 0) && (bitsWritten == bitCount - 1))
                    {
                        outputBuffer.put(lastZeroSamples, 0, lastZeroBitBuffer.position());
                    } else {
                        outputBuffer.put(zeroBitSamples, 0, zeroBitBuffer.position());
                    }
                }
                bitsWritten++;
                if ((bitCount > 0) && (bitsWritten == bitCount)) {
                    done = true;
                    break;
                }
            }
            if (done) {
                break;
            }
        }
        outputBuffer.put(trailerSamples, 0, trailerBuffer.position());

        if (((outputBuffer.position() & 0x1) % 2 != 0))
        {
            outputBuffer.put((short) 0);
        }

        audioWriter.write(outputBuffer);
        audioWriter.play();
    }

    public final void flush()
    {
        // Sends whatever the latest writeFrame left in securityBuffer, whose position marks the
        // end of the frame.
        audioWriter.write(securityBuffer);
        audioWriter.play();
    }

    // Output polarity: inverted on most devices, positive on some HTC and Sony models.
    protected int getPolarity()
    {
        int polarity = -1;

        // Any manufacturer containing HTC gets positive polarity unless its product or model
        // contains one of the excluded strings.
        if ((manufacturer.indexOf("HTC") != -1) && (product.indexOf("htc_vision") == -1) && (product.indexOf("htc_bliss") == -1) && (product.indexOf("htc_shooteru") == -1) && (model.indexOf("HTC EVO 3D") == -1) && (model.indexOf("HTC Aria") == -1) && (model.indexOf("HTC Sensation XL") == -1)
                && (model.indexOf("HTC One SV") == -1) && (model.indexOf("HTC One S") == -1))
        {
            polarity = 1;
        }

        // Checked after the HTC test; a match also sets 1, and no later branch sets −1 back.
        if ((manufacturer.indexOf("Sony") != -1) && ((model.indexOf("X10i") != -1) || (model.indexOf("E15i") != -1) || (model.indexOf("E16i") != -1)))
        {
            polarity = 1;
        }

        return polarity;
    }

    /**
     * Returns the tone frequency for a segment (see halfPeriodToFrequency); 0 means silence.
     * SECURITY_S has no case, so it is always silent. A low half with no duration of its own
     * reuses the high duration.
     */
    protected int getSegmentFrequency(SignalSegment segment)
    {
        int frequency = 0;

        switch(segment)
        {
            case HEADER_L_PR:
                frequency = halfPeriodToFrequency(headerHighDuration);
                break;

            case HEADER_H:
                frequency = halfPeriodToFrequency(headerHighDuration);
                break;

            case HEADER_L:
                frequency = halfPeriodToFrequency(headerLowDuration);
                break;

            case COMMAND1_H:
                frequency = halfPeriodToFrequency(command1HighDuration);
                break;

            case COMMAND1_L:
                if (command1LowDuration == 0.0F)
                    frequency = halfPeriodToFrequency(command1HighDuration);
                else
                    frequency = halfPeriodToFrequency(command1LowDuration);
                break;

            case COMMAND0_H:
                frequency = halfPeriodToFrequency(command0HighDuration);
                break;

            case COMMAND0_L:
                if (command0LowDuration == 0.0F)
                    frequency = halfPeriodToFrequency(command0HighDuration);
                else {
                    frequency = halfPeriodToFrequency(command0LowDuration);
                }

                break;
            case SECURITY_HEADER_H:
                // A 500 Hz cycle lasts 88.2 samples, so each 44-sample SECURITY_HEADER_H piece in
                // writeFrame spans about half a cycle.
                frequency = 500;
                break;

            case SECURITY_HEADER_L_L:
                if ((model.indexOf("HTC One X") != -1) || (model.indexOf("GT-N7100") != -1))
                    frequency = halfPeriodToFrequency(2.0F);
                else
                {
                    // At 2 Hz, an 88-sample piece advances the phase only about 0.025 rad from π,
                    // so the inverted segment stays within about 2.5% of full scale, close to
                    // silence; the two listed models get 250 Hz instead.
                    frequency = 2;
                }

                break;
            case SECURITY_HEADER_S:
                frequency = 5000;
                break;
            case SECURITY_COMMAND_L_H:
                // 0.5 ms gives 1000 Hz, 0.2 ms gives 2500 Hz, and MUTE_L's 40 ms gives 12 Hz after
                // truncating 12.5.
                frequency = halfPeriodToFrequency(0.5F);
                break;
            case SECURITY_COMMAND_L_L:
                frequency = halfPeriodToFrequency(0.2F);
                break;
            case MUTE_L:
                frequency = halfPeriodToFrequency(40.0F);
                break;
        }

        return frequency;
    }

    protected float applyGain(SignalSegment segment)
    {
        // Works on the gain field, which the caller has just set to 1; a branch that assigns
        // nothing leaves that 1. A high half longer than its low half is scaled by low/high but
        // never below 0.6, so 1.0 and 0.4 ms give 0.4, which is raised to 0.6.
        switch(segment) {
            case COMMAND1_H:
                if (command1HighDuration > command1LowDuration)
                {
                    gain = (command1LowDuration / command1HighDuration);
                    if (gain < 0.6F)
                        gain = 0.6F;
                }
                break;

            case COMMAND1_L:
                // A longer low half gets high/low with no floor. A low half of duration 0 is
                // scaled by the ratio of the two high durations, smaller over larger, so 0.4 and
                // 0.8 give 0.5. A nonzero low half that is no longer than the high half keeps 1.
                if (command1LowDuration > command1HighDuration)
                {
                    gain = (command1HighDuration / command1LowDuration);
                }
                else if (command1LowDuration == 0.0F)
                {
                    if (command1HighDuration > command0HighDuration)
                    {
                        gain = (command0HighDuration / command1HighDuration);
                    } else {
                        gain = (command1HighDuration / command0HighDuration);
                    }
                }
                break;

            case COMMAND0_H:
                if (command0HighDuration > command0LowDuration)
                {
                    gain = (command0LowDuration / command0HighDuration);

                    if (gain < 0.6F)
                    {
                        gain = 0.6F;
                    }
                }
                break;

            case COMMAND0_L:
                if (command0LowDuration > command0HighDuration)
                {
                    gain = (command0HighDuration / command0LowDuration);
                }
                else if (command0LowDuration == 0.0F)
                {
                    if (command1HighDuration > command0HighDuration)
                    {
                        gain = (command0HighDuration / command1HighDuration);
                    }
                    else {
                        gain = (command1HighDuration / command0HighDuration);
                    }
                }
                break;
        }

        // These model substrings override every case above with 0.5, including segments the switch
        // does not handle.
        if ((model.indexOf("GT-P3100") != -1) || (model.indexOf("GT-I9300") != -1) || (model.indexOf("GT-N7100") != -1))
        {
            gain = 0.5F;
        }
        return gain;
    }

    /**
     * Appends to trailerBuffer a tail high tone, then an inverted tail low tone, both at gain 1
     * through the plain tone writers. It then adds 1760 samples (40 ms at 44 per ms): an inverted
     * 12 Hz MUTE_L at gain 0.2 on the two listed models, or silence on any other. setup calls it
     * only for certain devices, and on the others the trailer stays empty.
     */
    protected void writeTail()
    {
        if (tailHighDuration > 0.0F)
        {
            writeTone(trailerBuffer, halfPeriodToFrequency(tailHighDuration), (int)(44.0F * tailHighDuration));
        }

        if (tailLowDuration > 0.0F)
        {
            writeInvertedTone(trailerBuffer, halfPeriodToFrequency(tailLowDuration), (int)(44.0F * tailLowDuration));
        }

        if ((model.indexOf("HTC One X") != -1) || (model.indexOf("GT-N7100") != -1))
            writeInvertedSegment(trailerBuffer, SignalSegment.MUTE_L, 1760);
        else
            writeInvertedTone(trailerBuffer, 0, 1760);
    }

    protected final void writeInvertedTone(ShortBuffer buffer, int frequency, int length)
    {
        writeToneWithPhase(buffer, frequency, length, Math.PI);
    }

    protected final void writeInvertedSegment(ShortBuffer buffer, SignalSegment segment, int length)
    {
        writeSegmentPhased(buffer, length, Math.PI,segment);
    }

    private void writeToneWithPhase(ShortBuffer buffer, int frequency, int length, double initialPhase)
    {
        this.gain = 1.0F;
        writeToneToBuffer(frequency, length, getPolarity(), initialPhase, buffer);
    }

    protected float applyGainLimit(SignalSegment segment)
    {
        // Starts from applyGain's result: low halves are multiplied by decayFactor, some security
        // segments are overridden on listed models, and MUTE_L is fixed at 0.2. Finally, any model
        // containing HTC One SV halves whatever resulted, so MUTE_L becomes 0.1.
        switch(segment) {
            case HEADER_L:
                gain *= decayFactor;
                break;

            case COMMAND1_L:
                gain *= decayFactor;
                break;

            case COMMAND0_L:
                gain *= decayFactor;
                break;

            case SECURITY_HEADER_L_L:
                if (model.indexOf("HTC One X") != -1)
                {
                    gain = 0.3F;
                }
                break;

            case SECURITY_COMMAND_L_H:
                if ((model.indexOf("GT-P3100") != -1) || (model.indexOf("GT-I9300") != -1) || (model.indexOf("GT-N7100") != -1) || (model.indexOf("HTC One X") != -1))
                {
                    gain = 0.5F;
                }
                break;

            case SECURITY_COMMAND_L_L:
                if ((model.indexOf("GT-P3100") != -1) || (model.indexOf("GT-I9300") != -1) || (model.indexOf("GT-N7100") != -1) || (model.indexOf("HTC One X") != -1))
                {
                    gain = 0.5F;
                }
                break;

            case MUTE_L:
                gain = 0.2F;
                break;
        }

        if (model.indexOf("HTC One SV") != -1)
        {
            gain *= 0.5F;
        }

        return gain;
    }

    protected void writeCommand1()
    {
        // oneBitBuffer gets the high half and then the inverted low half, and lastOneBitBuffer
        // gets the high half alone when splitBits is off. With splitBits, a fresh oddOneBitBuffer
        // gets only an inverted COMMAND1_L piece, sized by the high duration rather than the low
        // one.
        if (command1HighDuration > 0.0F)
        {
            writeSegment(oneBitBuffer, SignalSegment.COMMAND1_H, (int)(44.0F * command1HighDuration));
            if (!splitBits)
                writeSegment(lastOneBitBuffer, SignalSegment.COMMAND1_H, (int)(44.0F * command1HighDuration));
        }

        if (splitBits)
        {
            oddOneBitBuffer = ShortBuffer.allocate(4096);
            writeInvertedSegment(oddOneBitBuffer, SignalSegment.COMMAND1_L, (int)(44.0F * command1HighDuration));
        }

        if (command1LowDuration > 0.0F)
            writeInvertedSegment(oneBitBuffer, SignalSegment.COMMAND1_L, (int)(44.0F * command1LowDuration));
    }

    protected void writeFrame(int firstVariant, int secondVariant)
    {
        // Clearing first means each call replaces the previous frame. The frame is made of
        // optional model-specific lead-ins, three 500 Hz high pieces separated by two low pieces,
        // and then seven security bits: the two arguments, four zeros and a one. It ends with an
        // optional extra low piece and 440 samples of SECURITY_S silence.
        securityBuffer.clear();

        if (model.indexOf("HTC One S") != -1)
        {
            writeInvertedTone(securityBuffer, 0, 1760);
        }
        if (model.indexOf("HTC One X") != -1)
        {
            writeInvertedSegment(securityBuffer, SignalSegment.SECURITY_HEADER_L_L, 88);
        }

        writeSegment(securityBuffer, SignalSegment.SECURITY_HEADER_H, 44);
        writeInvertedSegment(securityBuffer, SignalSegment.SECURITY_HEADER_L_L, 88);

        writeSegment(securityBuffer, SignalSegment.SECURITY_HEADER_H, 44);
        writeInvertedSegment(securityBuffer, SignalSegment.SECURITY_HEADER_L_L, 88);
        writeSegment(securityBuffer, SignalSegment.SECURITY_HEADER_H, 44);
 
        writeSecurityBit(securityBuffer, firstVariant);
        writeSecurityBit(securityBuffer, secondVariant);

        writeSecurityBit(securityBuffer, 0);
        writeSecurityBit(securityBuffer, 0);
        writeSecurityBit(securityBuffer, 0);
        writeSecurityBit(securityBuffer, 0);

        writeSecurityBit(securityBuffer, 1);
 
        if (model.indexOf("GT-N7100") != -1)
        {
            writeInvertedSegment(securityBuffer, SignalSegment.SECURITY_HEADER_L_L, 44);
        }

        writeSegment(securityBuffer, SignalSegment.SECURITY_S, 440);

        // Pads an odd sample count with one zero, just as writeDataBits does for its output.
        if (securityBuffer.position() % 2 != 0)
        {
            securityBuffer.put((short) 0);
        }
    }

    /**
     * Mirror of writeCommand1 for zero bits, using the COMMAND0 durations and the zero-bit
     * buffers.
     */
    protected void writeCommand0()
    {
        if (command0HighDuration > 0.0F)
        {
            writeSegment(zeroBitBuffer, SignalSegment.COMMAND0_H, (int)(44.0F * command0HighDuration));

            if (!splitBits)
                writeSegment(lastZeroBitBuffer, SignalSegment.COMMAND0_H, (int)(44.0F * command0HighDuration));
        }

        if (splitBits)
        {
            oddZeroBitBuffer = ShortBuffer.allocate(4096);
            writeInvertedSegment(oddZeroBitBuffer, SignalSegment.COMMAND0_L, (int)(44.0F * command0HighDuration));
        }

        if (command0LowDuration > 0.0F)
        {
            writeInvertedSegment(zeroBitBuffer, SignalSegment.COMMAND0_L, (int)(44.0F * command0LowDuration));
        }
    }

    public void setup() {
        // Each call reallocates every buffer, discarding anything an earlier setup or writeFrame
        // wrote.
        manufacturer = Build.MANUFACTURER;
        product = Build.PRODUCT;
        device = Build.DEVICE;
        model = Build.MODEL;
        release = Build.VERSION.RELEASE;

        if (device.equals("GT-I9100")) {
            // decayFactor is static, so this also affects every other encoder in the same process.
            decayFactor = 0.6F;
        }
        if (model.indexOf("HTC One X") != -1) {
            gapMs = 40;
        }
        preambleBuffer = ShortBuffer.allocate(4096);
        trailerBuffer = ShortBuffer.allocate(4096);
        oneBitBuffer = ShortBuffer.allocate(4096);
        zeroBitBuffer = ShortBuffer.allocate(4096);
        securityBuffer = ShortBuffer.allocate(6144);
        lastOneBitBuffer = ShortBuffer.allocate(4096);
        lastZeroBitBuffer = ShortBuffer.allocate(4096);

        if (splitBits)
        {
            oddOneBitBuffer = ShortBuffer.allocate(4096);
            oddZeroBitBuffer = ShortBuffer.allocate(4096);
        }

        // Runs after allocation and before any rendering, so the durations it sets shape every
        // piece below.
        buildSignal();

        // The preamble starts with an inverted lead-in that is as long as the header high half and
        // uses its frequency; a zero headerHighDuration makes this lead-in zero samples long.
        writeInvertedSegment(preambleBuffer, SignalSegment.HEADER_L_PR, (int)(44.0F * headerHighDuration));

        if (headerHighDuration > 0.0F)
        {
            writeSegment(preambleBuffer, SignalSegment.HEADER_H, (int)(44.0F * headerHighDuration));
        }

        if (headerLowDuration > 0.0F)
        {
            writeInvertedSegment(preambleBuffer, SignalSegment.HEADER_L, (int)(44.0F * headerLowDuration));
        }

        // Devices that need an explicit trailer after the data
        if (device.equals("GT-I9000"))
        {
            writeTail();
        }
        else if (model.indexOf("GT-N7100") != -1)
        {
            writeTail();
        }
        else if (device.equals("p990"))
        {
            writeTail();
        }
        else if (model.indexOf("HTC Sensation XL") != -1)
        {
            writeTail();
        } else {
            // The release prefixes 4.0.3 and 4.0.4 get a tail on any device that reaches this
            // branch.
            if ((model.indexOf("GT-P3100") != -1) || (release.startsWith("4.0.3")) || (release.startsWith("4.0.4"))) {
                writeTail();
            }
            else {
                if (this.device.equals("LT28h"))
                    writeTail();
            }
        }
        writeCommand0();
        writeCommand1();

        // array() returns each buffer's whole backing array at full capacity, so the stored
        // positions, not these lengths, tell how many samples are valid.
        preambleSamples = preambleBuffer.array();
        trailerSamples = trailerBuffer.array();
        oneBitSamples = oneBitBuffer.array();
        zeroBitSamples = zeroBitBuffer.array();
        securitySamples = securityBuffer.array();

        lastOneSamples = lastOneBitBuffer.array();
        lastZeroSamples = lastZeroBitBuffer.array();

        if (splitBits) {
            // The odd arrays are set only with splitBits and stay null without it, so splitBits
            // must keep the same value from setup through writeDataBits.
            oddOneSamples = oddOneBitBuffer.array();
            oddZeroSamples = oddZeroBitBuffer.array();
        }
    }
}
