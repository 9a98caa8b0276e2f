/*
 * Chooser screen that maps four model buttons and two back buttons to other activities. The
 * copter2 button opens iConSpl6030, and every other registered model button falls to the default
 * and opens iConSpl. The two back buttons open SelectSpl1 or HomeSPL as new activities instead of
 * finishing this one.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.screen.SelectSCN;
import com.nordatra.rd2.icontroller.spl.R;

public class SelectSpl extends SelectSCN {

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.copter2:
                startActivity(new Intent(SelectSpl.this, iConSpl6030.class));
                break;
            case R.id.back:
                startActivity(new Intent(SelectSpl.this, SelectSpl1.class));
                break;
            case R.id.back_:
                startActivity(new Intent(SelectSpl.this, HomeSPL.class));
                break;
            default:
                // Reached by copter1, copter3 and copter4, which share the iConSpl controller.
                startActivity(new Intent(SelectSpl.this, iConSpl.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_spl);
        findViewById(R.id.copter1).setOnClickListener(this);
        findViewById(R.id.copter2).setOnClickListener(this);
        findViewById(R.id.copter3).setOnClickListener(this);
        findViewById(R.id.copter4).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.back_).setOnClickListener(this);
    }
}
