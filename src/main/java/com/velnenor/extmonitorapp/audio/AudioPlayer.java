/*
 * Captures 16-bit PCM audio on a background thread, from a source picked by the camera kind and
 * external mic state. Each chunk goes to an optional encoder listener and to a level calculator
 * that drives the on-screen gauge. When audio focus and the output setting allow, it is also
 * played through an AudioTrack. start() reads preferences, builds the track and launches the
 * capture thread; stop() undoes this in reverse. A volatile counter tags each capture thread, and
 * bumping it makes the older loop end at its next check. Any change in external mic connection
 * causes a full stop and start, except for HDMI input.
 */
package com.velnenor.extmonitorapp.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pedro.encoder.input.audio.MicrophoneManagerListener;
import com.velnenor.extmonitorapp.MonitorProApplication;
import com.velnenor.extmonitorapp.R;
import com.velnenor.extmonitorapp.connection.ConnectionController;
import com.velnenor.extmonitorapp.preferences.Preferences;
import com.velnenor.extmonitorapp.usb.UsbChecker;
import com.velnenor.extmonitorapp.util.DeviceProperty;
import com.velnenor.extmonitorapp.util.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Controller class for audio player signal processing.
 *
 * This class captures audio from USB devices, HDMI, an external mic or the
 * phone builtin microphone, and plays it back depending on the audio output setting.
 *
 * A separate thread is created to read and write the audio data.
 */
public class AudioPlayer {
    private static final String TAG = AudioPlayer.class.getSimpleName();

    // Multiplier applied to the minimum buffer sizes of AudioRecord/AudioTrack.
    private static final int BUFFER_SIZE_MULTIPLIER = 5;

    private volatile boolean mIsStart;
    private boolean mIsDisconnected;
    private ConnectionController.CameraKind mCameraKind;
    private UsbChecker mUsbChecker;
    private Preferences.KeyEnum.AudioOutput mAudioOutput;
    private final Context mContext;
    private final Preferences mPref;
    private final AudioFocusController mAudioFocusController;
    private final AudioLevelCalculator mAudioLevelCalculator;
    private final AudioDeviceMonitor mAudioDeviceMonitor;
    private final AudioLevelWidget mAudioLevelWidget;
    private AudioTrack mAudioTrack;
    private Thread mAudioThread;
    private int mSamplingRate;
    private int mRecBufferSize;
    private int mPlayBufferSize;
    private int mRecChannelConfig;
    private int mPlayChannelConfig;
    private int mAudioFormat;
    /**
     * Generation number that each AudioThread copies when created. Incrementing it tells every
     * older thread to leave its loop.
     */
    private volatile int mRecordThreadCounter;
    /**
     * Single instance that getAudioSource overwrites and returns on every call, so no caller
     * should keep it expecting it to stay unchanged.
     */
    private AudioInputInfo mAudioInputInfo = new AudioInputInfo();
    private TextView mAudioInputText;
    private ImageView mAudioOutputIcon;
    private MicrophoneManagerListener mMicrophoneManagerListener;

    /**
     * Constructor
     */
    public AudioPlayer(final Context context, final View activityView) {
        mContext = context;
        mPref = Preferences.getInstance(mContext);
        mAudioFocusController = new AudioFocusController(context);
        mAudioLevelCalculator = new AudioLevelCalculator();
        mAudioDeviceMonitor = new AudioDeviceMonitor(context);
        // Registers the listener so that mic connect and disconnect events can restart capture.
        mAudioDeviceMonitor.setAudioDeviceListener(mAudioDeviceListenerInternal);
        mAudioLevelWidget = activityView.findViewById(R.id.audio_level_widget);
        mAudioInputText = activityView.findViewById(R.id.audio_input_mode);
        mAudioOutputIcon = activityView.findViewById(R.id.audio_output_icon);
    }

    private final AudioDeviceListener mAudioDeviceListenerInternal =
            new AudioDeviceListener() {
                @Override
                public void onExtMicStatusChanged(boolean isConnected) {
                    // HDMI input never depends on the external mic in getAudioSource, so
                    // restarting would reopen the same source.
                    if (mCameraKind != ConnectionController.CameraKind.HDMI) {
                        reStart();
                    }
                }
            };

    private void prepareAudio() {
        mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
        final Preferences.KeyEnum.AudioChannel audioChannel;
        final Preferences.KeyEnum.LaunchMode mode =
                (Preferences.KeyEnum.LaunchMode) mPref.getEnum(Preferences.KeyEnum.LAUNCH_MODE);

        // Streaming launch mode uses the streaming sample rate and channel preferences; any other
        // mode uses the recording ones.
        switch (mode) {
            case Streaming:
                mSamplingRate = ((Preferences.KeyEnum.AudioSampleRate)
                        mPref.getEnum(Preferences.KeyEnum.STREAMING_AUDIO_SAMPLE_RATE))
                        .sampleRate;
                audioChannel = (Preferences.KeyEnum.AudioChannel)
                        mPref.getEnum(Preferences.KeyEnum.STREAMING_AUDIO_CHANNEL);
                break;

            default:
                mSamplingRate = ((Preferences.KeyEnum.AudioSampleRate)
                        mPref.getEnum(Preferences.KeyEnum.RECORDING_AUDIO_SAMPLE_RATE))
                        .sampleRate;
                audioChannel = (Preferences.KeyEnum.AudioChannel)
                        mPref.getEnum(Preferences.KeyEnum.RECORDING_AUDIO_CHANNEL);
                break;
        }

        // Capture and playback channel masks are kept paired, so the track plays frames in the
        // same layout they were recorded in.
        if (audioChannel == Preferences.KeyEnum.AudioChannel.STEREO) {
            mRecChannelConfig = AudioFormat.CHANNEL_IN_STEREO;
            mPlayChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else {
            mRecChannelConfig = AudioFormat.CHANNEL_IN_MONO;
            mPlayChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }

        // Minimum sizes for this rate, mask and 16-bit encoding. The record size is also the size
        // of each read chunk in AudioThread.
        mRecBufferSize =
                AudioRecord.getMinBufferSize(mSamplingRate, mRecChannelConfig, mAudioFormat);
        mPlayBufferSize = AudioTrack.getMinBufferSize(
                mSamplingRate, mPlayChannelConfig, mAudioFormat);
    }

    /**
     * Start mic capturing & speaker playing.
     */
    public void start(final ConnectionController.CameraKind cameraKind, final UsbChecker usbChecker) {
        LogUtil.d(TAG, "start mIsStart=" + mIsStart);

        // Repeated calls while running are ignored; stop() clears the flag.
        if (mIsStart) {
            return;
        }

        mIsStart = true;
        mCameraKind = cameraKind;
        mUsbChecker = usbChecker;
        setIsDisconnected(false);
        // Must run before the track is built and the thread starts, since both read the sample
        // rate, channel masks and buffer sizes set here.
        prepareAudio();
        mAudioOutput =
                (Preferences.KeyEnum.AudioOutput) mPref.getEnum(Preferences.KeyEnum.AUDIO_OUTPUT);

        mAudioDeviceMonitor.start();
        // With output OFF no AudioTrack is created, and the thread's write condition is then
        // always false, so the track is never touched.
        if (mAudioOutput != Preferences.KeyEnum.AudioOutput.OFF) {
            startAudioPlayback();
        }
        // The device monitor is already started at this point, so the source choice made inside
        // the thread can query external mic and headset state.
        startAudioPlayer();

        mAudioLevelWidget.setVisibility(View.VISIBLE);
        startAudioLevel();
        mAudioLevelWidget.initAudioLevelGauge();

        setAudioInputText();

        // Defaults to the "off" icon and description; only HEADPHONE_ONLY and SPEAKER_OR_HEADPHONE
        // replace them.
        int audioOutputIconRes = R.drawable.somc_monitor_audio_output_off_icn;
        int audioOutputTextRes = R.string.monitor_strings_settings_audio_output_off_txt;
        if (mAudioOutput == Preferences.KeyEnum.AudioOutput.HEADPHONE_ONLY) {
            audioOutputIconRes = R.drawable.somc_monitor_audio_output_headphone_icn;
            audioOutputTextRes = R.string.monitor_strings_settings_audio_output_headphone_only_txt;
        } else if (mAudioOutput == Preferences.KeyEnum.AudioOutput.SPEAKER_OR_HEADPHONE) {
            audioOutputIconRes = R.drawable.somc_monitor_audio_output_speaker_icn;
            audioOutputTextRes = R.string.monitor_strings_settings_audio_output_speaker_or_headphone_txt;
        }
        mAudioOutputIcon.setImageResource(audioOutputIconRes);
        mAudioOutputIcon.setContentDescription(mContext.getString(audioOutputTextRes));
    }

    private void setAudioInputText() {
        // Shows the same device label that the capture thread's source choice will produce for the
        // current state.
        AudioInputInfo audioInputInfo = getAudioSource();
        String textAudioInput = audioInputInfo.audioInputDevice.toString();

        mAudioInputText.setText(textAudioInput);
        mAudioInputText.setContentDescription(textAudioInput);
    }

    private void startAudioPlayer() {
        mAudioFocusController.start();
        recordAndPlay();
    }

    private void stopAudioPlayer() {
        mAudioFocusController.stop();
        if (mAudioThread != null) {
            // Bumping the counter ends the loop even if the thread is not blocked where
            // interrupt() can reach it.
            mRecordThreadCounter++;

            mAudioThread.interrupt();
            try {
                // Waits until the thread has released its AudioRecord. stop() relies on this,
                // releasing the AudioTrack only afterwards so no write reaches a released track.
                mAudioThread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt flag, which catching InterruptedException
                // clears.
                Thread.currentThread().interrupt();
            }
            mAudioThread = null;
        }
    }

    private void startAudioPlayback() {
        mAudioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setSampleRate(mSamplingRate)
                        .setChannelMask(mPlayChannelConfig)
                        .setEncoding(mAudioFormat)
                        .build())
                .setBufferSizeInBytes(mPlayBufferSize * BUFFER_SIZE_MULTIPLIER)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        mAudioTrack.play();
    }

    private void stopAudioPlayback() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
        }
    }

    private void startAudioLevel() {
        mAudioLevelCalculator.registerAudioRecordListener(mAudioLevelWidget);
    }

    private void stopAudioLevel() {
        mAudioLevelCalculator.unregisterAudioRecordListener(mAudioLevelWidget);
    }

    /**
     * Selects the recording source and input device for the current camera kind.
     */
    private AudioInputInfo getAudioSource() {
        int audioSource;
        AudioInputDevice audioInputDevice;

        if (mCameraKind == ConnectionController.CameraKind.HDMI) {
            audioSource = MediaRecorder.AudioSource.UNPROCESSED;
            audioInputDevice = AudioInputDevice.HDMI;
        } else if (mCameraKind == ConnectionController.CameraKind.UVC) {
            if (mAudioDeviceMonitor.isExtMicOn()) {
                audioSource = MediaRecorder.AudioSource.UNPROCESSED;
                audioInputDevice = AudioInputDevice.EXTERNAL_MIC;
            } else if (DeviceProperty.isUsb3UacAvailable()
                    && mPref.getBoolean(Preferences.KeyBoolean.ENABLE_USB3_UAC)) {
                audioSource = MediaRecorder.AudioSource.UNPROCESSED;
                audioInputDevice = AudioInputDevice.USB;
            } else if (mUsbChecker.isUsbVersion2()) {
                audioSource = MediaRecorder.AudioSource.UNPROCESSED;
                audioInputDevice = AudioInputDevice.USB;
            } else {
                audioSource = MediaRecorder.AudioSource.CAMCORDER;
                audioInputDevice = AudioInputDevice.INTERNAL_MIC;
            }
        } else if (mCameraKind == ConnectionController.CameraKind.BACK_CAMERA) {
            if (mAudioDeviceMonitor.isExtMicOn()) {
                audioSource = MediaRecorder.AudioSource.UNPROCESSED;
                audioInputDevice = AudioInputDevice.EXTERNAL_MIC;
            } else {
                audioSource = MediaRecorder.AudioSource.CAMCORDER;
                audioInputDevice = AudioInputDevice.INTERNAL_MIC;
            }
        } else {
            audioSource = MediaRecorder.AudioSource.CAMCORDER;
            audioInputDevice = AudioInputDevice.INTERNAL_MIC;
        }

        LogUtil.d(TAG, "getAudioSource" +
                " audioSource=" + audioSource +
                " mCameraKind=" + mCameraKind.name() +
                " isExtMicOn=" + mAudioDeviceMonitor.isExtMicOn());

        mAudioInputInfo.audioSource = audioSource;
        mAudioInputInfo.audioInputDevice = audioInputDevice;
        mAudioInputInfo.cameraKind = mCameraKind;
        return mAudioInputInfo;
    }

    private void recordAndPlay() {
        LogUtil.d(TAG, "recodingAndPlay");

        // Retires the running thread without waiting for it. It exits at its next loop check
        // because its copied counter no longer matches.
        if (mAudioThread != null) {
            mRecordThreadCounter++;
            mAudioThread.interrupt();
        }

        // The anonymous subclass reads the outer volatile field, so each loop check sees the
        // latest generation.
        mAudioThread = new AudioThread(mRecordThreadCounter) {
            @Override
            protected int getCurrentThreadCounter() {
                return mRecordThreadCounter;
            }
        };
        mAudioThread.start();
    }

    abstract class AudioThread extends Thread {
        private final int mThreadCounter;

        AudioThread(int threadCounter) {
            mThreadCounter = threadCounter;
            setName("AudioThread#" + mThreadCounter);
        }

        protected abstract int getCurrentThreadCounter();

        @Override
        public void run() {
            AudioRecord audioRecord = null;
            try {
                LogUtil.d(TAG, "AudioThread Start. " + getName());
                // The source is chosen here on the capture thread, so a restart picks up the
                // current external mic state.
                audioRecord = new AudioRecord(getAudioSource().audioSource,
                        mSamplingRate,
                        mRecChannelConfig,
                        mAudioFormat,
                        mRecBufferSize * BUFFER_SIZE_MULTIPLIER);
                // On failure the thread returns early; the finally block still releases the
                // AudioRecord.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    LogUtil.e(TAG, "AudioThread AudioRecord is not initialized");
                    return;
                }
                audioRecord.startRecording();

                // The output mode is read once per thread, so a changed setting takes effect only
                // after stop and start, which re-read the preference.
                boolean isSpeakerEnabled =
                        (mAudioOutput == Preferences.KeyEnum.AudioOutput.SPEAKER_OR_HEADPHONE);
                boolean isHeadphoneEnabled =
                        (mAudioOutput == Preferences.KeyEnum.AudioOutput.HEADPHONE_ONLY);
                final ByteBuffer audioBuffer =
                        ByteBuffer.allocateDirect(mRecBufferSize);
                // 16-bit samples take two bytes each, so a 3840-byte chunk gives 1920 shorts.
                short[] shortArray = new short[mRecBufferSize / 2];
                // Sets the priority of the calling thread, which is this capture thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
                while (mThreadCounter == getCurrentThreadCounter() &&
                        !isInterrupted()) {
                    ((Buffer) audioBuffer).rewind();
                    int size = audioRecord.read(audioBuffer, audioBuffer.remaining());
                    // A negative value is an AudioRecord error code; the loop ends and the finally
                    // block releases the recorder.
                    if (size < 0) {
                        LogUtil.w(TAG, "AudioThread read error=" + size);
                        break;
                    }
                    // Convert byte array to short array
                    audioBuffer.order(ByteOrder.LITTLE_ENDIAN)
                            .asShortBuffer()
                            .get(shortArray);

                    if (mMicrophoneManagerListener != null) {
                        // The listener receives the raw byte buffer and the number of bytes read,
                        // before any level or playback handling.
                        mMicrophoneManagerListener.write(audioBuffer, size);
                    }

                    mAudioLevelCalculator.postAudioData(shortArray);
                    // Playback needs audio focus plus either speaker-or-headphone mode, or
                    // headphone-only mode with a headset connected. In headphone-only mode,
                    // unplugging the headset mutes output but capture and metering continue.
                    if (mAudioFocusController.hasAudioFocus()
                            && (isSpeakerEnabled
                            || (isHeadphoneEnabled && mAudioDeviceMonitor.isHeadsetOn()))) {
                        // Non-blocking, so a full track buffer never stalls capture. Bytes the
                        // track does not accept are not retried.
                        mAudioTrack.write(audioBuffer, size, AudioTrack.WRITE_NON_BLOCKING);
                    }
                }
                LogUtil.d(TAG, "AudioThread Stop. " + getName());
            } catch (RuntimeException re) {
                LogUtil.w(TAG, "AudioThread RuntimeException=" + re);
            } catch (Exception e) {
                LogUtil.w(TAG, "AudioThread Exception=" + e);
            } finally {
                if (audioRecord != null) {
                    audioRecord.release();
                }
                LogUtil.d(TAG, "AudioThread Finished. " + getName());
            }
        }
    }

    /**
     * Stop mic recording & speaker output.
     */
    public void stop() {
        LogUtil.d(TAG, "stop mIsStart=" + mIsStart);

        if (!mIsStart) {
            return;
        }

        mIsStart = false;

        // Order matters: the capture thread is stopped and joined before the track is released,
        // since the thread may still be writing to it.
        mAudioDeviceMonitor.stop();
        stopAudioPlayer();
        if (mAudioOutput != Preferences.KeyEnum.AudioOutput.OFF) {
            stopAudioPlayback();
        }

        stopAudioLevel();
    }

    private void reStart() {
        LogUtil.d(TAG, "reStart start");
        // Restarts with the camera kind and USB checker from the last start(). Preferences and the
        // input choice are read again, and the disconnected flag is reset.
        stop();
        start(mCameraKind, mUsbChecker);
        LogUtil.d(TAG, "reStart end");
    }

    public void setIsDisconnected(boolean isDisconnected) {
        LogUtil.d(TAG, "setIsDisconnected isDisconnected=" + isDisconnected);
        mIsDisconnected = isDisconnected;
    }

    public void setMicrophoneManagerListener(final MicrophoneManagerListener microphoneManagerListener) {
        // May be set before or after start; the capture loop checks it for null on every chunk.
        mMicrophoneManagerListener = microphoneManagerListener;
    }

    /**
     * Holds the result of the latest source selection.
     */
    private static class AudioInputInfo {
        ConnectionController.CameraKind cameraKind;
        int audioSource;
        AudioInputDevice audioInputDevice;
    }

    private enum AudioInputDevice {
        INTERNAL_MIC(R.string.monitor_strings_audio_input_ui_internal_mic_txt),
        EXTERNAL_MIC(R.string.monitor_strings_audio_input_ui_external_mic_txt),
        USB(R.string.monitor_strings_audio_input_ui_usb_txt),
        HDMI(R.string.monitor_strings_audio_input_ui_hdmi_txt);

        private final int stringId;

        AudioInputDevice(int stringId) {
            this.stringId = stringId;
        }

        @Override
        public String toString() {
            // Resolved through the application context on every call, so the label follows the
            // current locale.
            return MonitorProApplication.getAppContext().getString(stringId);
        }
    }

    /**
     * Noticing changes of external mic connection state.
     */
    public interface AudioDeviceListener {
        /**
         * Called when external mic connection state is changed.
         */
        void onExtMicStatusChanged(boolean isConnected);
    }
}
