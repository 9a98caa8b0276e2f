package com.midavan.robovation.icontroller;

import java.util.ArrayList;

/**
 * Recorded touch coordinates which the screen's playback handler
 * replays step by step.
 */
public final class TouchTrace
{
    /**
     * primaryIndex reads primary and secondary lists at once, so those four must stay equally
     * long. secondaryIndex reads the tertiary lists.
     */
    public int primaryIndex;
    public int totalCount;
    public int secondaryIndex;

    public ArrayList primaryXs = new ArrayList();
    public ArrayList primaryYs = new ArrayList();
    public ArrayList secondaryXs = new ArrayList();
    public ArrayList secondaryYs = new ArrayList();
    public ArrayList primarySteps = new ArrayList();
    public ArrayList tertiaryXs = new ArrayList();
    public ArrayList tertiaryYs = new ArrayList();
}
