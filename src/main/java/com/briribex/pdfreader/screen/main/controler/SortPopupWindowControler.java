/*
 * Shows a popup of radio buttons for choosing a sort key (date, name, size or recent) and a
 * direction, saves each choice to AppPrefs and then reports it to a SortChangeListener. The
 * constructor inflates the layout, points every button at the one onClick handler and builds the
 * PopupWindow, whose setup calls syncCheckedState so the buttons match what AppPrefs holds. The
 * sort key is stored per folder path, while the direction is read and written without a path.
 * Clicking a key keeps the direction shown, clicking a direction keeps the key shown, and any
 * click closes the popup.
 */
package com.briribex.pdfreader.screen.main.controler;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.utils.prefs.AppPrefs;

public class SortPopupWindowControler implements View.OnClickListener {
    /**
     * These stay null when the context is null or inflation throws, so syncCheckedState may only
     * run after a constructor that got through every findViewById.
     */
    private RadioButton mSortByDate, mSortByName, mSortBySize, mAsc, mDesc, mSortByRecent;
    private SortChangeListener sortChangeListener;
    private PopupWindow popupWindow;
    private Context mContext;
    /**
     * Passed unchanged to AppPrefs.getSortBy and setSortBy, so each folder path keeps its own sort
     * key.
     */
    private String mFolderPath;

    public SortPopupWindowControler(Context context, SortChangeListener listener, String path) {
        mFolderPath = path;
        sortChangeListener = listener;
        mContext = context;
        // With a null context nothing is inflated and popupWindow stays null, which is why show
        // and onClick check it before use.
        if (context != null) {
            try {
                View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_sort_menu, null, false);
                mSortByDate = contentView.findViewById(R.id.sort_by_date);
                mSortByName = contentView.findViewById(R.id.sort_by_name);
                mSortBySize = contentView.findViewById(R.id.sort_by_size);
                mSortByRecent = contentView.findViewById(R.id.sort_by_recent);

                mAsc = contentView.findViewById(R.id.asc);
                mDesc = contentView.findViewById(R.id.desc);

                mSortByDate.setOnClickListener(this);
                mSortByName.setOnClickListener(this);
                mSortBySize.setOnClickListener(this);
                mSortByRecent.setOnClickListener(this);

                mAsc.setOnClickListener(this);
                mDesc.setOnClickListener(this);

                // Runs last because setupPopup calls syncCheckedState, which reads all six buttons
                // found above.
                setupPopup(contentView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    private void setupPopup(View contentView) {
        // WRAP_CONTENT in both directions sizes the popup to the inflated layout.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // A background drawable is set because on older platform versions PopupWindow only closes
        // on an outside touch when it has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Checks the buttons that match the stored preference before the popup is first shown.
        syncCheckedState();
    }

    /**
     * desc:这里给popupWindow加一个判空， 防止某些可能出现的捅篓子bug crash. 防止有漏网之鱼
     *
     * @param view view
     * @param gravity gravity
     * @param x x
     * @param y y
     */
    public void show(View view, int gravity, int x, int y) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, gravity, x, y);
        }
    }

    /**
     * Reads the stored values on every call, so calling it before showing the popup again shows
     * the current preference. Null values fall back to DATE and DESCENDING: a folder with nothing
     * stored shows Date and Desc checked.
     */
    public void syncCheckedState() {
        //匹配每次显示的正确的状态
        SortBy sortby = AppPrefs.getSortBy(mFolderPath);
        SortType sortType = AppPrefs.getSortType();
        if (sortby == null) {
            sortby = SortBy.DATE;
        }
        if (sortType == null) {
            sortType = SortType.DESCENDING;
        }
        if (sortby == SortBy.DATE) {
            mSortByDate.setChecked(true);
        } else if (sortby == SortBy.NAME) {
            mSortByName.setChecked(true);
        } else if (sortby == SortBy.SIZE) {
            mSortBySize.setChecked(true);
        } else if (sortby == SortBy.RECENT) {
            mSortByRecent.setChecked(true);
        }
        // Any direction other than DESCENDING checks Asc.
        if (sortType == SortType.DESCENDING) {
            mDesc.setChecked(true);
        } else {
            mAsc.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each key case keeps the direction shown now: Asc checked gives ASCENDING, otherwise
            // DESCENDING. For example, with Asc checked, tapping Name saves NAME for this folder,
            // saves ASCENDING, reports (NAME, ASCENDING) and dismisses. The prefs are written
            // before the listener runs, so a listener that reads AppPrefs sees the new values.
            case R.id.sort_by_date:
                AppPrefs.setSortBy(SortBy.DATE, mFolderPath);
                AppPrefs.setSortType(mAsc.isChecked() ? SortType.ASCENDING : SortType.DESCENDING);
                sortChangeListener.onSortChanged(SortBy.DATE, mAsc.isChecked() ? SortType.ASCENDING : SortType.DESCENDING);

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.sort_by_name:
                AppPrefs.setSortBy(SortBy.NAME, mFolderPath);
                AppPrefs.setSortType(mAsc.isChecked() ? SortType.ASCENDING : SortType.DESCENDING);
                sortChangeListener.onSortChanged(SortBy.NAME, mAsc.isChecked() ? SortType.ASCENDING : SortType.DESCENDING);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.sort_by_size:
                AppPrefs.setSortBy(SortBy.SIZE, mFolderPath);
                AppPrefs.setSortType(mAsc.isChecked() ? SortType.ASCENDING : SortType.DESCENDING);
                sortChangeListener.onSortChanged(SortBy.SIZE, mAsc.isChecked() ? SortType.ASCENDING : SortType.DESCENDING);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.sort_by_recent:
                AppPrefs.setSortBy(SortBy.RECENT, mFolderPath);
                AppPrefs.setSortType(mAsc.isChecked() ? SortType.ASCENDING : SortType.DESCENDING);
                sortChangeListener.onSortChanged(SortBy.RECENT, mAsc.isChecked() ? SortType.ASCENDING : SortType.DESCENDING);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            // The direction cases work out the key from the checked button, testing date, name and
            // recent in that order. If none of those three is checked, the key falls back to SIZE.
            case R.id.asc:
                SortBy sortBy;
                if (mSortByDate.isChecked()) {
                    sortBy = SortBy.DATE;
                } else if (mSortByName.isChecked()) {
                    sortBy = SortBy.NAME;
                } else if (mSortByRecent.isChecked()) {
                    sortBy = SortBy.RECENT;
                } else {
                    sortBy = SortBy.SIZE;
                }
                AppPrefs.setSortBy(sortBy, mFolderPath);
                AppPrefs.setSortType(SortType.ASCENDING);
                sortChangeListener.onSortChanged(sortBy, SortType.ASCENDING);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.desc:
                // Reuses the sortBy local declared in the asc case, because all cases of a switch
                // share one scope.
                if (mSortByDate.isChecked()) {
                    sortBy = SortBy.DATE;
                } else if (mSortByName.isChecked()) {
                    sortBy = SortBy.NAME;
                } else if (mSortByRecent.isChecked()) {
                    sortBy = SortBy.RECENT;
                } else {
                    sortBy = SortBy.SIZE;
                }
                AppPrefs.setSortBy(sortBy, mFolderPath);
                AppPrefs.setSortType(SortType.DESCENDING);
                sortChangeListener.onSortChanged(sortBy, SortType.DESCENDING);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
        }

    }

    /**
     * Called after both values are saved, with the chosen key and direction. onClick calls it with
     * no null check, so a listener must be supplied.
     */
    public interface SortChangeListener {
        void onSortChanged(SortBy sortBy, SortType sortType);
    }

    /**
     * The sort keys offered by the popup; DATE is used when none is stored for the folder.
     */
    public enum SortBy {
        DATE, SIZE, NAME, RECENT
    }

    /**
     * DESCENDING is used when no direction is stored.
     */
    public enum SortType {
        ASCENDING, DESCENDING
    }
}
