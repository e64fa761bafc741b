/*
 * Shows a two-item menu for an OCR image record, titled with its original file name, that offers
 * rename and delete. newInstance stores the cancel flag, the listener and a creator that builds
 * the view from the activity captured in onAttach. Tapping a row passes the same record to the
 * matching listener method and then dismisses; the listener does the actual work.
 */
package com.briribex.pdfreader.screen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.model.DBOcrImgBean;
import com.briribex.pdfreader.widget.dialog.base.BaseDialog;

public class OcrImgMenuDialog extends BaseDialog {
    private AppCompatActivity activity;

    private OnMenuActionListener listener;

    private TextView titleText;
    private ListView listView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (AppCompatActivity) context;
    }

    public static OcrImgMenuDialog newInstance(DBOcrImgBean fileInfo, boolean isCancelable, OnMenuActionListener listener) {
        OcrImgMenuDialog dialog = new OcrImgMenuDialog();
        dialog.setCancelable(isCancelable);
        dialog.setListener(listener);
        dialog.setDialogCreator(context -> buildDialog(dialog, fileInfo, context));
        return dialog;
    }

    private static Dialog buildDialog(OcrImgMenuDialog dialog, DBOcrImgBean fileInfo, Context context) {
        return dialog.createDialog(fileInfo);
    }

    public Dialog createDialog(DBOcrImgBean fileInfo) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_title_listview, null);

        titleText = (TextView) view.findViewById(R.id.id_dialog_title);
        titleText.setText(fileInfo.getOriginal_filename());

        listView = (ListView) view.findViewById(R.id.id_dialog_listview);
        listView.setAdapter(new MenuAdapter());
        // The lambda captures fileInfo, so the click handler gets the same record shown in the
        // title.
        listView.setOnItemClickListener((parent, view1, position, id) -> onItemClick(fileInfo, parent, view1, position, id));

        return new AlertDialog.Builder(view.getContext(), R.style.Base_AlertDialog).setView(view).create();
    }

    private void onItemClick(DBOcrImgBean fileInfo, AdapterView parent, View view, int position, long id) {
        // Positions follow the adapter order: 0 is rename, 1 is delete. With no listener set, a
        // tap does nothing and the dialog stays open.
        switch (position) {
            case 0:
                if(listener != null) {
                    listener.onRename(fileInfo);
                    this.dismiss();
                }
                break;
            case 1:
                if(listener != null) {
                    listener.onDelete(fileInfo);
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * Rows come from two static arrays that must keep the same length and order as the cases in
     * onItemClick; getItem returns the label and getItemId the position.
     */
    private static class MenuAdapter extends BaseAdapter {
        /**
         * Labels are resolved once from the application context when the class is first loaded, so
         * later configuration changes do not refresh them.
         */
        private static final String[] labels = {
                MyApplication.getAppContext().getString(R.string.scan_menu_rename),
                MyApplication.getAppContext().getString(R.string.scan_menu_delete_project),
        };

        private static final int[] iconIds = {
                R.drawable.ic_rename_black_24dp,
                R.drawable.ic_delete_black_24dp,
        };

        @Override
        public Object getItem(int position) {
            return getLabel(position);
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        public String getLabel(int position) {
            return labels[position];
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row reuses the ViewHolder stored in its tag instead of looking up its
            // views again.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_item, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.icon.setImageResource(iconIds[position]);
            viewHolder.label.setText(labels[position]);
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private static class ViewHolder {
            private LinearLayout layout;
            private ImageView icon;
            private TextView label;

            public ViewHolder(View view) {
                layout = (LinearLayout) view.findViewById(R.id.id_menu_item_ll);
                icon = (ImageView) view.findViewById(R.id.id_menu_item_img);
                label = (TextView) view.findViewById(R.id.id_menu_item_text);
            }
        }
    }

    public void setListener(OnMenuActionListener listener) {
        this.listener = listener;
    }

    public interface OnMenuActionListener {
        void onRename(DBOcrImgBean fileInfo);

        void onDelete(DBOcrImgBean fileInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so no activity is held after the view is gone; createDialog needs onAttach to
        // have run again before it is used.
        activity = null;
    }
}
