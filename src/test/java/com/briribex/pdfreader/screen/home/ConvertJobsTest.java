package com.briribex.pdfreader.screen.home;

import static com.briribex.pdfreader.screen.datacloud.MemberLogin.clickText;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.findText;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.follow;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.idle;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.pauseLikeAUser;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.dao.ConvertTaskDao;
import com.briribex.pdfreader.app.service.ConvertFileService;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.screen.datacloud.MemberLogin;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConversionGuidanceActivity;
import com.briribex.pdfreader.screen.home.view.activity.FormatConvertActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.widget.gallery.FancyCoverFlow;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import devserver.DevServer;

@RunWith(RobolectricTestRunner.class)
public class ConvertJobsTest {

    @BeforeClass
    public static void startServer() {
        DevServer.start();
    }

    @After
    public void closeScreens() {
        MemberLogin.closeAll();
    }

    @Test
    public void convertAFileFromTheAppFolderAndFindTheResultInTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MemberLogin.registerAndLogin("conv1@x.example", "pw123456", 10);
        File source = new File(StoragePaths.getAppDirectory(), "report.pdf");
        source.getParentFile().mkdirs();
        byte[] bytes = "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII);
        Files.write(source.toPath(), bytes);

        MainHomeActivity main = MemberLogin.open(MainHomeActivity.class, null);
        idle();
        clickText(main.findViewById(R.id.rcv_fragment_home), "Convert");
        ConversionGuidanceActivity guide = follow(ConversionGuidanceActivity.class);
        pauseLikeAUser();
        guide.findViewById(R.id.login_fragment_confirm_login).performClick();
        ChooseFilesActivity choose = follow(ChooseFilesActivity.class);
        RecyclerView files = choose.findViewById(R.id.id_layout_recyclerview);
        waitUntil(() -> files.getChildCount() == 1, 5000);
        files.getChildAt(0).findViewById(R.id.rl_pdf_file_all).performClick();
        choose.findViewById(R.id.chooseFile_btn_next).performClick();
        waitUntil(() -> choose.findViewById(R.id.id_convert_fancyCoverFlow) != null, 5000);
        FancyCoverFlow formats = choose.findViewById(R.id.id_convert_fancyCoverFlow);
        waitUntil(() -> formats.getCount() > 0, 5000);
        formats.setSelection(0);
        TextView type = choose.findViewById(R.id.id_tv_converter_type_name);
        waitUntil(() -> "DOCX".equals(type.getText().toString()), 5000);
        assertEquals("1", ((TextView) choose.findViewById(R.id.id_ocr_submit_need_credits)).getText().toString());
        choose.findViewById(R.id.id_convert_convert).performClick();
        idle();
        assertEquals(1, ConvertTaskDao.findTasksByStatus("submiting").size());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ConvertFileService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(ConvertFileService.class, service).create().handleIntent();
        waitUntil(() -> ConvertTaskDao.findTasksByStatus("submiting").isEmpty(), 10000);

        FormatConvertActivity hub = MemberLogin.open(FormatConvertActivity.class, null);
        RecyclerView history = hub.findViewById(R.id.id_fc_recycler);
        waitUntil(() -> findText(history, "report.pdf") != null, 10000);
        history.getChildAt(1).findViewById(R.id.id_convert_success_img).performClick();
        for (int k = 0; k < 40; k++) { idle(); try { Thread.sleep(50);} catch (Exception e) {} shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); }
        dump(main.getWindow().getDecorView(), "");
        waitUntil(() -> findText(main.findViewById(R.id.id_main_content), "report.docx") != null, 10000);
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }
}
