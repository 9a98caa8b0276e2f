package com.midavan.robovation.icontroller.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.midavan.robovation.icontroller.ControlState;
import com.midavan.robovation.icontroller.ControllerThread;
import com.midavan.robovation.icontroller.SignalEncoder;
import com.midavan.robovation.icontroller.TimedMessageSender;
import com.midavan.robovation.icontroller.TimedStep;
import com.midavan.robovation.icontroller.TouchTrace;
import com.midavan.robovation.icontroller.ViewIds;

import java.util.ArrayList;

/**
 * Base of the controller screens. While the screen is resumed a ControllerThread plays the
 * encoder's signal for controlState, which the two sticks set: the left one offsetY, the right
 * knob gainA, gainB, gainC and offsetX. It also watches for the RF controller on the headset jack,
 * and records the last gesture so that the play buttons can replay it.
 */
public class iCon extends BasicScreen implements View.OnClickListener, SensorEventListener
{
    public ControlState controlState;
    public Handler playbackHandler;
    protected TouchTrace touchTrace;
    protected float density;

    protected SignalEncoder encoder;
    protected ControllerThread controller;

    protected View stick, joystickView, stick4Button;
    protected ImageView signalIcon;
    boolean joystickVisible;

    /**
     * Window coordinates of the content view and of the right knob's centre. Sticks take touches
     * between zoneTop and zoneBottom, left of leftZoneRight or right of rightZoneLeft.
     */
    protected int layoutOffsetX, layoutOffsetY;
    int originX, originY, knobRadius;
    protected int leftZoneRight, rightZoneLeft, zoneTop, zoneBottom, stickMargin;

    protected boolean tiltMode;
    /**
     * 0 for the usual landscape rotation, 1 for the reversed one.
     */
    protected int orientation;
    protected long lastClickTime, clickInterval;
    protected Toast toast;

    /**
     * The knob track: a TimedStep per value that moveKnob applied. The gesture's steps are in
     * touchTrace.primarySteps.
     */
    boolean hasSecondaryTrack;
    private ArrayList knobSteps = new ArrayList();
    private long lastEventTime, lastKnobTime;
    private TimedMessageSender replay;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The RF controller is a headset with a microphone.
            controlState.rfPlugged = intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1;
            updateSignal();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;
        controlState = new ControlState();
        touchTrace = new TouchTrace();
        playbackHandler = new TouchPlaybackHandler(this);
    }

    protected void initViews()
    {
        stick = findViewById(ViewIds.stick);
        joystickView = findViewById(ViewIds.joystickView);
        joystickVisible = joystickView != null;
        signalIcon = findViewById(ViewIds.signalIcon);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        orientation = getWindowManager().getDefaultDisplay().getRotation() >= Surface.ROTATION_180 ? 1 : 0;
        SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        startController();
    }

    @Override
    protected void onPause()
    {
        stopController();
        unregisterReceiver(headsetReceiver);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        super.onPause();
    }

    protected void startController()
    {
        controller = new ControllerThread(encoder, controlState);
        controller.start();
    }

    protected void stopController()
    {
        controller.halt();
    }

    protected final void restartController()
    {
        stopController();
        startController();
    }

    protected final void resetEncoder()
    {
        encoder.setup();
    }

    /**
     * Sticks see every touch first, since the buttons over them would otherwise take it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        recordTouch(event);
        handleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Each gesture replaces the recording, unless a replay runs. The secondary lists take pointer
     * 1, or pointer 0 again.
     */
    private void recordTouch(MotionEvent event)
    {
        if (replaying())
            return;

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            for (ArrayList list : new ArrayList[] { touchTrace.primaryXs, touchTrace.primaryYs, touchTrace.secondaryXs,
                    touchTrace.secondaryYs, touchTrace.primarySteps, touchTrace.tertiaryXs, touchTrace.tertiaryYs, knobSteps })
                list.clear();
            hasSecondaryTrack = false;
            lastEventTime = event.getEventTime();
        }

        int second = Math.min(1, event.getPointerCount() - 1);
        touchTrace.primaryXs.add((int) event.getX(0));
        touchTrace.primaryYs.add((int) event.getY(0));
        touchTrace.secondaryXs.add((int) event.getX(second));
        touchTrace.secondaryYs.add((int) event.getY(second));
        touchTrace.primarySteps.add(new TimedStep(event.getEventTime() - lastEventTime));
        lastEventTime = event.getEventTime();
    }

    private boolean replaying()
    {
        return controlState.primaryPlaying || controlState.secondaryPlaying;
    }

    /**
     * Returns whether a stick was touched. The left stick keeps its offsetY when released; the
     * right knob goes back to its centre and zero.
     */
    protected boolean handleTouch(MotionEvent event)
    {
        boolean leftTouched = false, rightTouched = false;

        for (int i = 0; i < event.getPointerCount(); i++)
        {
            int x = (int) event.getX(i);
            int y = (int) event.getY(i);

            if (y <= zoneTop || y >= zoneBottom)
                continue;

            if (x < leftZoneRight)
            {
                // 1 at the top of the zone, 0 at the bottom
                controlState.offsetY = (float) (zoneBottom - y) / (zoneBottom - zoneTop);
                stick.layout(stick.getLeft(), y - stick.getHeight() / 2, stick.getRight(), y + stick.getHeight() / 2);
                leftTouched = true;
            }
            else if (x > rightZoneLeft)
            {
                moveKnob(x - originX, y - originY);
                joystickView.layout(x - knobRadius, y - knobRadius, x + knobRadius, y + knobRadius);
                rightTouched = true;
            }
        }

        if (!rightTouched || event.getActionMasked() == MotionEvent.ACTION_UP)
        {
            controlState.gainA = controlState.gainB = controlState.gainC = controlState.offsetX = 0;
            if (joystickVisible)
                joystickView.layout(originX - knobRadius, originY - knobRadius, originX + knobRadius, originY + knobRadius);
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP)
            resetStick();

        return leftTouched || rightTouched;
    }

    protected void resetStick()
    {
    }

    /**
     * Sets the right knob's values from its offset to the knob centre: up gainB, down gainA, right
     * offsetX, left gainC, each 0 to 1 over one knob radius. Outside a replay the offset is also
     * recorded to the knob track.
     */
    void moveKnob(int x, int y)
    {
        float lateral = Math.min(1.0F, Math.abs((float) x / knobRadius));
        float vertical = Math.min(1.0F, Math.abs((float) y / knobRadius));

        controlState.offsetX = x > 0 ? lateral : 0;
        controlState.gainC = x < 0 ? lateral : 0;
        controlState.gainA = y > 0 ? vertical : 0;
        controlState.gainB = y < 0 ? vertical : 0;

        if (!replaying())
        {
            long now = SystemClock.uptimeMillis();
            touchTrace.tertiaryXs.add(x);
            touchTrace.tertiaryYs.add(y);
            knobSteps.add(new TimedStep(hasSecondaryTrack ? now - lastKnobTime : 0));
            lastKnobTime = now;
            hasSecondaryTrack = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        int[] location = new int[2];
        findViewById(android.R.id.content).getLocationInWindow(location);
        layoutOffsetX = location[0];
        layoutOffsetY = location[1];

        if (joystickVisible)
        {
            knobRadius = joystickView.getWidth() / 2;
            originX = joystickView.getLeft() + layoutOffsetX + knobRadius;
            originY = joystickView.getTop() + layoutOffsetY + knobRadius;
        }

        // Zones the screen did not set follow the window.
        View window = getWindow().getDecorView();
        if (zoneTop == 0)
            zoneTop = stickMargin;
        if (zoneBottom == 0)
            zoneBottom = window.getHeight() - stickMargin;
        if (rightZoneLeft == 0)
            rightZoneLeft = window.getWidth() / 2 + stickMargin;
    }

    /**
     * The signal icon shows while the RF controller is plugged in.
     */
    protected void updateSignal()
    {
        signalIcon.setVisibility(controlState.rfPlugged ? View.VISIBLE : View.INVISIBLE);
    }

    protected void updateModeViews()
    {
        findViewById(ViewIds.tiltButton).setSelected(tiltMode);
        updateSignal();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        // Starting one track puts the other at its end, so that the last step ends the replay.
        if (id == ViewIds.primaryPlayButton && touchTrace.primaryXs.size() > 1 && !replaying())
        {
            touchTrace.primaryIndex = 0;
            touchTrace.secondaryIndex = touchTrace.tertiaryXs.size() - 1;
            controlState.primaryPlaying = true;
            controlState.primaryIdle = false;
            startReplay(touchTrace.primarySteps, 1, ViewIds.primaryPlayButton, ViewIds.primaryStopButton);
        }
        else if (id == ViewIds.secondaryPlayButton && touchTrace.tertiaryXs.size() > 1 && !replaying())
        {
            touchTrace.secondaryIndex = 0;
            touchTrace.primaryIndex = touchTrace.primaryXs.size() - 1;
            controlState.secondaryPlaying = true;
            controlState.secondaryIdle = false;
            startReplay(knobSteps, 2, ViewIds.secondaryPlayButton, ViewIds.secondaryStopButton);
        }
        else if ((id == ViewIds.primaryStopButton || id == ViewIds.secondaryStopButton) && replay != null)
        {
            replay.cancel();
            findViewById(ViewIds.primaryPlayButton).setVisibility(View.VISIBLE);
            findViewById(ViewIds.primaryStopButton).setVisibility(View.INVISIBLE);
            controlState.primaryPlaying = false;
            controlState.primaryIdle = true;
            findViewById(ViewIds.secondaryPlayButton).setVisibility(View.VISIBLE);
            findViewById(ViewIds.secondaryStopButton).setVisibility(View.INVISIBLE);
            controlState.secondaryPlaying = false;
            controlState.secondaryIdle = true;
        }
        else if (id == ViewIds.tiltButton)
        {
            tiltMode = !tiltMode;
            updateModeViews();
        }
    }

    private void startReplay(ArrayList steps, int messageWhat, int playButton, int stopButton)
    {
        findViewById(playButton).setVisibility(View.INVISIBLE);
        findViewById(stopButton).setVisibility(View.VISIBLE);
        replay = new TimedMessageSender(steps, this, messageWhat);
        replay.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
