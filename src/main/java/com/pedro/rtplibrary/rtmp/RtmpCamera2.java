/*
 * Camera2-based streamer that sends its encoded output over RTMP by handing everything to one
 * RtmpClient. Camera2Base drives capture and encoding and calls the protected hooks:
 * prepareAudioRtp passes the audio settings, onSpsPpsVpsRtp passes the video parameter sets,
 * startStreamRtp sets resolution and frame rate before connecting, and getAacDataRtp and
 * getH264DataRtp forward each encoded buffer. The public methods configure the client or read and
 * reset its sent and dropped frame counters, cache size and congestion state.
 */
package com.pedro.rtplibrary.rtmp;

import android.content.Context;
import android.media.MediaCodec;
import android.view.SurfaceView;
import android.view.TextureView;

import com.pedro.rtmp.flv.video.ProfileIop;
import com.pedro.rtmp.rtmp.RtmpClient;
import com.pedro.rtmp.utils.ConnectCheckerRtmp;
import com.pedro.rtplibrary.base.Camera2Base;
import com.pedro.rtplibrary.view.LightOpenGlView;
import com.pedro.rtplibrary.view.OpenGlView;

import java.nio.ByteBuffer;

/**
 * More documentation see:
 * {@link com.pedro.rtplibrary.base.Camera2Base}
 * <p>
 */
public class RtmpCamera2 extends Camera2Base {

  /**
   * Created by every constructor from the given ConnectCheckerRtmp; it is final, so every method
   * here acts on the same client.
   */
  private final RtmpClient rtmpClient;

  @Deprecated
  public RtmpCamera2(SurfaceView surfaceView, ConnectCheckerRtmp connectCheckerRtmp) {
    super(surfaceView);
    rtmpClient = new RtmpClient(connectCheckerRtmp);
  }

  @Deprecated
  public RtmpCamera2(TextureView textureView, ConnectCheckerRtmp connectCheckerRtmp) {
    super(textureView);
    rtmpClient = new RtmpClient(connectCheckerRtmp);
  }

  public RtmpCamera2(OpenGlView openGlView, ConnectCheckerRtmp connectCheckerRtmp) {
    super(openGlView);
    rtmpClient = new RtmpClient(connectCheckerRtmp);
  }

  public RtmpCamera2(LightOpenGlView lightOpenGlView, ConnectCheckerRtmp connectCheckerRtmp) {
    super(lightOpenGlView);
    rtmpClient = new RtmpClient(connectCheckerRtmp);
  }

  /**
   * Takes no view, only a Context; useOpengl is passed to Camera2Base unchanged.
   */
  public RtmpCamera2(Context context, boolean useOpengl, ConnectCheckerRtmp connectCheckerRtmp) {
    super(context, useOpengl);
    rtmpClient = new RtmpClient(connectCheckerRtmp);
  }

  public void setProfileIop(ProfileIop profileIop) {
    rtmpClient.setProfileIop(profileIop);
  }

  @Override
  public void resizeCache(int newSize) throws RuntimeException {
    rtmpClient.resizeCache(newSize);
  }

  @Override
  public int getCacheSize() {
    return rtmpClient.getCacheSize();
  }

  @Override
  public long getSentAudioFrames() {
    return rtmpClient.getSentAudioFrames();
  }

  @Override
  public long getSentVideoFrames() {
    return rtmpClient.getSentVideoFrames();
  }

  @Override
  public long getDroppedAudioFrames() {
    return rtmpClient.getDroppedAudioFrames();
  }

  @Override
  public long getDroppedVideoFrames() {
    return rtmpClient.getDroppedVideoFrames();
  }

  @Override
  public void resetSentAudioFrames() {
    rtmpClient.resetSentAudioFrames();
  }

  @Override
  public void resetSentVideoFrames() {
    rtmpClient.resetSentVideoFrames();
  }

  @Override
  public void resetDroppedAudioFrames() {
    rtmpClient.resetDroppedAudioFrames();
  }

  @Override
  public void resetDroppedVideoFrames() {
    rtmpClient.resetDroppedVideoFrames();
  }

  @Override
  public void setAuthorization(String user, String password) {
    rtmpClient.setAuthorization(user, password);
  }

  public void forceAkamaiTs(boolean enabled) { rtmpClient.forceAkamaiTs(enabled);}

  /**
   * Applied only while not streaming; a call made during a stream is ignored without any error, so
   * set it before starting.
   */
  public void setWriteChunkSize(int writeChunkSize) {
    if (!isStreaming()) rtmpClient.setWriteChunkSize(writeChunkSize);
  }

  @Override
  protected void prepareAudioRtp(boolean isStereo, int sampleRate) {
    // The argument order differs: the client takes the sample rate first, then the stereo flag.
    rtmpClient.setAudioInfo(sampleRate, isStereo);
  }

  @Override
  protected void startStreamRtp(String url) {
    // At rotation 90 or 270 the width and height are swapped, e.g. a 1280x720 encoder at rotation
    // 90 is reported as 720x1280. Both resolution and fps are handed to the client before
    // connect() is called.
    if (videoEncoder.getRotation() == 90 || videoEncoder.getRotation() == 270) {
      rtmpClient.setVideoResolution(videoEncoder.getHeight(), videoEncoder.getWidth());
    } else {
      rtmpClient.setVideoResolution(videoEncoder.getWidth(), videoEncoder.getHeight());
    }
    rtmpClient.setFps(videoEncoder.getFps());
    this.rtmpClient.connect(url);
  }

  @Override
  protected void stopStreamRtp() {
    this.rtmpClient.disconnect();
  }

  @Override
  public void setReTries(int reTries) {
    rtmpClient.setReTries(reTries);
  }

  /**
   * Delegates the retry decision for a failure reason to the client, which also holds the count
   * given to setReTries.
   */
  @Override
  protected boolean shouldRetry(String reason) {
    return rtmpClient.shouldRetry(reason);
  }

  @Override
  public void reConnect(long delay, String backupUrl) {
    rtmpClient.reConnect(delay, backupUrl);
  }

  @Override
  public boolean hasCongestion() {
    return rtmpClient.hasCongestion();
  }

  @Override
  protected void getAacDataRtp(ByteBuffer aacBuffer, MediaCodec.BufferInfo info) {
    this.rtmpClient.sendAudio(aacBuffer, info);
  }

  @Override
  protected void onSpsPpsVpsRtp(ByteBuffer sps, ByteBuffer pps, ByteBuffer vps) {
    this.rtmpClient.setVideoInfo(sps, pps, vps);
  }

  /**
   * Each encoded video buffer is forwarded with its BufferInfo for sending.
   */
  @Override
  protected void getH264DataRtp(ByteBuffer h264Buffer, MediaCodec.BufferInfo info) {
    this.rtmpClient.sendVideo(h264Buffer, info);
  }

  @Override
  public void setLogs(boolean enable) {
    rtmpClient.setLogs(enable);
  }

  /**
   * Not an override; FrameDropChecker reads it together with getDroppedVideoFrames to compute the
   * RTMP drop rates.
   */
  public long getTotalVideoFrames() {
    return rtmpClient.getTotalVideoFrames();
  }

  @Override
  public void setCheckServerAlive(boolean enabled) {
    rtmpClient.setCheckServerAlive(enabled);
  }
}
