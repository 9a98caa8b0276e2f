package com.midavan.robovation.icontroller;

public final class PatternBuffer
{
  public int[] pattern;

  public int cursor = -1;

  /**
   * Copies seq, so later changes to the caller's array do not reach pattern.
   */
  public PatternBuffer(int[] seq)
  {
    this.pattern = new int[seq.length];
    System.arraycopy(seq, 0, pattern, 0, pattern.length);
  }
}
