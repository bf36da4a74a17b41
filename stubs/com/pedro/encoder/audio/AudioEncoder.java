// Stand-in replacement for the part of the streaming library (com.pedro.*) that is missing from
// this tree: written from its callers, with only the members they use.
package com.pedro.encoder.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.pedro.encoder.EncoderCallback;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC-LC encoder fed with 16-bit PCM. Encoding runs on the caller's thread: each call queues the
 * PCM and hands every finished output on through the callback. Timestamps count from the start
 * time given to start, by the number of samples fed. After stop, a new prepare is needed.
 */
public class AudioEncoder {

  private static final String TAG = "AudioEncoder";

  private final EncoderCallback callback;
  private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
  private MediaCodec codec;
  private int bytesPerSecond;
  private long startUs;
  private long bytes;
  private boolean running = false;

  public AudioEncoder(EncoderCallback callback) {
    this.callback = callback;
  }

  public synchronized boolean prepareAudioEncoder(int bitrate, int sampleRate, boolean isStereo,
      int maxInputSize) {
    stop();
    int channels = isStereo ? 2 : 1;
    bytesPerSecond = sampleRate * channels * 2;
    MediaFormat format =
        MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
    try {
      codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
      codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      return true;
    } catch (IOException | RuntimeException e) {
      Log.e(TAG, "prepare failed: " + format, e);
      stop();
      return false;
    }
  }

  public synchronized void start(long startUs) {
    this.startUs = startUs;
    bytes = 0;
    codec.start();
    running = true;
  }

  /**
   * PCM that finds no free input buffer within 10 ms is dropped.
   */
  public synchronized void encode(byte[] data, int offset, int size) {
    if (!running) return;
    while (size > 0) {
      int index = codec.dequeueInputBuffer(10000);
      if (index < 0) break;
      ByteBuffer input = codec.getInputBuffer(index);
      int length = Math.min(size, input.remaining());
      input.put(data, offset, length);
      codec.queueInputBuffer(index, 0, length, startUs + bytes * 1000000L / bytesPerSecond, 0);
      bytes += length;
      offset += length;
      size -= length;
      drain();
    }
  }

  private void drain() {
    int index;
    while ((index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
      if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        callback.onFormat(codec.getOutputFormat());
      } else if (index >= 0) {
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
          callback.onData(codec.getOutputBuffer(index), info);
        }
        codec.releaseOutputBuffer(index, false);
      }
    }
  }

  public synchronized void stop() {
    running = false;
    if (codec == null) return;
    try {
      codec.stop();
    } catch (IllegalStateException e) {
      // never started
    }
    codec.release();
    codec = null;
  }
}
