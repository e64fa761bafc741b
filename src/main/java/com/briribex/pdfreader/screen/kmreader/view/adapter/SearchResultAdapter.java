/*
 * Holds one flat list that mixes page headers and hits, and each result's group flag picks the
 * header layout or the hit layout. The caller fills the list with addGroup and addResults in
 * display order and then notifies. Hit rows mark every case-insensitive occurrence of the query in
 * their line with a red foreground span. A tap on any row, header or hit, asks the controller from
 * ControllerRegistry to go to that page when one is registered, and posts the event in either
 * case.
 */
package com.briribex.pdfreader.screen.kmreader.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.pdfreader.screen.kmreader.model.SearchResult;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Text search results: a header row per page followed by the page's hits, each showing its line
 * with the query marked. A tap goes to the page and posts "Reader_SearchText" with the result,
 * which closes the search screen.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_RESULT = 1;

    private final RecyclerView recyclerView;
    /**
     * Headers and hits are kept in display order, so a page's header has to be added before that
     * page's hits.
     */
    private final List<SearchResult> items = new ArrayList<>();

    public SearchResultAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * The add and clear methods do not notify; the caller does.
     */
    public void addGroup(SearchResult group) {
        items.add(group);
    }

    public void addResults(List<SearchResult> results) {
        items.addAll(results);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).group ? TYPE_GROUP : TYPE_RESULT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_GROUP) {
            return new GroupHolder(inflater.inflate(R.layout.item_search_result_group, parent, false));
        }
        return new ResultHolder(inflater.inflate(R.layout.item_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchResult result = items.get(position);
        // The holder class follows getItemViewType and decides which of the two views is filled.
        if (holder instanceof GroupHolder) {
            // Pages are zero-based in the result, one-based on screen.
            ((GroupHolder) holder).page.setText(String.valueOf(result.page + 1));
        } else {
            ((ResultHolder) holder).text.setText(markQuery(result.getLineText(), result.query));
        }
        // Headers get the same listener, so tapping a page header also goes to that page.
        holder.itemView.setOnClickListener(v -> onResultClicked(holder));
    }

    /**
     * Each search resumes at the end of the last match, so marks never overlap. The line "Cat cat"
     * with query "cat" gets spans 0–3 and 4–7, while "aaa" with query "aa" gets only 0–2.
     */
    private CharSequence markQuery(String line, String query) {
        SpannableString text = new SpannableString(line);
        // Besides returning the line unmarked, this guard matters for an empty query: from + 0
        // would never advance, and the loop below would not end.
        if (query == null || query.isEmpty()) return text;
        Context context = recyclerView.getContext();
        int color = ContextCompat.getColor(context, R.color.primary_red);
        int from = indexOfIgnoreCase(line, query, 0);
        while (from >= 0) {
            text.setSpan(new ForegroundColorSpan(color), from, from + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = indexOfIgnoreCase(line, query, from + query.length());
        }
        return text;
    }

    private static int indexOfIgnoreCase(String text, String query, int from) {
        // The bound stops at the last start where the whole query still fits, so regionMatches
        // never runs past the end. A query longer than the line runs no loop at all and returns
        // -1.
        for (int i = from; i <= text.length() - query.length(); i++) {
            // Passing true makes regionMatches ignore case, so "CAT" matches "cat".
            if (text.regionMatches(true, i, query, 0, query.length())) return i;
        }
        return -1;
    }

    private void onResultClicked(RecyclerView.ViewHolder holder) {
        int pos = holder.getAdapterPosition();
        // A holder that is being removed or waits for layout has no position, so the tap is
        // dropped.
        if (pos == RecyclerView.NO_POSITION) return;
        SearchResult result = items.get(pos);
        KMPDFDocumentController documentController = ControllerRegistry.getInstance().getDocumentController();
        // Without a registered controller only the event is posted, and no page change happens
        // here.
        if (documentController != null) {
            documentController.gotoPage(result.page);
        }
        EventBusHelper.getInstance().post(new MessageEvent<>("Reader_SearchText", result));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView page;

        GroupHolder(View itemView) {
            super(itemView);
            page = itemView.findViewById(R.id.id_item_search_group_page);
        }
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ResultHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.id_item_search_result_text);
        }
    }
}
