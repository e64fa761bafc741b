/*
 * Builds a cover-flow gallery of file-type icons from a list of conversion targets. loadFiles
 * takes each file's output type, and addTypes appends an upper-cased label and a matching drawable
 * id to two parallel lists, so index i in each list describes the same type. The gallery takes its
 * size from the icon list and shows each position as an ImageView with that icon, while getLabel
 * gives callers the text for a position.
 */
package com.briribex.pdfreader.screen.datacloud.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.model.SupportConvertFile;
import com.briribex.pdfreader.widget.gallery.CoverFlowAdapter;
import com.briribex.pdfreader.widget.gallery.FancyCoverFlow;

import java.util.ArrayList;
import java.util.List;

public class FileTypeAdapter extends CoverFlowAdapter {
    /**
     * Parallel to labels: both lists grow together, one entry per type, so getCount from this list
     * also bounds the valid positions for getLabel.
     */
    private ArrayList<Integer> iconResIds = new ArrayList<Integer>();
    private ArrayList<String> labels = new ArrayList<String>();

    public FileTypeAdapter(List<SupportConvertFile> files) {
        loadFiles(files, false);
    }

    @Override
    public Object getItem(int posittion) {
        // The item handed to the gallery is the drawable resource id, not the source file object.
        return getIconRes(posittion);
    }

    /**
     * Each call appends to the current lists rather than replacing them.
     */
    public void loadFiles(List<SupportConvertFile> files, boolean notify) {
        List<String> types = new ArrayList<>();

        for (SupportConvertFile file : files) {
            types.add(file.getOutput_type());
        }

        setTypes(types);

        if (notify) {
            this.notifyDataSetChanged();
        }
    }

    public String getLabel(int position) {
        return labels.get(position);
    }

    @Override
    public int getCount() {
        return iconResIds.size();
    }

    public Integer getIconRes(int position) {
        return iconResIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getCoverFlowView(int position, View convertView, ViewGroup parent) {

        ImageView imageView;

        // A recycled view is reused as it is, keeping the scale type and layout params it was
        // given when created, and only its image is replaced below.
        if (convertView != null) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Every newly created cover gets the same fixed size, 210 by 280.
            imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(210, 280));
        }

        imageView.setImageResource(getIconRes(position));

        return imageView;
    }

    public void setTypes(List<String> types) {
        addTypes(types, iconResIds, labels);
    }

    private void addTypes(List<String> types, ArrayList<Integer> iconList, ArrayList<String> labelList) {
    	for (String type : types){
    		// Labels keep the type's text upper-cased, so "docx" becomes "DOCX"; a null type
    		// throws NullPointerException here.
    		labelList.add(type.toUpperCase());
    		
    		// Matching is case-sensitive on the raw type, so "PDF" falls to the default icon while
    		// its label still reads "PDF".
    		switch (type) {
			case "pdf":
				iconList.add(Integer.valueOf(R.drawable.ic_format_pdf));
				break;
			case "ai":
				iconList.add(Integer.valueOf(R.drawable.ic_ai));
				break;
			case "azw3":
				iconList.add(Integer.valueOf(R.drawable.ic_azw3));
				break;
			case "csv":
				iconList.add(Integer.valueOf(R.drawable.ic_csv));
				break;
			case "doc":
				iconList.add(Integer.valueOf(R.drawable.ic_doc));
				break;
			case "docx":
				iconList.add(Integer.valueOf(R.drawable.ic_docx));
				break;
			case "dps":
				iconList.add(Integer.valueOf(R.drawable.ic_dps));
				break;
			case "epub":
				iconList.add(Integer.valueOf(R.drawable.ic_epub));
				break;
			case "et":
				iconList.add(Integer.valueOf(R.drawable.ic_et));
				break;
			case "html":
				iconList.add(Integer.valueOf(R.drawable.ic_html));
				break;
			case "mobi":
				iconList.add(Integer.valueOf(R.drawable.ic_mobi));
				break;
			case "png":
				iconList.add(Integer.valueOf(R.drawable.ic_png));
				break;
			case "ppt":
				iconList.add(Integer.valueOf(R.drawable.ic_ppt));
				break;
			case "pptx":
				iconList.add(Integer.valueOf(R.drawable.ic_pptx));
				break;
			case "psd":
				iconList.add(Integer.valueOf(R.drawable.ic_psd));
				break;
			case "rtf":
				iconList.add(Integer.valueOf(R.drawable.ic_rtf));
				break;
			case "txt":
				iconList.add(Integer.valueOf(R.drawable.ic_txt));
				break;
			case "wps":
				iconList.add(Integer.valueOf(R.drawable.ic_wps));
				break;
			case "xls":
				iconList.add(Integer.valueOf(R.drawable.ic_xls));
				break;
			case "xlsx":
				iconList.add(Integer.valueOf(R.drawable.ic_xlsx));
				break;
			case "jpg":
				iconList.add(Integer.valueOf(R.drawable.ic_jpg));
				break;
			case "webp":
				iconList.add(Integer.valueOf(R.drawable.ic_webp));
				break;
			// An unlisted type still adds one icon, which keeps the icon list the same length as
			// the label list.
			default:
				iconList.add(Integer.valueOf(R.drawable.pluscloud_otherfiles));
				break;
			}
    	}
    }
}
