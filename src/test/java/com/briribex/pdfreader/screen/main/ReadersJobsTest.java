package com.briribex.pdfreader.screen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.screen.main.model.TxtBookMarkInfo;
import com.briribex.pdfreader.screen.main.ui.TxtReaderActivity;
import com.briribex.pdfreader.widget.ReadView.ReadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadersJobsTest {

    static File write(String name, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    static String lines(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= n; i++) sb.append("Line ").append(i).append(" of the book\n");
        return sb.toString();
    }

    static void tap(View v, float xFraction) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * xFraction, 10, 0));
    }

    @Test
    public void d2TxtReadAloud() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        File txt = write("books/speak.txt", lines(30).getBytes("UTF-8"));
        com.briribex.pdfreader.app.service.MediaPlayService svc = Robolectric.buildService(com.briribex.pdfreader.app.service.MediaPlayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.briribex.pdfreader.app.service.MediaPlayService.class), svc.onBind(null));
        ActivityController<com.briribex.pdfreader.screen.main.ui.TxtNewStyleReaderActivity> c = Robolectric.buildActivity(com.briribex.pdfreader.screen.main.ui.TxtNewStyleReaderActivity.class,
                new Intent().setData(Uri.parse(txt.getAbsolutePath()))).setup();
        com.briribex.pdfreader.screen.main.ui.TxtNewStyleReaderActivity a = c.get();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.IntentForResult check = shadowOf(a).getNextStartedActivityForResult();
        System.out.println("check " + check.intent);
        shadowOf(a).receiveResult(check.intent, android.speech.tts.TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        ShadowLooper.idleMainLooper();
        android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        System.out.println("tts " + tts);
        a.findViewById(R.id.text_txt_new_setup).performClick();
        android.app.AlertDialog sd = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        sd.findViewById(R.id.textreflow_read).performClick();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowTextToSpeech st = shadowOf(tts);
        System.out.println("synth " + st.getLastSynthesizeToFile() + " " + st.getLastSynthesizeToFileText() + " l=" + st.getUtteranceProgressListener());
        if (st.getLastSynthesizeToFile() != null) st.getUtteranceProgressListener().onDone(st.getLastSynthesizeToFile().getName());
        ShadowLooper.idleMainLooper();
        System.out.println("synth2 " + st.getLastSynthesizeToFile() + " " + st.getLastSynthesizeToFileText());
        android.media.MediaPlayer mp = com.briribex.pdfreader.app.service.MediaPlayService.player;
        System.out.println("player " + shadowOf(mp).getDataSource() + " playing=" + mp.isPlaying());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("player " + shadowOf(mp).getDataSource() + " playing=" + mp.isPlaying());
    }

    @Test
    public void d1TxtReaderPagesBookmarksAndFont() throws Exception {
        File txt = write("books/novel.txt", lines(200).getBytes("UTF-8"));
        ActivityController<TxtReaderActivity> c = Robolectric.buildActivity(TxtReaderActivity.class,
                new Intent().setData(Uri.parse(txt.getAbsolutePath()))).setup();
        TxtReaderActivity a = c.get();
        ReadView page = (ReadView) ((ViewGroup) a.findViewById(R.id.txt_reader_content)).getChildAt(0);
        System.out.println("page1 " + page.getCurrentPageContent() + " w=" + page.getWidth());
        String first = page.getCurrentPageContent().get(0);
        tap(page, 0.9f);
        System.out.println("page2 " + page.getCurrentPageContent());
        a.findViewById(R.id.txt_reader_add_bookmark).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        ShadowLooper.idleMainLooper();
        List<TxtBookMarkInfo> marks = LitePal.findAll(TxtBookMarkInfo.class);
        System.out.println("marks " + marks.size()+" "+marks.get(0).getCurrentPosition()+" "+marks.get(0).getCurrentStr());
        tap(page, 0.1f);
        System.out.println("back " + page.getCurrentPageContent());
        a.findViewById(R.id.txt_reader_bookmark).performClick();
        android.app.AlertDialog bd = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = bd.findViewById(R.id.txt_bookmark_list);
        System.out.println("list " + list.getAdapter().getCount());
        View row = ((android.widget.WrapperListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        row.performClick();
        System.out.println("after bm " + page.getCurrentPageContent());
        a.findViewById(R.id.txt_reader_size).performClick();
        android.app.AlertDialog fd = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup q = fd.findViewById(R.id.txt_font_quantityview);
        for (int i = 0; i < 20; i++) q.getChildAt(2).performClick();
        System.out.println("font " + page.getFont_size() + page.getCurrentPageContent());
        c.pause().stop().destroy();
        ActivityController<TxtReaderActivity> c2 = Robolectric.buildActivity(TxtReaderActivity.class,
                new Intent().setData(Uri.parse(txt.getAbsolutePath()))).setup();
        ReadView page2 = (ReadView) ((ViewGroup) c2.get().findViewById(R.id.txt_reader_content)).getChildAt(0);
        System.out.println("reopen " + page2.getFont_size() + page2.getCurrentPageContent());
    }
}
