// Stand-in replacement for the part of the streaming library (com.pedro.*) that is missing from
// this tree: written from its callers, with only the members they use.
package com.pedro.rtplibrary.util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes one MP4 recording through MediaMuxer. STARTED is reported when the recording is set up,
 * STOPPED once the file is finished. The muxer starts when the video format (and the audio format,
 * if audio is recorded) is known; video is written from its first key frame on, audio from then
 * on. The minimum and maximum durations count from the start, on the main thread.
 */
public class RecordController {

  private static final String TAG = "RecordController";
  private static final long MIN_DURATION_MS = 1000;

  public enum Status {
    STARTED, STOPPED, RESUMED, PAUSED
  }

  public interface Listener {
    void onStatusChange(Status status);

    void onWriteError();

    void onMaxFileSizeReached();

    void onMaxDurationReached();

    void onMinDurationReached();
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final MediaMuxer muxer;
  private final Listener listener;
  private final long maxFileSize;
  private final boolean withAudio;
  private final Runnable minDurationTask;
  private final Runnable maxDurationTask;
  private int videoTrack = -1;
  private int audioTrack = -1;
  private boolean started = false;
  private boolean stopped = false;
  private boolean videoWritten = false;
  private boolean writeError = false;
  private long writtenBytes = 0;

  /**
   * A maximum of 0 or less means no limit.
   */
  public RecordController(FileDescriptor fd, Listener listener, long maxFileSize,
      long maxDurationMs, boolean withAudio) throws IOException {
    muxer = new MediaMuxer(fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    this.listener = listener;
    this.maxFileSize = maxFileSize;
    this.withAudio = withAudio;
    minDurationTask = listener::onMinDurationReached;
    maxDurationTask = listener::onMaxDurationReached;
    handler.postDelayed(minDurationTask, MIN_DURATION_MS);
    if (maxDurationMs > 0) handler.postDelayed(maxDurationTask, maxDurationMs);
    listener.onStatusChange(Status.STARTED);
  }

  public synchronized void setVideoFormat(MediaFormat format) {
    if (stopped || videoTrack >= 0) return;
    videoTrack = muxer.addTrack(format);
    startIfReady();
  }

  public synchronized void setAudioFormat(MediaFormat format) {
    if (stopped || !withAudio || audioTrack >= 0) return;
    audioTrack = muxer.addTrack(format);
    startIfReady();
  }

  private void startIfReady() {
    if (videoTrack >= 0 && (audioTrack >= 0 || !withAudio)) {
      muxer.start();
      started = true;
    }
  }

  public synchronized void recordVideo(ByteBuffer buffer, MediaCodec.BufferInfo info) {
    if (!started) return;
    if (!videoWritten && (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) return;
    videoWritten = true;
    write(videoTrack, buffer, info);
  }

  public synchronized void recordAudio(ByteBuffer buffer, MediaCodec.BufferInfo info) {
    if (started && videoWritten) write(audioTrack, buffer, info);
  }

  private void write(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
    if (writeError) return;
    try {
      muxer.writeSampleData(track, buffer, info);
    } catch (IllegalStateException | IllegalArgumentException e) {
      writeError = true;
      listener.onWriteError();
      return;
    }
    long before = writtenBytes;
    writtenBytes += info.size;
    if (maxFileSize > 0 && before < maxFileSize && writtenBytes >= maxFileSize) {
      listener.onMaxFileSizeReached();
    }
  }

  /**
   * Finishes the file and reports STOPPED; the caller may close the descriptor after that.
   */
  public synchronized void stop() {
    handler.removeCallbacks(minDurationTask);
    handler.removeCallbacks(maxDurationTask);
    stopped = true;
    if (started) {
      started = false;
      try {
        muxer.stop();
      } catch (IllegalStateException e) {
        Log.w(TAG, "muxer stop failed", e);
      }
    }
    muxer.release();
    listener.onStatusChange(Status.STOPPED);
  }
}
