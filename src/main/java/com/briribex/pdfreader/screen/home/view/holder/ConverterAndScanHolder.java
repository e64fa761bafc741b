/*
 * Shows a fixed row of five home tools (converter, scan, OCR, split, merge) as a nested grid and
 * routes taps on them to activities. The constructor builds the tool list once and hands it to a
 * private adapter. bind does nothing, so the row never depends on the bound item. On a click, each
 * inner holder reads its adapter position and picks a target from login expiry, first-open flags
 * in AppPrefs, free-user status and whether local history exists. Every launch goes through
 * onReadyActivity.
 */
package com.briribex.pdfreader.screen.home.view.holder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.model.PdfMergeInfo;
import com.briribex.pdfreader.model.PdfSplitInfo;
import com.briribex.pdfreader.screen.activity.scan.ScanActivity;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConversionGuidanceActivity;
import com.briribex.pdfreader.screen.home.view.activity.FormatConvertActivity;
import com.briribex.pdfreader.screen.home.view.activity.OCRImgActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfMergeHostoryActivity;
import com.briribex.pdfreader.screen.home.view.activity.PdfSplitActivity;
import com.briribex.pdfreader.screen.home.view.activity.ScanFileListActivity;
import com.briribex.pdfreader.screen.home.view.activity.ScanGuidanceActivity;
import com.briribex.pdfreader.screen.home.view.activity.SplitAndMergeGuideActivity;
import com.briribex.pdfreader.screen.home.view.adapter.ActivityItemBinder;
import com.briribex.pdfreader.screen.home.view.multitype.ConverterAndScanType;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.recyclerview.multitype.a.MultiTypeViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ConverterAndScanHolder extends MultiTypeViewHolder<ActivityItemBinder, ConverterAndScanType> {

    private RecyclerView idRecyler;

    public ConverterAndScanHolder(View itemView, ActivityItemBinder adapter) {
        super(itemView, adapter);

        idRecyler = itemView.findViewById(R.id.id_recyler);

        // The click switch in HomeFirstItemViewHolder dispatches on adapter position, not on the
        // last constructor argument. The order of these adds therefore decides which action each
        // tile runs, and it must stay converter, scan, OCR, split, merge.
        List<ConverterAndScanType> list = new ArrayList<>();
        list.add(new ConverterAndScanType(
                MyApplication.getAppContext().getResources().getString(R.string.Home_Converter),
                null,
                R.drawable.home_icon_conversion,
                0));
        list.add(new ConverterAndScanType(
                MyApplication.getAppContext().getResources().getString(R.string.Home_Scan),
                null,
                R.drawable.home_ic_scan,
                1));
        list.add(new ConverterAndScanType(
                MyApplication.getAppContext().getResources().getString(R.string.picture_Browse_more_ocr),
                null,
                R.drawable.home_ic_ocr,
                2));
        list.add(new ConverterAndScanType(
                MyApplication.getAppContext().getResources().getString(R.string.model_split_pdf_split),
                null,
                R.drawable.home_icon_split,
                3));
        list.add(new ConverterAndScanType(
                MyApplication.getAppContext().getResources().getString(R.string.merge_pdf_title),
                null,
                R.drawable.home_icon_combine,
                4));

        // A span count of 5 equals the number of tiles, so they fit on one row. A sixth tile would
        // wrap to a second row unless this count changes too.
        idRecyler.setLayoutManager(new GridLayoutManager(idRecyler.getContext(), 5));
        // Fixed size lets RecyclerView skip re-measuring itself when items change. That fits here
        // because the list is never modified after construction.
        idRecyler.setHasFixedSize(true);
        idRecyler.setAdapter(new HomeFirstItemAdapter(list));
    }

    /**
     * Nothing here reads the item or position; the grid content is fixed when the holder is
     * created.
     */
    @Override
    public void bind(int position, ConverterAndScanType item) {

    }

    /**
     * Adapter over the fixed tool list. onBindViewHolder sets only each tile's title and icon, and
     * all click behavior lives in the inner view holder.
     */
    private static final class HomeFirstItemAdapter extends RecyclerView.Adapter<HomeFirstItemAdapter.HomeFirstItemViewHolder> {

        private List<ConverterAndScanType> list;

        public HomeFirstItemAdapter(List<ConverterAndScanType> list) {
            this.list = list;
        }

        @Override
        public HomeFirstItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_first, parent, false);
            return new HomeFirstItemViewHolder(this, view);
        }

        @Override
        public void onBindViewHolder(HomeFirstItemViewHolder holder, int position) {
            ConverterAndScanType itemBean = list.get(position);
            holder.tv_home_item_first.setText(itemBean.title);
            holder.mImageView.setImageResource(itemBean.imageId);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static final class HomeFirstItemViewHolder extends RecyclerView.ViewHolder {

            private HomeFirstItemAdapter adapter;
            private TextView tv_home_item_first;
            private ImageView mImageView;
            private final LinearLayout ll_all;
            /**
             * Context of the tile view, used by onReadyActivity to start every target activity.
             */
            private Context context;

            public HomeFirstItemViewHolder(HomeFirstItemAdapter homeFirstItemAdapter, View itemView) {
                super(itemView);
                context = itemView.getContext();
                this.adapter = homeFirstItemAdapter;
                tv_home_item_first = itemView.findViewById(R.id.tv_home_item_first);
                mImageView = itemView.findViewById(R.id.iv_home_item_image);
                ll_all = itemView.findViewById(R.id.ll_home_item_all);

                setListener();
            }

            private void setListener() {
                ll_all.setOnClickListener(v -> {
                    // When isRepeatedClick(400) reports a repeat, the tap is dropped, so a quick
                    // double tap does not start the same screen twice.
                    if (AppUtils.isRepeatedClick(400)) {
                        return;
                    }

                    // The position must match the order of the tiles added in the outer
                    // constructor. RecyclerView.NO_POSITION (-1) matches no case, so such a tap
                    // does nothing.
                    int position = getAdapterPosition();
                    switch (position) {
                        // For the converter, an expired login always leads to LoginActivity first.
                        // Otherwise the first open shows the guidance screen once, and later opens
                        // go straight to FormatConvertActivity.
                        case 0:
                            //转换
                            if (AppPrefs.isLoginExpired()) {
                                onReadyActivity(LoginActivity.class);
                            } else {
                                if (AppPrefs.isFirstConverterOpen()) {
                                    onReadyActivity(ConversionGuidanceActivity.class);
                                    // Clearing the flag right after the launch means only the very
                                    // first tap after login shows ConversionGuidanceActivity.
                                    AppPrefs.clearFirstConverterOpen();
                                } else {
                                    onReadyActivity(FormatConvertActivity.class);
                                }
                            }
                            break;
                        // For scan, the shared MyApplication.scanProject is reset and given a date
                        // and a default name before any screen is chosen. Whichever activity opens
                        // next finds that project ready.
                        case 1:
                            //扫描
                            MyApplication.scanProject.init(true);
                            long currentTime = System.currentTimeMillis();
                            MyApplication.scanProject.date = currentTime + "";
                            // With the current month-day as MM-dd, if "MM-dd Scan1" and "MM-dd
                            // Scan2" already exist (id >= 0), the loop stops at suffix 3 and the
                            // name becomes "MM-dd Scan3". There is no space before the number.
                            String prefix = AppUtils2.formatDate(currentTime, "MM-dd") + " Scan";
                            int suffix = 1;
                            // find the first unused default scan name
                            while (RecentAndScanDao.getInstance().getScanProjectIdByName(prefix + suffix) >= 0) {
                                suffix++;
                            }
                            MyApplication.scanProject.name = prefix + suffix;

                            // The first scan open shows ScanGuidanceActivity and clears the flag.
                            // Later opens go to the project list when any project exists, and to
                            // the camera screen only when there are none.
                            if (AppPrefs.isFirstScanOpen()) {
                                onReadyActivity(ScanGuidanceActivity.class);
                                AppPrefs.clearFirstScanOpen();
                            } else {
                                if (RecentAndScanDao.getInstance().getScanProjects().size() > 0) {
                                    onReadyActivity(ScanFileListActivity.class);
                                } else {
                                    // ScanActivity starts only when checkPermission returns true;
                                    // on false this tap launches nothing.
                                    if (PermissionChecker.getInstance().checkPermission(ll_all.getContext(), Manifest.permission.CAMERA)) {
                                        onReadyActivity(ScanActivity.class);
                                    }
                                }
                            }

                            break;
                        // OCR needs only a valid login, with no first-open or history branch.
                        case 2:
                            //ocr
                            if (AppPrefs.isLoginExpired()) {
                                onReadyActivity(LoginActivity.class);
                            } else {
                                onReadyActivity(OCRImgActivity.class);
                            }
                            break;
                        // Split: free users get SplitAndMergeGuideActivity with isSelectFiles
                        // false. Other users get it with true on the first open or when
                        // PdfSplitInfo has no local files, and otherwise go to PdfSplitActivity.
                        case 3:
                            //分割
                            if (AppPrefs.isLoginExpired()) {
                                onReadyActivity(LoginActivity.class);
                            } else {
                                if (AppPrefs.isFreeUser()) {
                                    onReadySplit(false);
                                } else {
                                    if (AppPrefs.isFirstSplitOpen()) {
                                        AppPrefs.clearFirstSplitOpen();
                                        onReadySplit(true);
                                    } else {
                                        if (PdfSplitInfo.queryLocalFile().size() > 0) {
                                            onReadyActivity(PdfSplitActivity.class);
                                        } else {
                                            onReadySplit(true);
                                        }
                                    }
                                }
                            }

                            break;
                        // Merge follows the same decision path as split, using the merge
                        // first-open flag, PdfMergeInfo history and PdfMergeHostoryActivity.
                        case 4:
                            //合并
                            if (AppPrefs.isLoginExpired()) {
                                onReadyActivity(LoginActivity.class);
                            } else {
                                if (AppPrefs.isFreeUser()) {
                                    onReadyMerge(false);
                                } else {
                                    if (AppPrefs.isFirstMergeOpen()) {
                                        AppPrefs.clearFirstMergeOpen();
                                        onReadyMerge(true);
                                    } else {
                                        if (PdfMergeInfo.queryLocalFile().size() > 0) {
                                            onReadyActivity(PdfMergeHostoryActivity.class);
                                        } else {
                                            onReadyMerge(true);
                                        }
                                    }
                                }
                            }
                            break;
                    }
                });
            }

            /**
             * Opens the shared split/merge guide with "type" set to "split", and passes isShow as
             * the "isSelectFiles" extra.
             */
            private void onReadySplit(boolean isShow) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "split");
                bundle.putBoolean("isSelectFiles", isShow);
                onReadyActivity(SplitAndMergeGuideActivity.class, bundle);
            }

            /**
             * Same as onReadySplit, except that "type" is "merge".
             */
            private void onReadyMerge(boolean isShow) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "merge");
                bundle.putBoolean("isSelectFiles", isShow);
                onReadyActivity(SplitAndMergeGuideActivity.class, bundle);
            }

            private void onReadyActivity(Class activityName) {
                onReadyActivity(activityName, null);
            }

            /**
             * FLAG_ACTIVITY_NEW_TASK is added because the stored context may not be an Activity,
             * and Android requires the flag to start an activity from a non-Activity context. The
             * bundle is attached only when non-null. Any exception from the launch is printed and
             * swallowed, so a failed start leaves the user on the current screen.
             */
            private void onReadyActivity(Class activityName, Bundle bundle) {
                try {
                    Intent intent = new Intent(context, activityName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
