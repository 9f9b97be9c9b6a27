// Stand-in for the MP3 recorder library (com.czt.mp3recorder, a fork with pause and a
// listener), which no registry serves. No MP3 encoder can be had here, so this records from the
// microphone with android.media.MediaRecorder into the given file as AAC in an MPEG-4 container
// (players read it by its content, whatever the file is called). setPause pauses and resumes the
// recording (Android 7.0 and later). onRecordBaned is reported when the system stops the
// recording with an error. stop ends and releases the recording; it may be called more than
// once, and a take too short to hold any audio leaves an empty file.
package com.czt.mp3recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
	private final File file;
	private MediaRecorder recorder;
	private boolean paused = false;
	private OnMp3RecoderListener listener;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void setOmp3RecoderListener(OnMp3RecoderListener listener) {
		this.listener = listener;
	}

	public void start() throws IOException {
		MediaRecorder r = new MediaRecorder();
		r.setAudioSource(MediaRecorder.AudioSource.MIC);
		r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		r.setAudioChannels(1);
		r.setAudioSamplingRate(44100);
		r.setAudioEncodingBitRate(64000);
		r.setOutputFile(file.getAbsolutePath());
		r.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				stop();
				if (listener != null) {
					listener.onRecordBaned();
				}
			}
		});
		try {
			r.prepare();
			r.start();
		} catch (IOException | RuntimeException e) {
			r.release();
			throw e;
		}
		recorder = r;
		paused = false;
	}

	public void setPause(boolean pause) {
		if (recorder == null || pause == paused) {
			return;
		}
		if (pause) {
			recorder.pause();
		} else {
			recorder.resume();
		}
		paused = pause;
	}

	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop fails when no audio was captured yet; the file then stays empty.
		}
		recorder.release();
		recorder = null;
		paused = false;
	}

	public interface OnMp3RecoderListener {

		void onRecordBaned();
	}
}
