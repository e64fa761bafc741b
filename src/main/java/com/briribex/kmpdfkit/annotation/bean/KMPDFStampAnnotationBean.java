/*
 * Describes a stamp tool as a pair: stampType names the kind and stampStruct holds that kind's
 * data. The data is a standard stamp resource, a text stamp configuration, or an image path with a
 * listener told about the image. The constructor does not check that the two agree, so callers
 * must pass matching ones, for example IMAGE with an ImageStamp.
 */
package com.briribex.kmpdfkit.annotation.bean;

import com.briribex.kmpdfkit.annotation.stamp.StampConfig;
import com.briribex.kmpdfkit.annotation.stamp.TextStampConfig;
import com.briribex.kmpdfkit.manager.controller.KMPDFStampController;

/**
 * A stamp tool: a standard stamp, a text stamp or an image stamp, described by stampStruct.
 */
public class KMPDFStampAnnotationBean extends KMPDFAnnotationBean {

    public enum StampType {STANDARD, TEXT, IMAGE}

    /**
     * Empty base type, so that a single field can hold the data of any of the three stamp kinds.
     */
    public static abstract class StampStruct {
    }

    public static class StandardStamp extends StampStruct {
        public StampConfig.STANDARD_STAMP_RES stampRes;

        public StandardStamp(StampConfig.STANDARD_STAMP_RES stampRes) {
            this.stampRes = stampRes;
        }
    }

    public static class TextStamp extends StampStruct {
        public TextStampConfig textStampConfig;

        public TextStamp(TextStampConfig textStampConfig) {
            this.textStampConfig = textStampConfig;
        }
    }

    public static class ImageStamp extends StampStruct {
        public String imagePath;
        public KMPDFStampController.OnImageStampCreateListener onImageStampCreateListener;

        public ImageStamp(String imagePath, KMPDFStampController.OnImageStampCreateListener onImageStampCreateListener) {
            this.imagePath = imagePath;
            this.onImageStampCreateListener = onImageStampCreateListener;
        }
    }

    public StampType stampType;
    public StampStruct stampStruct;

    public KMPDFStampAnnotationBean(String content, StampType stampType, StampStruct stampStruct) {
        super(content, AnnotationType.STAMP);
        this.stampType = stampType;
        this.stampStruct = stampStruct;
    }
}
