/*
 * Defines a screen that, when created, first runs BasicScreen's setup and then shows the main
 * layout from LayoutResIds.
 */
package com.midavan.robovation.icontroller.screen;

import android.os.Bundle;

import com.midavan.robovation.icontroller.LayoutResIds;

public class DemoSCN extends BasicScreen
{
    private static boolean started = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResIds.layoutMain);
    }
}
