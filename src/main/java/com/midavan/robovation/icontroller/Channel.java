package com.midavan.robovation.icontroller;

/**
 * ControlState() starts on CHANNEL_A.
 */
public enum Channel {
	CHANNEL_A, CHANNEL_B, CHANNEL_C;
}
