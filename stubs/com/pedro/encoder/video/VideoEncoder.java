// Stand-in replacement for the part of the streaming library (com.pedro.*) that is missing from
// this tree: written from its callers, with only the members they use.
package com.pedro.encoder.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.pedro.encoder.EncoderCallback;

import java.io.IOException;

/**
 * Surface-input video encoder. The camera draws into getInputSurface(); the output comes back on
 * the encoder's own thread through the callback. After stop, a new prepare is needed.
 */
public class VideoEncoder {

  private static final String TAG = "VideoEncoder";

  private final EncoderCallback callback;
  private MediaCodec codec;
  private HandlerThread thread;
  private Surface inputSurface;
  private int width;
  private int height;
  private int fps;
  private int rotation;

  public VideoEncoder(EncoderCallback callback) {
    this.callback = callback;
  }

  /**
   * Profile, level and the colour values are set only when above 0.
   */
  public boolean prepareVideoEncoder(String mime, int width, int height, int fps, int bitrate,
      int iFrameInterval, int rotation, int profile, int level, int colorStandard,
      int colorTransfer, int colorRange) {
    stop();
    this.width = width;
    this.height = height;
    this.fps = fps;
    this.rotation = rotation;
    MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
    if (profile > 0) {
      format.setInteger(MediaFormat.KEY_PROFILE, profile);
      format.setInteger(MediaFormat.KEY_LEVEL, level);
    }
    if (colorStandard > 0) format.setInteger(MediaFormat.KEY_COLOR_STANDARD, colorStandard);
    if (colorTransfer > 0) format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, colorTransfer);
    if (colorRange > 0) format.setInteger(MediaFormat.KEY_COLOR_RANGE, colorRange);
    thread = new HandlerThread(TAG);
    thread.start();
    try {
      codec = MediaCodec.createEncoderByType(mime);
      codec.setCallback(new CodecCallback(), new Handler(thread.getLooper()));
      codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      inputSurface = codec.createInputSurface();
      return true;
    } catch (IOException | RuntimeException e) {
      Log.e(TAG, "prepare failed: " + format, e);
      stop();
      return false;
    }
  }

  public void start() {
    codec.start();
  }

  /**
   * The codec is stopped and released on its own thread, after any output callback in progress.
   */
  public void stop() {
    final MediaCodec oldCodec = codec;
    final Surface oldSurface = inputSurface;
    codec = null;
    inputSurface = null;
    if (thread == null) return;
    new Handler(thread.getLooper()).post(() -> {
      if (oldCodec != null) {
        try {
          oldCodec.stop();
        } catch (IllegalStateException e) {
          // never started
        }
        oldCodec.release();
      }
      if (oldSurface != null) oldSurface.release();
    });
    thread.quitSafely();
    thread = null;
  }

  public void requestKeyFrame() {
    Bundle bundle = new Bundle();
    bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
    codec.setParameters(bundle);
  }

  public Surface getInputSurface() {
    return inputSurface;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getFps() {
    return fps;
  }

  public int getRotation() {
    return rotation;
  }

  private class CodecCallback extends MediaCodec.Callback {

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
      // input comes through the surface
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
      if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
        callback.onData(codec.getOutputBuffer(index), info);
      }
      codec.releaseOutputBuffer(index, false);
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
      Log.e(TAG, "encoder error", e);
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
      callback.onFormat(format);
    }
  }
}
