/*
 * Shows a text file as pages in a ReadView and reads the current page aloud one sentence at a
 * time. Text to speech writes each sentence to an audio file in the temp directory, and a bound
 * MediaPlayService plays that file while the next sentence is synthesized. fileDoneStates,
 * sentenceIndex, playState and mediaState are shared by click handlers, the TTS completion
 * callback and the player's completion callback. Start and pause are posted through handler and
 * carried out in onMessage, and reading commands arrive as EventBus message tags. The engine is
 * created after the TTS data check passes or on the first synthesis, and playService must be bound
 * before any file can play.
 */
package com.briribex.pdfreader.screen.main.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.app.callback.MessageListener;
import com.briribex.pdfreader.app.service.MediaPlayService;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.ViewAnimUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.ReadView.ReadView;
import com.briribex.pdfreader.widget.dialog.FontSizeDialog;
import com.briribex.pdfreader.widget.dialog.ProgressDialog2;
import com.briribex.pdfreader.widget.dialog.ReflowSettingDialog;
import com.briribex.pdfreader.widget.dialog.SpeakDialog;
import com.briribex.pdfreader.widget.seekbar.DiscreteSeekBar;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TxtNewStyleReaderActivity extends SwipeBackActivity implements TextToSpeech.OnInitListener, View.OnClickListener, MessageListener,
		MediaPlayService.CompletionListener {
	private RelativeLayout topBar;
	private ImageView backButton;
	private FrameLayout readFrameLayout;

	private LinearLayout layoutTextContent;

	private ImageView reflowReadImage;

	private RelativeLayout bottomBar;

	private ImageView backgroundButton;

	private TextView titleView;

	private TextToSpeech tts;
	private MediaPlayService playService ;

	private List<String> sentences;

	private ImageView playButton;
	private ImageView prevButton;
	private ImageView nextButton;

	private FontSizeDialog fontSizeDialog;

	private ReflowSettingDialog backgroundDialog;

	private SpeakDialog speedDialog;

	private Bitmap darkBackground;
	private Bitmap textBackground;
	private Bitmap creamBackground;

	private ReadView readView;

	private TextView goView;

	private ProgressDialog2 progressDialog;

	private ImageView setupButton;
	private ImageView fontSizeButton;

	/**
	 * Read from preferences at start and again when the auto-flip tag arrives; when true, a
	 * finished page in continuous reading turns to the next page and keeps reading.
	 */
	private boolean autoFlip;

	/**
	 * Part of every cached audio file name; each page load increments it so files from different
	 * pages never share a name.
	 */
	private int sessionId;

	/**
	 * Set from the intent's data path; onCreate finishes the activity when it is null or the file
	 * does not exist.
	 */
	File file = null;

	private final int messageInit = 0x1001; //TTS初始化
	private final int messagePlay = 0x1011; //开始播放
	private final int messagePause = 0x1012; //暂停播放
	private final int messageStop = 0x1013; //停止播放

	/**
	 * True until the first onDone after an engine init, so the first finished synthesis starts
	 * playback by itself.
	 */
	private boolean firstUtterance = true;
	private boolean continuousReading = false; //连读
	private boolean speedChanged = false;

	/**
	 * Stored speed, divided by 16 to get the engine's speech rate; the initializer of 8 is
	 * replaced by the stored value, which defaults to 10.
	 */
	private int speechSpeed = 8; //语速

	private boolean needCheckTts = false;
	private boolean ttsAvailable = true;
	private boolean serviceBound = false; //是否已经绑定播放service

	/**
	 * Index of the next sentence to play: it is incremented just before a file starts, so while
	 * sentence 2 plays it holds 3.
	 */
	private int sentenceIndex = 0;
	/**
	 * Reading state codes as used here: 0 reset, 1 playing, 2 paused, 4 stopped after a single
	 * sentence, 5 waiting for a synthesized file.
	 */
	private int playState = 0; //朗读状态
	/**
	 * Player state codes: 0 reset, 1 playing, 2 paused or unbound in onStop, 3 stopped after a
	 * single sentence.
	 */
	private int mediaState = 0; //播放器状态

	private String fileNameFormat = "temp%s_%s.speech%s";
	/**
	 * Maps a cached file name to false while synthesis runs and true once onDone reports it; also
	 * the lock for all playback steps.
	 */
	private Map<String, Boolean> fileDoneStates = new HashMap<String, Boolean>();

	/**
	 * Views are wired first, then the file check; initReadView must run before loadPageContent,
	 * which reads sentences from the ReadView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Android 8.0 以外锁定竖屏
		if(Build.VERSION.SDK_INT != 26){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_txt_reader_new_style);
		EventBusHelper.getInstance().register(this);

		layoutTextContent = (LinearLayout) findViewById(R.id.layout_text_content);
		layoutTextContent.setOnClickListener(this);

		topBar = (RelativeLayout) findViewById(R.id.text_txt_top);
		topBar.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.text_read_new_title);
		titleView.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.text_txt_new_back);
		backButton.setOnClickListener(this);

		readFrameLayout = (FrameLayout) findViewById(R.id.text_txt_framelayout);
		readFrameLayout.setOnClickListener(this);

		reflowReadImage = (ImageView) findViewById(R.id.text_reflow_read_img);
		reflowReadImage.setOnClickListener(this);

		bottomBar = (RelativeLayout) findViewById(R.id.text_txt_layout);
		bottomBar.setOnClickListener(this);

		backgroundButton = (ImageView) findViewById(R.id.text_txt_new_bgc);
		backgroundButton.setOnClickListener(this);

		fontSizeButton = (ImageView) findViewById(R.id.text_txt_fontsize);
		fontSizeButton.setOnClickListener(this);

		setupButton = (ImageView) findViewById(R.id.text_txt_new_setup);
		setupButton.setOnClickListener(this);

		goView = (TextView) findViewById(R.id.txt_text_new_go);
		goView.setOnClickListener(this);

		prevButton = (ImageView) findViewById(R.id.text_txt_prev);
		prevButton.setOnClickListener(this);

		nextButton = (ImageView) findViewById(R.id.text_txt_next);
		nextButton.setOnClickListener(this);

		// The URI's path is used directly as a filesystem path; any exception leaves file null so
		// the check below closes the screen.
		try {
			Uri uri = getIntent().getData(); // 读取外部文件（其他应用程序打开）
			if (uri != null) {
				file = new File(uri.getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (file == null || file.exists() == false) {
			finish();
			return;
		}

		// Messages posted by setPlaying through handler are delivered to onMessage of this
		// activity.
		handler.setCallback(this);

		initTitleBar();

		initReadView();

		loadReadingSettings();

		// Starts the TTS data check whose result, request code 110, creates the engine in
		// onActivityResult.
		checkTtsData();

		loadPageContent();
	}

	private void loadReadingSettings() {
		continuousReading = AppDirectories.getPreferences().getBoolean("Txt.isContinuousReading", false);

		// Default 10 gives a speech rate of 10/16 = 0.625.
		speechSpeed = AppDirectories.getPreferences().getInt("SpeakTxt.speed", 10);

		autoFlip = AppDirectories.getPreferences().getBoolean("Txt.isAuto", false);

	}

	private void toggleBars(final boolean isVisible) {
		setBarsVisible(isVisible);
	}

	private void initReadView() {
		// The callback shows or hides the top and bottom bars when the ReadView reports a tap.
		readView = new ReadView(this, file.getPath(), isBarShowing -> toggleBars(isBarShowing));

		layoutTextContent.addView(readView);

		applyBackground();
	}

	/**
	 * Called by MediaPlayService when a file ends; decides whether to go on to the next sentence,
	 * turn the page or stop.
	 */
	@Override
	public void onPlayCompleted(MediaPlayer mp) {
		if (continuousReading) {

			if (sentences == null) {
				setPlaying(false);
				playState = 0;
				mediaState = 0;
				sentenceIndex = 0;
			} else if (sentenceIndex >= sentences.size()) {
				Logger.t(getClass().getSimpleName()).d("isAutoFlip" + autoFlip);
				if (autoFlip) {

					// The next page's sentences are appended rather than replacing the list, and
					// sessionId is not changed, so indexes run on: if the old page had 5
					// sentences, the new page's first sentence is index 5 with a new file name.
					readView.nextPage();

					sentences.addAll(toStringList(readView.getCurrentPageContent()));

					playNext();
				} else {
					setPlaying(false);
					playState = 0;
					mediaState = 0;
					sentenceIndex = 0;
				}
			} else {
				// mediaState 2 means paused or unbound, so reading does not move on by itself.
				if (mediaState != 2) {
					playNext();
				}

			}
		} else {
			// Single-sentence mode with no utterance finished yet: nothing to stop.
			if (firstUtterance) {
				return;
			}
			// setPlaying runs first because it only queues a pause while mediaState is still 1;
			// the states set after it are kept by the pause handler.
			setPlaying(false);
			playState = 4;
			mediaState = 3;
		}
	}

	/**
	 * Runs for every new engine, both the first and each one made by a speed change, and applies
	 * the current rate.
	 */
	@Override
	public void onInit(int status) {
		if (tts != null && status == TextToSpeech.SUCCESS) {
			try {
				int result = tts.isLanguageAvailable(tts.getLanguage());
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
					ToastUtils.showToast(this, R.string.tts_not_supported);
					setPlaying(false);
					ttsAvailable = false;
					if (playButton != null) {
						playButton.setEnabled(false);
					}
				} else {
					ttsAvailable = true;
					// Speed 8 gives rate 0.5 and 16 gives 1.0.
					tts.setSpeechRate((float) speechSpeed / 16);
					if (mediaState == 1) {
						if (playButton != null) {
							playButton.setEnabled(true);
						}
						firstUtterance = true;
						// After a speed change, reading that was playing or waiting resumes at the
						// current index; playNext finds no file under the new speed's name and
						// synthesizes it again.
						if (speedChanged) {
							if (playState == 1) {
								playState = 2;
								playNext();
							} else if (playState == 3) {
								playState = 4;
							}else if (playState == 5) {
								playState = 2;
								playNext();
							}
						}
						speedChanged = false;
					}
					if (speedDialog != null) {
						// Re-enables the seek bar that onSpeedChanged disabled, so no second speed
						// change starts before this engine is ready.
						speedDialog.getSpeedSeekBar().setEnabled(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtils.showToast(this, R.string.tts_not_init);
			setPlaying(false);
			ttsAvailable = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_txt_new_bgc:
			setBarsVisible(false);
			// A quick repeat click hides the bars but opens no second dialog.
			if (AppUtils.isRepeatedClick(300L)) {
				return;
			}
			backgroundDialog = new ReflowSettingDialog(this, true);
			break;
		case R.id.text_txt_fontsize:
			fontSizeDialog = new FontSizeDialog(this, readView.getFont_size(), value -> setFontSize(value), true);
			break;
		case R.id.text_txt_new_setup:
            // The dialog's play button is kept so onInit and onMessage can enable it and swap its
            // play and pause icons.
            speedDialog = new SpeakDialog(this, isMediaReady(), speechSpeed,
                    seekBar -> onSpeedChanged(seekBar), true) {

                @Override
                public void onDismissed() {
                    super.onDismissed();
                    if (bottomBar.getVisibility() == View.GONE) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
            };
            playButton = speedDialog.getPlayButton();
			break;
		case R.id.text_txt_prev:
			if (readView != null) {
				readView.previousPage();
				// Turning the page reloads the sentence list and starts a new session, so reading
				// restarts at sentence 0 of the shown page.
				loadPageContent();
			}
			break;
		case R.id.text_txt_next:
			if (readView != null) {
				readView.nextPage();
				loadPageContent();
			}
			break;
		case R.id.txt_text_new_go:
			setBarsVisible(false);
			// Opens a progress dialog that jumps the ReadView to a chosen position and restores
			// the bars when it closes.
			progressDialog = new ProgressDialog2(this, readView.getPagePercent(), readView.getCurrentPosition(), readView.getCurrent_percent(), readView.getTotalPosition(), new ProgressDialog2.ProgressListener() {

				@Override
				public void onPositionChanged(float newPosition) {
					readView.setPresent(newPosition);
				}

				@Override
				public void onDismissed(boolean isBarShowing) {
					setBarsVisible(isBarShowing);
				}
			});

			break;
		}
	}

	/**
	 * Does nothing when the value is unchanged; otherwise stores it and replaces the engine, and
	 * the new engine's onInit applies the rate and resumes reading.
	 */
	private void onSpeedChanged(DiscreteSeekBar seekBar) {
		if (speechSpeed == seekBar.getProgress()) {
			return;
		} else {
			seekBar.setEnabled(false);
		}
		speedChanged = true;
		speechSpeed = seekBar.getProgress();
		AppDirectories.getPreferences().edit().putInt("SpeakTxt.speed", speechSpeed).commit();
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		tts = new TextToSpeech(TxtNewStyleReaderActivity.this, TxtNewStyleReaderActivity.this);
	}

	private void setFontSize(int paramInt) {
		readView.setFont_size(paramInt);
	}

	/**
	 * Pauses while playing; otherwise continues from sentenceIndex, which also starts reading from
	 * the top of a fresh page.
	 */
	public synchronized void toggleSpeaking() {
		if (!ttsAvailable) {
			return;
		}
		if (mediaState == 1) {
			setPlaying(false);
		} else {
			playNext();
		}
	}

	/**
	 * Loads the shown page and resets reading to its first sentence.
	 */
	private void loadPageContent() {

		sentences = toStringList(readView.getCurrentPageContent());
		Logger.t(getClass().getSimpleName()).d(sentences.toString());

		// A new session names this page's audio apart from the files of the page read before.
		sessionId++;
		sentenceIndex = 0;
		playState = 0;
		mediaState = 0;
	}

	/**
	 * Copies into an ArrayList so the auto-flip branch can append the next page's sentences.
	 */
	private List<String> toStringList(Vector<String> list) {
		List<String> results = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			results.add(list.get(i));
		}
		return results;
	}

	/**
	 * Steps back two because sentenceIndex already points past the sentence playing: with index 3,
	 * sentence 2 is playing and sentence 1 is chosen.
	 */
	private void playPrevious() {
		synchronized (fileDoneStates) {
			if (sentenceIndex > 1) {
				sentenceIndex--;
				sentenceIndex--;
				File file = new File(AppDirectories.getTempProjectsDir(), String.format(fileNameFormat, sessionId, sentenceIndex, speechSpeed));
				if (fileDoneStates.containsKey(file.getName())) {
					// Back to 2, the same value playNext would leave after playing sentence 1, so
					// the sentence after it comes next.
					sentenceIndex++;
					playFile(file);
				} else {
					// No file yet: synthesis starts and onDone sees state 5 and calls playNext,
					// which plays sentence 1.
					playState = 5;
					speakSentence(sentenceIndex);
				}
			}
		}
	}

	/**
	 * Synthesizes one sentence into its cached file; returns early for an empty list, an index
	 * past the end, or a file already finished.
	 */
	private void speakSentence(int index) {
		if (sentences == null || sentences.size() < 1) {
			return;
		}
		if (index >= sentences.size()) {
			return;
		}
		if (tts == null) {
			tts = new TextToSpeech(this, this);
		}
		String content = sentences.get(index);
		File file = new File(AppDirectories.getTempProjectsDir(), String.format(fileNameFormat, sessionId, index, speechSpeed));
		// A file marked done and still on disk needs no new synthesis; a file with no done mark is
		// a leftover and is deleted before synthesis.
		if (fileDoneStates.containsKey(file.getName()) && fileDoneStates.get(file.getName()).booleanValue()) {
			if (file.exists()) {
				return;
			}
		} else if (file.exists()) {
			file.delete();
		}
		// Marked false before synthesis so playNext waits for onDone instead of playing a partial
		// file.
		fileDoneStates.put(file.getName(), false);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// The utterance id is the file name, so onDone can mark the matching key in
		// fileDoneStates.
		hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, file.getName());
		Logger.t(getClass().getSimpleName()).d("content " + content);
		tts.synthesizeToFile(content, hashMap, file.getAbsolutePath());
		// The listener is replaced on each call; its callbacks run off the main thread, hence the
		// lock around the state changes in onDone.
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

			@Override
			public void onStart(String utteranceId) {
				Logger.t(getClass().getSimpleName()).d("onStart " + utteranceId);
			}

			@Override
			@Deprecated
			public void onError(String utteranceId) {
				Logger.t(getClass().getSimpleName()).d("onError " + utteranceId);
			}

			@Override
			public void onDone(String utteranceId) {
				synchronized (fileDoneStates) {
					fileDoneStates.put(utteranceId, true);
					// The first finished file starts playback automatically unless a
					// single-sentence read has already stopped (playState 4) or the user paused
					// (playState 2). State 5 means playback is waiting for this file.
					if (firstUtterance && playState != 4 && playState != 2) {
						playState = 1;
						playNext();
					} else if (playState == 5) {
						playState = 1;
						playNext();
					}
					firstUtterance = false;
				}
			}
		});
	}

	/**
	 * Plays the file of the sentence at sentenceIndex if it is ready, or waits for it or starts it
	 * as the comments below describe.
	 */
	private void playNext() {
		synchronized (fileDoneStates) {
			// Cached audio is named from the session, the sentence index and the speech speed. For
			// example, session 1, sentence 3 and speed 8 give "temp1_3.speech8", so a speed change
			// never reuses audio made at the old rate.
			File file = new File(AppDirectories.getTempProjectsDir(), String.format(fileNameFormat, sessionId, sentenceIndex, speechSpeed));
			Logger.t(getClass().getSimpleName()).d("f " + file.getName());
			// A key mapped to false means synthesis is still running, so playState 5 is set here and
			// onDone calls playNext again once the file is complete. A missing key starts
			// synthesis with playState 5, so that onDone plays the file.
			if (fileDoneStates.containsKey(file.getName())) {
				if (fileDoneStates.get(file.getName()).booleanValue()) {
					// Incremented before playFile, so playFile synthesizes the following sentence
					// while this one plays.
					sentenceIndex++;
					playFile(file);
				} else {
					playState = 5;
				}
			} else {
				playState = 5;
				speakSentence(sentenceIndex);
			}
		}
	}

	/**
	 * Starts the audio, begins synthesizing the sentence at the already advanced sentenceIndex,
	 * then marks playback as started.
	 */
	private void playFile(File file) {
		try {
			Logger.t(getClass().getSimpleName()).d("speak " + file.getName());
			playAudio(file.getAbsolutePath());
			speakSentence(sentenceIndex);
			setPlaying(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs the service to be bound; playService is set only in onServiceConnected.
	 */
	public void playAudio(String src) {
		playService.play(src);
	}

	/**
	 * Request 110 comes from checkTtsData; a pass creates the engine if none exists, missing or
	 * bad data offers to install it, and failure turns speech off.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 110) {
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				ttsAvailable = true;
				if (tts == null) {
					tts = new TextToSpeech(this, this);
				}
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
				showInstallDialog();
				break;
			case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
				ToastUtils.showToast(this, R.string.tts_not_init);
				ttsAvailable = false;
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True only while the service is bound and its player is playing; passed to the speed dialog
	 * when it opens.
	 */
	public boolean isMediaReady(){
		if(serviceBound && playService.isPlaying()){
			return true;
		}
		return false;
	}
	/**
	 * Binds the player service each time the screen starts and is not yet bound; onStop unbinds
	 * it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		//绑定Service
		if(!serviceBound){
			bindService(new Intent(this, MediaPlayService.class),serviceConnection, Context.BIND_AUTO_CREATE);
			Logger.t(MediaPlayService.class.getSimpleName()).d("TextReflowActivity  --> onStart()");
		}
	}

	/**
	 * If the service is unbound but reading was marked as playing, this queues a pause so the
	 * button and screen lock match.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!serviceBound ||  mediaState != 1){
			setPlaying(false);
		}
		if (needCheckTts) {
			checkTtsData();
			needCheckTts = false;
		}
	}

	/**
	 * Returns false when no activity handles the TTS settings action.
	 */
	private boolean openTtsSettings() {
		try {
			Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
		}
		return false;
	}

	/**
	 * Returns false when no engine answers the check action, and then onActivityResult is never
	 * called.
	 */
	private boolean checkTtsData() {
		try {
			Intent intent = new Intent();
			intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
			startActivityForResult(intent, 110);
			return true;
		} catch (ActivityNotFoundException e) {
		}
		return false;
	}

	/**
	 * Yes opens the engine's data installer; No only closes the dialog.
	 */
	private void showInstallDialog() {
		new AlertDialog.Builder(this).setTitle("TTS引擎数据错误").setMessage("是否尝试重装TTS引擎数据到设备上？").setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				installTtsData(dialog, which);
			}
		}).setNegativeButton("否", null).show();
	}

	private void installTtsData(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
		startActivity(intent);
	}

	/**
	 * Posts a message only when the state would change, so repeated calls do not resume or pause
	 * the service twice.
	 */
	public void setPlaying(boolean start) {
		if (start) {
			if (mediaState != 1) {
				Logger.t(MediaPlayService.class.getSimpleName()).d("TextReflowActivity  --> Media_Start()");
				handler.sendEmptyMessage(messagePlay);
			}
		} else {
			if (mediaState == 1) {
				Logger.t(MediaPlayService.class.getSimpleName()).d("TextReflowActivity  --> Media_pause()");
				handler.sendEmptyMessage(messagePause);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			// Marking the player paused stops onPlayCompleted from advancing while the screen is
			// stopped.
			mediaState = 2;
			Logger.t(MediaPlayService.class.getSimpleName()).d("TextReflowActivity  --> onStop()");
		}
		if (isFinishing()) {
			ViewAnimUtils.cancelAll();
		}
		clearFragments();
	}

	/**
	 * Closes the background, font size and progress dialogs and drops them so a click creates them
	 * again.
	 */
	public void clearFragments() {

		if (backgroundDialog != null) {
			backgroundDialog.dismiss();
			backgroundDialog = null;
		}

		if (fontSizeDialog != null) {
			fontSizeDialog.dismiss();
			fontSizeDialog = null;
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	/**
	 * Applies the background stored in preferences; an id not listed leaves the ReadView's own
	 * look. The same three cases are handled for the background change event.
	 */
	private void applyBackground() {
		// 351：纹理背景，693：黑色背景，872：米色背景
		int id = AppPrefs.getTextReaderCheckedId();
		switch (id) {
		case 351:
			textBackground = BitmapFactory.decodeResource(getResources(), R.drawable.txt_bg);
			readView.setBackGround(textBackground);
			readView.setFont_Color(Color.BLACK);
			readView.setNumColor(Color.GRAY);
			break;
		case 872:
			creamBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_cream);
			readView.setBackGround(creamBackground);
			readView.setFont_Color(Color.BLACK);
			readView.setNumColor(Color.GRAY);
			break;
		case 693:
			darkBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_bk);
			readView.setBackGround(darkBackground);
			readView.setFont_Color(Color.WHITE);
			readView.setNumColor(Color.WHITE);
			break;
		}
	}

	/**
	 * Slides both bars in or out together.
	 */
	private void setBarsVisible(boolean isVisible) {
		if (isVisible) {
			ViewAnimUtils.slideInDown(topBar);
			ViewAnimUtils.slideInUp(bottomBar);
		} else {
			ViewAnimUtils.slideOutUp(topBar);
			ViewAnimUtils.slideOutDown(bottomBar);
		}
	}

	/**
	 * Shows the file name and makes the back button close the screen.
	 */
	private void initTitleBar() {
		titleView.setText(file.getName());
		backButton.setOnClickListener((v) -> this.closeActivity(v));
	}
	private void closeActivity(View v) {
		finish();
	}

	/**
	 * Saves the reading position, then builds a new ReadView for the new configuration from the
	 * same file.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		readView.saveReadingState();

		layoutTextContent.removeAllViews();

		initReadView();
	}

	/**
	 * Saves the reading position each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		readView.saveReadingState();
	}

	/**
	 * Shuts the engine down and deletes every file in the temp directory, then clears the map and
	 * reading state.
	 */
	@Override
	protected void onDestroy() {
		EventBusHelper.getInstance().unregister(this);
		super.onDestroy();
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		File tempDir = AppDirectories.getTempProjectsDir();
		File[] files = tempDir.listFiles();
		if (files != null && files.length > 0) {
			for (File f : files) {
				f.delete();
			}
		}
		fileDoneStates.clear();
		mediaState = 0;
		playState = 0;
		sentenceIndex = 0;
		tts = null;
	}


	/**
	 * Carries out the start and pause that setPlaying posts.
	 */
	@Override
	public void onMessage(Message message) {
		switch (message.what) {
			case messagePlay:
				playState = 1;
				Logger.t(getClass().getSimpleName()).d("READ_PLAY");
				mediaState = 1;
				if (playButton != null) {
					playButton.setImageResource(R.drawable.selector_textreflow_pause);
				}

				//锁定当前屏幕
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
					// Keeps the current orientation fixed while reading aloud; the pause case
					// unlocks it.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				// Resumes the service player, which setPlaying reaches only after a file has been
				// handed to it.
				playService.resume();
				break;
			case messagePause:
				Logger.t(getClass().getSimpleName()).d("READ_PAUSE");
				// 3 is set by onPlayCompleted after queueing this pause and is kept.
				if (mediaState != 3) {
					playState = 2;
					mediaState = 2;
				}
				if (playButton != null) {
					playButton.setImageResource(R.drawable.selector_textreflow_read);
				}

				//解锁屏幕
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

				playService.pause();
				break;
			default:
				break;
		}
	}

	/**
	 * Once connected, the service is stored and this activity is set as its completion listener,
	 * which drives onPlayCompleted.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBound = true;
			Logger.t(MediaPlayService.class.getSimpleName()).d("已绑定到service");

			MediaPlayService.LocalBinder binder = (MediaPlayService.LocalBinder)service;
			playService = binder.getService();
			playService.setCompletionListener(TxtNewStyleReaderActivity.this);

		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.t(MediaPlayService.class.getSimpleName()).d("已经解绑onServiceDisconnected");
			serviceBound = false;
			playService.stopSelf();
			playService = null;
		}
	};

	/**
	 * Runs on the main thread; each tag maps to one reading command, and the prev and next
	 * commands are ignored while speech is unavailable.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent messageEvent) {
		if (messageEvent != null) {
			String tag = messageEvent.getTag();
			if (!TextUtils.isEmpty(tag)) {
				if ("textxt_play_pre".equalsIgnoreCase(tag)) {
					//播放上一句
					if (!ttsAvailable) {
						return;
					}
					playPrevious();
				} else if ("texttxt_play_next".equalsIgnoreCase(tag)) {
					//播放下一句
					if (!ttsAvailable) {
						return;
					}
					playNext();
				} else if ("textreflow_start_speak".equalsIgnoreCase(tag)) {
					//开始/暂停朗读
					toggleSpeaking();
				} else if ("text_txt_auto_flip".equalsIgnoreCase(tag)) {
					//是否自动翻页
					autoFlip = AppDirectories.getPreferences().getBoolean("Txt.isAuto", false);
				} else if ("texttxt_continuous_".equalsIgnoreCase(tag)) {
					//设置连读
					continuousReading = (boolean)messageEvent.getEvent();
					// The new value is both applied and saved, so it also holds after the screen
					// is reopened.
					AppDirectories.getPreferences().edit().putBoolean("Txt.isContinuousReading", continuousReading).commit();
				} else if ("texttxt_settings_TTS".equalsIgnoreCase(tag)) {
					openTtsSettings();
				} else if ("text_reader_bg_change".equalsIgnoreCase(tag)) {
					//背景颜色
					int id = (int)messageEvent.getEvent();
					// The same three ids as applyBackground; other ids change nothing.
					switch (id) {
						case 351:
							textBackground = BitmapFactory.decodeResource(getResources(), R.drawable.txt_bg);
							readView.setBackGround(textBackground);
							readView.setFont_Color(Color.BLACK);
							readView.setNumColor(Color.GRAY);
							break;
						case 872:
							creamBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_cream);
							readView.setBackGround(creamBackground);
							readView.setFont_Color(Color.BLACK);
							readView.setNumColor(Color.GRAY);
							break;
						case 693:
							darkBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_bk);
							readView.setBackGround(darkBackground);
							readView.setFont_Color(Color.WHITE);
							readView.setNumColor(Color.WHITE);
							break;
					}
				}
			}
		}
	}
}
