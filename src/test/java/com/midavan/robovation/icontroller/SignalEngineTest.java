/*
 * Checks what the encoders write to the AudioTrack by decoding the samples rather than reading
 * encoder state. The listener turns every write into one short[] frame in frames; runs splits a
 * frame into same-sign runs, and bytes turns a chosen run list into bytes by comparing lengths to
 * a threshold, so each test compares bytes or run counts. Tests with a ControllerThread or
 * FastAudioController poll frames from the test thread through awaitFrame, and feed supplies
 * microphone input built by reply. stop halts any thread left in thread and removes the listener
 * and audio source, so nothing leaks into the next test.
 */
package com.midavan.robovation.icontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.os.Parcel;

import com.nordatra.rd2.icontroller.spl.BaseSoundController;
import com.nordatra.rd2.icontroller.spl.Cmd106SoundController;
import com.nordatra.rd2.icontroller.spl.Cmd6030SoundController;
import com.nordatra.rd2.icontroller.spl.DirectionalSoundController;
import com.nordatra.rd2.icontroller.spl.UdiSoundController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Decodes what the encoders write to the AudioTrack. Without device quirks the polarity is -1:
 * high segments are positive lobes, low ones negative, and every sine segment starts with a 0.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalEngineTest {
    /**
     * Lies outside the -1, 0 and 1 that Integer.signum yields, so runs reads it as any non-zero
     * sign and returns positive and negative runs together.
     */
    private static final int LOBES = 2;
    /** Security frame gaps with key 0x38 and command bits 48: guides, bits 1010 111000 1, tail. */
    private static final List<Integer> SECURITY_GAPS =
            Arrays.asList(1276, 836, 22, 8, 22, 8, 22, 22, 22, 8, 8, 8, 22, 2201);

    /**
     * Tests that start a thread store it here so that stop can halt it even after a failed
     * assertion.
     */
    private ControllerThread thread;
    /**
     * The listener can run on the controller's thread while the test thread reads, so each single
     * call on the list is synchronized.
     */
    private final List<short[]> frames = Collections.synchronizedList(new ArrayList<>());
    /**
     * One frame per write, so frames.size() counts writes.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> frames.add(samples(bytes));

    /** The 16-bit little-endian samples of one AudioTrack write. */
    public static short[] samples(byte[] bytes) {
        short[] s = new short[bytes.length / 2];
        // The low byte is masked so that its sign does not spread, and the high byte keeps its
        // sign: bytes 0x01 and 0xFF give 0x01 | 0xFFFFFF00, which is the short -255. This is the
        // reverse of putSample in AudioTrackWriter, and an odd last byte is dropped by the
        // halving.
        for (int i = 0; i < s.length; i++) s[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        return s;
    }

    /**
     * Registered before each test body, so writes made during setup are caught as well.
     */
    @Before
    public void listen() { ShadowAudioTrack.addAudioDataListener(listener); }

    @After
    public void stop() {
        // Halting first keeps the thread from writing after the listener is gone; clearSource
        // drops any source set by feed.
        if (thread != null) thread.halt();
        ShadowAudioTrack.removeAudioDataListener(listener);
        ShadowAudioRecord.clearSource();
    }

    /** Lengths of the maximal runs of samples of one sign (0 gives the silent gaps, LOBES both lobes). */
    public static List<Integer> runs(short[] s, int sign) {
        List<Integer> out = new ArrayList<>();
        // j runs forward while the sign stays that of s[i], and the next run starts at j. For {0,
        // 0, 5, 7, -3, 0} the runs are 2, 2, 1, 1: sign 1 gives [2], sign -1 gives [1], sign 0
        // gives [2, 1] and LOBES gives [2, 1]. An empty array gives an empty list.
        for (int i = 0, j; i < s.length; i = j) {
            int g = Integer.signum(s[i]);
            for (j = i + 1; j < s.length && Integer.signum(s[j]) == g; j++);
            if (sign == LOBES ? g != 0 : g == sign) out.add(j - i);
        }
        return out;
    }

    /** Packs the runs after the first skip into bytes, MSB first: a run longer than limit is a 1. */
    static int[] bytes(List<Integer> lens, int skip, int limit, boolean shortIsOne) {
        // Rounds the bit count up to whole bytes: 25 runs with skip 1 are 24 bits in 3 bytes, and
        // 66 lobes with skip 2 are 64 bits in 8 bytes.
        int[] out = new int[(lens.size() - skip + 7) / 8];
        // Bit k goes to byte k / 8 at mask 0x80 >> (k % 8), so bits fill each byte from the top
        // and unused low bits of the last byte stay 0. The comparison is flipped by shortIsOne:
        // lengths [90, 60, 30] with skip 1 and limit 50 give 0x80 when false and 0x40 when true.
        for (int k = 0; k < lens.size() - skip; k++)
            if (lens.get(skip + k) > limit != shortIsOne) out[k / 8] |= 0x80 >> (k % 8);
        return out;
    }

    private short[] play(SignalEncoder e, ControlState state) {
        frames.clear();
        // playSignal is expected to write the whole frame before it returns, in exactly one write.
        e.playSignal(state);
        assertEquals(1, frames.size());
        return frames.get(0);
    }

    @Test
    public void baseControllerSendsThreeBytes() {
        ControlState s = new ControlState();
        s.channelType = Channel.CHANNEL_B;
        s.offsetY = 1; s.gainB = 1; s.offsetX = 0.5f; s.phase = -16;
        short[] f = play(new BaseSoundController(), s);
        List<Integer> highs = runs(f, 1);
        // One long preamble run and then 24 bit runs; the preamble is skipped before packing.
        assertEquals(25, highs.size());
        assertTrue(highs.get(0) > 80);
        assertArrayEquals(new int[] {0xBF, 0xF7, 0xEF}, bytes(highs, 1, 50, false));
        // preamble lows, then one low per bit except the last
        assertEquals(2 + 23, runs(f, -1).size());
    }

    @Test
    public void udiFrameCarriesModeInByteFive() {
        SignalEncoder e = new UdiSoundController();
        ControlState s = new ControlState();
        int[] expected = {0xFA, 0xE2, 0x12};
        // The same state is reused, so each pass sets both flags: reversed only in mode 0, synced
        // only in mode 1, neither in mode 2.
        for (int mode = 0; mode < 3; mode++) {
            s.reversed = mode == 0;
            s.synced = mode == 1;
            List<Integer> lobes = runs(play(e, s), LOBES);
            assertEquals(2 + 64, lobes.size());
            // Skips the two header lobes; only bytes 5 to 7 of the eight packed bytes are
            // compared.
            int[] b = bytes(lobes, 2, 33, false);
            assertArrayEquals(new int[] {expected[mode], 0xB3, 0xF0}, Arrays.copyOfRange(b, 5, 8));
        }
    }

    @Test
    public void cmd106SendsChecksummedCode() {
        ControlState s = new ControlState();
        s.offsetY = 1;
        List<Integer> lows = runs(play(new Cmd106SoundController(), s), -1);
        // The last bit has no waveform, so 39 of 40 bits are heard.
        assertEquals(1 + 39, lows.size());
        // bytes leaves bits that are not present at 0, so the 40th bit, which is never heard,
        // counts as 0 in the last byte.
        assertArrayEquals(new int[] {0xFE, 0x08, 0x21, 0xE0, 0x60}, bytes(lows, 1, 30, false));
    }

    @Test
    public void cmd106DeadZoneAndStickBalance() {
        SignalEncoder e = new Cmd106SoundController();
        ControlState s = new ControlState();
        s.offsetY = 0.1f; s.weight = 1;
        assertArrayEquals(new int[] {0x02, 0x08, 0x1F, 0xE0, 0x80}, bytes(runs(play(e, s), -1), 1, 30, false));
        s.offsetY = 0.12f; s.weight = 0; s.scale = 1;
        assertArrayEquals(new int[] {0x1E, 0x08, 0x3F, 0xE0, 0x70}, bytes(runs(play(e, s), -1), 1, 30, false));
    }

    @Test
    public void cmd6030SendsReversedInOneFrameOnly() {
        SignalEncoder e = new Cmd6030SoundController();
        ControlState s = new ControlState();
        s.offsetY = 0.5f; s.gainB = 1; s.gainC = 0.5f; s.phase = 32; s.reversed = true;
        List<Integer> highs = runs(play(e, s), 1);
        assertEquals(1 + 32, highs.size());
        // With shortIsOne a high run of 20 samples or fewer reads as 1.
        assertArrayEquals(new int[] {0xBC, 0x7F, 0xFF, 0xC9}, bytes(highs, 1, 20, true));
        assertFalse(s.reversed);
        // The second frame differs from the first only in the top bit of the first byte, 0xBC
        // against 0x3C, because playSignal cleared reversed after the first frame.
        assertArrayEquals(new int[] {0x3C, 0x7F, 0xFF, 0xC9}, bytes(runs(play(e, s), 1), 1, 20, true));
    }

    @Test
    public void directionalFrameLengthIsTheDirectionCode() {
        SignalEncoder e = new DirectionalSoundController();
        ControlState s = new ControlState();
        // The state is kept between the four frames, so each step changes only the fields it sets.
        assertEquals(0x08, runs(play(e, s), 1).size());
        s.offsetX = 0.5f; s.gainC = 0.5f;
        assertEquals(0x44, runs(play(e, s), 1).size());
        s.gainB = 0.5f; s.gainA = 0.5f;
        assertEquals(0x26, runs(play(e, s), 1).size());
        s.offsetX = 0; s.gainC = 0;
        assertEquals(0x0E, runs(play(e, s), 1).size());
    }

    @Test
    public void securityFrameSendsCheckNibbleAndKey() {
        DirectionalSoundController d = new DirectionalSoundController();
        SignalEncoder e = d;
        e.writeFrame(1, 1);
        e.writeFrame(1, 1); // rebuilds the frame instead of appending
        // Dropping whatever the two writeFrame calls wrote leaves the write made by flush as
        // frames.get(0).
        frames.clear();
        d.flush();
        assertEquals(60, d.getSecurityCode());
        assertEquals(SECURITY_GAPS, runs(frames.get(0), 0));
        List<Integer> pulses = runs(frames.get(0), 1);
        // Three guide pulses and the 11 bits.
        assertEquals(3 + 11, pulses.size());
        assertEquals(Arrays.asList(4, 4, 4, 5), pulses.subList(0, 4));
    }

    /** Index of the first frame from index from on that holds bits positive pulses. */
    private int awaitFrame(int from, int bits) throws InterruptedException {
        // Polls every 10 ms for up to 10 s. from is advanced by the inner loop and kept across
        // polls, so frames that were already checked are not checked again; when time runs out it
        // throws rather than returning.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            for (; from < frames.size(); from++)
                if (runs(frames.get(from), 1).size() == bits) return from;
        }
        throw new AssertionError("no frame of " + bits + " bits");
    }

    @Test
    public void controllerThreadFollowsStateUntilHalted() throws Exception {
        SignalEncoder.enabled = true;
        ControlState s = new ControlState();
        ControllerThread t = thread = new ControllerThread(new DirectionalSoundController(), s);
        t.start();
        int first = awaitFrame(0, 0x08);
        // The first write of the thread is the security frame, before the rest frame that was
        // awaited.
        assertEquals(SECURITY_GAPS, runs(frames.get(0), 0));
        // The thread reads the shared state while it runs, so the next matching frame is searched
        // from first on.
        s.offsetX = 1;
        awaitFrame(first, 0x44);
        // The join is bounded at 2 s, so a thread that ignores halt fails the test instead of
        // hanging it.
        t.halt();
        t.join(2000);
        assertFalse(t.isAlive());
    }

    /** Microphone buffer: 10-sample pulses whose ends lie the given spacings apart. */
    static short[] reply(int... spacings) {
        short[] s = new short[44100];
        // The first pulse covers samples 990 to 999; spacings 1001 and 2100 would add pulses
        // ending at 2001 and 4101.
        int end = 1000;
        Arrays.fill(s, end - 10, end, (short) 20000);
        Arrays.fill(s, end + 595, end + 600, (short) 20000); // too narrow to count
        for (int d : spacings) {
            end += d;
            Arrays.fill(s, end - 10, end, (short) 20000);
        }
        return s;
    }

    static void feed(short[] signal) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                // Every read copies from the start of signal, so each read sees the same pulses; a
                // size above the signal's 44100 samples would make arraycopy throw.
                System.arraycopy(signal, 0, buf, offset, size);
                return size;
            }
        });
    }

    @Test
    public void detectSignalDecodesPulseSpacing() {
        DirectionalSoundController d = new DirectionalSoundController();
        ((SignalEncoder) d).writeFrame(1, 1); // security code 60, reply word 30
        FastAudioController c = new FastAudioController(d, new ControlState());
        c.audioRecord = new AudioRecord(1, 44100, 16, 2, 44100);
        c.audioRecord.startRecording();
        // bits 0,1,1,1,1,0,0 from the least significant, at the edges of the 0 and 1 ranges
        feed(reply(1001, 2100, 3099, 2500, 2500, 2099, 1500));
        assertTrue(c.detectSignal());
        // Only the first spacing changes, from 1001 to 1000, and the check fails, so 1000 is
        // outside the range that 1001 is in.
        feed(reply(1000, 2100, 3099, 2500, 2500, 2099, 1500));
        assertFalse(c.detectSignal());
        // Likewise 3099 passes and 3100 fails for the third spacing.
        feed(reply(1001, 2100, 3100, 2500, 2500, 2099, 1500));
        assertFalse(c.detectSignal());
    }

    @Test
    public void fastControllerStreamsStateAfterHandshake() throws Exception {
        // The reply is in place before the thread starts, so the handshake reads it from its first
        // read on.
        feed(reply(1500, 2500, 2500, 2500, 2500, 1500, 1500));
        DirectionalSoundController d = new DirectionalSoundController();
        ((SignalEncoder) d).writeFrame(1, 1);
        ControlState s = new ControlState();
        s.offsetX = 1;
        FastAudioController c = new FastAudioController(d, s);
        (thread = c).start();
        int first = awaitFrame(0, 0x44);
        c.halt();
        c.join(3000);
        assertFalse(c.isAlive());
        int commands = 0;
        // Frames of exactly one positive run written before the first 0x44 state frame are
        // counted, and exactly 25 are expected.
        for (short[] f : frames.subList(0, first)) if (runs(f, 1).size() == 1) commands++;
        assertEquals(25, commands);
    }

    /** A microphone that fails to initialise, as without the permission or when busy. */
    @Implements(AudioRecord.class)
    public static class UnavailableAudioRecord {
        /**
         * Robolectric applies this only when the name and parameters match the AudioRecord method;
         * returning ERROR makes the recorder fail to initialise.
         */
        @Implementation
        protected int native_setup(Object record, Object attributes, int[] rate, int channelMask, int indexMask,
                int format, int size, int[] session, Parcel source, long nativeRecord, int history, int flags) {
            return AudioRecord.ERROR;
        }
    }

    @Test
    @Config(shadows = UnavailableAudioRecord.class)
    public void handshakeEndsWhenTheMicrophoneFails() throws Exception {
        FastAudioController c = new FastAudioController(new DirectionalSoundController(), new ControlState());
        (thread = c).start();
        // Both the handshake thread and its record thread must end by themselves within 8 s, since
        // nothing halts them here.
        c.join(8000);
        assertFalse(c.isAlive());
        assertFalse(c.recordThread.isAlive());
    }
}
