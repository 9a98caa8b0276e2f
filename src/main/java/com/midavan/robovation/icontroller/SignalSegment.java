package com.midavan.robovation.icontroller;

/**
 * Segment kinds; getSegmentFrequency maps each to a tone frequency, and SECURITY_S to silence.
 */
public enum SignalSegment {
    HEADER_L_PR,
    HEADER_H,
    HEADER_L,
    COMMAND1_H,
    COMMAND1_L,
    COMMAND0_H,
    COMMAND0_L,
    SECURITY_HEADER_H,
    SECURITY_HEADER_L_L,
    SECURITY_HEADER_S,
    SECURITY_COMMAND_L_H,
    SECURITY_COMMAND_L_L,
    SECURITY_S,
    MUTE_L
}
