/*
 * Runs the controller screens in Robolectric and checks the ControlState, views and audio that
 * touches and clicks produce. open builds, resumes and focuses a screen, and the focus call is
 * what lets iCon work out the stick zones and knob centre. AudioTrack writes from the screens'
 * controller threads go into the static frames list, which is used only while synchronized on
 * itself; await and awaitFrame poll it while idling the main looper so that posted work runs on
 * the test thread. close pauses every opened screen, which in iCon halts its controller and
 * unregisters the headset receiver and sensor listener.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.midavan.robovation.icontroller.ControlState;
import com.midavan.robovation.icontroller.SignalEngineTest;
import com.midavan.robovation.icontroller.ViewIds;
import com.midavan.robovation.icontroller.screen.iCon;
import com.nordatra.rd2.icontroller.spl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The copter screens at 480x320 dp, density 1: the left stick zone is x < 220, the right knob is
 * centred at (370, 170) with a radius of 35, and both take y between 25 and 295.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land")
public class ControllerScreensTest {
    /**
     * Static and shared by every screen of a test; the listener adds on controller threads and
     * close clears it after each test.
     */
    static final List<short[]> frames = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> {
        synchronized (frames) {
            frames.add(SignalEngineTest.samples(bytes));
        }
    };
    /**
     * Every screen opened by the test, including several of one class, so that close pauses each
     * one.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void listen() {
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void close() {
        // Pausing first means no controller thread still writes once the listener is removed.
        for (ActivityController<? extends Activity> screen : opened) screen.pause();
        ShadowAudioTrack.removeAudioDataListener(listener);
        synchronized (frames) {
            frames.clear();
        }
    }

    <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        // Calls onWindowFocusChanged, which in iCon reads the knob geometry and fills in zones
        // left at 0. Without it zoneBottom could stay 0, and handleTouch would then skip every
        // pointer with y at or above 0.
        screen.windowFocusChanged(true);
        opened.add(screen);
        return screen.get();
    }

    static void touch(Activity screen, int action, long time, float x, float y) {
        // One pointer with down time 0 and event time time. In iCon, recordTouch takes step
        // lengths from event times: times 0, 40 and 80 give steps 0, 40 and 40.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    static short[] lastFrame() {
        synchronized (frames) {
            return frames.isEmpty() ? null : frames.get(frames.size() - 1);
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        // Fails with timed out after 8 s; each pass sleeps 20 ms, then idles the main looper so
        // that work posted to it from other threads runs between checks.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until a frame written after this call satisfies the test. */
    static short[] awaitFrame(java.util.function.Predicate<short[]> test) throws InterruptedException {
        int from;
        synchronized (frames) {
            // Taken under the lock before any waiting, so only frames written after this call are
            // looked at.
            from = frames.size();
        }
        // A one-element array, since the lambda cannot assign a local variable.
        short[][] found = new short[1][];
        await(() -> {
            synchronized (frames) {
                for (int i = from; i < frames.size(); i++) {
                    // Empty writes are skipped, and each poll scans again from from and keeps the
                    // last match, so the frame returned is the last one matching when the first
                    // match shows up.
                    if (frames.get(i).length > 0 && test.test(frames.get(i))) found[0] = frames.get(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Counts the runs of samples of the given sign: the pulses that carry the bits. */
    static int runs(short[] samples, int sign) {
        return SignalEngineTest.runs(samples, sign).size();
    }

    @Test
    public void sticksSetTheStateThatTheControllerPlays() throws InterruptedException {
        iConSpl screen = open(iConSpl.class);
        ControlState state = screen.controlState;
        // A 25-run frame written before any touch, to compare with one after the sticks move.
        short[] idle = awaitFrame(f -> runs(f, 1) == 25);

        // left stick: a third of the way down the zone
        touch(screen, MotionEvent.ACTION_DOWN, 0, 110, 115);
        // With the zone from y 25 to 295, y 115 gives (295 - 115) / 270 = 180 / 270 = 2/3.
        assertEquals(2 / 3f, state.offsetY, 0.01f);
        // right knob: a full radius up, then right
        touch(screen, MotionEvent.ACTION_DOWN, 0, 370, 135);
        // This single-pointer event is over the knob only, so offsetY keeps 2/3. The offset from
        // the centre is (0, 135 - 170) = (0, -35), one full radius upward, so gainB is 1 and the
        // others are 0.
        assertEquals(1f, state.gainB, 0.01f);
        assertEquals(0f, state.gainA + state.gainC + state.offsetX, 0f);
        short[] moved = awaitFrame(f -> runs(f, 1) == 25);
        // The frames are compared as text, so any change in one sample makes them differ.
        assertNotEquals(java.util.Arrays.toString(idle), java.util.Arrays.toString(moved));

        // An offset of (35, 0) gives offsetX 1 and clears gainB.
        touch(screen, MotionEvent.ACTION_MOVE, 10, 405, 170);
        assertEquals(1f, state.offsetX, 0.01f);
        assertEquals(0f, state.gainB, 0f);
        // releasing recentres the knob but keeps the throttle
        touch(screen, MotionEvent.ACTION_UP, 20, 405, 170);
        // In iCon, ACTION_UP zeroes all four knob values and recentres the knob, while the left
        // stick value stays.
        assertEquals(0f, state.offsetX, 0f);
        assertEquals(2 / 3f, state.offsetY, 0.01f);

        // R.id.rf turns reversed on; the next two clicks on R.id.lf turn synced on and off, the
        // first also clearing reversed.
        screen.findViewById(R.id.rf).performClick();
        assertTrue(state.reversed);
        screen.findViewById(R.id.lf).performClick();
        assertTrue(state.synced);
        assertFalse(state.reversed);
        screen.findViewById(R.id.lf).performClick();
        assertFalse(state.synced);
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void infoOpensHelpOnEveryCopterScreen() {
        for (Class<? extends Activity> type : List.of(iConSpl.class, iConSpl103.class, iConSpl106.class, iConSpl6030.class)) {
            // Each screen is checked through its own shadow, so getNextStartedActivity sees only
            // that screen's start.
            Activity screen = open(type);
            screen.findViewById(R.id.info).performClick();
            assertEquals(HelpSPL.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void heldButtonsOf103SetReversedAndSynced() throws InterruptedException {
        iConSpl103 screen = open(iConSpl103.class);
        View rf = screen.findViewById(R.id.rf);
        View lf = screen.findViewById(R.id.lf);
        int[] at = new int[2];
        rf.getLocationInWindow(at);
        // 5 px inside the button's window position, so the event reaches the button through the
        // normal dispatch.
        touch(screen, MotionEvent.ACTION_DOWN, 0, at[0] + 5, at[1] + 5);
        assertTrue(screen.controlState.reversed);
        // the UDI frame: two header lobes, then 64 bits of one lobe each
        awaitFrame(f -> runs(f, 1) + runs(f, -1) == 66);
        touch(screen, MotionEvent.ACTION_UP, 10, at[0] + 5, at[1] + 5);
        assertFalse(screen.controlState.reversed);

        lf.getLocationInWindow(at);
        touch(screen, MotionEvent.ACTION_DOWN, 20, at[0] + 5, at[1] + 5);
        assertTrue(screen.controlState.synced);
        touch(screen, MotionEvent.ACTION_UP, 30, at[0] + 5, at[1] + 5);
        assertFalse(screen.controlState.synced);
    }

    @Test
    public void freeStickOf106SetsHeightAndSideAndTheDemoRuns() throws InterruptedException {
        iConSpl106 screen = open(iConSpl106.class);
        ControlState state = screen.controlState;
        // the free stick is centred at (110, 100) and travels 75 each way
        touch(screen, MotionEvent.ACTION_DOWN, 0, 170, 60);
        // The touch is 60 right of the centre and 40 above it; the vertical value is (75 + 40) /
        // 150.
        assertEquals(115 / 150f, state.offsetY, 0.01f);
        assertEquals(0.6f, state.weight, 0.01f);
        assertEquals(0f, state.scale, 0f);
        touch(screen, MotionEvent.ACTION_MOVE, 10, 50, 60);
        assertEquals(0.6f, state.scale, 0.01f);
        assertEquals(0f, state.weight, 0f);
        // less than half way out is the dead zone
        touch(screen, MotionEvent.ACTION_MOVE, 20, 140, 60);
        assertEquals(0f, state.weight + state.scale, 0f);
        touch(screen, MotionEvent.ACTION_UP, 30, 140, 60);

        // The first click starts the demo and shows btn3; a second click stops it, shows btn3_ and
        // puts gainB back to 0.
        screen.findViewById(R.id.white_demo1).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn3).getVisibility());
        // An exact float comparison, so the demo has to store exactly the float 0.9f.
        await(() -> state.gainB == 0.9f);
        screen.findViewById(R.id.white_demo1).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn3_).getVisibility());
        assertFalse(state.demoRunning);
        assertEquals(0f, state.gainB, 0f);
    }

    @Test
    public void cameraButtonOf6030SwapsIconsAndSendsReversedOnce() throws InterruptedException {
        iConSpl6030 screen = open(iConSpl6030.class);
        screen.findViewById(R.id.white_camR).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camR).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.camR_).getVisibility());
        assertTrue(screen.controlState.reversed);
        // the controller sends it in one frame, which clears it
        await(() -> !screen.controlState.reversed);
        screen.findViewById(R.id.white_camR).performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.camR).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camR_).getVisibility());
    }

    @Test
    public void recordedGestureAndKnobTrackReplay() throws InterruptedException {
        iConSpl screen = open(iConSpl.class);
        ControlState state = screen.controlState;
        // The left stick goes from y 250 to y 115, so offsetY goes from 45 / 270 = 1/6 to 2/3; the
        // three events put three points in the recording.
        touch(screen, MotionEvent.ACTION_DOWN, 0, 110, 250);
        touch(screen, MotionEvent.ACTION_MOVE, 40, 110, 115);
        touch(screen, MotionEvent.ACTION_UP, 80, 110, 115);
        // Cleared so that only the replay can bring back 2/3.
        state.offsetY = 0;

        // Starts only with more than one recorded point and no replay running.
        screen.findViewById(ViewIds.primaryPlayButton).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.primaryStopButton).getVisibility());
        assertTrue(state.primaryPlaying);
        await(() -> screen.findViewById(ViewIds.primaryPlayButton).getVisibility() == View.VISIBLE);
        assertEquals(2 / 3f, state.offsetY, 0.01f);
        assertFalse(state.primaryPlaying);
        assertTrue(state.primaryIdle);

        // a new gesture replaces the recording; the knob's values form the second track
        touch(screen, MotionEvent.ACTION_DOWN, 100, 370, 170);
        touch(screen, MotionEvent.ACTION_MOVE, 140, 370, 135);
        touch(screen, MotionEvent.ACTION_UP, 180, 370, 135);
        // UP zeroes the live knob values even though the recorded track ends at gainB 1.
        assertEquals(0f, state.gainB, 0f);
        screen.findViewById(ViewIds.secondaryPlayButton).performClick();
        assertTrue(state.secondaryPlaying);
        await(() -> screen.findViewById(ViewIds.secondaryPlayButton).getVisibility() == View.VISIBLE);
        // The last knob point was a full radius up, so the replay ends with gainB 1.
        assertEquals(1f, state.gainB, 0.01f);
        assertFalse(state.secondaryPlaying);

        // stop ends a replay at once
        screen.findViewById(ViewIds.primaryPlayButton).performClick();
        screen.findViewById(ViewIds.primaryStopButton).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.primaryPlayButton).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(ViewIds.primaryStopButton).getVisibility());
        assertFalse(state.primaryPlaying);
    }

    @Test
    public void rfButtonAsksForTheControllerThenTogglesRfModeOncePerInterval() throws InterruptedException {
        // A separate screen with no headset plugged in, which only shows the toast.
        open(iConSplcar.class).findViewById(ViewIds.rfButton).performClick();
        assertEquals("Please insert RF Controller!!", ShadowToast.getTextOfLatestToast());

        iConSplcar screen = open(iConSplcar.class);
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // Volume 1, so the later check sees it raised to the stream maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // the RF controller is a headset with a microphone
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        // The receiver runs on the main looper, so it is idled before the icon is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView signal = screen.findViewById(ViewIds.signalIcon);
        assertEquals(View.VISIBLE, signal.getVisibility());

        // rfMode is on, the volume at maximum, the RF icons swapped and the signal icon redrawn
        // from signalrf.
        screen.findViewById(ViewIds.rfButton).performClick();
        assertTrue(screen.controlState.rfMode);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.rfOnIcon).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(ViewIds.rfOffIcon).getVisibility());
        assertEquals(R.drawable.signalrf, shadowOf(signal.getDrawable()).getCreatedFromResId());
        // the restarted controller handshakes again, starting with the security tone
        awaitFrame(f -> f.length > 30000);
        // This second click comes within the screen's click interval, so rfMode is expected to
        // stay on.
        screen.findViewById(ViewIds.rfButton).performClick();
        assertTrue(screen.controlState.rfMode);

        // With state 0 the RF controller counts as unplugged, and the signal icon is hidden.
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, signal.getVisibility());
    }

    @Test
    public void carSticksAndTiltSetTheDirectionCodeThatIsPlayed() throws InterruptedException {
        // The accelerometer is added before open, so that onResume finds a default sensor and
        // registers the screen as its listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        iConSplcar screen = open(iConSplcar.class);
        ControlState state = screen.controlState;
        // after the handshake each frame has as many bits as the direction code: 0x08 at rest
        awaitFrame(f -> runs(f, 1) == 0x08);

        // the turn knob is centred at (350, 160), the vertical stick at (60, 160)
        touch(screen, MotionEvent.ACTION_DOWN, 0, 400, 160);
        // 50 right of the turn knob's centre gives offsetX 1.
        assertEquals(1f, state.offsetX, 0f);
        assertEquals(16f, screen.directionView.rotation, 0f);
        awaitFrame(f -> runs(f, 1) == 0x44);
        touch(screen, MotionEvent.ACTION_UP, 10, 400, 160);
        assertEquals(0f, state.offsetX, 0f);
        // 60 above the stick's centre gives gainB 1.
        touch(screen, MotionEvent.ACTION_DOWN, 20, 60, 100);
        assertEquals(1f, state.gainB, 0f);
        awaitFrame(f -> runs(f, 1) == 0x0E);
        touch(screen, MotionEvent.ACTION_UP, 30, 60, 100);

        // Tilt mode turns on and the tilt button shows as selected.
        screen.findViewById(ViewIds.tiltButton).performClick();
        assertTrue(screen.findViewById(ViewIds.tiltButton).isSelected());
        // tilted right and forward
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] { -4f, 5f, 9f }).setTimestamp(1).build());
        assertEquals(1f, state.offsetX, 0f);
        assertEquals(1f, state.gainB, 0f);
        awaitFrame(f -> runs(f, 1) == 0x26);
        // in tilt mode the sticks are left alone
        touch(screen, MotionEvent.ACTION_DOWN, 40, 400, 160);
        // Touching the turn knob in tilt mode leaves the tilt values as they were.
        assertEquals(1f, state.gainB, 0f);

        // The turbo button sets reversed.
        screen.findViewById(R.id.white_turbo).performClick();
        assertTrue(state.reversed);
    }
}
