package com.midavan.robovation.icontroller;

public final class ControlState
{
  public boolean synced;
  public boolean reversed;
  public int levelIndex;
  public int modeIndex;
  public boolean paused = false;

  public int phase = 0;
  public int repeat = 0;
  public int channel = 0;

  public boolean enabledA = true;
  public boolean enabledB = true;
  public boolean enabledC = true;
  public boolean enabledD = true;

  public float gainA = 0.0F;
  public float gainB = 0.0F;
  public float gainC = 0.0F;

  public float offsetX = 0.0F;
  public float offsetY = 0.0F;
  public float scale = 0.0F;
  public float weight = 0.0F;

  public int stepCount = 0;

  public boolean primaryPlaying = false;
  public boolean primaryIdle = false;
  public boolean secondaryPlaying = false;
  public boolean secondaryIdle = false;
  public boolean demoRunning = false;
  public boolean rfMode = false;
  public boolean rfPlugged = false;

  public Channel channelType;

  /**
   * Parameter order differs from field order, with gainB first. channelType stays null and the
   * other fields keep their defaults.
   */
  public ControlState(float gainB, float gainA, float weight, float scale, float offsetX, float gainC)
  {
    this.offsetX = offsetX;
    this.gainC = gainC;
    this.weight = weight;
    this.scale = scale;
    this.gainB = gainB;
    this.gainA = gainA;
  }

  /**
   * Only this constructor sets channelType.
   */
  public ControlState()
  {
    this.channelType = Channel.CHANNEL_A;
  }

  // Hands offsetY to cs1 and takes the other values from cs1.
  public final void copyTo(ControlState cs1)
  {
    // Only offsetY moves to cs1; offsetX, gainC, weight, scale, gainB and gainA in this object are
    // replaced by cs1's values.
    cs1.offsetY = this.offsetY;
    this.offsetX = cs1.offsetX;
    this.gainC = cs1.gainC;
    this.weight = cs1.weight;
    this.scale = cs1.scale;
    this.gainB = cs1.gainB;
    this.gainA = cs1.gainA;
  }
}
