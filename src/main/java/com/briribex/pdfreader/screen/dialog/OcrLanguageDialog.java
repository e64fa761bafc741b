/*
 * Shows OCR languages in a list, puts a check icon on each selected one, and reports the selection
 * to a listener after every tap. newInstance stores the listener and a factory that calls
 * buildDialog with both lists. buildDialog inflates from the activity field that onAttach sets, so
 * the dialog can only be built while attached. LanguageAdapter owns the selection state, keyed by
 * English title, and runs each tap through one Rx chain: toggle the entry, redraw the list, then
 * pass codes, titles and beans to the listener.
 */
package com.briribex.pdfreader.screen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.widget.dialog.base.BaseDialog;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import briribex.kmdatacenter.api.request.DeviceInfoHelper;
import briribex.kmdatacenter.api.request.GuardedSubscriber;
import briribex.kmdatacenter.api.request.RxTransformers;
import briribex.kmdatacenter.bean.common.OcrLanguageBean;

public class OcrLanguageDialog extends BaseDialog {

    public interface OnLanguageSelectListener {
        void onCallback(String langCode, String langTitle, List<OcrLanguageBean> languageBeans);
    }

    private AppCompatActivity activity;

    private OnLanguageSelectListener callback;
    private ListView listView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host must be an AppCompatActivity; attaching to any other Context
        // throws ClassCastException.
        this.activity = (AppCompatActivity) context;
    }

    public static OcrLanguageDialog newInstance(
            List<OcrLanguageBean> localLanguages,
            List<OcrLanguageBean> selectedLanguageBeans, boolean canDismiss, OnLanguageSelectListener callback
    ) {

        final OcrLanguageDialog dialog = new OcrLanguageDialog();
        dialog.setCallback(callback);
        dialog.setCancelable(canDismiss);
        // The lambda captures both lists, and buildDialog runs only when the factory is invoked;
        // it needs activity, which is null before onAttach and after onDestroyView.
        dialog.setDialogFactory(context -> dialog.buildDialog(localLanguages, selectedLanguageBeans));
        return dialog;
    }

    public Dialog buildDialog(
            List<OcrLanguageBean> localLanguages, List<OcrLanguageBean> selectedLanguageBeans) {

        final View view = LayoutInflater.from(activity).inflate(R.layout.layout_listview, null);
        listView = view.findViewById(R.id.id_listview);
        listView.setAdapter(new LanguageAdapter(this, localLanguages, selectedLanguageBeans));
        return new AlertDialog.Builder(view.getContext(), R.style.Base_AlertDialog)
                .setView(view)
                .create();
    }

    public void setCallback(OnLanguageSelectListener callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // notifyResult checks callback for null, so a tap reaching it after this point reports
        // nothing.
        activity = null;
        callback = null;
    }

    private static class LanguageAdapter extends BaseAdapter {

        private OcrLanguageDialog dialog;
        private List<OcrLanguageBean> languages;
        /**
         * Maps English title to a selected flag; beans sharing an English title share one entry.
         */
        private HashMap<String, Boolean> selectedMap;

        public LanguageAdapter(
                OcrLanguageDialog dialog,
                List<OcrLanguageBean> languages,
                List<OcrLanguageBean> selectedLanguages) {

            this.dialog = dialog;
            this.languages = languages;
            this.selectedMap = new HashMap<>();
            for (OcrLanguageBean language : languages) {
                selectedMap.put(language.getEn_title(), false);
            }
            // Every listed language starts at false before the preselected ones are switched on; a
            // null or empty preselection leaves nothing selected.
            if (selectedLanguages != null && !selectedLanguages.isEmpty()) {
                for (OcrLanguageBean selectedLanguage : selectedLanguages) {
                    setSelected(selectedLanguage.getEn_title(), true);
                }
            }
        }

        public Boolean isSelected(String lanTitle) {
            return selectedMap.get(lanTitle);
        }

        public void setSelected(String key, boolean value) {
            // On API 24 and later, replace changes only keys already in the map, so a title not
            // among the listed languages stays absent; the older branch removes and puts, which
            // adds it as a new entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                selectedMap.replace(key, value);
            } else {
                selectedMap.remove(key);
                selectedMap.put(key, value);
            }
        }

        /**
         * True only when at most one entry is selected and it is this one. Example: {English=true}
         * gives true for English; {English=true, French=true} counts 2 and gives false; with
         * nothing selected it returns the entry's own false.
         */
        public boolean isOnlySelected(String lanTitle) {
            int count = 0;
            for (Map.Entry<String, Boolean> entry : selectedMap.entrySet()) {
                if (entry.getValue()) {
                    count++;
                }
            }
            if (count > 1) {
                return false;
            }
            return selectedMap.get(lanTitle);
        }

        /**
         * Walks the map rather than the list, so the result follows HashMap iteration order;
         * titles match case-insensitively.
         */
        public List<OcrLanguageBean> getSelectedLanguages() {
            final List<OcrLanguageBean> selectedLanguages = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : selectedMap.entrySet()) {
                if (entry.getValue()) {
                    final String lanTitle = entry.getKey();
                    for (OcrLanguageBean language : languages) {
                        if (lanTitle.equalsIgnoreCase(language.getEn_title())) {
                            selectedLanguages.add(language);
                        }
                    }
                }
            }
            return selectedLanguages;
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int position) {
            return getLanguage(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public OcrLanguageBean getLanguage(int i) {
            return languages.get(i);
        }

        @Override
        public View getView(final int i, View v, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (v == null) {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ocr_language_item, null);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            final OcrLanguageBean item = languages.get(i);
            holder.titleView.setText(DeviceInfoHelper.isChineseLocale() ? item.getZh_title() : item.getEn_title());
            if (selectedMap.get(item.getEn_title())) {
                holder.iconView.setImageResource(R.drawable.ic_selet_right);
            } else {
                holder.iconView.setImageBitmap(null);
            }
            // The listener is set on every bind, so a recycled row reports the item it now shows.
            v.setOnClickListener(v1 -> onItemClick(item, v1));
            return v;
        }

        private void onItemClick(OcrLanguageBean item, View v) {
            // Observable.just emits once, so each tap toggles at most once; a tap rejected by
            // shouldToggle ends the chain before the redraw and the listener call.
            Observable.just(item)
                    .filter(this::shouldToggle)
                    .map(this::toggle)
                    .compose(RxTransformers.schedulersTransformer())
                    .doOnNext(this::refresh)
                    .observeOn(io.reactivex.schedulers.Schedulers.trampoline())
                    .compose(dialog.bindLifecycle())
                    .map(this::notifyResult)
                    .subscribe(new GuardedSubscriber<Boolean>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }

        private boolean shouldToggle(OcrLanguageBean item) throws Exception {
            // Blocks deselecting the last selected language, so after any toggle at least one map
            // entry stays true.
            return !isOnlySelected(item.getEn_title());
        }

        // RxJava 2 carries no nulls: the stream carries the new state of the tapped language.
        private Boolean toggle(OcrLanguageBean item) throws Exception {
            final String key = item.getEn_title();
            setSelected(key, !isSelected(key));
            return isSelected(key);
        }

        private void refresh(Boolean v) throws Exception {
            notifyDataSetChanged();
        }

        /**
         * Each title and code gets its separator in front, and substring(1) drops the first one.
         * Example: English (code en) and French (code fr) give "/English/French" and ",en,fr",
         * which become "English/French" and "en,fr". Because shouldToggle keeps one entry true,
         * the strings are non-empty whenever that entry matches a listed language.
         */
        private Boolean notifyResult(Boolean v) throws Exception {

            String title = "";
            String code = "";
            for (OcrLanguageBean item : getSelectedLanguages()) {
                if (DeviceInfoHelper.isChineseLocale()) {
                    title += "/" + item.getZh_title();
                    code += "," + item.getLang_code();
                } else {
                    title += "/" + item.getEn_title();
                    code += "," + item.getLang_code();
                }
            }
            title = title.substring(1, title.length());
            code = code.substring(1, code.length());
            if (dialog.callback != null) {
                // getSelectedLanguages runs again here, so the listener gets a freshly built list.
                dialog.callback.onCallback(code, title, getSelectedLanguages());
            }
            return v;
        }

        private static class ViewHolder {

            private TextView titleView;
            private ImageView iconView;

            public ViewHolder(View convertView) {
                titleView = convertView.findViewById(R.id.id_language_tv);
                iconView = convertView.findViewById(R.id.id_language_selected);
            }
        }
    }
}
