package com.midavan.robovation.icontroller.screen;

import android.app.Activity;

/**
 * Base activity of every screen.
 */
public class BasicScreen extends Activity
{
}
