/*
 * Start screen that offers two choices: one button opens the SelectSpl1 chooser and the other
 * opens the SelectSplrf chooser.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.screen.HomeSCN;
import com.nordatra.rd2.icontroller.spl.R;

public class HomeSPL extends HomeSCN {

    @Override
    public void onClick(View view) {
        // Other clicked views fall through to the default branch and do nothing, so the screen
        // stays open.
        switch (view.getId()) {
            case R.id.copter1:
                startActivity(new Intent(HomeSPL.this, SelectSpl1.class));
                break;
            case R.id.car2:
                startActivity(new Intent(HomeSPL.this, SelectSplrf.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_spl_firstpage);
        findViewById(R.id.copter1).setOnClickListener(this);
        findViewById(R.id.car2).setOnClickListener(this);
    }
}
