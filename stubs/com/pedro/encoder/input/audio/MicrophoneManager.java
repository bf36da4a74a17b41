// Stand-in replacement for the part of the streaming library (com.pedro.*) that is missing from
// this tree: written from its callers, with only the members they use.
package com.pedro.encoder.input.audio;

import java.nio.ByteBuffer;

/**
 * Base of the microphone managers: the buffers and flags a subclass fills its frames from. The
 * only subclass, MicrophoneManagerNoRecord, takes its PCM through write, so how the audio is
 * read is left to the subclass.
 */
public abstract class MicrophoneManager implements MicrophoneManagerListener {

  protected ByteBuffer pcmBuffer;
  protected byte[] pcmBufferMuted;
  protected volatile boolean muted = false;
  protected volatile boolean noSignal = false;
  protected volatile boolean running = false;
  protected AudioEffect customAudioEffect = new AudioEffect();

  /**
   * The subclass keeps its own reference to getMicrophoneData.
   */
  public MicrophoneManager(GetMicrophoneData getMicrophoneData) {
  }

  public abstract boolean createMicrophone(int audioSource, int sampleRate, boolean isStereo,
      boolean echoCanceler, boolean noiseSuppressor);

  public abstract int getMaxInputSize();

  public abstract void start();

  public abstract void stop();

  public boolean isRunning() {
    return running;
  }

  public void mute() {
    muted = true;
  }

  public void unMute() {
    muted = false;
  }

  public void setNoSignal(boolean noSignal) {
    this.noSignal = noSignal;
  }

  /**
   * Applied to each PCM array before it is handed on; this one leaves the audio as it is.
   */
  public static class AudioEffect {
    public byte[] process(byte[] pcmBuffer) {
      return pcmBuffer;
    }
  }
}
