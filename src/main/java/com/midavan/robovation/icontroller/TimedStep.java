package com.midavan.robovation.icontroller;

/**
 * Simple utility class. Holds time related data for a step, in this
 * case just a delay in milliseconds.
 */
public final class TimedStep
{
    /**
     * TimedMessageSender sleeps for this long after sending the step's message.
     */
    long delayMillis;

    public TimedStep(long millis)
    {
        this.delayMillis = millis;
    }
}
