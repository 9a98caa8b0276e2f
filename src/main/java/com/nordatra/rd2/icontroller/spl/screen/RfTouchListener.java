/*
 * Touch listener for the right button of iConSpl103 that holds the owner's reversed flag on while
 * a finger is down on it.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.view.MotionEvent;
import android.view.View;

final class RfTouchListener implements View.OnTouchListener {

    final iConSpl103 owner;

    RfTouchListener(iConSpl103 owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Only DOWN and UP change the flag; MOVE and other actions leave it as it is, and false is
        // returned so the view still sees the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.controlState.reversed = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            owner.controlState.reversed = false;
        }
        return false;
    }

}
