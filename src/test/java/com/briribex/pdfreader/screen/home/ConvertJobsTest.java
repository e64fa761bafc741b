package com.briribex.pdfreader.screen.home;

import static com.briribex.pdfreader.screen.datacloud.MemberLogin.await;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.clickText;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.findText;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.follow;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.idle;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.pauseLikeAUser;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.pullToRefresh;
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
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import com.briribex.pdfreader.screen.home.view.activity.ConvertOrOcrTaskActivity;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertFailDialog;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertFailFragment;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import org.robolectric.shadows.ShadowDialog;
import java.util.ArrayList;
import java.util.List;
import briribex.kmdatacenter.action.ConvertTaskRepository;
import briribex.kmdatacenter.bean.request.ConvertFileBody;
import android.support.design.widget.BottomNavigationView;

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
        BottomNavigationView tabs = main.findViewById(R.id.id_main_bottom);
        tabs.setSelectedItemId(R.id.id_menu_document);
        idle();
        clickText(main.findViewById(R.id.tl_document), "Cloud");
        tabs.setSelectedItemId(R.id.id_menu_home);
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
        waitUntil(() -> findText(main.findViewById(R.id.id_main_content), "report.docx") != null, 10000);
    }

    @Test
    public void failedTaskIsRetriedAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        MemberLogin.registerAndLogin("conv6@x.example", "pw123456", 5);
        // A task whose source the server no longer has fails there.
        List<ConvertFileBody.ConvertFileBean> lost = new ArrayList<>();
        lost.add(new ConvertFileBody.ConvertFileBean("", 1, "pdf", "docx", "f0", "lost.pdf", "android"));
        await(ConvertTaskRepository.getInstance(app).submitConvertFile(AppPrefs.getLoginToken(), new ConvertFileBody(lost)));

        Intent open = new Intent(app, ConvertOrOcrTaskActivity.class).putExtra("jump_second", false);
        ConvertOrOcrTaskActivity tasks = MemberLogin.open(ConvertOrOcrTaskActivity.class, open);
        ((ViewPager) tasks.findViewById(R.id.vp_converter)).setCurrentItem(2);
        ConvertFailFragment failed = fragment(tasks, ConvertFailFragment.class);
        waitUntil(() -> failed.getTaskAdapter() != null && failed.getTaskAdapter().getItemCount() == 1, 5000);
        String firstMid = failed.getTaskAdapter().getTask(0).getSingle_mid();
        failed.getView().findViewById(R.id.iv_convert_error_image).performClick();
        idle();
        ConvertFailDialog dialog = (ConvertFailDialog) failed.getFragmentManager().findFragmentByTag("diaLogFragment");
        dialog.getDialog().findViewById(R.id.tv_convert_fail_retry).performClick();
        waitUntil(() -> failed.getTaskAdapter().getItemCount() == 0, 5000);

        SwipeRefreshLayout list = failed.getView().findViewById(R.id.convert_task_recycleview);
        pullToRefresh(list);
        waitUntil(() -> failed.getTaskAdapter().getItemCount() == 1, 5000);
        assertTrue("the retry is a new task", !firstMid.equals(failed.getTaskAdapter().getTask(0).getSingle_mid()));
        failed.getView().findViewById(R.id.ll_item_converting).performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> failed.getTaskAdapter().getItemCount() == 0, 5000);
        pullToRefresh(list);
        waitUntil(() -> failed.getView().findViewById(R.id.rl_converting_empty).getVisibility() == View.VISIBLE, 5000);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
