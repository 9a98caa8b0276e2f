package com.midavan.robovation.icontroller;

/**
 * View identifiers of the controller screens. res/values/public.xml pins each value, so they
 * must change together.
 */
public final class ViewIds
{
    public static final int primaryPlayButton = 0x7f080001;
    public static final int primaryStopButton = 0x7f080002;
    public static final int secondaryPlayButton = 0x7f080003;
    public static final int secondaryStopButton = 0x7f080004;
    public static final int rfButton = 0x7f080005;
    public static final int rfOnIcon = 0x7f080006;
    public static final int rfOffIcon = 0x7f080007;
    public static final int stick = 0x7f080008;
    public static final int joystickView = 0x7f080009;
    public static final int signalIcon = 0x7f08000a;
    public static final int tiltButton = 0x7f08000b;
}
