package com.midavan.robovation.icontroller;

public final class FastAudioController extends AudioController
{
  public FastAudioController(ExtendedEncoder output, ControlState state)
  {
    super(output, state);
    this.output.gapMs = 5;
  }

  @Override
  public final void bootup()
  {
    super.bootup();
    // Makes run() replay state instead of commandSeq, every 5 ms.
    this.fastMode = true;
  }
}
