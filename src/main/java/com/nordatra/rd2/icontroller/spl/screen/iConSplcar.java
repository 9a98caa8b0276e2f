/*
 * Drives a screen with a vertical stick on the left, which sets gainB or gainA, and a knob on the
 * right whose horizontal travel sets offsetX or gainC and rotates a TruckDirectionView. In touch
 * mode, handleTouch reads both zones and snaps released controls back. In tilt mode,
 * onSensorChanged derives the same outputs from the accelerometer. onWindowFocusChanged must run
 * first, because it turns view positions into the centers and zone bounds that both methods
 * compare against.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.midavan.robovation.icontroller.screen.iConRF;
import com.nordatra.rd2.icontroller.spl.DirectionalSoundController;
import com.nordatra.rd2.icontroller.spl.R;

public class iConSplcar extends iConRF {

  protected boolean touchActive = false;
  protected boolean touchEnabled = false;
  private ImageButton verticalStick, stickBase, horizontalStick;
  private int stickHalfHeight = 0;
  private int stickCenterX=0, stickCenterY=0, stickCenterX2 = 0, stickCenterY2 = 0;
  private int knobLeft=0, knobHalfWidth=0, knobTop=0, knobCenterX=0, knobCenterY=0;
  private int directionWidth, directionHeight, directionTop, directionLeft;

  boolean layoutPending = true;
  TruckDirectionView directionView;

  @Override
  protected final boolean handleTouch(MotionEvent e) {

      // The background is hidden on every call, and only the turn-knob reset below shows it again;
      // that reset is skipped in tilt mode.
      findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);

      // Return true if either stick 's touched
      boolean verticalTouched = false, horizontalTouched = false;

      if (e != null) {
          int pointers = e.getPointerCount();
          for (int i=0;i<pointers;i++) {

              int tX = (int)e.getX(i);
              int tY = (int)e.getY(i);
              int centerOffSet = 0;

              if (!tiltMode) {
                // Vertical stick
                if ((tX < this.leftZoneRight) && (tY < this.zoneBottom) && (tY > this.zoneTop)) {
                    // The offset from the stick center is clamped to ±90 pixels and has a dead
                    // zone of ±20. A touch 30 pixels above center gives -30 and gainB = 1, while
                    // 10 pixels above leaves both gains at 0.
                    centerOffSet = tY - stickCenterY2;
                    if (centerOffSet > 90) centerOffSet = 90;
                    else if (centerOffSet < -90) centerOffSet = -90;

                    this.controlState.gainA = 0; this.controlState.gainB = 0;
                    if (centerOffSet < -20) this.controlState.gainB = 1;
                    else if (centerOffSet > 20) this.controlState.gainA = -1;

                    verticalStick.layout(verticalStick.getLeft(), stickBase.getTop() - stickHalfHeight + centerOffSet,
                            verticalStick.getRight(), stickBase.getBottom() + stickHalfHeight + centerOffSet);
                    verticalTouched = true;
                  }

                // Turn stick
                if ((tX > this.rightZoneLeft) && (tY < this.zoneBottom) && (tY > this.zoneTop)) {
                    // The thresholds use the unclamped offset with a dead zone of ±5. The ±80
                    // clamp limits only the drawn knob and the rotation.
                    centerOffSet = tX - knobCenterX;
                    this.controlState.gainC = 0; this.controlState.offsetX = 0;
                    if (centerOffSet > 5) this.controlState.offsetX = 1;
                    else if (centerOffSet < -5) this.controlState.gainC = -1;

                    if (centerOffSet > 80) centerOffSet = 80;
                    else if (centerOffSet < -80) centerOffSet = -80;

                    horizontalStick.layout(knobCenterX + centerOffSet - knobHalfWidth,
                            knobCenterY - knobHalfWidth,
                            knobCenterX + centerOffSet + knobHalfWidth,
                            knobCenterY + knobHalfWidth);
                    horizontalTouched = true;

                    directionView.setVisibility(View.VISIBLE);
                    // Integer division, so 80 gives a rotation of 26 and -50 gives -16.
                    directionView.rotation = centerOffSet / 3;
                    directionView.postInvalidate();
                }
              }
          }
      }

      if (!tiltMode) {
          // A control that no pointer touched, or that was touched when the last pointer lifted,
          // has its gains cleared and its image snapped back. getAction is reached only after a
          // touch, which needs a non-null event, so a null event simply resets both controls.
          if (!verticalTouched || (verticalTouched && (e.getAction() == MotionEvent.ACTION_UP))) {
              this.controlState.gainA = 0; this.controlState.gainB = 0;
              verticalStick.layout(stickBase.getLeft(), stickBase.getTop(), stickBase.getRight(), stickBase.getBottom());
          }

          if (!horizontalTouched || (horizontalTouched && (e.getAction() == MotionEvent.ACTION_UP))) {
              this.controlState.gainC = 0; this.controlState.offsetX = 0;

              // Background
              findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
              directionView.setVisibility(View.INVISIBLE);
              horizontalStick.layout(knobCenterX - knobHalfWidth,
                      knobCenterY - knobHalfWidth,
                      knobCenterX + knobHalfWidth,
                      knobCenterY + knobHalfWidth);
          }
      }

      return (horizontalTouched || verticalTouched);
  }

  @Override
  protected final void updateSignal() {
    super.updateSignal();
    if ((signalIcon != null) && (controlState != null)) {
        // signalrf is shown when rfMode is on and signalrf_ when it is off.
        if (controlState.rfMode) signalIcon.setImageResource(R.drawable.signalrf);
        else {
            signalIcon.setImageResource(R.drawable.signalrf_);
        }
    } else {
        signalIcon.setImageResource(R.drawable.signalrf_);
    }
  }

  @Override
  protected final void resetStick() {
      // Only the vertical stick is snapped back; handleTouch recenters the knob.
      verticalStick.layout(stickBase.getLeft(), stickBase.getTop(), stickBase.getRight(), stickBase.getBottom());
  }

  @Override
  public void onClick(View view) {
      // The info button gets only the base-class handling, and white_turbo sets reversed to true
      // on every press.
      if (view.getId()!=R.id.info) {
          if (view.getId()==R.id.back) {
              finish();
          } else if (view.getId()==R.id.white_turbo) {
              controlState.reversed = true;
          }
      }

      super.onClick(view);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main_rfcar);

      encoder = new DirectionalSoundController();
      this.controlState.enabledB = this.controlState.enabledC = false;

      initViews();

      verticalStick = findViewById(R.id.stk1);
      stickBase = findViewById(R.id.stk1_);
      horizontalStick = findViewById(R.id.stk2);
      // These bounds are dp converted to pixels, still relative to the layout;
      // onWindowFocusChanged adds layoutOffsetX/Y to them once.
      leftZoneRight = (int)(120f*this.density);
      rightZoneLeft = (int)(180f*this.density);
      zoneBottom = (int)(300f*this.density);
      zoneTop = (int)(20f*this.density);

      directionWidth = (int)(280f*this.density); directionHeight =(int)(280f*this.density); directionTop=(int)(58f*this.density); directionLeft=(int)(212f*this.density);

      this.clickInterval = 3000;

      findViewById(R.id.stk2).setVisibility(View.INVISIBLE);

      // The view is built in code, 280 dp square at (212, 58) dp, and added to the root so both
      // input paths can rotate and show it.
      directionView = new TruckDirectionView(this);
      directionView.setLayoutParams(new AbsoluteLayout.LayoutParams(directionWidth,
              directionHeight, directionLeft, directionTop));
      ViewGroup vg = findViewById(R.id.rootie);
      vg.addView(directionView);

  }

  @Override
  public void onSensorChanged(SensorEvent event) {
      if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
          if (tiltMode) {
              // values[1] times 10 becomes the turn offset, negated when orientation is not 0.
              // Beyond ±20 it sets offsetX = 1 or gainC = -1, after all four outputs are cleared.
              // For example, values[1] = 3 gives 30, offsetX = 1 and a rotation of 10.
              int offset = (int)(event.values[1] * 10);
              if (this.orientation != 0) offset = offset * -1;

              this.controlState.gainA = this.controlState.gainB = this.controlState.gainC = this.controlState.offsetX = 0;
              if (offset > 20) this.controlState.offsetX = 1;
              else if (offset < -20) this.controlState.gainC = -1;

              if (offset > 80) offset = 80;
              else if (offset < -80) offset = -80;

              directionView.setVisibility(View.VISIBLE);
              directionView.rotation = offset / 3;
              directionView.postInvalidate();

              // Central stick
              int offsetY = (int)(20 * event.values[0]);
              // values[0] times 20, flipped and clamped to ±90, moves the stick, and beyond ±60 it
              // sets gainB or gainA. For example, values[0] = -4 gives -80 and gainB = 1.
              if (this.orientation != 0) offsetY = offsetY * -1;
              if (offsetY > 90) offsetY = 90;
              else if (offsetY < -90) offsetY = -90;

              verticalStick.layout(verticalStick.getLeft(), stickBase.getTop() + offsetY,
                      verticalStick.getRight(), stickBase.getBottom() + offsetY);
              if (offsetY < -60) this.controlState.gainB = 1;
              else if (offsetY > 60) this.controlState.gainA = -1;

              int offsetX = offset;
              // When both offsets are within ±9 the knob is drawn at its center. The gains are
              // already set by then, so this affects only the drawing.
              if((10 > offsetX && offsetX > -10) && (10 > offsetY && offsetY > -10))
              {
                  offsetY = offsetX = 0;
              }

              // Knob follows the tilt
              horizontalStick.layout(
                      knobCenterX + offsetX - knobHalfWidth,
                      knobCenterY + offsetY - knobHalfWidth,
                      knobCenterX + offsetX + knobHalfWidth,
                      knobCenterY + offsetY + knobHalfWidth);

          }
      }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)  {
      super.onWindowFocusChanged(hasFocus);

      // The flag keeps the zone bounds from being shifted again on later focus changes. Each
      // center is the view's top-left corner plus half its width.
      if (layoutPending) {
          stickHalfHeight = verticalStick.getWidth() / 2;
          stickCenterX = verticalStick.getLeft() + layoutOffsetX; stickCenterY = verticalStick.getTop() + layoutOffsetY;
          stickCenterX2 = stickCenterX + stickHalfHeight; stickCenterY2 = stickCenterY + stickHalfHeight;

          knobHalfWidth = horizontalStick.getWidth() / 2;
          knobLeft = horizontalStick.getLeft() + layoutOffsetX; knobTop = horizontalStick.getTop() + layoutOffsetY;
          knobCenterX = knobLeft + knobHalfWidth; knobCenterY = knobTop + knobHalfWidth;

          this.leftZoneRight += layoutOffsetX; this.rightZoneLeft += layoutOffsetX; this.zoneTop += layoutOffsetY; this.zoneBottom += layoutOffsetY;
          layoutPending = false;
      }
  }
}
