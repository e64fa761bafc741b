/*
 * Checks the app's pricing and type rules against the dev server under Robolectric, with the same
 * per-class server start, fresh process and screen closing as the conversion tests. An OCR submit
 * without enough credit leads to the balance screen and stores no OCR image. A conversion's need
 * is counted per file, and a short balance goes to the balance screen without queueing. A
 * subscribers' type opens a web page instead of queueing, and the target types offered follow the
 * source extension, down to one type when a sheet is among the picks. page waits for a loaded
 * convert page and fragment finds a shown fragment by class.
 */
package com.briribex.pdfreader.screen.home;

import static com.briribex.pdfreader.screen.datacloud.MemberLogin.clickText;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.findText;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.follow;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.idle;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.dao.ConvertTaskDao;
import com.briribex.pdfreader.app.dao.OcrImageDao;
import com.briribex.pdfreader.controller.StoragePaths;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.screen.activity.scan.PictureBrowseActivity;
import com.briribex.pdfreader.screen.datacloud.MemberLogin;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConvertBalanceActivity;
import com.briribex.pdfreader.screen.home.view.activity.OCRSubmitActivity;
import com.briribex.pdfreader.screen.home.view.fragment.ConvertPageFragment;
import com.briribex.pdfreader.screen.home.view.fragment.HomeDocumentsFragment;
import com.briribex.pdfreader.widget.gallery.FancyCoverFlow;
import devserver.DevServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConvertRulesTest {

    @BeforeClass
    public static void startServer() {
        DevServer.start();
    }

    @Before
    public void freshProcess() {
        MemberLogin.likeAFreshProcess();
    }

    @After
    public void closeScreens() {
        MemberLogin.closeAll();
    }

    @Test
    public void ocrShortOfCreditGoesToTheBalanceAndSubmitsNothing() throws Exception {
        // One credit, against an OCR need of 2.
        MemberLogin.registerAndLogin("rule1@x.example", "pw123456", 1);
        // A plain 20 by 20 red JPEG written to the cache is enough as a scanned page.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short.jpg");
        Files.write(page.toPath(), jpeg.toByteArray());
        // scanProject is an app-wide static list that outlives a test, so it is emptied before
        // this page is added.
        MyApplication.scanProject.clean();
        ScanProjectItemInfo item = new ScanProjectItemInfo();
        item.path = page.getAbsolutePath();
        MyApplication.scanProject.list.add(item);

        PictureBrowseActivity browse = MemberLogin.open(PictureBrowseActivity.class, null);
        browse.findViewById(R.id.iv_pictureBrowse_ocr).performClick();
        OCRSubmitActivity submit = follow(OCRSubmitActivity.class);
        // The output name and thumbnail fill in asynchronously and are awaited before Done is
        // pressed.
        waitUntil(() -> ((TextView) submit.findViewById(R.id.id_ocr_submit_output)).length() > 0
                && ((ImageView) submit.findViewById(R.id.id_ocr_submit_thumb)).getDrawable() != null, 5000);
        submit.findViewById(R.id.id_ocr_submit_done).performClick();
        ConvertBalanceActivity balance = follow(ConvertBalanceActivity.class);
        // The balance screen receives the member's current balance, 1, in its "points" extra.
        assertEquals("needs 2, has 1", 1, balance.getIntent().getIntExtra("points", 0));
        // No OCR image was stored, so nothing was submitted.
        assertTrue(OcrImageDao.findAll().isEmpty());
    }

    @Test
    public void convertPriceCountsEveryFileAndTheTypesFollowTheExtension() throws Exception {
        // One credit against two files at 1 each, so Convert falls short.
        MemberLogin.registerAndLogin("rule2@x.example", "pw123456", 1);
        File dir = new File(StoragePaths.getAppDirectory());
        dir.mkdirs();
        // Each file holds its own name as text; only the names and extensions matter here.
        for (String name : new String[]{"rule-a.pdf", "rule-b.pdf", "rule-c.xlsx"}) {
            Files.write(new File(dir, name).toPath(), name.getBytes(StandardCharsets.US_ASCII));
        }

        ChooseFilesActivity choose = MemberLogin.open(ChooseFilesActivity.class, null);
        ((TabLayout) choose.findViewById(R.id.tl_document)).getTabAt(0).select();
        RecyclerView files = fragment(choose, HomeDocumentsFragment.class).getView().findViewById(R.id.id_layout_recyclerview);
        // The list fills in asynchronously; the last of the three files is awaited.
        waitUntil(() -> findText(files, "rule-c.xlsx") != null, 5000);
        clickText(files, "rule-a.pdf");
        clickText(files, "rule-b.pdf");
        choose.findViewById(R.id.chooseFile_btn_next).performClick();
        ConvertPageFragment page = page(choose);
        FancyCoverFlow formats = page.getView().findViewById(R.id.id_convert_fancyCoverFlow);
        // Two PDFs offer six target types.
        assertEquals("a pdf converts to six types", 6, formats.getCount());
        TextView need = page.getView().findViewById(R.id.id_ocr_submit_need_credits);
        // The need is the per-file price times the file count: 1 × 2 = 2.
        waitUntil(() -> "2".equals(need.getText().toString()), 5000);
        page.getView().findViewById(R.id.id_convert_convert).performClick();
        ConvertBalanceActivity balance = follow(ConvertBalanceActivity.class);
        assertEquals("two files at 1 each, 1 credit held", 1, balance.getIntent().getIntExtra("points", 0));
        assertTrue(ConvertTaskDao.findTasksByStatus("submiting").isEmpty());

        // The convert page stays in the chooser behind the balance screen, so its formats can
        // still be changed.
        formats.setSelection(5);
        waitUntil(() -> "EPUB".equals(((TextView) page.getView().findViewById(R.id.id_tv_converter_type_name)).getText().toString()), 5000);
        page.getView().findViewById(R.id.id_convert_convert).performClick();
        // The subscribers' type opens AgentWebActivity instead of queueing.
        follow(AgentWebActivity.class);
        assertTrue("a subscribers' type is not queued", ConvertTaskDao.findTasksByStatus("submiting").isEmpty());

        // Back leaves the convert page and returns to the file list for a new pick.
        choose.onBackPressed();
        idle();
        clickText(files, "rule-a.pdf");
        clickText(files, "rule-b.pdf");
        // The xlsx joins the two PDFs in this pick.
        clickText(files, "rule-c.xlsx");
        choose.findViewById(R.id.chooseFile_btn_next).performClick();
        ConvertPageFragment sheet = page(choose);
        // With a sheet among the picks, only one target type is offered.
        waitUntil(() -> ((FancyCoverFlow) sheet.getView().findViewById(R.id.id_convert_fancyCoverFlow)).getCount() == 1, 5000);
    }

    /**
     * Waits until the convert page has its view and a cover flow with at least one type. Its count
     * is 0 before the types load.
     */
    private static ConvertPageFragment page(ChooseFilesActivity choose) {
        waitUntil(() -> {
            Fragment f = choose.getSupportFragmentManager().findFragmentByTag("ConvertPageFragment");
            return f != null && f.getView() != null
                    && ((FancyCoverFlow) f.getView().findViewById(R.id.id_convert_fancyCoverFlow)).getCount() > 0;
        }, 5000);
        return (ConvertPageFragment) choose.getSupportFragmentManager().findFragmentByTag("ConvertPageFragment");
    }

    /**
     * Idles so pending fragment transactions commit, then returns the first fragment of the type
     * or fails naming it.
     */
    private static <T extends Fragment> T fragment(ChooseFilesActivity activity, Class<T> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
