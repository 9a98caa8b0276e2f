package com.midavan.robovation.icontroller.screen;

import android.view.View;

/**
 * Base of the Help screens: the screen handles its own button clicks.
 */
public abstract class HelpSCN extends BasicScreen implements View.OnClickListener
{
}
