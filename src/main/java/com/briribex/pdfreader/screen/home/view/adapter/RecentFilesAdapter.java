/*
 * Lists recently opened PDF files from RecentAndScanDao, with an optional name filter and a
 * selection mode in which tapping a row toggles its check state instead of opening the file. The
 * check states live in a list owned by the caller and shared with the adapter, one entry per
 * visible file, and are rebuilt unchecked whenever the visible file list changes. Every
 * notifyDataSetChanged with no active keyword reloads the recent files, removes entries whose
 * files no longer exist from the DAO, and tells the presenter whether the list is empty. Each row
 * built in getView gets its own holder that handles click and long click.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.screen.home.presenter.CheckedState;
import com.briribex.pdfreader.screen.home.presenter2.RecentFilesPresenter;
import com.briribex.pdfreader.screen.main.adapter.BaseFileAdapter;
import com.briribex.pdfreader.screen.main.model.FileItem;
import com.briribex.pdfreader.utils.AppUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentFilesAdapter extends BaseFileAdapter {
    private final Context                        context;
    /**
     * An empty keyword means no filter is active, which is what lets notifyDataSetChanged reload
     * from the DAO.
     */
    private       String                         keyword  = "";
    private       List<FileItem>                 files    = new ArrayList<>();
    protected boolean selectionMode = false;
    private RecentFilesPresenter callback;

    /**
     * Becomes true on the first search and stays true, so an empty result from then on shows the
     * no-result row.
     */
    private boolean                searched     = false;
    private FileLongClickListener  listener;
    private ArrayList<CheckedState> selectStates = null;

    @Override
    public void notifyDataSetChanged() {
        // A search with a non-empty keyword keeps its filtered list; reloading here would drop the
        // filter.
        if (keyword.length() == 0) {
            List<FileItem> oldFiles = files;
            files = new ArrayList<>();
            for (FileItem item : RecentAndScanDao.getInstance().getRecentFiles()) {
                if (item.getFile().exists()) {
                    files.add(item);
                } else {
                    // Files gone from storage are dropped from the list and also removed from the
                    // recent records, so they do not come back on the next reload.
                    RecentAndScanDao.getInstance().deleteRecent(item.getFile().getAbsolutePath());
                }
            }
            // Selections survive a refresh only when the same paths come back in the same order;
            // any addition, removal or reordering clears them.
            if (!samePaths(oldFiles, files)) {
                resetSelectStates();
            }
        }

        // With files present the presenter gets showProgress(false); with none it gets
        // showProgress(true) followed by hideLoading.
        if(files.size() != 0){
            callback.showProgress(false);
        }else{
            callback.showProgress(true);
            callback.hideLoading();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Compares path by path in order, so the same files in a different order count as different.
     */
    private boolean samePaths(List<FileItem> a, List<FileItem> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).getFile().getAbsolutePath().equals(b.get(i).getFile().getAbsolutePath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the shared list in place so the caller's reference sees the new states, then adds one
     * unchecked entry per file.
     */
    private void resetSelectStates() {
        selectStates.clear();
        for (int i = 0; i < files.size(); i++) {
            selectStates.add(new CheckedState(false));
        }
    }

    public RecentFilesAdapter(Context context,ArrayList<CheckedState> selectStates,RecentFilesPresenter callback) {
        this.context = context;
        this.callback = callback;
        // This first load is not filtered for missing files; the next refresh with no keyword does
        // that.
        files = RecentAndScanDao.getInstance().getRecentFiles();
        this.selectStates = selectStates;
        // The caller's list is cleared and refilled here, so the caller must read selections from
        // this same list afterwards.
        this.selectStates.clear();
        for (int i = 0; i < files.size(); i++) {
            this.selectStates.add(new CheckedState(false));
        }
        this.callback.showProgress(files.size() == 0 ? true : false);
    }

    public void search(String key) {
        searched = true;
        keyword = key;
        // An empty key restores the full list; the refresh below then also drops missing files,
        // because the keyword is now empty.
        if (key.length() == 0) {
            files = RecentAndScanDao.getInstance().getRecentFiles();
        } else {
            files = new ArrayList<>();
            for (FileItem item : RecentAndScanDao.getInstance().getRecentFiles()) {
                // Case-insensitive substring match on the display name, so the key "rep" matches
                // "Monthly Report.pdf".
                if (item.getName().toUpperCase().contains(key.toUpperCase())) {
                    files.add(item);
                }
            }
        }
        // Every search clears the selection, even when the result is the same set of files.
        resetSelectStates();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // After a search, an empty result still reports one row so getView can show the no-result
        // layout; before any search an empty list shows nothing.
        if (files.size() == 0) {
            if (searched) {
                return 1;
            } else {
                return 0;
            }
        }
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return getFile(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public FileItem getFile(int position) {
        return files.get(position);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View             view;
        RecentFileViewHolder holder;
        if (files.size() == 0) {
            view = View.inflate(context, R.layout.null_search, null);
            return view;
        } else {
            // convertView is not reused; every call inflates a fresh row and a fresh holder.
            view = LayoutInflater.from(context).inflate(R.layout.item_recently_open_file, null);
            holder = new RecentFileViewHolder(view,RecentFilesAdapter.this);
            view.setTag(holder);
            holder.bind(getFile(i), i);
            return view;
        }
    }

    public void setListener(FileLongClickListener listener) {
        this.listener = listener;
    }

    public interface FileLongClickListener {
        void LongClickListener();
    }

    /**
     * Binds one recent-file row and routes its taps to the adapter's selection states and
     * long-click listener.
     */
    static class RecentFileViewHolder implements View.OnClickListener, View.OnLongClickListener {
        FileItem                       file;
        private ImageView  selectIcon;//选择图片
        int position;
        private Context      context;
        private ImageView    iconView;
        private TextView nameText;
        private TextView dateText;
        private LinearLayout timeSizeLayout;
        private TextView sizeText;
        private LinearLayout contentLayout;
        private TextView     fileCountText;
        private RecentFilesAdapter adapter;
        private TextView tipText;
        private Handler handler;

        private RecentFileViewHolder(View view, final RecentFilesAdapter adapter) {
            contentLayout = (LinearLayout) view.findViewById(R.id.rl_fileMangerGvItem_content);
            contentLayout.setOnClickListener(this);
            contentLayout.setOnLongClickListener(this);
            iconView = (ImageView) view.findViewById(R.id.iv_fileMangerGvItem_);
            nameText = (TextView) view.findViewById(R.id.tv_fileMangerGvItem_name);

            timeSizeLayout = (LinearLayout) view.findViewById(R.id.ll_fileMangerGvItem_timeAndSize);
            sizeText = (TextView) view.findViewById(R.id.tv_fileMangerGvItem_size);
            dateText = (TextView) view.findViewById(R.id.tv_fileMangerGvItem_date);
            fileCountText = (TextView) view.findViewById(R.id.tv_fileMangerGvItem_file_count);
            tipText = (TextView) view.findViewById(R.id.tv_fileMangerGvItem_tishi);
            selectIcon = (ImageView) view.findViewById(R.id.iv_scan_select);
            context = view.getContext();
            this.adapter = adapter;

            // A message sent here re-runs the adapter refresh on the main thread, whatever thread
            // sends it.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    adapter.notifyDataSetChanged();
                }
            };

        }

        public void bind(FileItem caze, int position) {
            file = caze;
            this.position = position;
            bindTexts();
            bindIcon();
            updateSelectIcon(position);
        }

        private void updateSelectIcon(final int position) {
            if (adapter.selectionMode) {
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.GONE);
            }
            // Refreshing and searching reset selectStates when files change. Rows beyond its
            // size show unchecked.
            if (adapter.selectStates.size() > position && adapter.selectStates.get(position).getChecked()) {
                selectIcon.setImageResource(R.drawable.files_btn_manage_selected);
            } else {
                selectIcon.setImageResource(R.drawable.files_btn_manage_normal);
            }
        }


        private void bindTexts() {
            nameText.setText(file.getName());
            dateText.setText(file.getDisplayTime());
            sizeText.setText(file.getDisplaySize());
        }

        private void bindIcon() {
            iconView.setImageResource(R.drawable.ic_pdf_36);
            contentLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
                case R.id.rl_fileMangerGvItem_content:
                    try {

                            // The icon is flipped directly and the state toggled without a
                            // refresh, so only this row redraws.
                            if (adapter.selectionMode) {
                                if (adapter.selectStates.get(position).getChecked()) {
                                    selectIcon.setImageResource(R.drawable.files_btn_manage_normal);
                                } else {
                                    selectIcon.setImageResource(R.drawable.files_btn_manage_selected);
                                }
                                adapter.selectStates.get(position).setChecked(!adapter.selectStates.get(position).getChecked());
                            } else {
                                openFile();
                            }
                    } catch (Exception e) {
                        // Errors while toggling or opening, such as a position beyond the
                        // selection list, are printed and the tap is otherwise ignored.
                        e.printStackTrace();
                    }
                    break;
            }
        }

        private void openFile() {
            File f = file.getFile();
            AppUtils2.openFile(context, f);
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                default:
                    break;
                case R.id.rl_fileMangerGvItem_content:
                    if (adapter.listener != null) {
                        adapter.listener.LongClickListener();
                    }
                    break;
            }
            // Returning true consumes the long press, so no regular click follows it.
            return true;
        }
    }

    /**
     * The refresh also reloads the recent files when no keyword is active, and every row shows or
     * hides its check icon.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }
}
