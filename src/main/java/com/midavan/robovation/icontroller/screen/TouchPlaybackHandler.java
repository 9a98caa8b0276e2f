/*
 * Replays recorded touches from the screen's TouchTrace on the thread whose looper was current
 * when the handler was created. A message with what 1 advances primaryIndex and sends handleTouch
 * two move events, one for the primary point and one for the secondary point at that index. A
 * message with what 2 advances secondaryIndex and moves the joystick view and knob to the tertiary
 * point. After each message, once the indices reach the ends of the lists, the play buttons return
 * and both controls go idle.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.midavan.robovation.icontroller.ViewIds;

/**
 * Receives playback events and replays the recorded touches on the
 * screen.
 */
final class TouchPlaybackHandler extends Handler {
	final iCon screen;
	float currentX;
	float currentY;
	float pivotX;
	float pivotY;

	/**
	 * Creates a new handler bound to the screen whose recorded
	 * touches it replays.
	 */
	TouchPlaybackHandler(iCon icon) {
		super();
		currentX = 0.0F;
		currentY = 0.0F;
		pivotX = 0.0F;
		pivotY = 0.0F;
		screen = icon;
	}


	@Override
	public final void handleMessage(Message message) {
		MotionEvent event;

		switch (message.what) {
		case 1:
			// The index is incremented before it is read, so the first message reads entry 1 and
			// entry 0 is skipped. Reading past the end throws IndexOutOfBoundsException.
			screen.touchTrace.primaryIndex++;
			
			currentX = ((Integer) screen.touchTrace.primaryXs.get(screen.touchTrace.primaryIndex)).intValue();
			currentY = ((Integer) screen.touchTrace.primaryYs.get(screen.touchTrace.primaryIndex)).intValue();
			
			// Every replayed point arrives as a move.
			event = MotionEvent.obtain(3012857L, 3012940L, MotionEvent.ACTION_MOVE, currentX, currentY, 0);
			
			screen.handleTouch(event);
			
			// The secondary lists are also indexed by primaryIndex, so they must be at least as
			// long as primaryXs.
			currentX = ((Integer) screen.touchTrace.secondaryXs.get(screen.touchTrace.primaryIndex)).intValue();
			currentY = ((Integer) screen.touchTrace.secondaryYs.get(screen.touchTrace.primaryIndex)).intValue();
			
			event = MotionEvent.obtain(3012857L, 3012940L, MotionEvent.ACTION_MOVE, currentX, currentY, 0);
			
			screen.handleTouch(event);
			
			break;

		case 2:
			screen.touchTrace.secondaryIndex++;
			
			currentX = ((Integer) screen.touchTrace.tertiaryXs.get(screen.touchTrace.secondaryIndex)).intValue();
			currentY = ((Integer) screen.touchTrace.tertiaryYs.get(screen.touchTrace.secondaryIndex)).intValue();
			
			
			// The view is laid out as a square with side 2*knobRadius, centred on origin plus
			// point. For origin (100,200), point (10,-5) and radius 30, that gives left 80, top
			// 165, right 140 and bottom 225.
			if (screen.joystickVisible)
			screen.joystickView.layout((int) ((screen.originX
					+ currentX - screen.knobRadius)),
					(int) ((screen.originY
							+ currentY - screen.knobRadius)),
					(int) ((screen.originX
							+ currentX + screen.knobRadius)),
					(int) ((screen.originY
							+ currentY + screen.knobRadius)));
					
			
			// This runs even when the joystick is hidden, because the if above guards only the
			// layout call.
			screen.moveKnob((int)currentX,(int) currentY);
			
			break;
		}
		
		
		// playback finished: restore the idle buttons
		if (screen.touchTrace.primaryIndex >= screen.touchTrace.primaryXs.size() - 1 && (!screen.hasSecondaryTrack || screen.touchTrace.secondaryIndex >= screen.touchTrace.tertiaryXs.size() - 1)) {
			screen.findViewById(ViewIds.primaryPlayButton).setVisibility(View.VISIBLE);
			screen.findViewById(ViewIds.primaryStopButton).setVisibility(View.INVISIBLE);
			screen.controlState.primaryPlaying = false;
			screen.controlState.primaryIdle = true;
			screen.findViewById(ViewIds.secondaryPlayButton).setVisibility(View.VISIBLE);
			screen.findViewById(ViewIds.secondaryStopButton).setVisibility(View.INVISIBLE);
			screen.controlState.secondaryPlaying = false;
			screen.controlState.secondaryIdle = true;
		}
		super.handleMessage(message);
	}
}
