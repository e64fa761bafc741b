/*
 * Drives the OCR screens end to end under Robolectric against DevServer in three flows. A camera
 * photo is cropped, turned and submitted. A saved OCR image is opened again, renamed and deleted
 * from its list. A scan page is handed straight to the submit screen. Each test registers and logs
 * in a member through MemberLogin, moves between screens by clicking views and taking each started
 * activity with follow, then checks the OcrImageDao rows, the stored image file or the member's
 * points. The server is started once for the class; likeAFreshProcess runs before each test and
 * closeAll after it.
 */
package com.briribex.pdfreader.screen.home;

import static com.briribex.pdfreader.screen.datacloud.MemberLogin.answer;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.follow;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.idle;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.touch;
import static com.briribex.pdfreader.screen.datacloud.MemberLogin.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import briribex.kmdatacenter.action.MemberRepository;
import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.dao.OcrImageDao;
import com.briribex.pdfreader.model.DBOcrImgBean;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.screen.activity.scan.PictureBrowseActivity;
import com.briribex.pdfreader.screen.datacloud.MemberLogin;
import com.briribex.pdfreader.screen.dialog.DialogRenameActivity;
import com.briribex.pdfreader.screen.dialog.DialogTipActivity;
import com.briribex.pdfreader.screen.dialog.OcrImgMenuDialog;
import com.briribex.pdfreader.screen.dialog.OcrLanguageDialog;
import com.briribex.pdfreader.screen.home.view.activity.OCRCameraActivity;
import com.briribex.pdfreader.screen.home.view.activity.OCRCropActivity;
import com.briribex.pdfreader.screen.home.view.activity.OCRImgActivity;
import com.briribex.pdfreader.screen.home.view.activity.OCRSubmitActivity;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.otaliastudios.cameraview.CameraView;
import devserver.DevServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OcrJobsTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class rather than before every test.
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

    /**
     * Encodes a 40 by 60 pixel solid blue bitmap as JPEG at quality 90. The source is taller than
     * wide, so the later check that the sent image is wider than tall can only pass if the crop
     * screen's rotate button really turned it.
     */
    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void captureCropAndSubmitAnOcrJob() {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission and the camera feature are both set before any screen opens,
        // because the test clicks the camera button without answering a permission prompt
        // anywhere.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MemberLogin.registerAndLogin("ocr1@x.example", "pw123456", 10);
        byte[] photo = jpeg();
        // The supplier returns the one array built above on every call, so the image that reaches
        // the crop and submit screens comes from jpeg().
        CameraView.setPictureSource(() -> photo);

        OCRImgActivity list = MemberLogin.open(OCRImgActivity.class, null);
        list.findViewById(R.id.ic_ocr_camera).performClick();
        OCRCameraActivity camera = follow(OCRCameraActivity.class);
        camera.findViewById(R.id.ic_ocr_camera_done).performClick();
        OCRCropActivity crop = follow(OCRCropActivity.class);
        ImageView cropView = crop.findViewById(R.id.ic_ocr_crop_View);
        // Both parts must hold before the crop buttons are clicked: the camera screen has finished
        // and the crop view shows a BitmapDrawable. Each is checked for up to 5000 ms.
        waitUntil(() -> camera.isFinishing() && cropView.getDrawable() instanceof BitmapDrawable, 5000);
        // Rotate is clicked before done, so the file stored for the job is the turned crop that
        // the width-over-height assertion at the end relies on.
        crop.findViewById(R.id.id_ocr_crop_rorate).performClick();
        crop.findViewById(R.id.id_ocr_crop_done).performClick();

        OCRSubmitActivity submit = follow(OCRSubmitActivity.class);
        TextView output = submit.findViewById(R.id.id_ocr_submit_output);
        TextView language = submit.findViewById(R.id.id_ocr_submit_language);
        // The submit screen is ready once the crop screen has finished, the output format text is
        // non-empty and the thumbnail has a drawable.
        waitUntil(() -> crop.isFinishing() && output.length() > 0
                && ((ImageView) submit.findViewById(R.id.id_ocr_submit_thumb)).getDrawable() != null, 5000);
        // The language label as shown before any choice is made.
        assertEquals("English/Chinese", language.getText().toString());
        output.performClick();
        idle();
        // performItemClick gets a null view and position 1, so the format list's listener sees the
        // second entry; the next assertion expects that entry to be txt.
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        formats.performItemClick(null, 1, 1);
        assertEquals("txt", output.getText().toString());
        language.performClick();
        idle();
        // The language picker is a dialog fragment found by its tag, and its second row is
        // clicked. The label is then polled because it reads English only after that click has
        // been handled.
        OcrLanguageDialog languages = (OcrLanguageDialog) submit.getSupportFragmentManager().findFragmentByTag("OcrLanguageDialogFragment");
        ((ListView) languages.getDialog().findViewById(R.id.id_listview)).getChildAt(1).performClick();
        waitUntil(() -> "English".equals(language.getText().toString()), 5000);

        submit.findViewById(R.id.id_ocr_submit_done).performClick();
        // Submitting is given 10000 ms, twice the other waits, for the submit screen to finish.
        waitUntil(() -> submit.isFinishing(), 10000);
        // The first stored row is checked: its mid starts with mf, its target type is the txt
        // chosen above, and its OCR code en matches the English picked in the dialog.
        DBOcrImgBean row = OcrImageDao.findAll().get(0);
        assertTrue(row.getSingle_mid().startsWith("mf"));
        assertEquals("txt", row.getTarget_type());
        assertEquals("en", row.getOcr_code());
        Bitmap sent = BitmapFactory.decodeFile(row.getLocalabsolutepath());
        assertTrue("the turned crop is sent", sent.getWidth() > sent.getHeight());
        // The member is fetched from the server with the saved login token. blockingFirst waits
        // for that single answer, and 8 points are expected after this one submission.
        assertEquals(8, MemberRepository.getInstance().getMember(app, AppPrefs.getLoginToken(), false)
                .blockingFirst().getData().getAttributes().getPoints());
    }

    @Test
    public void ocrImageListOpensRenamesAndDeletes() throws Exception {
        MemberLogin.registerAndLogin("ocr2@x.example", "pw123456", 0);
        // The image is written into the app's cache directory, and the row is saved with the
        // logged-in member's id, so the list screen has exactly one entry of this member to show.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
        Files.write(image.toPath(), jpeg());
        DBOcrImgBean row = new DBOcrImgBean();
        row.setAccountID(AppPrefs.getMemberId());
        row.setLocalabsolutepath(image.getAbsolutePath());
        row.setOriginal_filename("receipt");
        row.save();

        OCRImgActivity list = MemberLogin.open(OCRImgActivity.class, null);
        RecyclerView grid = list.findViewById(R.id.id_ocrimg_recyler);
        // The grid is polled until it holds its one child before any touch is sent.
        waitUntil(() -> grid.getChildCount() == 1, 5000);
        // With false, the following retry button opens the submit screen for this row, whose id
        // arrives as the string extra db_id.
        touch(grid, 0, false);
        list.findViewById(R.id.id_ocrimg_retry_btn).performClick();
        OCRSubmitActivity submit = follow(OCRSubmitActivity.class);
        assertEquals(String.valueOf(row.getId()), submit.getIntent().getStringExtra("db_id"));
        // Finishing the submit screen leaves the list in front for the menu steps.
        submit.finish();

        // With true, the item's menu dialog is expected next; its position 0 leads to the rename
        // screen answered below.
        touch(grid, 0, true);
        clickMenu(list, 0);
        answer(list, DialogRenameActivity.class, rename -> {
            ((EditText) rename.findViewById(R.id.et_DialogRename_name)).setText("invoice");
            rename.findViewById(R.id.tv_DialogRename_ok).performClick();
        });
        // The rename is checked in the database rather than on screen, by polling the first row's
        // original file name.
        waitUntil(() -> "invoice".equals(OcrImageDao.findAll().get(0).getOriginal_filename()), 5000);

        // Position 1 of the same menu leads to the tip dialog, whose OK button deletes the row.
        touch(grid, 0, true);
        clickMenu(list, 1);
        answer(list, DialogTipActivity.class, tip -> tip.findViewById(R.id.tv_dialogtip_ok).performClick());
        waitUntil(() -> OcrImageDao.findAll().isEmpty(), 5000);
        // Once the table is empty, the list is expected to show its empty-state view.
        waitUntil(() -> list.findViewById(R.id.id_ocr_empty_include).getVisibility() == View.VISIBLE, 5000);
    }

    /**
     * Finds the item menu by its fragment tag and clicks one row. A real row view from the adapter
     * is passed to performItemClick, so a listener that reads the clicked view gets one. idle then
     * runs the work that the click posted to the main looper.
     */
    private static void clickMenu(OCRImgActivity list, int position) {
        OcrImgMenuDialog menu = (OcrImgMenuDialog) list.getSupportFragmentManager().findFragmentByTag("OcrImgListDialogFragment");
        ListView items = menu.getDialog().findViewById(R.id.id_dialog_listview);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        idle();
    }

    @Test
    public void ocrFromAScanPage() throws Exception {
        MemberLogin.registerAndLogin("ocr3@x.example", "pw123456", 2);
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan-page.jpg");
        byte[] bytes = jpeg();
        Files.write(page.toPath(), bytes);
        // scanProject is a static field on MyApplication, so it is cleaned before the single page
        // is added; a page left by another test would otherwise still be in its list.
        MyApplication.scanProject.clean();
        MyApplication.scanProject.name = "Scan";
        ScanProjectItemInfo item = new ScanProjectItemInfo();
        item.path = page.getAbsolutePath();
        MyApplication.scanProject.list.add(item);

        PictureBrowseActivity browse = MemberLogin.open(PictureBrowseActivity.class, null);
        // The browse screen's OCR button goes straight to the submit screen, with no camera or
        // crop step.
        browse.findViewById(R.id.iv_pictureBrowse_ocr).performClick();
        OCRSubmitActivity submit = follow(OCRSubmitActivity.class);
        waitUntil(() -> ((TextView) submit.findViewById(R.id.id_ocr_submit_output)).length() > 0
                && ((ImageView) submit.findViewById(R.id.id_ocr_submit_thumb)).getDrawable() != null, 5000);
        submit.findViewById(R.id.id_ocr_submit_done).performClick();
        waitUntil(() -> submit.isFinishing(), 10000);
        DBOcrImgBean row = OcrImageDao.findAll().get(0);
        assertTrue(row.getSingle_mid().startsWith("mf"));
        // The stored file must equal the written bytes exactly, unlike the camera flow, where the
        // turned crop is sent.
        assertArrayEquals("the page itself is sent", bytes, Files.readAllBytes(new File(row.getLocalabsolutepath()).toPath()));
    }
}
