/*
 * Shows a help screen with three language panels stacked in one layout, of which the buttons keep
 * exactly one visible. Each language button makes its own panel visible and hides the other two,
 * and the back button closes the screen.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.os.Bundle;
import android.view.View;

import com.midavan.robovation.icontroller.screen.HelpSCN;
import com.nordatra.rd2.icontroller.spl.R;

public class HelpSPL extends HelpSCN {

    @Override
    public void onClick(View view) {
        // Panels are hidden with INVISIBLE rather than GONE, so the hidden ones keep their layout
        // space and the visible one does not shift. Ids not listed here, such as panel taps, fall
        // through and do nothing.
        switch (view.getId()) {
            case R.id.spl_usa:
                findViewById(R.id.spl_help520_en).setVisibility(View.VISIBLE);
                findViewById(R.id.spl_help520_ru).setVisibility(View.INVISIBLE);
                findViewById(R.id.spl_help520_gm).setVisibility(View.INVISIBLE);
                break;

            case R.id.spl_russian:
                findViewById(R.id.spl_help520_en).setVisibility(View.INVISIBLE);
                findViewById(R.id.spl_help520_ru).setVisibility(View.VISIBLE);
                findViewById(R.id.spl_help520_gm).setVisibility(View.INVISIBLE);
                break;

            case R.id.spl_germany:
                findViewById(R.id.spl_help520_en).setVisibility(View.INVISIBLE);
                findViewById(R.id.spl_help520_ru).setVisibility(View.INVISIBLE);
                findViewById(R.id.spl_help520_gm).setVisibility(View.VISIBLE);
                break;

            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, because findViewById only finds views
        // in the inflated content.
        setContentView(R.layout.help_spl);

        findViewById(R.id.spl_usa).setOnClickListener(this);
        findViewById(R.id.spl_russian).setOnClickListener(this);
        findViewById(R.id.spl_germany).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }
}
