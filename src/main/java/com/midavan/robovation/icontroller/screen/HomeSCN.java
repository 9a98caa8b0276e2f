package com.midavan.robovation.icontroller.screen;

import android.view.View;

/**
 * Base of the Home screens: the screen handles its own button clicks.
 */
public abstract class HomeSCN extends BasicScreen implements View.OnClickListener
{
}
