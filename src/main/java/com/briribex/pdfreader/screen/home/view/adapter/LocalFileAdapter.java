/*
 * Shows local files in a RecyclerView for a file-chooser screen and tracks which ones the user
 * picks. The constructor sizes items from the screen and sorts the given list using saved sort
 * settings. Binding fills each row with name, date, size and a cloud-sync label, and dims rows
 * whose extension differs from the current selection. Clicks either open a folder through the
 * presenter or toggle selection. The selection rules depend on the static
 * ChooseFilesActivity.chooseType: split opens the page editor, and merge checks for a password
 * first. Every selection change posts an "isCheck" event on the event bus, saying whether enough
 * files are chosen.
 */
package com.briribex.pdfreader.screen.home.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.controller.FileListFilter;
import com.briribex.pdfreader.controller.LocalFileSorter;
import com.briribex.pdfreader.model.LocalFileBean;
import com.briribex.pdfreader.screen.home.presenter2.ChooseFilesPresenter;
import com.briribex.pdfreader.screen.home.view.activity.ChooseFilesActivity;
import com.briribex.pdfreader.screen.home.view.fragment.HomeDocumentsFragment;
import com.briribex.pdfreader.screen.kmreader.view.activity.EditPageActivity;
import com.briribex.pdfreader.screen.main.controler.FiltratePopupWindowControler.FiltrateBy;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler.SortBy;
import com.briribex.pdfreader.screen.main.controler.SortPopupWindowControler.SortType;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.AppUtils2;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.SizeConverter;
import com.briribex.pdfreader.utils.ToastUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.widget.dialog.base.BaseDialog;
import com.briribex.pdfreader.widget.dialog.base.ConfirmCallback;
import com.briribex.pdfreader.widget.dialog.base.ConfirmDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ConfirmCallback so that the password dialog hands the entered text back to
 * onDataResult.
 */
public class LocalFileAdapter extends RecyclerView.Adapter implements ConfirmCallback {
    /**
     * Starts at 3 and is replaced by calculateLayout during construction.
     */
    private int spanCount = 3;

    private Context context;
    private List<LocalFileBean> files;
    /**
     * Set once in the constructor to the same list object as files; setFiles does not change it,
     * so filterByName always searches the constructor's list.
     */
    private List<LocalFileBean> allFiles;
    /**
     * Item edge length in pixels, worked out in calculateLayout.
     */
    private int itemSize;
    private boolean multiSelect;

    /**
     * Keys are positions in the current files list written as decimal strings, for example "3". A
     * key points at whatever file sits at that position now, so sorting or filtering clears the
     * selection. Only presence is checked.
     */
    public final Map<String, Boolean> selectedItems = new HashMap<String, Boolean>();
    /**
     * Lowercased extension of the first file picked by a click, or "pdf" after selectAll; later
     * clicks only select files with this same extension.
     */
    private String selectedExtension;
    /**
     * Last value posted with "isCheck"; it is true once the count reaches the mode's minimum, 2
     * for merge and 1 otherwise.
     */
    private boolean hasSelection;
    /**
     * Set only by filterByName; once true, an empty list still reports one row so that the
     * empty-search view can appear.
     */
    private boolean isSearching = false;

    private FragmentManager fragmentManager;
    private ChooseFilesPresenter fileListView;

    /**
     * File waiting for a password check in merge mode, kept across the dialog so that onDataResult
     * and applyPassword know which entry to mark.
     */
    private Uri pendingUri;
    private int pendingPosition;

    private FileViewHolder lastViewHolder;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFileViewHolder((FileViewHolder) holder, position);
    }

    /**
     * The payload form lets notifications update just the select icon instead of rebinding the
     * whole row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        refreshSelectionState((FileViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileViewHolder(parent, viewType);
    }

    /**
     * Needs fileListView.getView() to be non-null, because the child fragment manager for the
     * password dialog is taken here; files and allFiles start as the same list.
     */
    public LocalFileAdapter(Context context, ChooseFilesPresenter fileListView,
                            List<LocalFileBean> files, boolean multiSelect) {
        this.context = context;
        fragmentManager = fileListView.getView().getChildFragmentManager();
        this.fileListView = fileListView;
        this.files = files;
        this.allFiles = files;
        this.multiSelect = multiSelect;

        calculateLayout();
        // Sorting here also runs resetSelection and notifyDataSetChanged, so a new list always
        // starts with no selection.
        setFiles(files);
    }

    public void setFiles(List<LocalFileBean> files) {
        this.files = files;

        // The "17pdf_choose" key picks this screen's saved sort field, while the sort direction
        // comes from a single shared setting.
        sortFiles(AppPrefs.getSortBy("17pdf_choose"), AppPrefs.getSortType());
    }

    public int getSpanCount() {
        return spanCount;
    }

    public Context getContext() {
        return context;
    }

    public List<LocalFileBean> getFiles() {
        return files;
    }

    /**
     * Items are 98dp on tablets and 84dp on phones, each with 8dp added for spacing. Example: at
     * 2px per dp on a phone, 1920px / (168 + 16) = 10 by integer division; landscape divides the
     * width and portrait the height.
     */
    private void calculateLayout() {
        if (ScreenUtils.isTablet(context)) {
            itemSize = ScreenUtils.dpToPx(context, 98);
        } else {
            itemSize = ScreenUtils.dpToPx(context, 84);
        }

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = ScreenUtils.getScreenWidth(context) /
                    (itemSize + ScreenUtils.dpToPx(context, 8));
        } else {
            spanCount = ScreenUtils.getScreenHeight(context) /
                    (itemSize + ScreenUtils.dpToPx(context, 8));
        }
    }

    public FileViewHolder createFileViewHolder(ViewGroup parent, int viewType) {
        View itemLayout = View.inflate(parent.getContext(), R.layout.conversion_local_file_item, null);
        // setAdapter must run before binding, since setFolderMode and setCloudStatus read the file
        // list and context through the adapter.
        lastViewHolder = new FileViewHolder(itemLayout, context);
        lastViewHolder.setAdapter(this);
        return lastViewHolder;
    }

    /**
     * An empty payload list means a full bind. Otherwise only the first payload is checked: the
     * icon is reset to normal, and "isSelected" (any case) switches it to selected when this
     * position is in selectedItems.
     */
    public void refreshSelectionState(final FileViewHolder holder, final int position, List<Object> payloads) {

        if (payloads.isEmpty()) {
            bindFileViewHolder(holder, position);
        } else {
            ToastUtils.showToast(context, "局部刷新执行了");
            //恢复原始状态
            holder.selectIcon.setImageResource(R.drawable.files_btn_manage_normal);

            Object payload = payloads.get(0);
            if (payload instanceof String) {
                if ("isSelected".equalsIgnoreCase((String) payload)) {
                    if (selectedItems.containsKey("" + position)) {
                        holder.selectIcon.setImageResource(R.drawable.files_btn_manage_selected);
                    }
                }
            }
        }

    }


    /**
     * The empty-list row exists only while searching (see getItemCount); the cast requires the
     * presenter's view to be a HomeDocumentsFragment.
     */
    public void bindFileViewHolder(final FileViewHolder holder, final int position) {
        if (files.size() != 0) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.emptySearchView.setVisibility(View.GONE);
            bindFileItem(holder, position);
        } else {
            holder.itemLayout.setVisibility(View.GONE);
            // When the fragment already shows its own empty view, the row keeps the search-empty
            // view as it was, so only one empty message is visible.
            if (fileListView != null && ((HomeDocumentsFragment) fileListView.getView()).emptyViewStub.getVisibility() == View.VISIBLE) {
                //设置了emptyview为空的情况下
            } else {
                holder.emptySearchView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindFileItem(final FileViewHolder holder, final int position) {


        final LocalFileBean fileBean = files.get(position);
        // isDirectory, length and isFile below query the file system on every bind.
        final File file = new File(fileBean.getAbsolutePath());
        if (file.isDirectory()) {
            holder.setFolderMode(true);
            holder.nameText.setText(file.getName());
            holder.cloudStatusText.setVisibility(View.GONE);
            // Alpha is reset because a recycled holder may still be dimmed from a file row.
            holder.itemLayout.setAlpha(1.0f);

        } else {
            holder.setFolderMode(false);

            holder.itemLayout.setTag(file.getName());
            holder.nameText.setText(file.getName());
            holder.dateText.setText(AppUtils2.formatDate(fileBean.getLocalModifyTime(), "yyyy-MM-dd HH:mm:ss"));
            holder.sizeText.setText(SizeConverter.convertBytes(file.length(), false));
            // Files with a UUID compare their local and cloud modify times: equal gives 4, local
            // newer gives 2 (for example 200 against 150), and cloud newer gives 3; files without
            // a UUID get 0.
            if (!TextUtils.isEmpty(fileBean.getUuid())) {
                if (fileBean.getLocalModifyTime() == fileBean.getCloudModifyTime()) {
                    holder.setCloudStatus(4);
                } else if (fileBean.getLocalModifyTime() > fileBean.getCloudModifyTime()) {
                    holder.setCloudStatus(2);
                } else {
                    holder.setCloudStatus(3);
                }
            } else {
                holder.setCloudStatus(0);
            }

            // Runs after the cloud status so that zip and webp files always end with the label
            // hidden.
            if (fileBean.getFileName().toLowerCase().endsWith(FileTypes.zipType) || fileBean.getFileName().toLowerCase().endsWith(FileTypes.webpType)) {
                holder.setCloudStatus(100);
            }

            // INVISIBLE rather than GONE keeps the icon's space, so split rows line up with the
            // others.
            if (ChooseFilesActivity.chooseType.equals("pdf_split")) {
                holder.selectIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.VISIBLE);
                // Reset to normal first because a recycled holder may still show a selected icon.
                holder.selectIcon.setImageResource(R.drawable.files_btn_manage_normal);
                //绑定一开始，就判断
                if (selectedItems.containsKey("" + position)) {
                    holder.selectIcon.setImageResource(R.drawable.files_btn_manage_selected);
                }
            }

            // While something is selected, other extensions are dimmed: with "pdf" selected,
            // "notes.txt" shows at half alpha. The extension is the text after the last dot, so a
            // name without a dot yields the whole name.
            if (selectedItems.size() != 0) {
                if (file.isFile()) {
                    if (holder.itemLayout.getTag().equals(file.getName())) {
                        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase();
                        if (!extension.equals(selectedExtension)) {

                            holder.itemLayout.setAlpha(0.5f);
                        } else {
                            holder.itemLayout.setAlpha(1f);

                        }
                    }
                }
            } else {
                if (file.getName().toLowerCase().endsWith(FileTypes.zipType) || file.getName().toLowerCase().endsWith(FileTypes.webpType)) {
                    //如果是zip格式的，设置了50%的透明度
                    holder.itemLayout.setAlpha(0.5f);
                } else {
                    holder.itemLayout.setAlpha(1f);
                }
            }


        }

        // The listener captures the bind-time position; the check below ignores the click if the
        // holder has since moved to another position.
        holder.itemLayout.setOnClickListener(view -> {

            if (holder.getAdapterPosition() == position) {
                if (file.isDirectory()) {
                    if (fileListView != null) {
                        // Opening a folder goes through the presenter's onSearch with the folder
                        // path; the selection is cleared because its keys are positions in the
                        // list being replaced.
                        fileListView.onSearch(file.getAbsolutePath());
                    }

                    clearSelection();
                } else {
                    String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                    extension = extension.toLowerCase();
                    // Archive and webp entries, which are drawn dimmed, do nothing when clicked.
                    if ("zip".equals(extension) || extension.equals(FileTypes.webpType)) {
                        return;
                    }
                    // The first pick fixes selectedExtension. Example: after a.pdf is picked,
                    // clicking b.docx has no effect until the selection is empty again.
                    if (selectedItems.size() == 0) {
                        selectedExtension = extension.toLowerCase();
                        toggleSelection(position);
                        // A full refresh is needed because the dimming of every other row depends
                        // on the selection.
                        notifyDataSetChanged();
                    } else {
                        if (extension.equals(selectedExtension)) {
                            toggleSelection(position);
                            notifyDataSetChanged();
                        }
                    }
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        // Shows one row for an empty search result so that bindFileViewHolder can display the
        // empty-search view; when not searching, an empty list shows nothing.
        if (files.size() == 0) {
            return isSearching ? 1 : 0;
        } else {
            return files.size();
        }
    }

    /**
     * Searches allFiles rather than the current list. Only files whose name contains the text
     * match, compared case-insensitively. The selection is cleared.
     */
    public void filterByName(String text) {
        isSearching = true;

        List<LocalFileBean> filteredFiles = new ArrayList<LocalFileBean>();
        for (LocalFileBean file : allFiles) {
            if (file.isFile && file.getFileName().toLowerCase().
                    contains(text.toLowerCase())) {
                filteredFiles.add(file);
            }
        }
        this.files = filteredFiles;
        // Positions refer to the old list, so the selection is dropped.
        resetSelection();

        notifyDataSetChanged();
    }

    /**
     * Unlike resetSelection, this posts no "isCheck" event and leaves hasSelection as it is.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Posts "isCheck" false only when something was selected, so an already-empty selection sends
     * no event.
     */
    private void resetSelection() {
        if (!selectedItems.isEmpty()) {
            selectedItems.clear();
            hasSelection = false;
            EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));
        }
    }

    public void toggleSelection(int position) {
        if (selectedItems.containsKey("" + position)) {
            selectedItems.remove("" + position);
            notifyItemChanged(position);
            // Example: in merge mode with two files chosen, removing one leaves 1, which is below
            // 2, so false is posted.
            hasSelection = selectedItems.size() >= (    ChooseFilesActivity.chooseType.equals("pdf_merge")? 2:1);
            EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));
        } else {
            // Split mode keeps no selection; it opens the page editor directly with the file path
            // and "choose" as its origin.
            if (ChooseFilesActivity.chooseType.equals("pdf_split")) {
                Intent intent = new Intent(context, EditPageActivity.class);
                intent.putExtra("filePath", files.get(position).getAbsolutePath());
                intent.putExtra("from", "choose");
                context.startActivity(intent);
            } else if (ChooseFilesActivity.chooseType.equals("pdf_merge")) {
                pendingUri = Uri.parse(getFiles().get(position).getAbsolutePath());
                pendingPosition = position;
                // Merge picks are capped at two: once two files are selected, a further unselected
                // file is ignored.
                if (selectedItems.size() >= 2) {

                } else {
                    // The check is made with an empty password; if it reports that one is needed,
                    // selection waits for the dialog result.
                    boolean needPassword = KMPDFFactory.needPassWord(context, pendingUri, "");
                    if (needPassword) {
                        showPasswordDialog();
                    } else {
                        selectedItems.put("" + position, true);
                        notifyItemChanged(position);
                        hasSelection = selectedItems.size() >= 2;
                        EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));
                    }
                }


            } else {
                // Other modes have no cap, and one file is enough to post true.
                selectedItems.put("" + position, true);
                notifyItemChanged(position);
                hasSelection = selectedItems.size() >= 1;
                EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));

            }

        }
    }

    /**
     * Request code 4097 and this adapter as the callback route the result to onDataResult; a
     * failure while showing the dialog is reported with a toast.
     */
    private void showPasswordDialog() {
        try {
            ConfirmDialogHelper.showConfirmDialog(fragmentManager, 4097,
                    context.getString(R.string.dialog_enter_password_title),
                    this, true, new BaseDialog.DialogDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
        } catch (Exception e) {
            ToastUtils.showToast(context, context.getString(R.string.dialog_error));
        }
    }

    @Override
    public void onDataResult(Object data) {
        // A null result returns early, so the pending file stays unselected.
        if (data == null) {
            return;
        }
        String password = (String) data;
        boolean permission = KMPDFFactory.verifyPDFPassWord(context, pendingUri, "", password);
        // A wrong password reopens the dialog, which repeats until a correct password or a null
        // result arrives.
        if (!permission) {
            showPasswordDialog();
        } else {
            applyPassword(password);
        }
    }

    /**
     * Stores the verified password on the bean so that later steps can open the file, then marks
     * it selected with merge's threshold of 2.
     */
    private void applyPassword(String password) {
        //把输入的密码，赋予
        getFiles().get(pendingPosition).setPassword(password);

        selectedItems.put("" + pendingPosition, true);
        notifyItemChanged(pendingPosition);
        hasSelection = selectedItems.size() >= 2;
        EventBusHelper.getInstance().post(new MessageEvent<>("isCheck", hasSelection));
    }

    /**
     * Selecting all with an empty selection forces selectedExtension to "pdf". This comparison is
     * lowercased, like clicks, so "a.PDF" counts as "pdf". Deselecting removes only file
     * positions. The view is notified once per item.
     */
    public void selectAll(boolean selectAll) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isFile) {
                if (!selectAll) {
                    selectedItems.remove("" + i);
                } else {
                    if (selectedItems.size() == 0) {
                        selectedExtension = "pdf";
                        String extension = files.get(i).getFileName().substring(files.get(i).getFileName().lastIndexOf(".") + 1).toLowerCase();
                        if (extension.equals(selectedExtension)) {
                            selectedItems.put("" + i, selectAll);
                        }
                    } else {
                        String extension = files.get(i).getFileName().substring(files.get(i).getFileName().lastIndexOf(".") + 1).toLowerCase();
                        if (extension.equals(selectedExtension)) {
                            selectedItems.put("" + i, selectAll);
                        }
                    }
                }
            } else {
                // Non-file entries are matched against the text after their last dot, without
                // lowercasing; selectAll itself posts no "isCheck" event.
                String extension = files.get(i).getFileName().substring(files.get(i).getFileName().lastIndexOf(".") + 1);
                if (extension.equals(selectedExtension)) {
                    selectedItems.put("" + i, selectAll);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Anything other than DATE, SIZE or RECENT, null included, sorts by name; the selection is
     * reset because its keys are positions.
     */
    public void sortFiles(SortBy sortBy, SortType sortType) {
        if (sortBy == SortBy.DATE) {
            LocalFileSorter.getInstance(files).sortByModifyTime(sortType);
        } else if (sortBy == SortBy.SIZE) {
            LocalFileSorter.getInstance(files).sortBySize(sortType);
        } else if (sortBy == SortBy.RECENT) {
            LocalFileSorter.getInstance(files).sortByData(sortType);
        } else {
            LocalFileSorter.getInstance(files).sortByName(sortType);
        }
        resetSelection();
        notifyDataSetChanged();
    }

    /**
     * Hands the current list and the presenter's query path to FileListFilter and filters by type;
     * this method neither redraws nor touches the selection.
     */
    public void filterFiles(FiltrateBy by) {
        FileListFilter filter = FileListFilter.getInstance(files);
        String currentPath = fileListView.getQuery();
        filter.setPath(currentPath);
        filter.filterByType(by);
    }

    /**
     * Returns files in list order, not in click order: selecting position 5 and then 2 gives [2,
     * 5]. Keys beyond the list size are ignored.
     */
    public ArrayList<LocalFileBean> getSelectedFiles() {
        ArrayList<LocalFileBean> currentFiles = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (selectedItems.containsKey("" + i)) {
                currentFiles.add(files.get(i));
            }
        }
        return currentFiles;
    }

    /**
     * Looks up each row view once by id; selectIcon and emptySearchView are private, but the
     * adapter still reaches them as the enclosing class.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView nextArrow;
        RelativeLayout itemLayout;
        TextView nameText;
        TextView dateText;
        TextView sizeText;
        TextView cloudStatusText;
        private ImageView selectIcon;
        private LocalFileAdapter adapter;
        private View emptySearchView;

        public FileViewHolder(View itemView, Context context) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.id_file_grid_thumb);
            nextArrow = (ImageView) itemView.findViewById(R.id.iv_file_next);
            sizeText = (TextView) itemView.findViewById(R.id.id_file_grid_size);
            nameText = (TextView) itemView.findViewById(R.id.id_file_grid_name);
            dateText = (TextView) itemView.findViewById(R.id.id_file_grid_data);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_pdf_file_all);
            cloudStatusText = (TextView) itemView.findViewById(R.id.id_file_grid_file_cloud_status);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_pdf_file_select);
            emptySearchView = itemView.findViewById(R.id.choose_pdf_null_search);

        }

        /**
         * The file branch reads the name at getAdapterPosition, so the holder must be attached and
         * setAdapter must have run. The icon comes from the text after the last dot:
         * "report.final.pdf" gives "pdf".
         */
        public void setFolderMode(boolean enabled) {
            if (enabled) {
                thumbnail.setImageResource(R.drawable.ic_format_folder);
                thumbnail.setBackgroundColor(Color.TRANSPARENT);
                selectIcon.setVisibility(View.GONE);
                cloudStatusText.setVisibility(View.GONE);
                sizeText.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
            } else {
                String[] types = adapter.getFiles().get(getAdapterPosition()).getFileName().toLowerCase().split("\\.");
                String type = types[types.length - 1];
                cloudStatusText.setVisibility(View.VISIBLE);
                sizeText.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.VISIBLE);

                thumbnail.setImageResource(AppUtils.getFileIconSmall(type));
            }
        }

        /**
         * The parameter is a status code, not a list position: 0 to 4 set a label, 100 hides it,
         * and any other value leaves the text unchanged. Visibility is not restored here, so
         * setFolderMode(false) must run first, as bindFileItem does.
         */
        public void setCloudStatus(final int position) {
            switch (position) {
                case 0:
                    cloudStatusText.setText(adapter.getContext().getString(R.string.cloud_state_device));
                    break;
                case 1:
                    cloudStatusText.setText(adapter.getContext().getString(R.string.cloud_state_cloud));
                    break;
                case 2:
                    cloudStatusText.setText(adapter.getContext().getString(R.string.cloud_state_latest_device));
                    break;
                case 3:
                    cloudStatusText.setText(adapter.getContext().getString(R.string.cloud_state_latest_cloud));
                    break;
                case 4:
                    cloudStatusText.setText(adapter.getContext().getString(R.string.cloud_state_cloud_and_device));
                    break;
                case 100:
                    cloudStatusText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }


        public void setAdapter(LocalFileAdapter localFileAdapter) {
            this.adapter = localFileAdapter;
        }
    }

}
