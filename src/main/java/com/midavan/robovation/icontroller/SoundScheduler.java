package com.midavan.robovation.icontroller;

/**
 * Owner of SoundPlayTask timers. SoundPlayTask only keeps a reference to it, so it has no members.
 */
public final class SoundScheduler
{
}
