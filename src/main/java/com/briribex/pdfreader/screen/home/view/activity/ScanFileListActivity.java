/*
 * Lists scan projects by embedding ScanFragment in a container of this layout. The toolbar's right
 * action asks ScanFileListPresenter to start a new scan, passing this activity. The fragment is
 * added only on a fresh start, so after recreation the instance restored by the FragmentManager
 * stays in place.
 */
package com.briribex.pdfreader.screen.home.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.mvp.MvpActivity;
import com.briribex.pdfreader.screen.home.contract.HomeOfflineView;
import com.briribex.pdfreader.screen.home.presenter2.ScanFileListPresenter;
import com.briribex.pdfreader.screen.main.scan.ScanFragment;

/**
 * List of scan projects: hosts ScanFragment (grid, open, menu) and starts a new scan from the
 * toolbar button.
 */
public class ScanFileListActivity extends MvpActivity<ScanFileListPresenter> implements HomeOfflineView {

    @Override
    protected ScanFileListPresenter createPresenter() {
        return new ScanFileListPresenter();
    }

    @Override
    public int getLayoutId() {
        // Android 8.0 throws if a translucent activity requests a fixed orientation, so the
        // portrait lock is skipped on that version.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return R.layout.activity_scan_file_list;
    }

    @Override
    public void initView() {
        findViewById(R.id.id_cus_toolbar_back).setOnClickListener(v -> finish());
        TextView titleView = findViewById(R.id.id_cus_toolbar_title);
        titleView.setText(R.string.screens_scan_list_title);
        TextView scanView = findViewById(R.id.id_cus_toolbar_right_tv);
        scanView.setText(R.string.screens_scan_new);
        // The presenter gets this activity, so it can start the scan from here.
        scanView.setOnClickListener(v -> getPresenter().startScan(this));

        // On recreation the FragmentManager restores the ScanFragment itself. Replacing it again
        // would throw away the restored instance and its state.
        if (savedState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_scan_list_container, new ScanFragment())
                    .commit();
        }
    }
}
