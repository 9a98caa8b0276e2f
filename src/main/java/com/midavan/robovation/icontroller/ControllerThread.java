package com.midavan.robovation.icontroller;

public class ControllerThread extends Thread
{
  protected volatile boolean running = true;

  SignalEncoder output;

  ControlState state;

  long lastStep = 0;
  public ControllerThread(SignalEncoder output, ControlState state)
  {
    this.output = output;
    this.state = state;
  }

  public final void halt()
  {
    this.running = false;
  }

  @Override
  public void run()
  {
	try {
      // Waits 300 ms before the first frames; an interrupt only cuts the wait short.
      sleep(300);
    } catch (InterruptedException ie) {
      ie.printStackTrace();
    }  
    if(SignalEncoder.enabled) {
		output.writeFrame(1, 1);

		// Six passes after the first frame; SignalEncoder.repeatCount decides which bits each pass
		// writes, and every pass flushes even when nothing was written.
		for (int i = 0; i < 6; ++i) {
			if (i == 3) {
				if (SignalEncoder.repeatCount == 1) {
					output.writeFrame(1, 0);
				} else if (SignalEncoder.repeatCount == 2) {
					output.writeFrame(0, 1);
				}
			}
			if (SignalEncoder.repeatCount == 3) {
				if (i < 2)
					output.writeFrame(1, 0);
				else if (i < 4 && i > 1)
					output.writeFrame(0, 1);
				else if (i > 3)
					output.writeFrame(1, 1);
			}
			output.flush();
		}
	} else {
		for (int i = 0; i < 5; ++i) {
			output.flush();
		}
	}
	  
    // Repeats the signal every gapMs until halt() clears running; an interrupt ends the loop.
    while (running) {
      output.playSignal(state);
      try {
        sleep(output.gapMs);
      } catch (InterruptedException ie) {
        ie.printStackTrace();
        break;
      }
    }
  }

}
