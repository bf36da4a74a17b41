/*
 * Provides microphone input without opening an AudioRecord. createMicrophone only sizes the
 * buffers, start and stop just toggle the running flag, and audio passed in from outside through
 * write is wrapped in a Frame and sent to the GetMicrophoneData callback.
 */
package com.pedro.encoder.input.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.pedro.encoder.Frame;

import java.nio.ByteBuffer;

public class MicrophoneManagerNoRecord extends MicrophoneManager {

  private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
  private final GetMicrophoneData getMicrophoneData;
  private int channel = AudioFormat.CHANNEL_IN_STEREO;
  private int bufferSize = 0;
  private int sampleRate = 32000;

  public MicrophoneManagerNoRecord(GetMicrophoneData getMicrophoneData) {
    super(getMicrophoneData);
    this.getMicrophoneData = getMicrophoneData;
  }

  @Override
  public boolean createMicrophone(int audioSource, int sampleRate, boolean isStereo,
      boolean echoCanceler, boolean noiseSuppressor) {
    this.sampleRate = sampleRate;
    channel = isStereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
    setPcmBufferSize();
    return true;
  }

  private void setPcmBufferSize() {
    // The size is the platform minimum for this rate, channel layout and 16-bit PCM, and it is
    // also what getMaxInputSize reports. The muted array has the same length, so muted frames are
    // the same size as a full buffer.
    bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, audioFormat);
    pcmBuffer = ByteBuffer.allocateDirect(bufferSize);
    pcmBufferMuted = new byte[bufferSize];
  }

  @Override
  public int getMaxInputSize() {
    return bufferSize;
  }

  @Override
  public void write(ByteBuffer buffer, int size) {
    if (!isRunning()) return;
    if (size < 0) return;

    // When muted or without signal, a zero-filled array read from offset 0 replaces the input.
    // Otherwise the buffer must be array-backed, because array() and arrayOffset() are read from
    // it.
    Frame frame = new Frame((muted || noSignal) ? pcmBufferMuted
        : customAudioEffect.process(buffer.array()), (muted || noSignal) ? 0 : buffer.arrayOffset(), size);
    getMicrophoneData.inputPCMData(frame);
  }

  @Override
  public synchronized void start() {
    running = true;
  }

  @Override
  public synchronized void stop() {
    running = false;
  }
}
