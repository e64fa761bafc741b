/*
 * Lists local files as DevicesTypeFileInfo rows for a file-picking screen, ordered by time
 * (descending) on construction and in setData, and filterable by name. The static
 * ChooseFilesActivity.chooseType sets how clicks behave. "pdf_split" opens EditPageActivity
 * instead of selecting. "pdf_merge" stops adding once two are selected and asks for a password on
 * encrypted PDFs through a dialog whose answer returns in onDataResult. Other modes select freely.
 * Selection is keyed by position string, limited to the first chosen file's extension, and carried
 * over through search and sort by matching items with equals; changes are posted as an "isCheck"
 * event.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.pdfreader.controller.DevicesTypeSorter;
import com.briribex.pdfreader.screen.home.presenter2.LocalFilesPresenter;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.fragment.LocalFileFragment;
import com.briribex.pdfreader.screen.kmreader.view.activity.EditPageActivity;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler;
import com.briribex.pdfreader.screen.main.model.DevicesTypeFileInfo;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.SizeConverter;
import com.briribex.pdfreader.utils.StringUtils;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.briribex.pdfreader.widget.dialog.base.BaseDialog;
import com.briribex.pdfreader.widget.dialog.base.ConfirmCallback;
import com.briribex.pdfreader.widget.dialog.base.ConfirmDialogHelper;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalFileAdapter2 extends RecyclerView.Adapter implements ConfirmCallback {

    /**
     * Search source. The constructor points it and files at the same list, and setData sets it to
     * whichever list files currently refers to.
     */
    private List<DevicesTypeFileInfo> allFiles;

    private List<DevicesTypeFileInfo> files;

    private LocalFilesPresenter presenter;

    private Context context;

    private boolean hasSelection;

    /**
     * Keys are positions in the current files list written as strings, so they must be remapped
     * whenever that list's order or content changes.
     */
    public final Map<String, Boolean> selectedItems = new HashMap<>();

    /**
     * Lower-case extension without the dot, taken from the first file selected.
     */
    private String selectedExtension;

    private boolean searching = false;

    /**
     * Together with pendingPosition, records the merge candidate that is waiting for a password;
     * onDataResult and applyPassword read both.
     */
    private Uri pdfUri;

    private FragmentManager fragmentManager;

    private int pendingPosition;

    /**
     * The presenter's view supplies the child fragment manager used to show the password dialog.
     */
    public LocalFileAdapter2(LocalFilesPresenter presenter, Context context, List<DevicesTypeFileInfo> files) {
        this.context = context;
        this.presenter = presenter;
        this.fragmentManager = presenter.getView().getChildFragmentManager();
        DevicesTypeSorter sorter = DevicesTypeSorter.getInstance(files);
        sorter.sortByTime(SortPopupWindowControler.SortType.DESCENDING);
        this.files = files;
        this.allFiles = files;
    }

    /**
     * Case-insensitive substring filter over allFiles. Selected files that survive the filter keep
     * their checkmark at new positions: "b.pdf" selected at 3 and now first in the results becomes
     * key "0".
     */
    public void search(String s) {
        searching = true;
        List<DevicesTypeFileInfo> fileList = new ArrayList<>();
        for (DevicesTypeFileInfo file : allFiles) {
            if (file.getName().toLowerCase().contains(s.toLowerCase())) {
                fileList.add(file);
            }
        }
        List<DevicesTypeFileInfo> oldFiles = this.files;
        this.files = fileList;
        remapSelection(oldFiles);
        notifyDataSetChanged();
    }

    public void sort(SortPopupWindowControler.SortBy sortBy, SortPopupWindowControler.SortType sortType) {
        // The old order is copied before sorting because remapSelection needs each old position's
        // item. DATE sorts by time, SIZE by size, RECENT via sortByData, and anything else by
        // name.
        List<DevicesTypeFileInfo> oldFiles = new ArrayList<>(files);
        if (sortBy == SortPopupWindowControler.SortBy.DATE) {
            DevicesTypeSorter.getInstance(files).sortByTime(sortType);
        } else if (sortBy == SortPopupWindowControler.SortBy.SIZE) {
            DevicesTypeSorter.getInstance(files).sortBySize(sortType);
        } else if (sortBy == SortPopupWindowControler.SortBy.RECENT) {
            DevicesTypeSorter.getInstance(files).sortByData(sortType);
        } else {
            DevicesTypeSorter.getInstance(files).sortByName(sortType);
        }
        remapSelection(oldFiles);
        notifyDataSetChanged();
    }

    /**
     * Gathers the items selected under the old order, then re-keys them at their positions in the
     * current files list. The "isCheck" event is posted only when some selected items were
     * dropped. Example: two selected in merge mode and a filter keeps one, so hasSelection becomes
     * false.
     */
    private void remapSelection(List<DevicesTypeFileInfo> oldFiles) {
        List<DevicesTypeFileInfo> selected = new ArrayList<>();
        for (int i = 0; i < oldFiles.size(); i++) {
            if (selectedItems.containsKey("" + i)) {
                selected.add(oldFiles.get(i));
            }
        }
        selectedItems.clear();
        for (int i = 0; i < files.size(); i++) {
            if (selected.contains(files.get(i))) {
                selectedItems.put("" + i, true);
            }
        }
        if (selectedItems.size() != selected.size()) {
            boolean isMerge = ChooseFilesActivity.chooseType.equals("pdf_merge");
            hasSelection = selectedItems.size() >= (isMerge ? 2 : 1);
            EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));
        }
    }

    /**
     * Refills the list that files refers to in place, then sorts the incoming data newest first.
     */
    public synchronized void setData(List<DevicesTypeFileInfo> devicesTypeFileInfoList) {
        files.clear();
        DevicesTypeSorter sorter = DevicesTypeSorter.getInstance(devicesTypeFileInfoList);
        sorter.sortByTime(SortPopupWindowControler.SortType.DESCENDING);
        files.addAll(devicesTypeFileInfoList);
        allFiles = files;
        notifyDataSetChanged();
    }

    /**
     * Returns null only when the list is empty; a position past the end is not checked.
     */
    private DevicesTypeFileInfo getItem(int position) {
        DevicesTypeFileInfo item = null;
        if (files == null || files.size() <= 0) {
            return null;
        } else {
            item = (files.get(position));
        }
        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LocalFileHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LocalFileHolder createHolder(ViewGroup parent, int viewType) {

        LocalFileHolder holder = null;
        View view = LayoutInflater.from(context).inflate(R.layout.conversion_local_file_item, parent, false);

        holder = new LocalFileHolder(view, context, this);

        return holder;

    }


    /**
     * With an empty list the row shows the "no results" view, unless the fragment's own empty view
     * is already visible, which avoids showing two empty messages.
     */
    public void bindHolder(LocalFileHolder holder, final int position) {
        if (files.size() != 0) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.nullSearchView.setVisibility(View.GONE);
            bindItem(holder, position);
        } else {
            holder.itemLayout.setVisibility(View.GONE);
            if (presenter == null || ((LocalFileFragment) presenter.getView()).emptyView.getVisibility() != View.VISIBLE) {
                holder.nullSearchView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void bindItem(final LocalFileHolder holder, final int position) {

        final File file = new File(files.get(position).getData());

        holder.nameText.setText(files.get(position).getName());

        // The tag is compared with the file name below, before the dimming decision.
        holder.itemLayout.setTag(file.getName());

        holder.dataText.setText(StringUtils.formatTime(files.get(position).getTime()));

        holder.sizeText.setText(SizeConverter.convertBytes(Float.valueOf(files.get(position).getSize()), false));

        holder.selectImage.setVisibility(View.VISIBLE);

        //判断拆分pdf，如是，则隐藏掉选择按钮
        if (ChooseFilesActivity.chooseType.equals("pdf_split")) {
            holder.selectImage.setVisibility(View.INVISIBLE);
        } else {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.selectImage.setImageResource(R.drawable.files_btn_manage_normal);

            if (selectedItems.containsKey("" + position)) {
                holder.selectImage.setImageResource(R.drawable.files_btn_manage_selected);
            }
        }
        //点击当前item后，不可选择item透明度处理
        if (selectedItems.size() != 0) {
            if (file.isFile() && holder.itemLayout.getTag().equals(file.getName())) {
                if (!file.getName().toLowerCase().endsWith(selectedExtension)) {
                    holder.itemLayout.setAlpha(0.5f);
                } else {
                    holder.itemLayout.setAlpha(1.0f);
                }
            } else {
                holder.itemLayout.setAlpha(0.5f);
            }
        } else {
            holder.itemLayout.setAlpha(1.0f);
        }

        holder.itemLayout.setOnClickListener(v -> onItemClick(file, position, v));

        bindIcon(holder, position);

        // A file missing from disk has its record deleted from the database in the background and
        // the result is logged; the row stays in files.
        if (!file.exists()) {
            getItem(position)
                    .deleteAsync()
                    .listen(LocalFileAdapter2::logDeleteResult);
        }
    }

    /**
     * Same rule as on the cloud list: the first click fixes the extension and later clicks only
     * toggle matching files. The full redraw updates dimming on every row.
     */
    private void onItemClick(File file, int position, View v) {
        if (selectedItems.size() == 0) {
            //记录第一个点击的类型
            selectedExtension = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
            toggleSelection(position);
            notifyDataSetChanged();
        } else {
            String selectName = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
            if (selectName.equals(selectedExtension)) {
                // 选择点击id
                toggleSelection(position);
                // 选择选中状态下点击,更新UI
                notifyDataSetChanged();
            }
        }
    }

    private static void logDeleteResult(int deleteResult) {
        Logger.t("ScannerMediaFilesAsync")
                .d(String.format("ChooseLocalFileAdapter类中 - DevicesTypeFileInfo数据库表中删除该条记录，操作返回结果：%s",
                                 deleteResult));
    }

    /**
     * The icon is chosen from the extension of the stored name, not from the file on disk.
     */
    private void bindIcon(LocalFileHolder holder, int position) {

        String ext = FileUtils.getFileExtension(files.get(position).getName());

        holder.thumbnail.setImageResource(AppUtils.getFileIconSmall(ext));

    }


    public static class LocalFileHolder extends RecyclerView.ViewHolder {
        Context context;

        public LocalFileAdapter2 adapter;
        public TextView nameText;
        public TextView dataText;
        public TextView sizeText;
        public ImageView thumbnail;
        public TextView statusText;
        private RelativeLayout itemLayout; //用于透明度设置
        private View nullSearchView;
        private ImageView selectImage;

        public LocalFileHolder(View itemView, Context context, LocalFileAdapter2 adapter) {
            super(itemView);
            this.context = context;
            this.adapter = adapter;
            this.nameText = (TextView) itemView.findViewById(R.id.id_file_grid_name);
            this.dataText = (TextView) itemView.findViewById(R.id.id_file_grid_data);
            this.sizeText = (TextView) itemView.findViewById(R.id.id_file_grid_size);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.id_file_grid_thumb);
            this.statusText = (TextView) itemView.findViewById(R.id.id_file_grid_file_cloud_status);
            // Cloud status is not shown for local files, so the label is hidden once when the
            // holder is created.
            this.statusText.setVisibility(View.GONE);

            selectImage = (ImageView) itemView.findViewById(R.id.iv_pdf_file_select);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_pdf_file_all);
            nullSearchView = itemView.findViewById(R.id.choose_pdf_null_search);
        }
    }

    /**
     * During a search an empty list still reports one row so the "no results" view can appear.
     */
    @Override
    public int getItemCount() {
        if (files.size() == 0) {
            return searching ? 1 : 0;
        }
        return files.size();
    }

    /**
     * With nothing selected and no stored extension, it defaults to "pdf". Otherwise only rows
     * matching the stored extension are added. Deselecting removes every position.
     */
    public void selectAll(boolean isSelectAll) {
        String fileExtension;
        for (int i = 0; i < files.size(); i++) {
            if (!isSelectAll) {
                selectedItems.remove("" + i);
            } else {
                fileExtension =
                        files.get(i).getName().substring(files.get(i).getName().lastIndexOf(".") + 1).toLowerCase();
                if (selectedItems.size() == 0) {
                    if (selectedExtension == null) {
                        selectedExtension = "pdf";
                    }
                    if (fileExtension.equals(selectedExtension)) {
                        selectedItems.put("" + i, isSelectAll);
                    }
                } else {
                    if (fileExtension.equals(selectedExtension)) {
                        selectedItems.put("" + i, isSelectAll);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removing a key recomputes hasSelection, which in merge mode needs at least two items,
     * because a merge needs two files.
     */
    public void toggleSelection(int position) {
        // 已经存在
        if (selectedItems.containsKey("" + position)) {
            selectedItems.remove("" + position);
            notifyItemChanged(position);

            boolean isMerge = ChooseFilesActivity.chooseType.equals("pdf_merge");
            hasSelection = selectedItems.size() >= (isMerge ? 2 : 1);
            EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));
        }
        // 不存在情况
        else {
            // 判断为拆分
            if (ChooseFilesActivity.chooseType.equals("pdf_split")) {
                //点击进行拆分，跳转到拆分界面
                Intent splitIntents = new Intent(context, EditPageActivity.class);
                splitIntents.putExtra("filePath", files.get(position).getData());
                splitIntents.putExtra("from", "choose");
                context.startActivity(splitIntents);
            } else if (ChooseFilesActivity.chooseType.equals("pdf_merge")) {
                pdfUri = Uri.parse(files.get(position).getData());
                pendingPosition = position;
                // In merge mode, once two files are selected further picks are not added. pdfUri
                // and pendingPosition still record the latest click.
                if (selectedItems.size() >= 2) {
                    return;
                }
                // An empty password is tried first; a file that needs a real one goes through the
                // dialog before it can be selected.
                boolean isEncrypt = KMPDFFactory.needPassWord(context, pdfUri, "");
                if (isEncrypt) {
                    showPasswordDialog();
                } else {
                    // 不选择加密文件, 最多选择两个文件
                    selectedItems.put("" + position, true);
                    notifyItemChanged(position);
                    hasSelection = selectedItems.size() >= 2;
                    EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));
                }
            } else {
                // 选择点击id
                selectedItems.put("" + position, true);
                notifyItemChanged(position);
                hasSelection = selectedItems.size() >= 1;
                EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));
            }
        }

    }

    /**
     * The dialog uses request code 4097 and reports back through this adapter's onDataResult. If
     * it cannot be shown, a toast is shown instead.
     */
    private void showPasswordDialog() {
        try {
            ConfirmDialogHelper.show(
                    fragmentManager,
                    4097,
                    context.getString(R.string.dialog_enter_password_title),
                    this,
                    true,
                    new BaseDialog.DialogDismissListener() {

                        @Override
                        public void onDismiss() {

                        }
                    }
            );
        } catch (Exception e) {
            ToastUtils.show(context, context.getString(R.string.dialog_error));
        }
    }

    @Override
    public void onDataResult(Object result) {
        // A null result, such as from a cancelled dialog, leaves the selection unchanged.
        if (result == null) {
            return;
        }
        String pw = (String) result;
        // A wrong password reopens the dialog, so the user is asked again until a password checks
        // out or the dialog is cancelled.
        if (!KMPDFFactory.verifyPDFPassWord(context, pdfUri, "", pw)) {
            showPasswordDialog();
        } else {
            applyPassword(pw);
        }
    }

    /**
     * Stores the verified password on the item so later steps can open the file, then selects the
     * pending position under the two-file merge rule.
     */
    private void applyPassword(String pw) {
        DevicesTypeFileInfo info = files.get(pendingPosition);
        info.setPassword(pw);
        selectedItems.put("" + pendingPosition, true);
        notifyItemChanged(pendingPosition);
        hasSelection = selectedItems.size() >= 2;
        EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the selected items in current list order, not in the order they were clicked.
     */
    public ArrayList<DevicesTypeFileInfo> getSelectedFiles() {
        ArrayList<DevicesTypeFileInfo> selectedFiles = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (selectedItems.containsKey("" + i)) {
                selectedFiles.add(files.get(i));
            }
        }
        return selectedFiles;
    }
}
