/*
 * Turns touches in the left zone into controlState values, and lets a button play a fixed timed
 * sequence instead. handleTouch clamps each touch to a disc of radius maxOffset around
 * centerX/centerY and moves the stick image there. It stores the vertical position in
 * controlState.offsetY as a value from 0 to 1 and passes the horizontal offset to applyOffset,
 * which sets weight or scale. The stick geometry is read in onWindowFocusChanged, so touches
 * before the first focus use a zero center and radius. While demoRunning is set and offsetY is
 * nonzero, applyOffset writes nothing, leaving the outputs to the SoundSequencePlayer started from
 * onClick.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.midavan.robovation.icontroller.ControlState;
import com.midavan.robovation.icontroller.screen.iCon;
import com.nordatra.rd2.icontroller.spl.Cmd106SoundController;
import com.nordatra.rd2.icontroller.spl.R;
import com.nordatra.rd2.icontroller.spl.SoundSequencePlayer;
import com.nordatra.rd2.icontroller.spl.SoundStep;

import java.util.ArrayList;

/**
 * Screen with one free stick in the left zone. Its vertical position sets controlState.offsetY from 0 to
 * 1. Its horizontal position sets either weight (right) or scale (left). A toggle button plays the
 * fixed demo sequence.
 */
public class iConSpl106 extends iCon {

  protected boolean touchActive = false;
  protected boolean touchEnabled = false;
  int stickRadius = 0;
  int baseLeft = 0, baseTop = 0, centerX = 0, centerY = 0;
  int maxOffset = 0;
  SoundSequencePlayer demoRunner;
  ArrayList demoSteps = new ArrayList();

  boolean firstLayout = true;

  /**
   * A positive offset sets weight and any other offset sets scale, and the other field is always
   * zeroed. The inner half of the travel is a dead zone: a ratio of |offset|/maxOffset below 0.5
   * gives 0, and a larger ratio is rescaled to 0..1. With maxOffset 100, offset 75 gives 0.75,
   * then (0.75-0.5)/0.5 = 0.5 weight, while offset -40 gives scale 0.
   */
  private void applyOffset(int offset) {

      // Clear all values when offsetY is zero
      if (this.controlState.offsetY == 0) {
      controlState.gainC = controlState.offsetX = controlState.scale = controlState.weight = controlState.gainA = controlState.gainB = 0;
      return;
      }

      // Demo sequence is running
      if (controlState.demoRunning) return;
    if (offset > 0)
    {
        controlState.weight = (float) Math.abs((double) offset / maxOffset);
        if (controlState.weight < 0.50) controlState.weight = 0; else controlState.weight = (controlState.weight - 0.50f) / 0.50f;
        controlState.scale = 0;
    }
    else
    {
        controlState.scale = (float) Math.abs((double) offset / maxOffset);
        if (controlState.scale < 0.50) controlState.scale = 0; else controlState.scale = (controlState.scale - 0.50f) / 0.50f;
        controlState.weight = 0;
    }
  }

  @Override
  protected final boolean handleTouch(MotionEvent event) {
    super.handleTouch(event);

    boolean touched = false;
    if (event != null) {
      int offsetX = 0 , offsetY = 0;
      int pointers = event.getPointerCount();

      // This is recomputed on every event from stickRadius, so stickRadius 80 gives 100 pixels of
      // travel. It is at least 60, which keeps the divisions in applyOffset and below defined.
      maxOffset = (stickRadius / 2) +60;

      int left = centerX, top = centerY;

      // Each pointer in the zone overwrites the local offsets, so with several fingers the last
      // one in pointer order decides.
      for (int i=0;i<pointers;i++) {
        int tX = (int)event.getX(i);
        int tY = (int)event.getY(i);

        // Controller area
        if (tX < leftZoneRight) {

          // Below the free area
          if (tY > zoneBottom)  {
            // The areas above and below only set the local offsetY to a limit, which the release
            // branch uses. They neither move the stick nor write controlState. A touch exactly on
            // zoneTop or zoneBottom matches no branch.
            offsetY = maxOffset;
            touched = true;
          }
          // Above the free area
          else if (tY < zoneTop) {
            offsetY = -maxOffset;
            touched = true;
          }
          // Free stick area
          else if (tY < zoneBottom && tY > zoneTop) {
            offsetX = tX - centerX;
            offsetY = tY - centerY;

            // Each axis is clamped first, so offsetX is never 0 when the radius exceeds maxOffset,
            // and the atan division stays defined.
            if (offsetX > maxOffset) offsetX = maxOffset;
            else if (offsetX < -maxOffset) offsetX = -maxOffset;
            if (offsetY > maxOffset) offsetY = maxOffset;
            else if (offsetY < -maxOffset) offsetY = -maxOffset;

            // Radius check
            double radius = Math.sqrt(offsetX * offsetX  + offsetY * offsetY);
            if (radius > maxOffset)
            {
              // atan returns only angles between -90 and 90 degrees, so for offsetX of 0 or less
              // both results are negated to reach the left half. With maxOffset 100, (-100, 100)
              // gives atan(-1), so (70, -70) is negated to (-70, 70).
              double radian = Math.atan((double)offsetY / offsetX);

              if (offsetX > 0) {
                offsetX = (int)(maxOffset * Math.cos(radian));
                offsetY = (int)(maxOffset * Math.sin(radian));
              }
              else {
                offsetX = (int)(maxOffset * Math.cos(radian)) * -1;
                offsetY = (int)(maxOffset * Math.sin(radian)) * -1;
              }
            }

            stick.layout(centerX + offsetX - stickRadius, centerY + offsetY - stickRadius,
                    centerX + offsetX+ stickRadius, centerY + offsetY+stickRadius);
            touched = true;

            // The top maps to 1, the center to 0.5 and the bottom to 0: maxOffset 100 and offsetY
            // -50 give 150/200 = 0.75. It is set before applyOffset so that call sees it, and at
            // the bottom every output is cleared.
            this.controlState.offsetY = (float) Math.abs((double) (offsetY-maxOffset) / (maxOffset*2));

            applyOffset(offsetX);
          }
        }
      }

      // On the final pointer lift the stick returns to the horizontal center but keeps its
      // vertical offset. applyOffset(0) then clears weight and scale, while controlState.offsetY
      // keeps its value.
      if ((touched) && (event.getAction() == MotionEvent.ACTION_UP)) {
        stick.layout(left - stickRadius, top - stickRadius + offsetY,
                left + stickRadius, top + stickRadius + offsetY);
        applyOffset(0);
      }

      if (!touched) {
          // With no touch in the zone, offsetX is still 0, so weight and scale are cleared.
          stick.layout(left - stickRadius, stick.getTop(), left + stickRadius, stick.getTop() + Math.abs(stick.getHeight()));
          applyOffset(offsetX);
      }

      return touched;
    }
    return false;
  }

  @Override
  protected final void resetStick() {
    stick.layout(stick.getLeft() - stickRadius, stick.getTop(), stick.getRight() - stickRadius, stick.getTop() + stick.getHeight());
  }

  @Override
  public void onClick(View view) {
    if (view.getId()==R.id.info) {
      startActivity(new Intent(this, HelpSPL.class));
    }
    else if (view.getId()==R.id.back) {
      finish();
    }
    else if (view.getId()==R.id.white_demo1) {
      // demoRunning is set before the player starts, so applyOffset stops writing from the first
      // step. Stopping clears the outputs and sets stopRequested without waiting for the player.
      if(!controlState.demoRunning) {
          findViewById(R.id.btn3).setVisibility(View.VISIBLE);
          findViewById(R.id.btn3_).setVisibility(View.INVISIBLE);
          controlState.demoRunning = true;
          demoRunner = new SoundSequencePlayer(controlState,demoSteps);
          demoRunner.start();
      } else {
          findViewById(R.id.btn3).setVisibility(View.INVISIBLE);
          findViewById(R.id.btn3_).setVisibility(View.VISIBLE);
          controlState.demoRunning = false;
          controlState.gainC = controlState.offsetX = controlState.scale = controlState.weight = controlState.gainA = controlState.gainB = 0;
          demoRunner.stopRequested = true;
      }

    }

    super.onClick(view);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    leftZoneRight = (int)(220f*this.density);
    stickMargin = (int)(25f*this.density);

    setContentView(R.layout.main106_spl);
    initViews();

    encoder = new Cmd106SoundController();

    stick.setVisibility(View.VISIBLE);

    findViewById(R.id.stk1).setVisibility(View.INVISIBLE);
    findViewById(R.id.stk1_).setVisibility(View.INVISIBLE);

    findViewById(R.id.white_demo1).setOnClickListener(this);

    // The 24 steps alternate between an active ControlState and an all-zero one.
    demoSteps.add(new SoundStep(900, new ControlState(0.9f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(500, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(1200, new ControlState(0f,0.9f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(500, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(530, new ControlState(0f,0f,0f,0f,0,0.8f)));
    demoSteps.add(new SoundStep(300, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(1200, new ControlState(0.9f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(500, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(900, new ControlState(0f,0.9f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(500, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(2900, new ControlState(0f,0f,0f,0f,0,0.8f)));
    demoSteps.add(new SoundStep(400, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(2900, new ControlState(0f,0f,0f,0f,0.8f,0)));
    demoSteps.add(new SoundStep(400, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(900, new ControlState(0f,0f,0f,0.9f,0,0)));
    demoSteps.add(new SoundStep(300, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(900, new ControlState(0f,0f,0.9f,0f,0,0)));
    demoSteps.add(new SoundStep(300, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(800, new ControlState(0f,0f,0f,0f,0.8f,0)));
    demoSteps.add(new SoundStep(300, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(900, new ControlState(0f,0f,0f,0.9f,0,0)));
    demoSteps.add(new SoundStep(300, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.add(new SoundStep(900, new ControlState(0f,0f,0.9f,0f,0,0)));
    demoSteps.add(new SoundStep(300, new ControlState(0f,0f,0f,0f,0,0)));
    demoSteps.trimToSize();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)  {
    super.onWindowFocusChanged(hasFocus);
    int sv = (int)(60f*this.density);

    // The geometry is read only on the first focus, once the stick has a width. The center is
    // placed 60 dp (sv) above the stick's laid-out position.
    if (firstLayout) {
      stickRadius = stick.getWidth() / 2;
      baseLeft = stick.getLeft() + layoutOffsetX; baseTop = stick.getTop() - sv + layoutOffsetY;
      centerX = baseLeft + stickRadius;
      centerY = baseTop + stickRadius;

      firstLayout = false;
    }
  }
}
