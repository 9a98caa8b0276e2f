/*
 * Chooser screen that opens a different controller for each of three model buttons: iConSpl,
 * iConSpl106 or iConSpl103. Its back button opens SelectSpl and its second back button opens
 * HomeSPL, both as new activities. SelectSpl and SelectSpl1 link to each other this way, so going
 * back and forth keeps stacking new screens.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.screen.SelectSCN;
import com.nordatra.rd2.icontroller.spl.R;

public class SelectSpl1 extends SelectSCN {

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.copter1:
                startActivity(new Intent(SelectSpl1.this, iConSpl.class));
                break;
            case R.id.copter2:
                startActivity(new Intent(SelectSpl1.this, iConSpl106.class));
                break;
            case R.id.copter3:
                startActivity(new Intent(SelectSpl1.this, iConSpl103.class));
                break;
            case R.id.back:
                startActivity(new Intent(SelectSpl1.this, SelectSpl.class));
                break;
            case R.id.back_:
                startActivity(new Intent(SelectSpl1.this, HomeSPL.class));
                break;
            // Any other view does nothing, unlike SelectSpl where the default opens a controller.
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_spl1);
        findViewById(R.id.copter1).setOnClickListener(this);
        findViewById(R.id.copter2).setOnClickListener(this);
        findViewById(R.id.copter3).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.back_).setOnClickListener(this);
    }
}
