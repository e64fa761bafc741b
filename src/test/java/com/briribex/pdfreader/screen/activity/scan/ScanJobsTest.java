package com.briribex.pdfreader.screen.activity.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.config.AppDirectories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanJobsTest.JpegCamera.class)
public class ScanJobsTest {

    /** The camera device: Robolectric's camera delivers empty pictures, this one a JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] jpeg;
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
            jpg.onPictureTaken(jpeg, real);
        }
    }

    static byte[] jpeg(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(120, 130, 140));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void e2CapturePages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MyApplication.scanProject.init(true);
        MyApplication.scanProject.name = "Scan1";
        JpegCamera.jpeg = jpeg(64, 48);
        System.out.println("shadow " + org.robolectric.shadow.api.Shadow.extract(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)).getClass());
        ScanActivity a = Robolectric.buildActivity(ScanActivity.class).setup().get();
        SurfaceView sv = a.findViewById(R.id.sv_scan_);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 320, 400);
        }
        a.findViewById(R.id.bt_scan_take).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("count " + ((TextView) a.findViewById(R.id.tv_scan_take)).getText() + " files " + Arrays.toString(AppDirectories.getTempProjectsDir().list()));
        File f = new File(MyApplication.scanProject.list.get(0).path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        System.out.println("dims " + o.outWidth + "x" + o.outHeight + " deg " + MyApplication.scanProject.list.get(0).degree + " pfs " + Arrays.toString(MyApplication.scanProject.list.get(0).pfsMdy));
        a.findViewById(R.id.bt_scan_gallery).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        System.out.println("pick " + pick.intent);
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/p1.jpg");
        photo.getParentFile().mkdirs();
        java.nio.file.Files.write(photo.toPath(), jpeg(200, 100));
        shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new java.util.ArrayList<>(Arrays.asList(photo.getPath()))));
        for (int i = 0; i < 50 && MyApplication.scanProject.list.size() < 2; i++) Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        System.out.println("count " + ((TextView) a.findViewById(R.id.tv_scan_take)).getText());
        a.findViewById(R.id.bt_scan_done).performClick();
        System.out.println("next " + shadowOf(a).getNextStartedActivity());
    }

    static android.app.Activity answer(android.app.Activity caller, java.util.function.Consumer<android.app.Activity> user) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Activity> cls = (Class<? extends android.app.Activity>) Class.forName(r.intent.getComponent().getClassName());
        android.app.Activity d = Robolectric.buildActivity(cls, r.intent).setup().get();
        user.accept(d);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(caller).receiveResult(r.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        return d;
    }

    static void addPage(int w, int h) throws Exception {
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/p" + System.nanoTime() + ".jpg");
        photo.getParentFile().mkdirs();
        java.nio.file.Files.write(photo.toPath(), jpeg(w, h));
        MyApplication.scanProject.list.add(com.briribex.pdf.tools.ImageTool.createProjectItem(photo.getPath()));
        Thread.sleep(2);
    }

    static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) { Thread.sleep(25); ShadowLooper.idleMainLooper(); }
    }

    @Test
    public void e3e5e8() throws Exception {
        MyApplication.scanProject.init(true);
        MyApplication.scanProject.name = "Scan1";
        addPage(128, 72);
        addPage(72, 128);
        PictureCutActivity cut = Robolectric.buildActivity(PictureCutActivity.class).setup().get();
        com.briribex.pdfreader.widget.CutImageView civ = (com.briribex.pdfreader.widget.CutImageView) ((android.widget.ImageSwitcher) cut.findViewById(R.id.is_pictureCut_)).getCurrentView();
        System.out.println("civ " + civ.getWidth() + "x" + civ.getHeight() + " pts " + Arrays.toString(civ.points) + " item " + MyApplication.scanProject.list.get(0).path);
        civ.initLayout();
        long t = android.os.SystemClock.uptimeMillis();
        float[] p0 = {civ.getWidth() / 2f, civ.getHeight() / 2f};
        System.out.println("sizes " + civ.getWidth() + " " + civ.getHeight());
        cut.findViewById(R.id.bt_pictureCut_save).performClick();
        waitFor(() -> shadowOf(cut).getNextStartedActivity() != null || cut.isFinishing());
        System.out.println("temp " + Arrays.toString(AppDirectories.getTempProjectsDir().list()) + " finishing " + cut.isFinishing());
        Intent browse = shadowOf(cut).getNextStartedActivity();
        System.out.println("browse " + browse);
        PictureBrowseActivity pb = Robolectric.buildActivity(PictureBrowseActivity.class, browse).setup().get();
        pb.findViewById(R.id.bt_pictureBrowse_name).performClick();
        answer(pb, d -> { ((android.widget.EditText) d.findViewById(R.id.et_DialogRename_name)).setText("Receipts"); d.findViewById(R.id.tv_DialogRename_ok).performClick(); });
        System.out.println("name " + MyApplication.scanProject.name);
        pb.findViewById(R.id.iv_pictureBrowse_rotating).performClick();
        System.out.println("deg " + MyApplication.scanProject.list.get(0).degree + " " + MyApplication.scanProject.list.get(1).degree);
        pb.findViewById(R.id.iv_pictureBrowse_more).performClick();
        answer(pb, d -> { d.findViewById(R.id.tv_pictureBrowseMore_pagesize).performClick(); Intent ps = shadowOf(d).getNextStartedActivity();
            SetPageSizeActivity s = Robolectric.buildActivity(SetPageSizeActivity.class, ps).setup().get(); s.findViewById(R.id.rb_setPageSize_A5).performClick(); ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); System.out.println("ps finishing " + s.isFinishing()); });
        System.out.println("pagesize " + MyApplication.scanProject.pageSize);
        pb.findViewById(R.id.iv_pictureBrowse_share).performClick();
        answer(pb, d -> { d.findViewById(R.id.ll_share_save).performClick(); try { waitFor(d::isFinishing); } catch (Exception e) { throw new RuntimeException(e); } });
        File pdf = new File(com.briribex.pdfreader.controller.StoragePaths.getAppDirectory(), "Receipts.pdf");
        System.out.println("pdf " + pdf + " " + pdf.exists() + " " + pdf.length());
        if (pdf.exists()) {
            org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf);
            System.out.println("pages " + doc.getNumberOfPages() + " box " + doc.getPage(0).getMediaBox());
            doc.close();
        }
        pb.onBackPressed();
        System.out.println("after back " + shadowOf(pb).getNextStartedActivity() + " projects " + com.briribex.pdfreader.app.data.RecentAndScanDao.getInstance().getScanProjects().size());
        for (com.briribex.pdfreader.model.ScanProjectInfo sp : com.briribex.pdfreader.app.data.RecentAndScanDao.getInstance().getScanProjects())
            System.out.println(" p " + sp.name + " " + sp.sort + " " + sp.pageSize + " items " + sp.list.size() + " " + sp.list.get(0).path + " deg " + sp.list.get(0).degree);
    }
}
