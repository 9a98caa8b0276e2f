/*
 * Holds the layout resource identifier that DemoSCN sets as its content view.
 */
package com.midavan.robovation.icontroller;

/**
 * Layout resource identifiers.
 */
public final class LayoutResIds
{
    public static final int layoutMain = 0x7f030001;
}
