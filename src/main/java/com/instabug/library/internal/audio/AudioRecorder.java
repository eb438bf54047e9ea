package com.instabug.library.internal.audio;

import android.media.MediaRecorder;

import com.instabug.library.util.InstabugSDKLogger;

import java.io.IOException;

public final class AudioRecorder {
    private MediaRecorder recorder = null;
    private final String outputFile;

    public AudioRecorder(final String outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * Start audio recording to file.
     */
    public final void start() {
        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, all before prepare(). Setting the encoder before the format throws
        // IllegalStateException.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(outputFile);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            InstabugSDKLogger.e(this, "Recording audio failed", e);
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Stop audio recording if it has been started.
     */
    public final void stop() {
        // Makes stop() a no-op when start() never ran or failed; nulling the field makes a second
        // call do nothing. A stop that throws (no data recorded yet) still releases the recorder.
        if (recorder != null) {
            try {
                recorder.stop();
            } finally {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
    }

}
