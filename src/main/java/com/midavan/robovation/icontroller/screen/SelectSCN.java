package com.midavan.robovation.icontroller.screen;

import android.view.View;

/**
 * Base of the Select screens: the screen handles its own button clicks.
 */
public abstract class SelectSCN extends BasicScreen implements View.OnClickListener
{
}
