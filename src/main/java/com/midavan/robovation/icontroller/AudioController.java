package com.midavan.robovation.icontroller;

import android.media.AudioRecord;

public class AudioController extends ControllerThread
{
  protected int pickThreshold = 5;

  protected int windowCount = 0;

  protected int frameCount = 0;

  int[] history = new int[9];

  int[] window = new int[7];

  protected int lastIndex = 0;

  protected int sampleRate = 44100;
  volatile int bootupCount = 0;
	
  /**
   * Up to 44100 samples per read, one second at the 44100 Hz rate.
   */
  short[] sampleBuffer = new short[sampleRate];

  AudioRecord audioRecord;

  Thread recordThread;

  private float thresholdRatio = 0.6F;

  boolean fastMode = false;

  volatile boolean bootupOk = false;

  int[] commandSeq = { 160 };

  volatile boolean recording = true;

  volatile boolean ready = false;

  public AudioController(SignalEncoder output, ControlState state)
  {
    super(output, state);
  }

  /**
   * Starts the recorder, then sends the handshake up to five times, one second apart, until the
   * recorder thread decodes a reply.
   */
  public void bootup()
  {
	
    recordThread = new Thread(new RecorderRunnable(this));
    recordThread.start();

    // Polls in 100 ms steps until RecorderRunnable sets ready or ends.
    while (!ready && recordThread.isAlive()) {
      try {
        sleep(100L);
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }
    }
    ((SecurityToneEncoder)output).playSecurityTone();

    // bootupCount lets RecorderRunnable stop listening once the fifth try is reached.
    for (int i = 0; (i < 5) && (running); i++) {

      ((SecurityToneEncoder)output).flush();
      bootupCount += 1;
      try {
        sleep(1000L);
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      }

      // bootupOk is set by the recorder thread when detectSignal matches. For one model the reply
      // is not awaited: bootup counts as done and recording stops.
      if (bootupOk)
        break;
      else if (output.model.indexOf("Nexus 7") != -1) {
        bootupOk = true;
        recording = false;
        break;
      }
    }

    // On release 4.0.4 the trailing command bursts are skipped.
    if (output.release.startsWith("4.0.4"))
      return;

    // 25 repeats of commandSeq; the listed models get 200 more.
    for (int i = 0; i < 25; i++)
      output.writeDataBits(commandSeq, 1);

    if ((output.model.indexOf("GT-P3100") != -1)
        || (output.model.indexOf("GT-I9300") != -1) || (output.model.indexOf("GT-N7100") != -1)
        || (output.model.indexOf("HTC One X") != -1)) {
      for (int i = 0; i < 200; i++)
        output.writeDataBits(commandSeq, 1);
    }
  }

  // Decodes up to 7 bits from the spacing of positive and negative peaks
  // and compares the result with the encoder's checksum.
  protected final boolean detectSignal()
  {
    int pickOutIndex = 0;
    int lastValidPickOutIndex = 0;
    int rcvCount = 0;
    int lastBufferCount = 0;
    int dataPayload = 0;
    int bitCount = 0;

    int pickOutIndex_ = 0;
    int lastValidPickOutIndex_ = 0;
    int lastBufferCount_ = 0;
    int dataPayload_ = 0;
    int bitCount_ = 0;

    while (true) {
      // Zero or a negative error code from read, or halt(), ends decoding.
      int bufferCount_ = this.audioRecord.read(this.sampleBuffer, 0, this.sampleRate);
      if ((bufferCount_ <= 0) || (!this.running))
        break;
      rcvCount += 1;

      //# Find the buffer's max/min Y value
      int frameMax = 0;
      int frameMin = 0;
      for (int i = 0; i < bufferCount_; i++) {
        if (this.sampleBuffer[i] > frameMax)
          frameMax = this.sampleBuffer[i];
        else if (this.sampleBuffer[i] < frameMin) {
          frameMin = this.sampleBuffer[i];
        }
      }

      //# Decode from the positive peaks
      if (frameMax > 5000) {
        int tmpThresh = (int)(this.thresholdRatio * frameMax);
        int pickInIndex = 0;
        for (int i = 0; i < bufferCount_; i++)
        {
          if (this.sampleBuffer[i] > tmpThresh) {
            if ((i > 0) && 
              (this.sampleBuffer[(i - 1)] <= tmpThresh)) {
              pickInIndex = i;
            }

          }
          else if ((i > 0) && 
            (this.sampleBuffer[(i - 1)] > tmpThresh)) {
            pickOutIndex = i;
          
            int deltaPick = pickOutIndex - pickInIndex;
            int deltaPickOut = pickOutIndex - lastValidPickOutIndex;
            if (deltaPick > this.pickThreshold) {

              // The first valid pulse only sets the reference point for spacing.
              if (lastValidPickOutIndex == 0) {
                lastValidPickOutIndex = pickOutIndex;

              }
              else {
                // A negative spacing means the reference lies in the previous buffer, so that
                // buffer's length is added, e.g. 44100 − 43500 + 900 = 1500.
                if (deltaPickOut < 0) {
                  deltaPickOut = lastBufferCount - lastValidPickOutIndex + pickOutIndex;
                }

                // Spacing of 1001–2099 samples decodes a 0 and 2100–3099 decodes a 1, filled from
                // the least significant bit; any other spacing restarts the word.
                if ((deltaPickOut > 1000) && (deltaPickOut < 2100)) {
                  dataPayload = 0 << bitCount | dataPayload;
                  bitCount += 1;
                }
                else if ((deltaPickOut >= 2100) && (deltaPickOut < 3100)) {

                  dataPayload = 1 << bitCount | dataPayload;
                  bitCount += 1;
                }
                else {
                  bitCount = 0;
                  dataPayload = 0;
                }
                // Seven bits complete a word; the scan stops with the reference left at the
                // previous pulse.
                if (bitCount >= 7)
                  break;
                lastValidPickOutIndex = pickOutIndex;
              }
            }
          }
        }
        // Carries the reference into the next buffer for the wrap-around step.
        pickOutIndex = lastValidPickOutIndex;
      }

      //# Decode from the negative peaks
      if (frameMin < -5000) {
        int tmpThresh = (int)(this.thresholdRatio * frameMin);
        int pickInIndex_ = 0;
        for (int i = 0; i < bufferCount_; i++)
        {
          if (this.sampleBuffer[i] < tmpThresh) {
            if ((i > 0) && 
              (this.sampleBuffer[(i - 1)] >= tmpThresh)) {
              pickInIndex_ = i;
            }

          }
          else if ((i > 0) && 
            (this.sampleBuffer[(i - 1)] < tmpThresh)) {
            pickOutIndex_ = i;

            if (pickOutIndex_ - pickInIndex_ > this.pickThreshold) {

              if (lastValidPickOutIndex_ == 0) {
                lastValidPickOutIndex_ = pickOutIndex_;

              }
              else {
                int deltaPickOut_ = pickOutIndex_ - lastValidPickOutIndex_;
                if (deltaPickOut_ < 0) {
                  deltaPickOut_ = lastBufferCount_ - lastValidPickOutIndex_ + pickOutIndex_;
                }
                if ((deltaPickOut_ > 1000) && (deltaPickOut_ < 2100)) {
                  dataPayload_ = 0 << bitCount_ | dataPayload_;
                  bitCount_ += 1;
                }
                else if ((deltaPickOut_ >= 2100) && (deltaPickOut_ < 3100)) {

                  dataPayload_ = 1 << bitCount_ | dataPayload_;
                  bitCount_ += 1;
                }
                else {
                  bitCount_ = 0;
                  dataPayload_ = 0;
                }
                if (bitCount_ >= 7)
                  break;
                lastValidPickOutIndex_ = pickOutIndex_;
              }
            }
            
          }
        }
        pickOutIndex_ = lastValidPickOutIndex_;
      }

      // Stops once either pass holds 7 bits, or after 7 reads.
      if ((bitCount_ >= 7) || 
        (bitCount >= 7) || 
        (rcvCount > 6)) {
          break;
      }
      
      // Kept so the next buffer can compute a wrap-around spacing.
      lastBufferCount = bufferCount_;
      lastBufferCount_ = bufferCount_;
    }

    // Success if the checksum of either decoded word equals the encoder's; an incomplete word is
    // checked with the bits decoded so far.
    int expectedDataPayload = SecurityToneEncoder.reverseBits(dataPayload, 7);
    int expectedDataPayload_ = SecurityToneEncoder.reverseBits(dataPayload_, 7);

    return (((SecurityToneEncoder)this.output).getSecurityCode() == expectedDataPayload) || 
      (((SecurityToneEncoder)this.output).getSecurityCode() == expectedDataPayload_);
  }

  @Override
  public void run()
  {
    // Tunes pickThreshold and thresholdRatio for certain models before bootup starts listening.
    this.bootupCount = 0;
    if ((output.model.indexOf("GT-P3100") != -1) || ((output.model.indexOf("GT-N7000") != -1) && 
      (output.release.startsWith("4.")))) {
      this.pickThreshold = 35;
    }
    else if ((output.model.indexOf("GT-I9300") != -1) || (output.model.indexOf("GT-N7100") != -1)) {
      thresholdRatio = 0.2F;
      this.pickThreshold = 15;
    }
    else if ((output.model.indexOf("GT-I9100") != -1) && (output.release.startsWith("4.0.4"))) {
      this.thresholdRatio = 0.2F;
      this.pickThreshold = 35;
    }

    bootup();

    // Without a decoded reply or the model exemption, the thread ends without sending further
    // commands.
    if (this.bootupOk)
      while (this.running) {
        // Fast mode replays state; otherwise commandSeq is sent, each followed by a gapMs pause.
        if (this.fastMode)
          output.playSignal(state);
        else {
          output.writeDataBits(this.commandSeq, 1);
        }
        try {
          sleep(output.gapMs);
        } catch (InterruptedException ie) {
          ie.printStackTrace();

          break;
        }
      }
  }
}
