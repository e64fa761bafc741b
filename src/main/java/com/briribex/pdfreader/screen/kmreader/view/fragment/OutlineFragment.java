/*
 * Shows the document outline as an expandable list. If the controller reports no outline, only the
 * empty view is shown and nothing more is set up. Otherwise, a background task reads the flat
 * outline items, links them into parent/child nodes and turns each node into a display row, then
 * hands both lists to the adapter. Tapping a row asks the adapter, on a background task, to expand
 * or collapse it. When the adapter reports no toggle, the document jumps to the row's page and the
 * screen closes.
 */
package com.briribex.pdfreader.screen.kmreader.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvolix.pdfreader.R;
import com.briribex.kmpdfkit.manager.controller.KMPDFDocumentController;
import com.briribex.kmpdfkit.pdfcommon.OutlineItem;
import com.briribex.pdfreader.app.base.BaseFragment;
import com.briribex.pdfreader.screen.kmreader.model.OutlineNode;
import com.briribex.pdfreader.screen.kmreader.model.OutlineRow;
import com.briribex.pdfreader.screen.kmreader.utils.ControllerRegistry;
import com.briribex.pdfreader.screen.kmreader.view.adapter.OutlineAdapter;
import com.briribex.pdfreader.utils.task.BackgroundTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OutlineFragment extends BaseFragment {
    private KMPDFDocumentController documentController;
    /**
     * Nodes with parent and child links built by flattenOutline. They are passed to the adapter
     * together with visibleRows.
     */
    private List<OutlineNode> outlineNodes;
    OutlineItem[] outlineItems;
    private OutlineAdapter adapter;
    private ListView listView;
    private RelativeLayout emptyView;

    /**
     * Filled with one row per outline node by buildVisibleRows, in document order.
     */
    List<OutlineRow> visibleRows = new ArrayList<>();


    public static OutlineFragment newInstance() {
        return new OutlineFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_outline, container, false);
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.id_outline_list);
        emptyView = (RelativeLayout) view.findViewById(R.id.id_outline_miss);

        documentController = ControllerRegistry.getInstance().getDocumentController();

        // When there is no outline, this returns before the adapter and click listener are
        // created, so the list is never filled.
        if (!documentController.hasOutLine()) {
            setListVisible(false);
            return;
        }else{
            setListVisible(true);
        }

        adapter = new OutlineAdapter(getActivity());
        listView.setAdapter(adapter);

        BackgroundTask loader = new BackgroundTask(getActivity()) {
            @Override
            protected Object runInBackground() {
                return loadOutline();
            }

            @Override
            protected void onResult(Object result) {
                applyOutline((Boolean) result);
            }

            protected Boolean loadOutline() {
                outlineItems = documentController.getOutline();
                if (outlineItems != null) {
                    // This fills both visibleRows and outlineNodes before applyOutline reads them.
                    boolean success = buildVisibleRows(Arrays.asList(outlineItems), visibleRows);
                    return success;
                } else
                    return false;
            }

            protected void applyOutline(Boolean success) {
                if (success) {
                    setListVisible(true);
                    adapter.setData(visibleRows, outlineNodes);
                } else {
                    setListVisible(false);
                }
            }
        };

        loader.start();

        listView.setOnItemClickListener((parent, view1, position, id) -> onOutlineItemClick(parent, view1, position, id));

    }

    private void onOutlineItemClick(AdapterView<?> parent, View view, int position, long id) {
        OutlineRow row = adapter.getRow(position);
        new BackgroundTask(getActivity()) {
            @Override
            protected Object runInBackground() {
                return toggleRow();
            }

            @Override
            protected void onResult(Object result) {
                onToggled((Boolean) result);
            }

            protected Boolean toggleRow() {
                // The adapter decides whether a toggle happened. A false result is taken to mean
                // the row could not expand or collapse.
                if (row.expanded)
                    return adapter.collapse(row);
                else
                    return adapter.expand(row);
            }

            protected void onToggled(Boolean result) {
                if (result) {
                    if (adapter != null) {
                        adapter.refresh();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // The row was not toggled, so it is treated as a destination: jump to its page
                    // and back out of the outline screen.
                    documentController.gotoPage(row.page);
                    OutlineFragment.this.getActivity().onBackPressed();
                }
            }
        }.start();
    }

    private boolean buildVisibleRows(List<OutlineItem> outlineItems, List<OutlineRow> visibleRows) {
        if (outlineItems == null)
            return false;

        outlineNodes = flattenOutline(outlineItems);
        for (OutlineNode node : outlineNodes) {
            OutlineRow row = new OutlineRow(node.id, node.level, node.title, node.page,
                    node.getParent() == null ? null : node.getParent().title);
            if (node.getChildren() != null && node.getChildren().size() > 0) {
                row.hasChildren = true;
            }

            visibleRows.add(row);
        }

        // Returns true only when at least one row has been added.
        return visibleRows != null && !(visibleRows.size() == 0) ? true : false;
    }

    private List<OutlineNode> flattenOutline(List<OutlineItem> outlineItems) {
        List<OutlineNode> nodeList = new ArrayList<>();

        // Assumes a non-empty list. The first item becomes node 0, and node ids are the items'
        // list indices.
        OutlineItem item = outlineItems.get(0);
        OutlineNode lastNode = new OutlineNode(0, item.level, item.title, item.page);
        // set trunk node
        nodeList.add(lastNode);
        for (int i = 1; i < outlineItems.size(); i++) {
            item = outlineItems.get(i);
            // set branch
            OutlineNode node = new OutlineNode(i, item.level, item.title, item.page);
            // Levels come in document order, so each node is compared with the previous one.
            // Example: levels 0, 1, 1 give node 1 as a child of node 0, and node 2 as its sibling
            // under node 0.
            if (node.level == lastNode.level) {
                // the same sub-level
                node.setParent(lastNode.getParent());
                if (lastNode.getParent() != null)
                    lastNode.getParent().addChild(node);
            } else if (node.level > lastNode.level) {
                // sub nodes of lastNode
                lastNode.addChild(node);
                node.setParent(lastNode);
            } else {
                // move to parent
                OutlineNode parent = lastNode.getParent();
                // Climbs to the ancestor at the same level as the new node. Example: levels 0, 1,
                // 2, 1 climb from node 2's parent, node 1 (level 1), where the loop stops, and
                // node 3 then joins node 1's parent, node 0.
                while (parent != null && parent.level > node.level)
                    parent = parent.getParent();

                // If the ancestor found is itself a root, the node is left with no parent, which
                // makes it another top-level node.
                if (parent != null && parent.getParent() != null) {
                    parent.getParent().addChild(node);
                    node.setParent(parent.getParent());
                }
            }

            // change last node
            lastNode = node;
            // Every node is appended in source order, whatever its parent, so the node list lines
            // up with the rows built from it.
            nodeList.add(lastNode);
        }

        return nodeList;
    }

    private void setListVisible(boolean isShow) {
        if (isShow) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
}
