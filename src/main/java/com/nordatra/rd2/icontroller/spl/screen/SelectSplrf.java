/*
 * Chooser screen whose three model buttons all open the iConSplcar controller, while the back
 * button closes this screen with finish().
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.screen.SelectSCN;
import com.nordatra.rd2.icontroller.spl.R;

public class SelectSplrf extends SelectSCN {

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // copter1, copter2 and copter3 all land here, so the choice of button does not change
            // the target.
            default:
                startActivity(new Intent(SelectSplrf.this, iConSplcar.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_splrf);
        findViewById(R.id.copter1).setOnClickListener(this);
        findViewById(R.id.copter2).setOnClickListener(this);
        findViewById(R.id.copter3).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }
}
