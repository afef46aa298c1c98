/*
 * Records microphone audio to an AMR_NB file named after an id under a hidden folder on external
 * storage, and plays local or remote voice clips through one shared MediaPlayer. A start method
 * creates and starts the recorder and launches a thread that polls its amplitude every 100 ms and
 * hands a level to native code. The matching stop method ends that loop through the volatile flag,
 * releases the recorder, and then either passes the file to native upload code or deletes it.
 * Playback completion and errors are reported to native code through playover, except that
 * world-horn playback does not report normal completion.
 */
package com.torrerix.friends;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * 媒体播放和录制
 * */

public class Recorder {
	private MediaRecorder mediaRecorder;
	private static Handler mHandler = null;
	
	/**
	 * Recordings live in the recordvoice subfolder of this hidden folder on external storage;
	 * startPlay_npctalk reads files from the hidden folder itself.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator + ".xhb" + File.separator;
	private static final String Record_PATH = ALBUM_PATH + "recordvoice" + File.separator;
	
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";

	/**
	 * The handler goes into a static field, so the last one passed to init is shared by every
	 * instance.
	 */
	public static void init(Handler handler) {
		mHandler = handler;
	}
	private Thread volumeThread = null;
    // 录音输出音量
    private int volume;
	/**
	 * True from recorder creation until a stop or a failed start; while it is true, the start
	 * methods reuse the existing recorder instead of building a new one.
	 */
	private boolean isRecording = false;
	/**
	 * Keeps the amplitude-polling loop alive; it is volatile because the stop methods clear it on
	 * the caller's thread while the poll thread reads it.
	 */
	private volatile boolean flag = false;

	/**
	 * Removes any existing AudioRecorder entry under external storage (File.delete only removes
	 * files or empty directories) and returns the session.wav path inside it.
	 */
	private String getFilename() {
		String filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);

		if (file.exists()) {
			file.delete();
		}

		return (file.getAbsolutePath() + "/session" + ".wav");
	}

	/**
	 * Makes sure the AudioRecorder folder exists, deletes any record_temp.raw at the storage root,
	 * and returns the record_temp.raw path inside the folder.
	 */
	private String getTempFilename() {  
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);

		if (!file.exists()) {
			file.mkdirs();
		}
		
		File tempFile = new File(filepath, AUDIO_RECORDER_TEMP_FILE);
		
		if (tempFile.exists())
			tempFile.delete();
		
		return (file.getAbsolutePath() + "/" + AUDIO_RECORDER_TEMP_FILE);
	}
	
	/**
	 * Prepares a recorder ahead of startRecording: afterwards isRecording is true, so the next
	 * start call prepares and starts this same recorder rather than creating another. The shared
	 * player is reset whether or not a recorder was created.
	 */
	public void onInitRecoder(String openid) {
		if (! isRecording) {
			mediaRecorder = new MediaRecorder();
			isRecording = true;
			
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			 
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The file is named .mp3 but holds AMR_NB audio; the local play, upload and delete
			// code in this class all use the same openid + .mp3 name.
			mediaRecorder.setOutputFile(Record_PATH+openid+".mp3");
		}
		onInitMediaPlayer();
	}

	public void startRecording(Activity ac, String openid) { 

		flag = true;
		if (! isRecording) {
			mediaRecorder = new MediaRecorder();

			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			 
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(Record_PATH+openid+".mp3"); 
		}
		
		// Exceptions from prepare() or start() are printed and release the recorder; the caller is
		// not told.
		isRecording = true;
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			//显示录音
			startThread();
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			mediaRecorder.release();
			// Cleared so that the next start call builds a fresh recorder instead of reusing this
			// released one.
			isRecording = false;
		}
	}
	/**
	 * Identical to startRecording; the difference lies only in stopRecordingworldhorn, which
	 * uploads with type 2 instead of 1.
	 */
	public void startRecordingworldhorn(Activity ac, String openid) { 

		flag = true;
		if (! isRecording) {
			mediaRecorder = new MediaRecorder();

			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			 
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(Record_PATH+openid+".mp3"); 
		}
		
		isRecording = true;
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			//显示录音
			startThread();
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			mediaRecorder.release();
			isRecording = false;
		}
	}
	/**
	 * 开始显示音量
	 */
	private void startThread() {
		// Each start call launches a new poll thread. It exits within about 100 ms of flag being
		// cleared, and the inner check skips the amplitude read if a stop ran during the sleep.
		volumeThread = new Thread(new Runnable() {	 
			@Override
			public void run() {
				while (flag) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if(mediaRecorder != null && flag){
						try {
							// 最大振幅 32767 除以 4681，得到 0~7 级音量
							volume =mediaRecorder.getMaxAmplitude() / 4681;
							showVoice(volume);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						volume = 0;
					}  
				}
			}
		});
		volumeThread.start();

	}
	/**
	 * Implemented in native code and called on the poll thread, not on the UI thread.
	 */
	public native void showVoice(int volume );
	
	/**
	 * Expects a recorder from an earlier start call. Clearing flag first stops the poll loop
	 * before the recorder is released. redid must parse as an integer: 1 uploads the file with
	 * type 1, any other number deletes it, and a non-numeric value throws NumberFormatException
	 * after the recorder is already released.
	 */
	public void stopRecording(Activity ac, String redid, String openid) {
		flag = false;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// no audio was recorded (stopped right after start, or start failed): nothing to upload
			e.printStackTrace();
			redid = "0";
		}
		mediaRecorder.release();
		// Nulled so that the poll thread's null check skips the recorder.
		mediaRecorder = null;
		
		isRecording = false;

		int msg_int = Integer.parseInt(redid);
		
		if (msg_int == 1) {
			uploadvoicefile(Record_PATH+openid+".mp3",1);
		} else {
			delete_voicefile(openid);
		}
	}
	/**
	 * Same as stopRecording, except that a kept recording is uploaded with type 2.
	 */
	public void stopRecordingworldhorn(Activity ac, String redid, String openid) {
		flag = false;
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// no audio was recorded (stopped right after start, or start failed): nothing to upload
			e.printStackTrace();
			redid = "0";
		}
		mediaRecorder.release();
		mediaRecorder = null;
		
		isRecording = false;

		int msg_int = Integer.parseInt(redid);
		
		if (msg_int == 1) {
			uploadvoicefile(Record_PATH+openid+".mp3",2);
		} else {
			delete_voicefile(openid);
		}
	}
	/**
	 * Native upload entry point; type is 1 from stopRecording and 2 from stopRecordingworldhorn.
	 */
	public static native void uploadvoicefile(String filepath, int type);
	public native static void playover();

	/**
	 * One player is shared by every playback method, so starting any playback stops whatever it
	 * was playing.
	 */
	private MediaPlayer mp;

	/**
	 * Creates the shared player only once, with completion reported through playover, then resets
	 * it to the idle state on every call.
	 */
	public void onInitMediaPlayer() {
		try {
			if(mp==null){
				mp = new MediaPlayer(); 
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						//播放结束
						playover();
					}
				});
			}
			mp.reset();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the locally recorded file for openid if it exists; otherwise it streams the clip from
	 * the server through playUrlMusic.
	 */
	public void startPlay(Activity ac, String openid,String server) {
		File voiceFile = new File(Record_PATH + openid + ".mp3");
		if (voiceFile.exists()) {
			try {
				if(mp == null){
					mp = new MediaPlayer();
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}else if (mp.isPlaying()) {
					mp.stop();
				}
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						//播放结束
						playover();
					}
				});
				mp.setOnErrorListener(new OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						try {
							playover();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Handled: the completion listener is not called as well.
						return true;
					}
				});
				// reset returns the player to idle, which setDataSource requires after any earlier
				// playback.
				mp.reset();
				mp.setDataSource(Record_PATH + openid + ".mp3");
				mp.setVolume(1, 1);
				// prepare is synchronous, so the calling thread waits until the file is ready.
				mp.prepare();
				mp.start(); 
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			playUrlMusic(openid,server);
		}
	}
	
	/**
	 * Plays a file directly under the hidden folder and sets no listeners, so whatever listeners
	 * an earlier call attached stay in effect.
	 */
	public void startPlay_npctalk(Activity ac, String openid) {
		File voiceFile = new File(ALBUM_PATH  + openid);
		if (voiceFile.exists()) {
			try {
				if(mp == null){
					mp = new MediaPlayer();
				}else if (mp.isPlaying()) {
					mp.stop();
				}
				mp.reset();
				mp.setDataSource(ALBUM_PATH + File.separator + openid);
				mp.setVolume(1, 1);
				mp.prepare();
				mp.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Streams a clip for touristid from a remote server; prepare blocks the calling thread while
	 * the stream is buffered.
	 */
	public void playUrlMusic(String touristid, String server) {
		try {
			if(mp == null){
				mp = new MediaPlayer();
				mp.reset();
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}else if (mp.isPlaying()) {
				mp.stop();
			}

			mp.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					//播放结束
					playover();
				}
			});
			mp.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						playover();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
			});
			mp.reset();
			//设置数据源  
			String openid_tep = touristid.toUpperCase();
			// For touristid "ab12cd" the id becomes "AB12CD" and the folder "AB12", giving
			// .../server/AB12/AB12CD.amr. Ids shorter than four characters throw from substring,
			// an exception that is not caught here.
			String name = openid_tep.substring(0, 4);
			mp.setDataSource("http://f.qcloudcos.com/YOUR_APP_ID/mp3/"+server+"/" + name + "/"+openid_tep + ".amr");
			mp.setVolume(1, 1);
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Plays any URL, and normal completion calls nothing. The error listener is set only when the
	 * player is created here; it calls playover and returns false, so the completion listener also
	 * runs.
	 */
	public void playUrlMusicworldhorn(String Url, String server) {
		try {
			if(mp == null){
				mp = new MediaPlayer();
				mp.reset();
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						//播放结束
					}
				});
				mp.setOnErrorListener(new OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						try {
							playover();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}
				});
			}else{
				// On an existing player only the completion listener is replaced, so the error
				// listener from an earlier call stays attached.
				mp.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						//播放结束
					}
				});
			}
			mp.reset();
			//设置数据源  
			mp.setDataSource(Url);
			mp.setVolume(1, 1);
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes this id's recording; the stop methods call it whenever they do not upload.
	 */
	private void delete_voicefile(String openid) {
		File file = new File(Record_PATH + openid + ".mp3");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Getting the temp path also creates the AudioRecorder folder and clears any temp file at the
	 * storage root before this delete runs.
	 */
	private void deleteTempFile() {
		File file = new File(getTempFilename());

		file.delete();
	}
}
