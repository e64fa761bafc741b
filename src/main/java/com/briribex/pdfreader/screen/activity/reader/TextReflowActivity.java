/*
 * Shows one PDF page as plain text lines in a scrolling view and reads the page aloud, one line at
 * a time. loadPageText turns the document controller's text rows into sentences and resets the
 * playback indices. A play request passes through clearFragments and speakNext to speakSegment,
 * which uses TextToSpeech to write each sentence to a temporary audio file. When a file is
 * finished, onDone calls speakNext again, and speakFile plays that file through the bound
 * MediaPlayService while it writes the next one. Start and pause run as handler messages in
 * onMessage, which owns the playState and mediaState changes, the icons, the orientation lock and
 * auto-scroll. Preferences and EventBus events from the dialogs feed settings and speech commands
 * back into the same state.
 */
package com.briribex.pdfreader.screen.activity.reader;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.kmpdfkit.pdfcommon.TextWord;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.base.SwipeBackActivity;
import com.briribex.pdfreader.app.callback.MessageListener;
import com.briribex.pdfreader.app.callback.ReadSpeedListener;
import com.briribex.pdfreader.app.service.MediaPlayService;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.dialog.FontSizeDialog;
import com.briribex.pdfreader.widget.dialog.ReflowSettingDialog;
import com.briribex.pdfreader.widget.dialog.SpeakDialog;
import com.briribex.pdfreader.widget.floatbutton.FloatingActionButton;
import com.briribex.pdfreader.widget.floatbutton.ObservableScrollView;
import com.briribex.pdfreader.widget.seekbar.DiscreteSeekBar;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets TTS engine initialization, view clicks, handler messages (onCreate sets it as the handler's
 * callback) and playback completion from MediaPlayService.
 */
public class TextReflowActivity extends SwipeBackActivity implements TextToSpeech.OnInitListener, View.OnClickListener, MessageListener, MediaPlayService.CompletionListener {

    private String tag = TextReflowActivity.class.getSimpleName();

    /**
     * onActivityResult reloads the read settings when a result with this code comes back as
     * RESULT_OK.
     */
    private final int reloadRequestCode = 4097;

    /**
     * The three "what" codes dispatched in onMessage; the scroll message also carries a Boolean in
     * obj.
     */
    private final int mediaStartMessage = 4113;
    private final int mediaPauseMessage = 4114;
    private final int scrollMessage = 4115;

    private Toolbar toolbar;
    FrameLayout reflowContentLayout;
    TextView contentTextView;
    private KMPDFDocumentController documentController;
    ObservableScrollView scrollView;
    FloatingActionButton floatButton;
    private String pageTitleFormat = "";

    RelativeLayout reflowLayout;
    ImageView bgcButton;
    ImageView fontSizeButton;
    ImageView setupButton;
    ImageView prevButton;
    ImageView nextButton;

    String pdfPassword;
    int pageIndex;
    private int pageCount;
    private String pageText;
    private List<String> sentences;

    private TextToSpeech tts;

    /**
     * onInit sets it back to true while mediaState is 1; the first onDone clears it, and
     * onPlayCompleted ignores completions while it is still set in non-continuous mode.
     */
    private boolean firstUtterance = true;//标记用户点击播放,是否第一次播放
    private boolean continuousReading = false;//是否连续阅读

    private boolean speedChanged = false;
    /**
     * Passed to the engine as speechSpeed / 16 and also part of every cache file name, so a new
     * speed misses earlier files.
     */
    private int speechSpeed = 8;
    private boolean openedTtsSettings = false;
    /**
     * When false, clearFragments and the previous and next sentence events return at once.
     */
    private boolean ttsAvailable = true;
    /**
     * Set only in onServiceConnected, and cleared in onStop and onServiceDisconnected.
     */
    private boolean serviceBound = false;

    private int playState = 0;              //控制语音生成TTS的状态, 0初始状态,1当前正在读,2暂停,3可读下一页,4暂停情况下的可读下一页,5上一页重读
    private int mediaState = 0;             //控制语音播放的状态  0初始状态,1语音播放,2语音暂停,3语音可读下一页
    private MediaPlayService mediaService; //语音播放服务
    /**
     * Once speakNext starts a file, this points to the sentence after it, which speakFile then
     * synthesizes ahead.
     */
    private int sentenceIndex = 0;         //当前读到了第几句
    /**
     * Arguments are page, sentence and speed; for example page 3, sentence 0, speed 8 gives
     * "temp3_0.speech8".
     */
    private String fileNameFormat = "temp%s_%s.speech%s";
    /**
     * Keyed by cache file name: false means synthesis was requested, true means onDone reported it
     * finished. The map also serves as the lock for speakNext, speakPrevious, loadPageText and
     * onDone.
     */
    private Map<String, Boolean> utteranceStatus = new HashMap<>();//每一句读的状态

    /**
     * 滚动的延时处理
     *
     * @param playing
     */
    public void scheduleScroll(boolean playing) {

        // Each scroll message is queued 300 ms later; while playing, onMessage queues the next
        // one, which makes a repeating scroll loop.
        Message scrollMsg = new Message();
        scrollMsg.what = scrollMessage;
        scrollMsg.obj = playing;
        handler.sendMessageDelayed(scrollMsg, 300);

    }

    /**
     * 从本地读取主题设置
     */
    private void loadReadSettings() {

        // Defaults apply only when a key was never stored: size 12, scroll speed 1, no
        // auto-scroll, white background, black text, not continuous, speech speed 10.
        fontSize = AppDirectories.getPreferences().getInt(
                "ReadSetting.size", 12);

        readSpeed = AppDirectories.getPreferences().getInt(
                "ReadSetting.speed", 1);

        autoScroll = AppDirectories.getPreferences().getBoolean(
                "ReadSetting.isAuto", false);

        bgColor = AppDirectories.getPreferences().getInt(
                "ReadSetting.bgColor", Color.WHITE);

        textColor = AppDirectories.getPreferences().getInt(
                "ReadSetting.textColor", Color.BLACK);

        continuousReading = AppDirectories.getPreferences().getBoolean(
                "Speak.isContinuousReading", false);

        speechSpeed = AppDirectories.getPreferences().getInt(
                "Speak.speed", 10);

        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        // The activity registers with EventBus in onCreate before this is first called, so its own
        // onMessageEvent gets this theme event. EventBus delivers a MAIN subscriber at once when
        // the post comes from the main thread, so that switch runs before the two lines below
        // apply the colors read here.
        EventBusHelper.getInstance().post(new MessageEvent<Integer>("text_reflow_bg_change", AppPrefs.getTextReflowCheckedId()));
        contentTextView.setTextColor(textColor);
        reflowContentLayout.setBackgroundColor(bgColor);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The bind is asynchronous; serviceBound stays false until onServiceConnected runs.
        if (!serviceBound) {
            bindService(new Intent(this, MediaPlayService.class), serviceConnection, Context.BIND_AUTO_CREATE);

            Logger.t(MediaPlayService.class.getSimpleName()).d("TextReflowActivity  --> onStart()");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setMediaPlaying(false) queues a pause only when mediaState is 1, so this acts only when
        // the service is not bound while the state still says playing.
        if (!serviceBound || mediaState != 1) {
            setMediaPlaying(false);
        }
        // Set when the TTS settings screen was opened from an event; returning from it runs the
        // voice data check again.
        if (openedTtsSettings) {
            checkTtsData();

            openedTtsSettings = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        setMediaPlaying(false);

        Logger.t(MediaPlayService.class.getSimpleName()).d("TextReflowActivity  --> onPause()");

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Setting mediaState to 2 makes onPlayCompleted stop advancing in continuous mode until
        // playback starts again.
        if (serviceBound) {
            unbindService(serviceConnection);

            serviceBound = false;
            mediaState = 2;

            Logger.t(MediaPlayService.class.getSimpleName()).d("TextReflowActivity  --> onStop()");

        }

        dismissDialogs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested on every release except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.text_reflow_layout);
        EventBusHelper.getInstance().register(this);
        // Routes this activity's handler messages to onMessage.
        handler.setCallback(this);

        // The intent needs extras: a zero-based "page" (the title shows it plus one) and "pwd".
        pdfPassword = getIntent().getExtras().getString("pwd");
        pageIndex = getIntent().getExtras().getInt("page");
        pageTitleFormat = getString(R.string.text_read_page);
        // The registry must already hold a controller with an open document; pageCount limits the
        // next button.
        documentController = ControllerRegistry.getInstance().getDocumentController();
        pageCount = documentController.getDocumentPageCount(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        reflowContentLayout = (FrameLayout) findViewById(R.id.text_reflow_content_layout);
        contentTextView = (TextView) findViewById(R.id.tv_text_content);
        scrollView = (ObservableScrollView) findViewById(R.id.text_reflow_scroll_view);

        floatButton = (FloatingActionButton) findViewById(R.id.text_reflow_floatactionbutton);
        floatButton.setOnClickListener(this);

        reflowLayout = (RelativeLayout) findViewById(R.id.text_reflow_layout);

        bgcButton = (ImageView) findViewById(R.id.text_reflow_bgc);
        bgcButton.setOnClickListener(this);
        fontSizeButton = (ImageView) findViewById(R.id.text_reflow_fontsize);
        fontSizeButton.setOnClickListener(this);
        setupButton = (ImageView) findViewById(R.id.text_reflow_setup);
        setupButton.setOnClickListener(this);
        prevButton = (ImageView) findViewById(R.id.text_reflow_prev);
        prevButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(R.id.text_reflow_next);
        nextButton.setOnClickListener(this);

        // Any failure while setting up the toolbar is logged, and the screen stays open.
        try {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(String.format(pageTitleFormat, pageIndex + 1));
            }
            toolbar.setNavigationIcon(R.drawable.selector_toolbar_arrowback);
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Settings go first so the text view has its size and colors; the voice data check runs
        // next, and its result in onActivityResult creates the engine.
        loadReadSettings();
        checkTtsData();
        loadPageText();

        scrollView.setOnScrollBottomListener(new ObservableScrollView.OnScrollBottomListener() {
            @Override
            public void onScrollBottom() {
            }
        });

        floatButton.attachToScrollView(scrollView);
    }

    private void onNavigationClick(View view) {
        finish();
    }

    /**
     * Holds the service reference that speak, isSpeakReady and the start and pause messages use.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            Logger.t(MediaPlayService.class.getSimpleName()).d("已绑定到service");
            mediaService = ((MediaPlayService.LocalBinder) service).getService();
            // Playback completions from the service come back to onPlayCompleted.
            mediaService.setCompletionListener(TextReflowActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.t(MediaPlayService.class.getSimpleName()).d("已经解绑onServiceDisconnected");
            serviceBound = false;
            // When the connection drops, the service is also asked to stop.
            mediaService.stopSelf();
            mediaService = null;
        }
    };

    public void speak(String filePath) {
        // Requires a connected service; a null mediaService throws here.
        mediaService.play(filePath);
    }

    public boolean isSpeakReady() {
        // True only when the service is bound and reports that it is playing.
        return serviceBound && mediaService.isPlaying();
    }

    private ReflowSettingDialog bgDialog;
    private FontSizeDialog fontSizeDialog;
    private SpeakDialog speedDialog;
    private int fontSize;
    int readSpeed;
    private boolean autoScroll;
    private int bgColor;
    private int textColor;

    private ImageView playButton;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_reflow_fontsize: {
                // Each branch first returns when AppUtils.isRepeatedClick returns true for its
                // interval.
                if (AppUtils.isRepeatedClick(300))
                    return;
                fontSizeDialog = new FontSizeDialog(this, fontSize, new FontSizeDialog.FontSizeListener() {
                    @Override
                    public void setFontSize(int size) {
                        // The new size is committed first, because reloadSettings reads every
                        // setting back from preferences.
                        AppDirectories.getPreferences().edit()
                                .putInt("ReadSetting.size", size).commit();
                        reloadSettings();
                    }
                }, false);
                break;
            }
            case R.id.text_reflow_prev: {
                if (AppUtils.isRepeatedClick(300))
                    return;
                // On the first page the button does nothing; the next button stops likewise at
                // pageCount - 1.
                if (pageIndex <= 0) {
                    return;
                }
                pageIndex--;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(String.format(pageTitleFormat, pageIndex + 1));
                }
                // Playback is paused through the handler before the new page's text replaces the
                // sentences and resets the indices.
                setMediaPlaying(false);
                loadPageText();
                break;
            }
            case R.id.text_reflow_next: {
                if (AppUtils.isRepeatedClick(300))
                    return;
                if (pageIndex >= pageCount - 1) {
                    return;
                }
                pageIndex++;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(String.format(pageTitleFormat, pageIndex + 1));
                }
                setMediaPlaying(false);
                loadPageText();
                break;
            }
            case R.id.text_reflow_setup: {
                if (AppUtils.isRepeatedClick(300))
                    return;
                // The bottom bar and the float button stay hidden while the speech dialog is open;
                // onDismissed shows them again.
                reflowLayout.setVisibility(View.GONE);
                floatButton.setVisibility(View.GONE);
                //语音播放设置
                speedDialog = new SpeakDialog(this, isSpeakReady(), speechSpeed, new ReadSpeedListener() {
                    @Override
                    public void readSpeedListener(DiscreteSeekBar seekbar) {
                        if (speechSpeed == seekbar.getProgress()) {
                            return;
                        }
                        // Kept disabled while the new engine starts; onInit enables it again.
                        seekbar.setEnabled(false);
                        // onInit uses this flag to decide whether to resume speech with the new
                        // engine.
                        speedChanged = true;
                        // Because the speed is part of the cache file names, sentences are
                        // synthesized again at the new rate.
                        speechSpeed = seekbar.getProgress();
                        AppDirectories.getPreferences().edit()
                                .putInt("Speak.speed", speechSpeed)
                                .commit();

                        // The old engine is shut down and a new one created; the rate only takes
                        // effect in that engine's onInit.
                        if (tts != null) {
                            tts.stop();
                            tts.shutdown();
                        }
                        tts = new TextToSpeech(MyApplication.getAppContext(), TextReflowActivity.this);
                    }
                }, false) {
                    @Override
                    public void onDismissed() {
                        super.onDismissed();

                        if (reflowLayout.getVisibility() == View.GONE) {
                            reflowLayout.setVisibility(View.VISIBLE);
                            floatButton.setVisibility(View.VISIBLE);
                        }
                    }
                };
                // onInit and onMessage use this button to change its icon and enabled state.
                playButton = speedDialog.getPlayButton();

                break;
            }
            case R.id.text_reflow_bgc: {
                if (AppUtils.isRepeatedClick(300))
                    return;
                bgDialog = new ReflowSettingDialog(this, false);
                break;
            }
            case R.id.text_reflow_floatactionbutton: {
                if (AppUtils.isRepeatedClick(400))
                    return;
                // The float button toggles speech: it pauses when playing, otherwise it starts or
                // continues.
                clearFragments();
                break;
            }
            default:
        }
    }

    /**
     * Returns true only if an activity for the settings action started; the caller keeps this so
     * onResume runs the data check again.
     */
    private boolean openTtsSettings() {
        try {
            Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Fail
        }
        return false;
    }

    /**
     * Request code 110 is the one onActivityResult checks; false means no activity handles the
     * check action.
     */
    private boolean checkTtsData() {
        try {
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(intent, 110);
            return true;
        } catch (ActivityNotFoundException e) {
            //未安装tts引擎
            return false;
        }
    }

    private void showTtsDataError() {
        new AlertDialog.Builder(this)
                .setTitle("TTS引擎数据错误")
                .setMessage("是否尝试重装TTS引擎数据到设备上？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    // "Yes" starts the engine's install-data activity.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("否", null)
                .show();
    }

    public void reloadSettings() {
        // Posts loadReadSettings to the UI thread, so dialog callbacks can call this from any
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                loadReadSettings();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissDialogs();
        // Both calls send a message only when the state changes, so a running playback is not
        // restarted.
        if (isSpeakReady()) setMediaPlaying(true);
        else setMediaPlaying(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110) {
            switch (resultCode) {
                case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS://语音数据检查通过
                    ttsAvailable = true;
                    // The engine is created once here; after that, only speed changes replace it.
                    if (tts == null) {
                        tts = new TextToSpeech(MyApplication.getAppContext(), TextReflowActivity.this);
                    }
                    break;
                case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA://语音数据损坏
                case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA://缺失语音数据
                case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME://缺少语音数据所需的文件
                    // The three data problems share one dialog that offers to reinstall the voice
                    // data.
                    showTtsDataError();
                    break;
                case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL://检查语音数据失败的发生。
                    ToastUtils.showToast(this, R.string.tts_not_init);
                    ttsAvailable = false;
                    break;
            }
        }
        if (resultCode == RESULT_OK && requestCode == reloadRequestCode) {
            loadReadSettings();
        }
        // Result codes outside these cases change nothing.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called for every new engine, both after the data check and after each speed change. Every
     * engine gets the rate and re-enables the seek bar; only the branch for mediaState 1 resumes speech.
     */
    @Override
    public void onInit(int status) {
        if (tts != null && status == TextToSpeech.SUCCESS) {
            try {
                // Checks that the engine's current language has usable data before the rate is
                // set.
                int result = tts.isLanguageAvailable(tts.getLanguage());
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    ToastUtils.showToast(this, R.string.tts_not_supported);
                    setMediaPlaying(false);
                    ttsAvailable = false;
                    if (playButton != null)
                        playButton.setEnabled(false);
                } else {
                    ttsAvailable = true;
                    // For example, speed 8 gives rate 0.5 and speed 16 gives 1.0.
                    tts.setSpeechRate(speechSpeed / 16.0f);
                    if (speedDialog != null)
                        speedDialog.getSpeedSeekBar().setEnabled(true);
                    // Outside mediaState 1, speedChanged stays set until a later onInit that runs
                    // while playing.
                    if (mediaState == 1) {
                        if (playButton != null)
                            playButton.setEnabled(true);
                        firstUtterance = true;
                        if (speedChanged) {
                            if (playState == 1) {//播放中改动语速
                                playState = 2;
                                speakNext();
                            } else if (playState == 3) {//可读下一页 改动语速
                                playState = 4;
                            } else if (playState == 5) {//首次点击上一页
                                playState = 2;//暂停播放
                                speakNext();//继续播放
                            }
                        }
                        speedChanged = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(this, R.string.tts_not_init);
            setMediaPlaying(false);
            ttsAvailable = false;
        }
    }

    /**
     * 1.初始状态开始播放.
     * 2.读下一页
     */
    public synchronized void clearFragments() {
        if (!ttsAvailable)
            return;//引擎不可用
        // Pauses while playing; in any other state speakNext either plays the cached file or
        // starts synthesis.
        if (mediaState == 1) {//播放状态
            setMediaPlaying(false);
        } else {
            speakNext();
        }
    }


    /**
     * Synthesizes one sentence of the current page into its cache file. It returns without doing
     * anything when there are no sentences or the index is past the end.
     */
    private void speakSegment(int segment) {

        if (sentences == null || sentences.size() < 1) {
            return;
        }
        if (segment >= sentences.size()) {
            return;
        }
        if (tts == null) {
            // The engine is created here if onActivityResult has not created one yet.
            tts = new TextToSpeech(MyApplication.getAppContext(), TextReflowActivity.this);
        }

        final String text = sentences.get(segment);

        final File tempFile = new File(AppDirectories.getTempProjectsDir(), String.format(fileNameFormat, pageIndex, segment, speechSpeed));

        // A finished entry whose file still exists needs no new synthesis.
        if (utteranceStatus.containsKey(tempFile.getName()) && utteranceStatus.get(tempFile.getName())) {
            if (tempFile.exists())
                return; //已经存在的文件，不再重复合成，播放缓存的音频文件
        } else {
            // Pending or missing entries delete any old file, so a half-written file is not
            // reused.
            if (tempFile.exists()) { //此处为了生成新的音频，已经存在的文件必须删除
                tempFile.delete();
            }
        }
        //记录当前段落句子转换语音是否完成完成
        utteranceStatus.put(tempFile.getName(), false);


        try {
            // If the file cannot be created, the entry stays false and no synthesis starts.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        HashMap<String, String> hash = new HashMap<>();
        // The utterance id is the file name, so onDone can mark the same map key.
        hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, tempFile.getName());
        tts.synthesizeToFile(text, hash, tempFile.getAbsolutePath());

        // A new listener replaces the old one on every call; its callbacks can arrive off the main
        // thread, so onDone takes the map lock.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            @Deprecated
            public void onError(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {

                synchronized (utteranceStatus) {

                    utteranceStatus.put(utteranceId, true);

                    //首次点击播放
                    if (firstUtterance && playState != 4 && playState != 2) {
                        playState = 1; //播放状态
                        speakNext();//播放正在合成到语音
                    } else if (playState == 5) { //暂停状态可读下一页(包括首次点击上一页)
                        playState = 1;//播放
                        speakNext();//播放正在合成到语音
                    }
                    firstUtterance = false;
                }
            }
        });
    }

    /**
     * 播放下一句
     */
    private void speakNext() {
        synchronized (utteranceStatus) {

            File tempFile = new File(AppDirectories.getTempProjectsDir(), String.format(fileNameFormat, pageIndex, sentenceIndex, speechSpeed));

            // The cache entry for the current index decides the outcome. True means the file is
            // complete, so the index advances and the file plays. False means synthesis is still
            // running, so playState becomes 5 and onDone calls back into this method. No
            // entry means nothing was requested yet, so playState becomes 5 and synthesis starts.
            if (utteranceStatus.containsKey(tempFile.getName())) {//判断语音合成是否完成生成文件
                if (utteranceStatus.get(tempFile.getName())) {
                    // The index moves before playback; for example, when file 0 plays,
                    // sentenceIndex becomes 1 and speakFile synthesizes sentence 1.
                    sentenceIndex++;
                    speakFile(tempFile);
                } else {
                    playState = 5;
                }
            } else {  //语音没有合成完毕.首次播放进入
                playState = 5;
                speakSegment(sentenceIndex);
            }
        }
    }

    /**
     * Steps back one sentence, and works only when sentenceIndex > 1. For example, with 3
     * (sentence 2 playing) it moves to 1 and plays sentence 1, leaving the index at 2.
     */
    private void speakPrevious() {
        synchronized (utteranceStatus) {
            if (sentenceIndex > 1) {
                sentenceIndex--;
                sentenceIndex--;

                File tempFile = new File(AppDirectories.getTempProjectsDir(), String.format(fileNameFormat, pageIndex, sentenceIndex, speechSpeed));
                // Only the presence of the key is checked here, not whether synthesis has
                // finished.
                if (utteranceStatus.containsKey(tempFile.getName())) {//判断语音合成是否完成生成文件
                    sentenceIndex++;
                    speakFile(tempFile);
                } else {  //语音没有合成完毕
                    playState = 5;
                    speakSegment(sentenceIndex);
                }
            }

        }
    }

    /**
     * Plays the given file, synthesizes the sentence at the new sentenceIndex ahead of time, then
     * queues the start message. Any exception is only logged.
     */
    private void speakFile(File file) {
        try {
            speak(file.getAbsolutePath());
            speakSegment(sentenceIndex);
            setMediaPlaying(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPageText() {

        try {
            if (documentController == null) {
                return;
            }
            synchronized (utteranceStatus) {
                // Under the lock, so a running onDone or speakNext does not see a half-reset page.
                sentences = getTextLines(pageIndex);
                int size = sentences.size();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    // Each line ends in "\n", so the view shows one text row per line.
                    sb.append(sentences.get(i) + "\n");
                }
                pageText = sb.toString();

                contentTextView.setText("" + pageText);
                // A new page starts at the top.
                scrollView.fullScroll(ScrollView.FOCUS_UP);

                //语音播放的状态初始化
                sentenceIndex = 0;
                playState = 0;  //播放的状态初始化
                mediaState = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins each text row's words with a trailing space; for example "Hello" and "world" give
     * "Hello world ". A null result gives an empty list, and speakSegment then returns early.
     */
    private List<String> getTextLines(int pageIndex) {
        List<String> totalLines = new ArrayList<>();

        TextWord textLines[][] = documentController.textLines(pageIndex);

        if (textLines != null) {
            for (TextWord[] textLine : textLines) {
                StringBuilder lines = new StringBuilder();
                for (TextWord word : textLine) {
                    lines.append(word.w).append(" ");
                }
                totalLines.add(lines.toString());
            }
        }
        return totalLines;
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further events from reaching views that are being destroyed.
        EventBusHelper.getInstance().unregister(this);

        super.onDestroy();
        Logger.t(MediaPlayService.class.getSimpleName()).d("TextReflowActivity  --> onDestroy()");

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        //清理生成的缓存文件
        File[] tempFile = AppDirectories.getTempProjectsDir().listFiles();
        if (tempFile != null && tempFile.length > 0) {
            for (File file : tempFile) {
                file.delete();
            }
        }
        utteranceStatus.clear();
        mediaState = 0;
        playState = 0;
        sentenceIndex = 0;

        tts = null;

        // The service reference is kept after unbind, so it can still be asked to stop here.
        if (mediaService != null) {
            mediaService.stopSelf();
        }
    }

    @Override
    public void onPlayCompleted(MediaPlayer mp) {

        // In continuous mode, each finished file moves on to the next sentence until the page is
        // done.
        if (continuousReading) { //连续阅读

            // For example, with 5 sentences, after the file for sentence 4 plays sentenceIndex is
            // 5, and playback stops and resets.
            if (sentences == null || sentenceIndex >= sentences.size()) {
                //停止播放
                setMediaPlaying(false);
                playState = 0;  //播放的状态初始化
                sentenceIndex = 0;
                mediaState = 0;

            } else {
                // A paused or unbound state (2) stops the chain here.
                if (mediaState != 2) {
                    speakNext();
                }
            }
            Log.d("TAG", "isReadStatus");

        } else {  //非连续阅读
            if (firstUtterance) {
                return;
            }
            // The pause is queued while mediaState is still 1 and is set to 3 afterwards; in the
            // other order setMediaPlaying would send nothing.
            setMediaPlaying(false);
            playState = 4;   //可读下一页
            mediaState = 3;  //可读下一页
        }
    }

    public void dismissDialogs() {
        // Each dialog is dismissed and nulled, so a second call does nothing.
        if (bgDialog != null) {
            bgDialog.dismiss();
            bgDialog = null;
        }
        if (fontSizeDialog != null) {
            fontSizeDialog.dismiss();
            fontSizeDialog = null;
        }

        if (speedDialog != null) {
            speedDialog.dismiss();
            speedDialog = null;
        }
    }

    /**
     * Only queues a message when the state changes; onMessage sets playState and mediaState
     * itself.
     */
    public void setMediaPlaying(boolean isPlaying) {

        if (isPlaying) {
            if (mediaState != 1) {   //当前非播放状态
                Logger.t(MediaPlayService.class.getSimpleName()).d("TextReflowActivity  --> Media_Start()");

                handler.sendEmptyMessage(mediaStartMessage);
            }
        } else {
            if (mediaState == 1) {   //当前正在播放状态
                Logger.t(MediaPlayService.class.getSimpleName()).d("TextReflowActivity  --> Media_pause()");

                handler.sendEmptyMessage(mediaPauseMessage);
            }
        }
    }

    @Override

    public void onMessage(Message msg) {

        switch (msg.what) {
            case mediaStartMessage://开始播放

                playState = 1;   //置播放状态为1
                mediaState = 1;  //置播放状态为1

                if (playButton != null)
                    playButton.setImageResource(R.drawable.selector_textreflow_pause);
                if (floatButton != null) {
                    floatButton.setImageResource(R.drawable.selector_text_reflow_pause);
                }
                // 获取屏幕方向
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    // Locks to the current orientation while speaking (except on API 26), so
                    // rotating does not interrupt playback.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                scheduleScroll(true);
                // Needs a bound service; mediaService is used without a null check.
                mediaService.resume();
                break;

            case mediaPauseMessage://暂停

                // 3 is set by onPlayCompleted after queueing this pause and is kept.
                if (mediaState != 3) {
                    playState = 2;    //置播放状态为2(暂停)
                    mediaState = 2;   //置播放状态为2(暂停)
                }
                if (playButton != null) playButton.setImageResource(R.drawable.selector_textreflow_read);

                if (floatButton != null) {
                    floatButton.setImageResource(R.drawable.selector_text_reflow_read);
                }
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    // Pausing releases the orientation lock set when playback started.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                scheduleScroll(false);

                mediaService.pause();
                break;

            // While auto-scroll is on and media is playing, the view scrolls down by readSpeed
            // pixels every 300 ms; with readSpeed 1 that is 1 px per step.
            case scrollMessage:
                boolean canScroll = (Boolean) msg.obj;
                if (canScroll) {
                    if (autoScroll && mediaState == 1) {
                        scrollView.smoothScrollBy(0, readSpeed);
                        scheduleScroll(true);
                    }
                } else {
                    // A false flag schedules nothing more, which ends the loop.
                    scrollView.smoothScrollBy(0, 0);
                }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            String sourceTag = event.getTag();
            // Tags are compared case-insensitively; events with an empty tag are ignored.
            if (!TextUtils.isEmpty(sourceTag)) {
                if ("textreflow_start_speak".equalsIgnoreCase(sourceTag)) { //开始播放 (有缓存直接播放,没缓存生成语音后再播放)

                    clearFragments();

                } else if ("textreflow_play_prev".equalsIgnoreCase(sourceTag)) { //上一句

                    if (!ttsAvailable)
                        return;//引擎不可用
                    speakPrevious();

                } else if ("textreflow_play_next".equalsIgnoreCase(sourceTag)) { //下一句

                    if (!ttsAvailable)
                        return;//引擎不可用
                    speakNext();

                } else if ("textreflow_continuous_".equalsIgnoreCase(sourceTag)) { //连续阅读

                    // The choice is saved so loadReadSettings restores it next time.
                    continuousReading = (Boolean) event.getEvent();
                    AppDirectories.getPreferences().edit()
                            .putBoolean("Speak.isContinuousReading", continuousReading).commit();

                } else if ("textreflow_settings_TTS".equalsIgnoreCase(sourceTag)) { //tts设置

                    // The index and play state reset before the pause, so speech starts again from
                    // the first sentence after the settings screen.
                    playState = 0;
                    sentenceIndex = 0;

                    setMediaPlaying(false);
                    openedTtsSettings = openTtsSettings();

                } else if ("text_reflow_auto_flip".equalsIgnoreCase(sourceTag)) { //自动翻页
                    // Re-reads every stored setting, including the auto-scroll flag the scroll
                    // loop checks.
                    loadReadSettings();
                } else if ("text_reflow_bg_change".equalsIgnoreCase(sourceTag)) {
                    // The payload is the id ReflowSettingDialog stores; unrecognized ids change nothing.
                    // Colors are also written to preferences so loadReadSettings restores them.
                    int checkId = (int) event.getEvent();
                    switch (checkId) {
                        case 692: {
                            reflowContentLayout.setBackgroundColor(getResources().getColor(R.color.color_black_circle));
                            contentTextView.setTextColor(getResources().getColor(R.color.color_white_circle));
                            bgcButton.setImageResource(R.drawable.ic_textreflow_bgc_dark);
                            AppDirectories.getPreferences().edit()
                                    .putInt("ReadSetting.bgColor", getResources().getColor(R.color.color_black_circle))
                                    .putInt("ReadSetting.textColor", getResources().getColor(R.color.color_white_circle))
                                    .commit();
                            break;
                        }
                        case 350: {
                            reflowContentLayout.setBackgroundColor(getResources().getColor(R.color.color_white_circle));
                            contentTextView.setTextColor(getResources().getColor(R.color.color_black_circle));
                            bgcButton.setImageResource(R.drawable.ic_textreflow_bgc_light);
                            AppDirectories.getPreferences().edit()
                                    .putInt("ReadSetting.bgColor", getResources().getColor(R.color.color_white_circle))
                                    .putInt("ReadSetting.textColor", getResources().getColor(R.color.color_black_circle))
                                    .commit();
                            break;
                        }
                        case 871: {
                            reflowContentLayout.setBackgroundColor(getResources().getColor(R.color.color_sepia_circle));
                            contentTextView.setTextColor(getResources().getColor(R.color.color_black_circle));
                            bgcButton.setImageResource(R.drawable.ic_textreflow_bgc_sepia);
                            AppDirectories.getPreferences().edit()
                                    .putInt("ReadSetting.bgColor", getResources().getColor(R.color.color_sepia_circle))
                                    .putInt("ReadSetting.textColor", getResources().getColor(R.color.color_black_circle))
                                    .commit();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }
}
