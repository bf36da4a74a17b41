// Stand-in replacement for the part of the streaming library (com.pedro.*) that is missing from
// this tree: written from its callers, with only the members they use.
package com.pedro.rtplibrary.base;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Range;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.pedro.encoder.EncoderCallback;
import com.pedro.encoder.Frame;
import com.pedro.encoder.audio.AudioEncoder;
import com.pedro.encoder.input.audio.GetMicrophoneData;
import com.pedro.encoder.input.audio.MicrophoneManagerListener;
import com.pedro.encoder.input.audio.MicrophoneManagerNoRecord;
import com.pedro.encoder.input.video.CameraHelper;
import com.pedro.encoder.input.video.CameraStateCallbacks;
import com.pedro.encoder.input.video.MonitorAppApi;
import com.pedro.encoder.video.VideoEncoder;
import com.pedro.rtplibrary.util.FrameDropChecker;
import com.pedro.rtplibrary.util.RecordController;
import com.pedro.rtplibrary.view.LightOpenGlView;
import com.pedro.rtplibrary.view.OpenGlView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera2 preview plus H.264/H.265 and AAC encoding for streaming (through the subclass) and MP4
 * recording.
 * <p>
 * The camera is opened with the id MonitorAppApi gives for the facing; its capture session
 * outputs to the preview surface, the optional surface of setCustomParams and, while streaming or
 * recording, the video encoder's input surface. Every output takes the rotation-0 or rotation-180
 * configuration MonitorAppApi builds. Camera callbacks run on the main thread. Audio enters
 * through getMicrophoneManagerListener(). FrameDropChecker gets the camera timestamp of each frame
 * the video encoder puts out (the app's own repeating requests replace any capture callback).
 * Streaming and recording share the encoders, which start
 * with the first of them and stop with the last.
 */
public abstract class Camera2Base implements GetMicrophoneData {

  private static final String TAG = "Camera2Base";

  protected VideoEncoder videoEncoder;
  private final AudioEncoder audioEncoder;
  private final MicrophoneManagerNoRecord microphoneManager = new MicrophoneManagerNoRecord(this);
  private final Handler cameraHandler = new Handler(Looper.getMainLooper());
  private final CameraManager cameraManager;
  private SurfaceView surfaceView;
  private TextureView textureView;
  private CameraStateCallbacks cameraStateCallbacks;
  private MonitorAppApi monitorAppApi;
  private Surface optionalSurface;
  private Range<Integer> fps;
  private boolean isReverse;
  private boolean isMirroring;
  private CameraHelper.Facing facing;
  private CameraOpenCallback cameraOpenCallback;
  private CameraDevice cameraDevice;
  private CameraCaptureSession cameraCaptureSession;
  private CaptureRequest.Builder builderInputSurface;
  private boolean realtimeTimestamps = false;
  private String videoMime = MediaFormat.MIMETYPE_VIDEO_AVC;
  private long maxVideoFileSize = 0;
  private long maxVideoDuration = 0;
  private volatile boolean streaming = false;
  private volatile RecordController recordController;
  private volatile MediaFormat videoFormat;
  private volatile MediaFormat audioFormat;

  public Camera2Base(SurfaceView surfaceView) {
    this(surfaceView.getContext());
    this.surfaceView = surfaceView;
  }

  public Camera2Base(TextureView textureView) {
    this(textureView.getContext());
    this.textureView = textureView;
  }

  public Camera2Base(OpenGlView openGlView) {
    this((SurfaceView) openGlView);
  }

  public Camera2Base(LightOpenGlView lightOpenGlView) {
    this((SurfaceView) lightOpenGlView);
  }

  /**
   * No preview: the camera outputs only to the optional surface and the encoder.
   */
  public Camera2Base(Context context, boolean useOpengl) {
    this(context);
  }

  private Camera2Base(Context context) {
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    videoEncoder = new VideoEncoder(new EncoderCallback() {
      @Override
      public void onFormat(MediaFormat format) {
        videoFormat = format;
        RecordController controller = recordController;
        if (controller != null) controller.setVideoFormat(format);
        if (streaming) sendVideoInfo(format);
      }

      @Override
      public void onData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // the frame's camera timestamp
        FrameDropChecker.getInstance().updateVideoFrameTimeUs(info.presentationTimeUs);
        RecordController controller = recordController;
        if (controller != null) controller.recordVideo(buffer, info);
        if (streaming) getH264DataRtp(buffer, info);
      }
    });
    audioEncoder = new AudioEncoder(new EncoderCallback() {
      @Override
      public void onFormat(MediaFormat format) {
        audioFormat = format;
        RecordController controller = recordController;
        if (controller != null) controller.setAudioFormat(format);
      }

      @Override
      public void onData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        RecordController controller = recordController;
        if (controller != null) controller.recordAudio(buffer, info);
        if (streaming) getAacDataRtp(buffer, info);
      }
    });
  }

  public void setCameraStateCallbacks(CameraStateCallbacks cameraStateCallbacks) {
    this.cameraStateCallbacks = cameraStateCallbacks;
  }

  public void setMonitorAppApi(MonitorAppApi monitorAppApi) {
    this.monitorAppApi = monitorAppApi;
  }

  /**
   * Used from the next capture session on: startPreview, or the start or stop of streaming or
   * recording. optionalSurface may be null. Mirroring applies to the preview only, from Android 13.
   */
  public void setCustomParams(Surface optionalSurface, Range<Integer> fps, boolean isReverse,
      boolean isMirroring) {
    this.optionalSurface = optionalSurface;
    this.fps = fps;
    this.isReverse = isReverse;
    this.isMirroring = isMirroring;
  }

  /**
   * Returns at once; the camera opens and its session starts asynchronously.
   */
  public void startPreview(CameraHelper.Facing cameraFacing) {
    if (facing != null && facing != cameraFacing) cameraStateCallbacks.onCameraChanged(cameraFacing);
    facing = cameraFacing;
    cameraOpenCallback = new CameraOpenCallback();
    try {
      String cameraId = monitorAppApi.getCameraIdForFacing(cameraFacing);
      CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
      realtimeTimestamps = Integer.valueOf(CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME)
          .equals(characteristics.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE));
      cameraManager.openCamera(cameraId, cameraOpenCallback, cameraHandler);
    } catch (Exception e) {
      cameraStateCallbacks.onError(e);
    }
  }

  public void stopPreview() {
    cameraOpenCallback = null;
    if (cameraDevice != null) cameraDevice.close();
    cameraDevice = null;
    cameraCaptureSession = null;
    builderInputSurface = null;
  }

  private class CameraOpenCallback extends CameraDevice.StateCallback {

    @Override
    public void onOpened(CameraDevice camera) {
      // a stopPreview or a newer startPreview came first
      if (cameraOpenCallback != this) {
        camera.close();
        return;
      }
      cameraDevice = camera;
      cameraStateCallbacks.onCameraOpened();
      createSession();
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
      camera.close();
      if (cameraDevice == camera) stopPreview();
      cameraStateCallbacks.onCameraDisconnected(camera);
    }

    @Override
    public void onError(CameraDevice camera, int error) {
      camera.close();
      if (cameraDevice == camera) stopPreview();
      cameraStateCallbacks.onCameraError(error);
    }
  }

  /**
   * Replaces the capture session of the open camera, if any, with one for the current outputs.
   */
  private void createSession() {
    final CameraDevice camera = cameraDevice;
    if (camera == null) return;
    Surface previewSurface = null;
    if (surfaceView != null) previewSurface = surfaceView.getHolder().getSurface();
    if (textureView != null) previewSurface = new Surface(textureView.getSurfaceTexture());
    final List<Surface> surfaces = new ArrayList<>();
    List<OutputConfiguration> outputs = new ArrayList<>();
    for (Surface surface : new Surface[] { previewSurface, optionalSurface,
        isEncoding() ? videoEncoder.getInputSurface() : null }) {
      if (surface == null) continue;
      OutputConfiguration output = isReverse
          ? monitorAppApi.getOutputConfigurationRotation180(surface)
          : monitorAppApi.getOutputConfigurationRotation0(surface);
      if (isMirroring && surface == previewSurface
          && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        output.setMirrorMode(OutputConfiguration.MIRROR_MODE_H);
      }
      surfaces.add(surface);
      outputs.add(output);
    }
    cameraCaptureSession = null;
    builderInputSurface = null;
    try {
      camera.createCaptureSession(new SessionConfiguration(SessionConfiguration.SESSION_REGULAR,
          outputs, cameraHandler::post, new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
              if (cameraDevice != camera) return;
              try {
                CaptureRequest.Builder builder = camera.createCaptureRequest(
                    isEncoding() ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
                for (Surface surface : surfaces) builder.addTarget(surface);
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fps);
                cameraStateCallbacks.onCaptureRequestBuilderCreated(builder);
                session.setRepeatingRequest(builder.build(), null, cameraHandler);
                cameraCaptureSession = session;
                builderInputSurface = builder;
                cameraStateCallbacks.onCameraConfigured();
              } catch (Exception e) {
                cameraStateCallbacks.onError(e);
              }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
              if (cameraDevice == camera) cameraStateCallbacks.onCameraConfigureFailed();
            }
          }));
    } catch (Exception e) {
      cameraStateCallbacks.onError(e);
    }
  }

  /**
   * Null until the capture session is configured.
   */
  public CaptureRequest.Builder getBuilderInputSurface() {
    return builderInputSurface;
  }

  /**
   * Null until the capture session is configured.
   */
  public CameraCaptureSession getCameraCaptureSession() {
    return cameraCaptureSession;
  }

  public Handler getCameraHandler() {
    return cameraHandler;
  }

  public MicrophoneManagerListener getMicrophoneManagerListener() {
    return microphoneManager;
  }

  @Override
  public void inputPCMData(Frame frame) {
    audioEncoder.encode(frame.getBuffer(), frame.getOffset(), frame.getSize());
  }

  /**
   * Video codec for the next prepareVideo, a MediaFormat MIME type; AVC until set.
   */
  public void setType(String mime) {
    videoMime = mime;
  }

  public boolean prepareVideo(int width, int height, int fps, int bitrate, int rotation) {
    return prepareVideo(width, height, fps, bitrate, 2, rotation, 0, 0, 0, 0, 0);
  }

  /**
   * profile and level are MediaCodecInfo.CodecProfileLevel values, the colour values
   * MediaFormat.COLOR_* ones; 0 leaves them to the encoder. rotation is in degrees.
   */
  public boolean prepareVideo(int width, int height, int fps, int bitrate, int iFrameInterval,
      int rotation, int profile, int level, int colorStandard, int colorTransfer,
      int colorRange) {
    return videoEncoder.prepareVideoEncoder(videoMime, width, height, fps, bitrate,
        iFrameInterval, rotation, profile, level, colorStandard, colorTransfer, colorRange);
  }

  public boolean prepareAudio(int bitrate, int sampleRate, boolean isStereo) {
    microphoneManager.createMicrophone(MediaRecorder.AudioSource.DEFAULT, sampleRate, isStereo,
        false, false);
    prepareAudioRtp(isStereo, sampleRate);
    return audioEncoder.prepareAudioEncoder(bitrate, sampleRate, isStereo,
        microphoneManager.getMaxInputSize());
  }

  public void enableAudio() {
    microphoneManager.unMute();
  }

  public void disableAudio() {
    microphoneManager.mute();
  }

  /**
   * While there is no signal the audio is sent as silence. The label is not drawn.
   */
  public void setNoSignal(boolean noSignal, String label) {
    microphoneManager.setNoSignal(noSignal);
  }

  /**
   * Asks the camera to mute vibration and sounds while enabled (Android 11 and later).
   */
  public void setCameraAudioRestriction(boolean enable) {
    if (cameraDevice == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
    try {
      cameraDevice.setCameraAudioRestriction(enable
          ? CameraDevice.AUDIO_RESTRICTION_VIBRATION_SOUND : CameraDevice.AUDIO_RESTRICTION_NONE);
    } catch (Exception e) {
      Log.w(TAG, "setCameraAudioRestriction failed", e);
    }
  }

  /**
   * In bytes; 0 means no limit.
   */
  public void setMaxVideoFileSize(long maxVideoFileSize) {
    this.maxVideoFileSize = maxVideoFileSize;
  }

  /**
   * In milliseconds; 0 means no limit.
   */
  public void setMaxVideoDuration(long maxVideoDuration) {
    this.maxVideoDuration = maxVideoDuration;
  }

  /**
   * Needs prepareVideo and prepareAudio first. The listener hears STARTED before this returns.
   */
  public void startRecord(FileDescriptor fd, RecordController.Listener listener)
      throws IOException {
    boolean encoding = isEncoding();
    RecordController controller = new RecordController(fd, listener, maxVideoFileSize,
        maxVideoDuration, true);
    recordController = controller;
    if (!encoding) {
      startEncoders();
    } else {
      if (videoFormat != null) controller.setVideoFormat(videoFormat);
      if (audioFormat != null) controller.setAudioFormat(audioFormat);
      videoEncoder.requestKeyFrame();
    }
  }

  /**
   * The listener hears STOPPED before this returns.
   */
  public void stopRecord() {
    RecordController controller = recordController;
    recordController = null;
    if (!isEncoding()) stopEncoders();
    controller.stop();
  }

  public boolean isRecording() {
    return recordController != null;
  }

  /**
   * Needs prepareVideo and prepareAudio first. isStreaming() stays true until stopStream, also
   * after a connection failure.
   */
  public void startStream(String url) {
    boolean encoding = isEncoding();
    streaming = true;
    startStreamRtp(url);
    if (!encoding) {
      startEncoders();
    } else {
      if (videoFormat != null) sendVideoInfo(videoFormat);
      videoEncoder.requestKeyFrame();
    }
  }

  public void stopStream() {
    streaming = false;
    stopStreamRtp();
    if (!isEncoding()) stopEncoders();
  }

  public boolean isStreaming() {
    return streaming;
  }

  private boolean isEncoding() {
    return streaming || recordController != null;
  }

  private void sendVideoInfo(MediaFormat format) {
    onSpsPpsVpsRtp(format.getByteBuffer("csd-0"), format.getByteBuffer("csd-1"), null);
  }

  /**
   * Audio timestamps follow the clock of the camera's frame timestamps, so both tracks match.
   */
  private void startEncoders() {
    videoFormat = null;
    audioFormat = null;
    long nowUs = (realtimeTimestamps ? SystemClock.elapsedRealtimeNanos() : System.nanoTime())
        / 1000;
    videoEncoder.start();
    audioEncoder.start(nowUs);
    microphoneManager.start();
    createSession();
  }

  private void stopEncoders() {
    createSession();
    microphoneManager.stop();
    audioEncoder.stop();
    videoEncoder.stop();
  }

  // Implemented by the protocol subclass.

  public abstract void resizeCache(int newSize) throws RuntimeException;

  public abstract int getCacheSize();

  public abstract long getSentAudioFrames();

  public abstract long getSentVideoFrames();

  public abstract long getDroppedAudioFrames();

  public abstract long getDroppedVideoFrames();

  public abstract void resetSentAudioFrames();

  public abstract void resetSentVideoFrames();

  public abstract void resetDroppedAudioFrames();

  public abstract void resetDroppedVideoFrames();

  public abstract void setAuthorization(String user, String password);

  protected abstract void prepareAudioRtp(boolean isStereo, int sampleRate);

  protected abstract void startStreamRtp(String url);

  protected abstract void stopStreamRtp();

  public abstract void setReTries(int reTries);

  protected abstract boolean shouldRetry(String reason);

  public abstract void reConnect(long delay, String backupUrl);

  public abstract boolean hasCongestion();

  protected abstract void getAacDataRtp(ByteBuffer aacBuffer, MediaCodec.BufferInfo info);

  protected abstract void onSpsPpsVpsRtp(ByteBuffer sps, ByteBuffer pps, ByteBuffer vps);

  protected abstract void getH264DataRtp(ByteBuffer h264Buffer, MediaCodec.BufferInfo info);

  public abstract void setLogs(boolean enable);

  public abstract void setCheckServerAlive(boolean enabled);
}
