/*
 * Bitmap helpers for a scan-to-PDF workflow: createProjectItem downsamples an imported photo into
 * a JPEG in the temp projects directory and records its four corners, and correctPerspective maps
 * a four-point outline of a bitmap onto a rectangle. exportPdf picks a page size and hands off to
 * writePdf, which decodes each item's display file, rotates it, runs adjustTone and draws it
 * centred on its own page. The tone, grayscale and Otsu filters read pixels with getPixels,
 * transform the int arrays and write them into new bitmaps. A static initializer loads the native
 * library behind filter. The last two helpers build a round marker bitmap and tint image views by
 * press and selection state.
 */
package com.briribex.pdf.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.model.IntPoint;
import com.briribex.pdfreader.model.ScanProjectInfo;
import com.briribex.pdfreader.model.ScanProjectItemInfo;
import com.briribex.pdfreader.utils.BitmapCache2;
import com.briribex.pdfreader.utils.ScreenUtils;
import com.briribex.pdfreader.utils.file.CloseUtils;
import com.briribex.pdfreader.utils.file.FileUtils;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTool {

	/**
	 * Implemented in the native library loaded by the static block below; adjustBrightnessContrast
	 * passes it a row-major ARGB array and the two factors it computes, then wraps the array it
	 * returns in a bitmap.
	 */
	public static native int[] filter(int[] pixels, int w, int h, float brightness,
			float contrast);

	static {
		// Runs once, when the class is initialized, so the native method is bound before any
		// caller can reach it; if the library can't be loaded, class initialization fails with an
		// UnsatisfiedLinkError.
		System.loadLibrary("imageDeals");
	}

	/**
	 * warpPixels compares against ProcessQualityTypeHigh only, so any other value takes the
	 * nearest-pixel branch.
	 */
	public enum ProcessQualityType {
		ProcessQualityTypeLow, // 低质量 不插值.
		ProcessQualityTypeHigh // 高质量 双线性插值.
	}

	/**
	 * A zero degree returns the same instance without copying; any other value goes through the
	 * float overload and yields a new bitmap.
	 */
	public static Bitmap rotateBitmap(Bitmap srcBmp, int degree) {
		if (degree != 0)
			return rotateBitmap(srcBmp, degree * 1.0f);
		else
			return srcBmp;
	}

	/**
	 * 按指定角度旋转
	 * 
	 * @param srcBmp
	 * @param angle
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap srcBmp, float angle) {
		if (srcBmp == null)
			return null;
		// createBitmap with a rotation matrix sizes the output to the rotated bounds, so 90
		// degrees on a 400×300 bitmap gives 300×400, and an angle such as 45 gives a larger box;
		// the false argument turns off filtering.
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		Bitmap newbmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, false);
		return newbmp;
	}

	public static Bitmap scaleToWidth(Bitmap srcBmp, int width) {
		if (srcBmp == null)
			return null;
		// Only shrinks: a 1440-wide source with width 720 gives scale 0.5 and a half-size copy,
		// while a 600-wide source gives 1.2 and is returned unchanged.
		float scale = width * 1.0f / srcBmp.getWidth();
		if (scale > 1)
			return srcBmp;
		return ImageTool.scaleBitmap(srcBmp, scale, scale);
	}

	/**
	 * 缩放bitmap的宽高
	 * 
	 * @param srcBmp
	 * @param scaleX
	 *            X轴缩放
	 * @param scaleY
	 *            Y轴缩放
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap srcBmp, float scaleX, float scaleY) {
		if (srcBmp == null)
			return null;
		Matrix matrix = new Matrix();
		// The output size is the source size times each factor, and false skips bilinear
		// filtering.
		matrix.setScale(scaleX, scaleY);
		Bitmap newbmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), srcBmp.getHeight(), matrix, false);
		return newbmp;
	}

	/**
	 * create Project Item
	 * @param srcFilePath
	 * @return
	 */
	public static ScanProjectItemInfo createProjectItem(String srcFilePath) {
		ScanProjectItemInfo info = new ScanProjectItemInfo();
		// The name is the current time in milliseconds, so two calls within the same millisecond
		// produce the same path.
		info.path = new File(AppDirectories.getTempProjectsDir(), System.currentTimeMillis() + ".jpg" + ".kd").getAbsolutePath(); // 确定生成的文件名字
		Bitmap dstBitmap = null;
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true; // 只读取图片尺寸
			Bitmap bmp = BitmapFactory.decodeFile(srcFilePath, opt);
			int bmpWidth = opt.outWidth; // 获得图片原始宽度
			int bmpHeight = opt.outHeight; // 获得图片原始高度
			float scale;
			float otherScale;
			// Both ratios compare the photo with a 1280×720 target whose long side follows the
			// photo's orientation, and the smaller ratio wins. For 4000×3000: 3.125 versus 4.17,
			// so 3.125, giving 1280×960. For 2000×1000: 1.56 versus 1.39, so 1.39, giving
			// 1440×720. One side lands on its target and the other meets or exceeds its own.
			if (bmpWidth > bmpHeight) {
				scale = bmpWidth * 1.0f / 1280f;
				otherScale = bmpHeight * 1.0f / 720f;
			} else {
				otherScale = bmpWidth * 1.0f / 720f;
				scale = bmpHeight * 1.0f / 1280f;
			}
			// 取两个方向中较小的比例
			if (scale > otherScale)
				scale = otherScale;
			opt.inJustDecodeBounds = false; // 读取图片内容
			if ((int) scale < 1)
				opt.inSampleSize = 1;
			// The full-resolution decode uses RGB_565, which needs half the memory of ARGB_8888;
			// an OutOfMemoryError here makes the method return null.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			try {
				bmp = BitmapFactory.decodeFile(srcFilePath, opt);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			}
			// 缩放图片到规定的宽高
			dstBitmap = scaleBitmap(bmp, 1 / scale, 1 / scale);
			if (dstBitmap == null)
				return null;
		}
		try {
			FileOutputStream out = new FileOutputStream(info.path);
			// The scaled bitmap is saved at JPEG quality 80, and its own size, not the source
			// photo's, becomes the corner outline.
			dstBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			int bmpWidth = dstBitmap.getWidth();
			int bmpHeight = dstBitmap.getHeight();
			// pfs and pfsMdy both start as the full image rectangle in clockwise order from
			// top-left, which is the corner order warpPixels expects for its cnt array; they are
			// separate arrays, so editing one leaves the other as is.
			info.pfs = new PointF[] { new PointF(0, 0),
					new PointF(bmpWidth, 0),
					new PointF(bmpWidth, bmpHeight),
					new PointF(0, bmpHeight) };
			info.pfsMdy = new PointF[] { new PointF(0, 0),
					new PointF(bmpWidth, 0),
					new PointF(bmpWidth, bmpHeight),
					new PointF(0, bmpHeight) };
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}

	public static Bundle exportPdf(ScanProjectInfo projectInfo, File distFile) {
		Context context = MyApplication.getAppContext();
		Rectangle pageSize = PageSize.A4;
		// The stored size is matched against the localized page-size strings; a null or unmatched
		// value keeps A4.
		if (context.getString(R.string.pageSize_A3).equals(projectInfo.pageSize))
			pageSize = PageSize.A3;
		else if (context.getString(R.string.pageSize_A4).equals(projectInfo.pageSize))
			pageSize = PageSize.A4;
		else if (context.getString(R.string.pageSize_A5).equals(projectInfo.pageSize))
			pageSize = PageSize.A5;
		else if (context.getString(R.string.pageSize_B5).equals(projectInfo.pageSize))
			pageSize = PageSize.B5;
		else if (context.getString(R.string.pageSize_US_Legal).equals(projectInfo.pageSize))
			pageSize = PageSize.LEGAL;

		return writePdf(projectInfo, distFile, pageSize);
	}

	private static Bundle writePdf(ScanProjectInfo projectInfo, File distFile, Rectangle pageSize) {
		Bundle result = new Bundle();
		File dest = distFile;
		FileOutputStream pdfOut = null;
		File temp = null;
		try {
			// On Android the separator is '/', so this substring is the bare file name that
			// getName already returns.
			String fileName = dest.getName().trim().substring(dest.getName().trim().lastIndexOf("/") + 1);
			int i = 0;
			// Picks a free name by inserting a counter before the extension, e.g. scan.pdf, then
			// scan(1).pdf, then scan(2).pdf. A name without a dot makes substring throw, and the
			// catch below turns that into isSuccess false.
			while (dest.exists()) {
				i++;
				String newName = fileName.substring(0, fileName.lastIndexOf(".")) + "(" + i + ")." + fileName.substring(fileName.lastIndexOf(".") + 1);
				dest = new File(dest.getParentFile().getAbsolutePath(), newName);
			}
			FileUtils.ensureExists(dest, true);

			Document document = new Document();
			document.setPageSize(pageSize);
			pdfOut = new FileOutputStream(dest);
			PdfWriter writer = PdfWriter.getInstance(document, pdfOut);
			document.open();

			int count = projectInfo.list.size();

			// Clears the cache before getDisplayFile is asked for each item's file.
			BitmapCache2.clearAll();

			for (int j = 0; j < count; j++) {

				ScanProjectItemInfo itemInfo = projectInfo.list.get(j);

				File file = BitmapCache2.getInstance().getDisplayFile(itemInfo);
				// Items whose file is missing, fails to decode or comes back null from adjustTone
				// are skipped, so the PDF can have fewer pages than the project has items.
				if (file == null || !file.exists()) {
					continue;
				}

				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());

				if (bm == null) {
					continue;
				}

				// 旋转
				bm = ImageTool.rotateBitmap(bm, itemInfo.degree);

				// 调整亮度和对比度
				bm = ImageTool.adjustTone(bm, itemInfo.brightness, itemInfo.contrast);

				if (bm == null) {
					continue;
				}

				// Writing a full-quality JPEG to a temp file lets the PDF library load the
				// processed bitmap as an Image. The same variable is reused for every page so the
				// catch can delete whichever temp file is left.
				temp = new File(AppDirectories.getTempProjectsDir(), System.currentTimeMillis() + ".temp");
				FileOutputStream tempOut = new FileOutputStream(temp);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, tempOut);
				tempOut.close();
				Image img = Image.getInstance(temp.getAbsolutePath());
				img.setAlignment(Image.MIDDLE);
				float imgWidth = img.getScaledWidth();
				float imgHeight = img.getScaledHeight();

				// Takes the smaller of the page-to-image width and height ratios, so the image
				// fits both ways while keeping its aspect ratio.
				final float scale = fitScale(pageSize.getWidth(), pageSize.getHeight(), imgWidth, imgHeight);

				img.scalePercent(scale);

				// These scaled sizes, not scalePercent, decide the drawn size because addImage
				// takes them explicitly. With A4 at 595×842 and image dimensions 1190×1684, the
				// scale is 0.5, giving 595×842; both reach the page, so each is cut by 20 to
				// 575×822, and the offsets below are (595−575)/2 = 10 and (842−822)/2 = 10.
				imgHeight = imgHeight * scale;
				imgWidth = imgWidth * scale;

				imgWidth = imgWidth >= pageSize.getWidth() ? pageSize.getWidth() - 20f : imgWidth;
				imgHeight = imgHeight >= pageSize.getHeight() ? pageSize.getHeight() - 20f : imgHeight;

				document.newPage();

				PdfContentByte cb = writer.getDirectContent();
				cb.rectangle(pageSize);

				float pW = pageSize.getWidth();
				float pH = pageSize.getHeight();

				// The a and d matrix entries are the width and height to draw, and the last two
				// place the lower-left corner so the image is centred.
				cb.addImage(img, imgWidth, 0, 0, imgHeight, (pW - imgWidth) / 2, (pH - imgHeight) / 2);

				// 删除临时文件
				if (temp.exists()) {
					temp.delete();
				}

			}
			document.close();

			result.putBoolean("isSuccess", true);
			result.putSerializable("file", dest);

			return result;

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the document is never closed; the stream is closed quietly, and the
			// result still carries the chosen file so the caller can see which path was attempted.
			CloseUtils.closeQuietly(pdfOut);
			if (temp != null && temp.exists()) {
				temp.delete();
			}
		}

		result.putBoolean("isSuccess", false);
		result.putSerializable("file", dest);

		return result;
	}

	/**
	 * 从4点的cnt中截取指定位置尺寸的位图
	 * @param src
	 * @param dstSize
	 * @param cnt
	 * @param qualityType
	 * @return
	 */
	public static Bitmap correctPerspective(Bitmap src, IntPoint dstSize, PointF[] cnt, ProcessQualityType qualityType) {
		Bitmap rBitmap = src;
		if (rBitmap == null)
			return null;
		// A non-positive target size returns the source unchanged rather than allocating an empty
		// array.
		if (dstSize.x <= 0 || dstSize.y <= 0)
			return rBitmap;
		try {
			int[] srcPixels = new int[rBitmap.getWidth() * rBitmap.getHeight()];
			int[] dstPixels = new int[dstSize.x * dstSize.y];
			rBitmap.getPixels(srcPixels, 0, rBitmap.getWidth(), 0, 0, rBitmap.getWidth(), rBitmap.getHeight());
			// The source and target pixel arrays must both exist in memory at once; an
			// OutOfMemoryError before createBitmap leaves rBitmap as the source, so the caller
			// gets the unwarped image.
			ImageTool.warpPixels(srcPixels,
					new IntPoint(rBitmap.getWidth(), rBitmap.getHeight()),
					dstPixels, dstSize, cnt,
					ProcessQualityType.ProcessQualityTypeHigh);

			// RGB_565 drops alpha, so the transparent (0) pixels that warpPixels writes outside
			// the source end up black.
			rBitmap = Bitmap.createBitmap(dstSize.x, dstSize.y, Bitmap.Config.RGB_565);

			// 利用创建的空位图和新的像素数组填充位图
			rBitmap.setPixels(dstPixels, 0, rBitmap.getWidth(), 0, 0, rBitmap.getWidth(), rBitmap.getHeight());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return rBitmap;
	}

	private static int blendColor(int pixel1, int pixel2, float proportion) {
		// Each channel is a linear mix in which proportion is pixel2's share, e.g. reds 200 and
		// 100 at 0.25 give 200×0.75 + 100×0.25 = 175.
		int dstR = (int) (Color.red(pixel1) * (1 - proportion) + Color.red(pixel2) * proportion);
		int dstG = (int) (Color.green(pixel1) * (1 - proportion) + Color.green(pixel2) * proportion);
		int dstB = (int) (Color.blue(pixel1) * (1 - proportion) + Color.blue(pixel2) * proportion);
		int dstA = (int) (Color.alpha(pixel1) * (1 - proportion) + Color.alpha(pixel2) * proportion);
		return Color.argb(dstA, dstR, dstG, dstB);
	}

	private static boolean warpPixels(int[] srcPixels, IntPoint srcSize, int[] dstPixels, IntPoint dstSize, PointF[] cnt, ProcessQualityType qualityType) {
		try {
			int srcWidth = srcSize.x;
			int srcHeight = srcSize.y;
			int dstWidth = dstSize.x;
			int dstHeight = dstSize.y;

			// cnt is read clockwise from top-left: each target row starts on the left edge
			// cnt[0]→cnt[3] and ends on the right edge cnt[1]→cnt[2]. Points are spaced evenly
			// along the edges and across each row, so this is bilinear corner interpolation, not a
			// projective transform. E.g. with cnt[0]=(0,0), cnt[3]=(0,200) and a height of 100,
			// row 10 starts at source y = 20.
			float srcXStepHeight = (cnt[3].x - cnt[0].x) / dstHeight;
			float srcYStepHeight = (cnt[3].y - cnt[0].y) / dstHeight;
			float dstXStepHeight = (cnt[2].x - cnt[1].x) / dstHeight;
			float dstYStepHeight = (cnt[2].y - cnt[1].y) / dstHeight;
			for (int y = 0; y < dstHeight; y++) {
				float srcSX = cnt[0].x + y * srcXStepHeight;
				float srcSY = cnt[0].y + y * srcYStepHeight;
				float dstSX = cnt[1].x + y * dstXStepHeight;
				float dstSY = cnt[1].y + y * dstYStepHeight;
				float srcXStepWidth = (dstSX - srcSX) / dstWidth;
				float srcYStepWidth = (dstSY - srcSY) / dstWidth;
				for (int x = 0; x < dstWidth; x++) {
					// 获取源图像的坐标 与 目标图像的 坐标.
					float srcXn = srcSX + srcXStepWidth * x;
					float srcYn = srcSY + srcYStepWidth * x;
					// The cast truncates toward zero, so a coordinate such as −0.5 becomes 0 and
					// still counts as in range.
					int sx = (int) srcXn;
					int sy = (int) srcYn;
					int dstIndex = y * dstWidth + x;
					int srcIndex = sy * srcWidth + sx;
					// Both coordinates are checked before srcIndex is used, so samples outside the
					// source become transparent instead of indexing out of bounds.
					if (!isInRange(0, srcWidth, sx) || !isInRange(0, srcHeight, sy)) {
						dstPixels[dstIndex] = Color.TRANSPARENT;
						continue;
					}
					if (ProcessQualityType.ProcessQualityTypeHigh == qualityType) {
						// The fractions are the blend weights, e.g. x = 10.25 gives 75 % of column
						// 10 and 25 % of column 11.
						float xWeight = srcXn - sx;
						float yWeight = srcYn - sy;
						int x1;
						int y1;

						boolean calc = true;

						// At the last column the right neighbour is missing, so the pixel is used
						// unblended; calc remembers this so the lower row below is sampled the
						// same way.
						x1 = sx + 1;
						calc = isInRange(0, srcWidth, x1);
						if (calc)
							dstPixels[dstIndex] = blendColor(srcPixels[srcIndex], srcPixels[srcIndex + 1], xWeight);
						else
							dstPixels[dstIndex] = srcPixels[srcIndex];
						y1 = sy + 1;
						// If a row below exists, the horizontally blended top value is mixed with
						// the lower row by yWeight; on the last row the horizontal result stays.
						if (isInRange(0, srcHeight, y1))
							dstPixels[dstIndex] = blendColor(dstPixels[dstIndex], calc ? blendColor(srcPixels[srcIndex + srcWidth], srcPixels[srcIndex + srcWidth + 1], xWeight) : srcPixels[srcIndex + srcWidth], yWeight);
					} else
						dstPixels[dstIndex] = srcPixels[srcIndex];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the smaller ratio, so the image fits inside the target on both axes, e.g. a 600×1200
	 * image in a 300×300 target gives min(0.5, 0.25) = 0.25.
	 */
	private static float fitScale(float targetW, float targetH, float imgW, float imgH) {
		float sW = targetW / imgW;
		float sH = targetH / imgH;
		float s = sW > sH ? sH : sW;
		return s;
	}

	/**
	 * Clamps a channel to 0..255, e.g. −5 becomes 0 and 300 becomes 255.
	 */
	public static int clampColor(int value) {
		if (value <= 255) {
			if (value < 0)
				value = 0;
		} else
			value = 255;
		return value;
	}

	/**
	 * The range is half-open, so max itself is out of range, matching array bounds for a width or
	 * height.
	 */
	private static boolean isInRange(int min, int max, int nValue) {

		if (nValue >= min && nValue < max)
			return true;

		return false;
	}

	/**
	 * 调整亮度和对比度
	 * @param src
	 * @param deviation 亮度
	 * @param contrast 对比度
	 * @return
	 */
	public static Bitmap adjustBrightnessContrast(Bitmap src, int deviation, int contrast) {
		Bitmap rBitmap = src;
		if (rBitmap == null)
			return null;
		// −1 for both values means no adjustment and returns the same instance.
		if (deviation == -1 && contrast == -1)
			return rBitmap;
		try {
			// Brightness 50 maps to 1.0, and contrast 20 maps to (20+20)/40 = 1.0.
			float brightness = deviation / 50f;
			float contractF = (contrast + 20) / 40f;
			int w = src.getWidth();
			int h = src.getHeight();

			int[] pix = new int[w * h];
			src.getPixels(pix, 0, w, 0, 0, w, h);

			int[] result = filter(pix, w, h, brightness, contractF);

			// 利用创建的空位图和新的像素数组填充位图
			rBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			rBitmap.setPixels(result, 0, w, 0, 0, w, h);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return rBitmap;
	}

    public static Bitmap toGrayscale(Bitmap srcBmp) {
        if (srcBmp == null)
            return null;

        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns the matrix into a luminance-weighted gray conversion, and drawing
        // into an RGB_565 bitmap drops any alpha.
        colorMatrix.setSaturation(0);

        int w = srcBmp.getWidth();
        int h = srcBmp.getHeight();
        try {
            Bitmap modifiedBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(modifiedBmp);

            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

            canvas.drawBitmap(srcBmp, 0, 0, paint);

            return modifiedBmp;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an Exception was caught, in which case the unconverted source is
        // returned.
        return srcBmp;
    }

    /**
     * 以平均颜色为中心调整图片的亮度和对比度
     *
     * @param srcBmp
     * @param deviation 亮度
     * @param contrast 对比度
     * @return
     */
	public static Bitmap adjustTone(Bitmap srcBmp, int deviation, int contrast) {
		Bitmap rBitmap = srcBmp;
		if (rBitmap == null)
			return null;
		if (deviation == -1 && contrast == -1)
			return rBitmap;

		int srcWidth = srcBmp.getWidth();
		int srcHeight = srcBmp.getHeight();

		// With deviation 50 and contrast 20 both factors are 1.0 and pixels stay about the same,
		// apart from int truncation.
		float deviationF = deviation / 50f;
		float contractF = (contrast + 20) / 40f;

		int[] pixels = null;
		int[] newpixels = null;

		try {
			pixels = new int[srcWidth * srcHeight];
			newpixels = new int[pixels.length];
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return rBitmap;
		}

		srcBmp.getPixels(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);

		// The first pass takes the mean of each channel over every pixel; the array holds them in
		// r, g, b order despite its name.
		int[] avgBgrArray = new int[3];
		double avgr = 0;
		double avgg = 0;
		double avgb = 0;
		for (int row = 0; row < srcHeight; row++) {
			for (int col = 0; col < srcWidth; col++) {
				int pos = row * srcWidth + col;
				int r = ((pixels[pos] >> 16) & 0xff);
				int g = ((pixels[pos] >> 8) & 0xff);
				int b = ((pixels[pos]) & 0xff);
				avgr += r;
				avgg += g;
				avgb += b;
			}
		}
		avgr /= (double) pixels.length;
		avgg /= (double) pixels.length;
		avgb /= (double) pixels.length;

		avgBgrArray[0] = (int) avgr;
		avgBgrArray[1] = (int) avgg;
		avgBgrArray[2] = (int) avgb;
		for (int row = 0; row < srcHeight; row++) {
			for (int col = 0; col < srcWidth; col++) {
				int pos = row * srcWidth + col;
				int a = ((pixels[pos] >> 24) & 0xff);
				int r = ((pixels[pos] >> 16) & 0xff);
				int g = ((pixels[pos] >> 8) & 0xff);
				int b = ((pixels[pos]) & 0xff);

				int dif_r = r - avgBgrArray[0];
				int dif_g = g - avgBgrArray[1];
				int dif_b = b - avgBgrArray[2];

				// Each channel becomes its distance from the mean times contractF, plus the mean
				// times deviationF. E.g. mean 100, value 150, contrast 60 (factor 2.0) and
				// deviation 50 (factor 1.0): 50×2 + 100 = 200. With deviation 25 it is 100 + 50 =
				// 150.
				r = (int) (dif_r * contractF) + (int) (avgBgrArray[0] * deviationF);
				g = (int) (dif_g * contractF) + (int) (avgBgrArray[1] * deviationF);
				b = (int) (dif_b * contractF) + (int) (avgBgrArray[2] * deviationF);

				// Alpha is carried over unchanged, and the ARGB_8888 output keeps it.
				newpixels[pos] = ((a << 24) | (clampColor(r) << 16)
						| (clampColor(g) << 8) | clampColor(b));
			}
		}

		try {
			rBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		rBitmap.setPixels(newpixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
		return rBitmap;
	}

    public static Bitmap binarizeOtsu(Bitmap srcBmp) {
        if (srcBmp == null)
            return null;

        int srcWidth = srcBmp.getWidth();
        int srcheight = srcBmp.getHeight();
        int npix = srcWidth * srcheight;
        // gray is indexed [x][y] and holds the gray value repeated in three bytes; only the low
        // byte is read later.
        int[][] gray = new int[srcWidth][srcheight];
        int[] pixels = new int[npix];

        srcBmp.getPixels(pixels, 0, srcWidth, 0, 0, srcWidth, srcheight);
        int g, sum = 0, threshold = 0;
        for (int i = 0; i < srcWidth; i++) {
            for (int j = 0; j < srcheight; j++) {

                int pos = j * srcWidth + i;
                int col = pixels[pos];
                int red = (col >> 16) & 0xff;
                int green = (col >> 8) & 0xff;
                int blue = (col) & 0xff;
                // Gray uses the 0.3/0.59/0.11 luminance weights, truncated to an int.
                g = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
                gray[i][j] = (g << 16) + (g << 8) + g;
                sum += g;
            }
        }
        int n = srcWidth * srcheight; // 总像素数
        // sum / n is integer division, so u is the mean rounded down.
        float u = sum / n; // 平均灰度
        int count1 = 0;
        int count2 = 0;
        int sum1 = 0;
        int sum2 = 0;
        for (int i = 0; i < srcWidth; i++)
            for (int j = 0; j < srcheight; j++) {
                if ((gray[i][j] & 0xff) < u) {
                    sum1 += gray[i][j] & 0xff;
                    count1++;
                } else {
                    sum2 += gray[i][j] & 0xff;
                    count2++;
                }
            }

        // A uniform image leaves one side empty; the source is returned unbinarized.
        if (count1 <= 0 || count2 <= 0)
            return srcBmp;

        int otsuWU = sum2 / count2;
        int otsuWL = sum1 / count1;

        // 在上下两部分的平均灰度之间寻找类间方差最大的阈值
        float[] otsuPlist = new float[(otsuWU - otsuWL) + 1];
        int lstIndex = 0;
        for (int threshol = otsuWL; threshol < otsuWU + 1; threshol++) {
            count1 = 0;
            count2 = 0;
            sum1 = 0;
            sum2 = 0;
            for (int i = 0; i < srcWidth; i++)
                for (int j = 0; j < srcheight; j++) {
                    // Inside this loop the lower class (≤ threshold) goes into sum2/count2 and the
                    // upper into sum1/count1. Each is reduced to a class mean, and the score is
                    // the between-class variance, the pixel-share-weighted squared distance of
                    // each class mean from u.
                    if ((gray[i][j] & 0xff) < threshol + 1) {
                        sum2 += gray[i][j] & 0xff;
                        count2++;
                    } else {
                        sum1 += gray[i][j] & 0xff;
                        count1++;
                    }
                }
            if (count1 <= 0 || count2 <= 0)
                return srcBmp;
            sum1 = sum1 / count1;
            sum2 = sum2 / count2;

            otsuPlist[lstIndex++] = (count1 / (float) npix) * (sum1 - u) * (sum1 - u) + (count2 / (float) npix) * (sum2 - u) * (sum2 - u);
        }
        // The strict comparison keeps the first threshold on ties, and index is an offset from
        // otsuWL.
        float max = otsuPlist[0];
        int index = 0;
        for (int i = 1; i < otsuPlist.length; i++) {
            if (max < otsuPlist[i]) {
                index = i;
                max = otsuPlist[i];
            }
        }
        threshold = index + otsuWL;
        for (int i = 0; i < srcWidth; i++)
            for (int j = 0; j < srcheight; j++) {
                int pos = j * srcWidth + i;
                // Pixels up to the threshold, inclusive, become black and the rest become white.
                if ((gray[i][j] & 0xff) <= threshold)
                    pixels[pos] = Color.rgb(0, 0, 0);
                else
                    pixels[pos] = Color.rgb(255, 255, 255);
            }
        Bitmap result = Bitmap.createBitmap(srcWidth, srcheight, Bitmap.Config.RGB_565);
        // 利用创建的空位图和新的像素数组填充位图
        result.setPixels(pixels, 0, srcWidth, 0, 0, srcWidth, srcheight);
        return result;
    }
    
	public static Bitmap makeRoundMarker(Context context, Bitmap marker, int radius, int offsetX, int offsetY) {
		if (marker == null)
			return null;
		// The output is radius pixels on each side, and the disc is inscribed in that square.
		Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, radius, radius);
		final RectF rectF = new RectF(rect);
		final float roundPx = radius * 0.5f;
		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		// The black disc is a mask: with SRC_IN the marker survives only where the disc is opaque,
		// and offsetX and offsetY shift the marker under it.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(marker, offsetX, offsetY, paint);

		// SRC_IN is still set, so the green crosshair (20 px each way) and the white ring are
		// clipped to the disc.
		paint.setColor(0xff00ff00);
		canvas.drawLine(radius/2 - 10, radius/2, radius/2 + 10, radius/2, paint);
    	canvas.drawLine(radius/2, radius/2 - 10, radius/2, radius/2 + 10, paint);
		
		paint.setStrokeWidth(ScreenUtils.getDensity(context) * 2);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// The ring's centre line is one density unit inside the edge and its stroke is two units
		// wide, so the stroke ends at the disc's edge.
		canvas.drawCircle(radius / 2, radius / 2, radius / 2 - ScreenUtils.getDensity(context) * 1, paint);

		return output;
	}

	public static void tintViewDrawable(Context context, View view, int res, int colorNormal, int colorActive) {
		Drawable drawable = ContextCompat.getDrawable(context, res);
		// ColorStateList takes the first matching state set, so pressed and selected both give the
		// active colour, and the empty set, placed last, is the default.
		int[] colors = new int[] {
				ContextCompat.getColor(context, colorActive),
				ContextCompat.getColor(context, colorActive),
				ContextCompat.getColor(context, colorNormal),
		};
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_selected },
				new int[] {},
		};

		ColorStateList colorList = new ColorStateList(states, colors);
		StateListDrawable background = new StateListDrawable();
		background.addState(states[0], drawable);
		background.addState(states[1], drawable);
		background.addState(states[2], drawable);

		Drawable.ConstantState constantState = background.getConstantState();
		// A new drawable from the constant state is wrapped and mutated so the tint list stays on
		// this copy and not on others that share the same resource's state.
		drawable = DrawableCompat.wrap(constantState != null ? constantState.newDrawable() : background).mutate();

		DrawableCompat.setTintList(drawable, colorList);
		// The bounds use the drawable's own minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		if (view instanceof AppCompatImageView)
			((AppCompatImageView)view).setImageDrawable(drawable);

		if (view instanceof ImageView)
			((ImageView)view).setImageDrawable(drawable);

		if (view instanceof AppCompatImageButton)
			((AppCompatImageButton)view).setImageDrawable(drawable);
	}

}
