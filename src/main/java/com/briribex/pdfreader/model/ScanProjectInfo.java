/*
 * Holds a scan project: its settings, plus an ordered list of page items. clean resets every
 * field, init applies the defaults on top of a clean state, and setScanProjectInfo deep-copies
 * another project. setScanProjectInfo also stamps the current time and stores it in AppPrefs under
 * the project name. The list is final and only cleared or refilled, so outside references to it
 * stay valid.
 */
package com.briribex.pdfreader.model;

import com.briribex.pdfreader.utils.prefs.AppPrefs;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Project Information object
 *
 */
public class ScanProjectInfo implements Serializable {

	/**
	 * These are the two values used for export and rotation. init sets both to BATCH.
	 */
	public static final String SINGLE = "Single";
	public static final String BATCH = "Batch";
	private static final long serialVersionUID = 1L;

	// Items of this project
	public final List<ScanProjectItemInfo> list = new ArrayList<>();
	public long _id;
	public boolean isValid;         // Valid or not
	public String name;                // Project name
	public String date;                // Updated date
	public String sort;                // Sort order
	public int isOpenPdf;            // Whether the page is set to open in pdf
	public String export;                // "Single" or "Batch"
	public String rotation;        // "Single" or "Batch"
	public String pageSize;        // Page size
	public long recent_open;
	public ScanProjectInfo() {
		super();
	}
	public ScanProjectInfo(boolean isValid) {
		super();
		init(isValid);
	}


	/**
	 * This sums the byte lengths of the item files; File.length gives 0 for a file that is
	 * missing. The sum is kept as a long and then capped. For example, 1.5 GB plus 1 GB is about
	 * 2.7e9 bytes, so the method returns 2147483647 instead of a wrapped negative number.
	 */
	public int getSize() {
		long size = 0;
	    int listSize = list.size();
	    for (int i = 0; i < listSize; i++) {
	    	ScanProjectItemInfo spii = list.get(i);
	    	File file = new File(spii.path);
	    	size += file.length();
	    }
		return (int) Math.min(size, Integer.MAX_VALUE);
	}
	/**
	 * Each item is copied with getMe, so later edits to the source items or their corner points do
	 * not reach this project. recent_open is set to the current time, not copied from the source.
	 */
	public void setScanProjectInfo(ScanProjectInfo spi) {
		clean();
		this.isValid = spi.isValid;
		this._id = spi._id;
		this.name = spi.name;
		this.date = spi.date;
		this.sort = spi.sort;
		this.isOpenPdf = spi.isOpenPdf;
		this.export = spi.export;
		this.rotation = spi.rotation;
		this.pageSize = spi.pageSize;
		this.recent_open = System.currentTimeMillis();

	    list.clear();
	    int listSize = spi.list.size();
	    for (int i = 0; i < listSize; i++) {
	    	list.add(spi.list.get(i).getMe());
	    }	    
	    AppPrefs.setLong(name, recent_open); 
	}
	/**
	 * clean runs first so that the fields not set here (name, date, sort and the list) start from
	 * null or empty. isOpenPdf becomes 0 here, while clean alone leaves it at -1.
	 */
	public void init(boolean isValid) {
		clean();
		this.isValid = isValid;
		this._id = -1;
		this.isOpenPdf = 0;
		this.export = BATCH;
		this.rotation = BATCH;
		this.pageSize = "A4";
	}
	public void clean() {
		this.isValid = false;
		this._id = -1;
		this.name = null;
		this.date = null;
		this.sort = null;
		this.isOpenPdf = -1;
		this.export = null;
		this.rotation = null;
		this.pageSize = null;
		this.recent_open = 0;
	    list.clear();
	}

}
