/*
 * Controller screen like iConSpl, but it uses a UdiSoundController and the rf and lf buttons work
 * as hold buttons, not toggles. Two paths set the same controlState flags: the Rf and Lf touch
 * listeners react to DOWN and UP on each button, and handleTouch hit-tests every pointer of a
 * multi-touch event against the two button rectangles. Whichever path runs last decides the flags.
 * The rfActive and lfActive fields are never changed here.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.midavan.robovation.icontroller.screen.iCon;
import com.nordatra.rd2.icontroller.spl.R;
import com.nordatra.rd2.icontroller.spl.UdiSoundController;

public class iConSpl103 extends iCon {
    protected boolean rfActive = false;
    protected boolean lfActive = false;
    /**
     * Cached in onCreate and read on every touch for hit-testing, so handleTouch assumes onCreate
     * has already run.
     */
    private ImageButton leftButton, rightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_spl);
        initViews();
        encoder = new UdiSoundController();
        leftZoneRight = (int) (220 * density);
        stickMargin = (int) (25 * density);

        leftButton = findViewById(R.id.lf);
        rightButton = findViewById(R.id.rf);

        // stick4Button is assigned here because it is not looked up by this class before use, and
        // it starts hidden, while stk1 is shown and its stk1_ partner is hidden.
        stick4Button = findViewById(R.id.stk4);
        stick4Button.setVisibility(View.INVISIBLE);
        findViewById(R.id.stk1).setVisibility(View.VISIBLE);
        findViewById(R.id.stk1_).setVisibility(View.INVISIBLE);

        findViewById(R.id.light).setVisibility(View.INVISIBLE);
        findViewById(R.id.light_).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_light).setVisibility(View.INVISIBLE);
        findViewById(R.id.camR).setVisibility(View.INVISIBLE);
        findViewById(R.id.camR_).setVisibility(View.INVISIBLE);
        findViewById(R.id.white_camR).setVisibility(View.INVISIBLE);

        // Touch listeners replace iConSpl's click toggles: a mode stays on only while its button
        // is held.
        findViewById(R.id.rf).setOnTouchListener(new RfTouchListener(this));
        findViewById(R.id.lf).setOnTouchListener(new LfTouchListener(this));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.info) {
            startActivity(new Intent(iConSpl103.this, HelpSPL.class));
        } else if (id == R.id.back) {
            finish();
        }

        // As in iConSpl, every click is also handed to iCon afterwards.
        super.onClick(view);
    }

    @Override
    protected final boolean handleTouch(MotionEvent event) {
        // The base handling runs first, then the button checks below may overwrite synced and
        // reversed.
        super.handleTouch(event);

        if (event != null) {
            // Only indices 0 and 1 can match the action checks below; a third or later pointer is
            // hit-tested but never changes a flag.
            int pointerCount = event.getPointerCount();

            for (int i = 0; i < pointerCount; i++) {
                int px = (int) event.getX(i);
                int py = (int) event.getY(i);

                // "+ 256" encodes pointer index 1 in the action value
                if (px > leftButton.getLeft() && px < leftButton.getLeft() + leftButton.getWidth()
                        && py > leftButton.getTop() && py < leftButton.getTop() + leftButton.getHeight()) {
                    // The action value must match exactly, so only a pointer-down or pointer-up
                    // for index 0 or 1 changes the flag. The bounds are strict, so a button with
                    // left 10 and width 100 accepts px from 11 to 109.
                    if ((i == 0 && MotionEvent.ACTION_POINTER_DOWN == event.getAction()) || (i == 1 && (MotionEvent.ACTION_POINTER_DOWN + 256 == event.getAction()))) {
                        controlState.synced = true;
                    } else if ((i == 0 && MotionEvent.ACTION_POINTER_UP == event.getAction()) || (i == 1 && (MotionEvent.ACTION_POINTER_UP + 256 == event.getAction()))) {
                        controlState.synced = false;
                    }
                }
                // Same test for the right button, driving reversed instead of synced; a pointer
                // over both rectangles updates both flags.
                if (px > rightButton.getLeft() && px < rightButton.getLeft() + rightButton.getWidth()
                        && py > rightButton.getTop() && py < rightButton.getTop() + rightButton.getHeight()) {
                    if ((i == 0 && MotionEvent.ACTION_POINTER_DOWN == event.getAction()) || (i == 1 && (MotionEvent.ACTION_POINTER_DOWN + 256 == event.getAction()))) {
                        controlState.reversed = true;
                    } else if ((i == 0 && MotionEvent.ACTION_POINTER_UP == event.getAction()) || (i == 1 && (MotionEvent.ACTION_POINTER_UP + 256 == event.getAction()))) {
                        controlState.reversed = false;
                    }
                }

                // With a single pointer both modes are cleared at the end of the iteration, so a
                // lone touch seen here never leaves either flag on.
                if (pointerCount == 1) {
                    controlState.synced = controlState.reversed = false;
                }
            }
        }

        // Always reports the event as handled, whatever the pointer count or a null event.
        return true;
    }
}
