/*
 * Touch listener for the left button of iConSpl103 that holds the owner's synced flag on while a
 * finger is down on it.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.view.MotionEvent;
import android.view.View;

final class LfTouchListener implements View.OnTouchListener {

    final iConSpl103 owner;

    LfTouchListener(iConSpl103 owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own handling still runs after
        // the flag is set.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.controlState.synced = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            owner.controlState.synced = false;
        }
        return false;
    }

}
