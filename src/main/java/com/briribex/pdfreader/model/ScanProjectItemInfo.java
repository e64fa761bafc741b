/*
 * Holds one page of a scan project: the image path, the corner points, crop and filter settings,
 * plus a second "Mdy" set of the crop, filter and points fields. getMe returns a deep copy, so
 * copies stored in another project can be edited without changing the original.
 */
package com.briribex.pdfreader.model;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Project of each item of information
 *
 */
public class ScanProjectItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public long _id;
	public int pid;
	public String path;											// Image file path
	public PointF[] pfs = null;									// Four corner points
	public boolean isSelected = false;
	public int isCut = 0;										// Whether to cut the original view
	public int type;                                    // Filters (Image Type)
	public int brightness;                              // Brightness
	public int contrast;                                // Contrast
	public int degree   ;                               // Tilt angle

	public int isCutMdy = 0;									// Whether to cut the original view
	public int typeMdy = 1281;          // Filters (Image Type)
	public PointF[] pfsMdy = null;

	/**
	 * New items start with _id -1, brightness and contrast -1, degree 0, and both type values
	 * 1281. The corner arrays stay null.
	 */
	public ScanProjectItemInfo() {
		this._id = -1;
		this.type = 1281;
		this.brightness = -1;
		this.contrast = -1;
		this.typeMdy = 1281;
		this.degree = 0;
	}
	
	/**
	 * This copies all thirteen fields. Both corner arrays get new PointF objects, so changing a
	 * point in the copy leaves the original unchanged. A null array stays null in the copy.
	 */
	public ScanProjectItemInfo getMe() {
		ScanProjectItemInfo spii = new ScanProjectItemInfo();
		spii._id = this._id;
		spii.pid = this.pid;
		spii.path = this.path;
		spii.type = this.type;
		spii.brightness = this.brightness;
		spii.contrast = this.contrast;
		spii.degree = this.degree;
		if (this.pfs != null) {
			int pfs_Length = this.pfs.length; 
			spii.pfs = new PointF[pfs_Length];
		    for (int i = 0; i < pfs_Length; i++) {
		    	spii.pfs[i] = new PointF(this.pfs[i].x, this.pfs[i].y);
		    }
		}
		spii.isSelected = this.isSelected;
		spii.isCut = this.isCut;
		spii.typeMdy = this.typeMdy;
		spii.isCutMdy = this.isCutMdy;

		if (this.pfsMdy != null) {
			int pfsMdy_Length = this.pfsMdy.length;
			spii.pfsMdy = new PointF[pfsMdy_Length];
			for (int i = 0; i < pfsMdy_Length; i++) {
				spii.pfsMdy[i] = new PointF(this.pfsMdy[i].x, this.pfsMdy[i].y);
			}
		}

		return spii;
	}
}
