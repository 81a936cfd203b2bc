/*
 * Immutable record of one image and the view showing it. Sizes are formatted as width x height
 * text, for example "1080x1920".
 */
package com.common.apm.bean;

/** 一张大于显示它的 View 的图片。 */
public class BigImageReportBean {

    private final String actName;
    private final String viewTrace;
    private final String imageTag;
    private final int imageWidth;
    private final int imageHeight;
    private final int viewWidth;
    private final int viewHeight;
    private final long imageLength;

    public BigImageReportBean(String actName, String viewTrace, String imageTag, int imageWidth, int imageHeight,
            int viewWidth, int viewHeight, long imageLength) {
        this.actName = actName;
        this.viewTrace = viewTrace;
        this.imageTag = imageTag;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.imageLength = imageLength;
    }

    public String getActName() {
        return actName;
    }

    public String getViewTrace() {
        return viewTrace;
    }

    public String getImageTag() {
        return imageTag;
    }

    public String getImageSize() {
        return imageWidth + "x" + imageHeight;
    }

    public String getViewSize() {
        return viewWidth + "x" + viewHeight;
    }

    /** 图片占用的字节数 */
    public long getImageLength() {
        return imageLength;
    }

    /** 图片像素数是 View 像素数的多少倍 */
    public float getExcRatio() {
        // Casting to float before multiplying avoids int overflow for large sizes. An image of
        // 1000x800 in a 500x400 view gives 800000 / 200000 = 4.0. A zero-sized view gives
        // Infinity, or NaN when the image is also empty.
        return (float) imageWidth * imageHeight / ((float) viewWidth * viewHeight);
    }
}
