/*
 * Holds everything needed to place and draw one cell of a grid: its position and span in rows and
 * columns, an image with placeholders for loading and failure, a link string, optional caption
 * text with its styling, and a free string map. Each of the four shorter constructors delegates to
 * the full eighteen-argument one, which only copies arguments into fields, so no value is checked
 * or derived. After construction each field can be changed on its own through its setter.
 */
package com.belnolia.LoudSpeakerKaraoke.domain;

import android.graphics.drawable.Drawable;

import java.util.Map;

public class Gridcell {
	/**
	 * 自定义ID
	 */
	private int		id;
	/**
	 * 列
	 */
	private int 	col;
	
	/**
	 * 行
	 */
	private int 	row;
	/**
	 * 列跨度
	 */
	private int 	colspan;
	/**
	 * 行跨度
	 */
	private int 	rowspan;
	
	/**
	 * 图片
	 */
	private Drawable	image;
	/**
	 * 点击触发链接
	 */
	private String	src;
	
	/**
	 * 加载中
	 */
	private Drawable	loadingImage;
	/**
	 * 加载失败
	 */
	private Drawable	failImage;
	/**
	 * 图片宽度
	 */
	private int		imageWidth;
	
	/**
	 * 图片高度
	 */
	private int		imageHeight;
	
	/**
	 * 图片MD5参数
	 */
	private String	imgmd5;
	
	/**
	 * 文本文字
	 */
	private String	text;
	
	/**
	 * 文本高度
	 */
	private int		textHeight;
	
	/**
	 * 字体大小
	 */
	private float	textSize;
	
	/**
	 * 字体颜色
	 */
	private int	textColor;
	
	/**
	 * 字体背景颜色
	 */
	private int	textBgColor;
	
	/**
	 * Extra key-value data with no fixed keys; null unless a map-taking constructor or setMap
	 * supplies one.
	 */
	private Map<String, String> map;
	
	/**
	 * Takes row before col and rowspan before colspan, unlike the other constructors; the
	 * delegation below swaps them back into col-first order, so a call such as (7, 2, 3, 1, 2,
	 * ...) stores row 2, col 3, rowspan 1, colspan 2. Image size and every text field default to 0
	 * or the empty string, and the map is null.
	 */
	public Gridcell(int id, int row, int col, int rowspan, int colspan, Drawable image, String src,
			Drawable loadingImage, Drawable failImage, String imgmd5) {
		this(id, col, row, colspan, rowspan, image, src, loadingImage,
				failImage, 0, 0, imgmd5, "", 0, 0, 0, 0, null);
	}

	/**
	 * Same as the full constructor with the map left null.
	 */
	public Gridcell(int id, int col, int row, int colspan, int rowspan, Drawable image,
			String src, Drawable loadingImage, Drawable failImage,
			int imageWidth, int imageHeight, String imgmd5, String text,
			int textHeight, float textSize, int textColor, int textBgColor) {
		this(id, col, row, colspan, rowspan, image, src, loadingImage, failImage,
				imageWidth, imageHeight, imgmd5, text, textHeight, textSize, textColor,
				textBgColor, null);
	}
	
	/**
	 * Leaves id at 0 and the map null, so every cell built this way shares id 0 until setId is
	 * called.
	 */
	public Gridcell(int col, int row, int colspan, int rowspan, Drawable image,
			String src, Drawable loadingImage, Drawable failImage,
			int imageWidth, int imageHeight, String imgmd5, String text,
			int textHeight, float textSize, int textColor, int textBgColor) {
		this(0, col, row, colspan, rowspan, image, src, loadingImage, failImage,
				imageWidth, imageHeight, imgmd5, text, textHeight, textSize, textColor,
				textBgColor, null);
	}
	
	/**
	 * Like the previous constructor but keeps the supplied map; id is still 0.
	 */
	public Gridcell(int col, int row, int colspan, int rowspan, Drawable image,
			String src, Drawable loadingImage, Drawable failImage,
			int imageWidth, int imageHeight, String imgmd5, String text,
			int textHeight, float textSize, int textColor, int textBgColor, Map<String, String> map) {
		this(0, col, row, colspan, rowspan, image, src, loadingImage, failImage,
				imageWidth, imageHeight, imgmd5, text, textHeight, textSize, textColor,
				textBgColor, map);
	}
	
	/**
	 * The constructor all others reach; it stores each argument as given, and the map is kept by
	 * reference, so later changes the caller makes to that map are visible through getMap.
	 */
	public Gridcell(int id, int col, int row, int colspan, int rowspan, Drawable image,
			String src, Drawable loadingImage, Drawable failImage,
			int imageWidth, int imageHeight, String imgmd5, String text,
			int textHeight, float textSize, int textColor, int textBgColor, Map<String, String> map) {
		super();
		this.id = id;
		this.col = col;
		this.row = row;
		this.colspan = colspan;
		this.rowspan = rowspan;
		this.image = image;
		this.src = src;
		this.loadingImage = loadingImage;
		this.failImage = failImage;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.imgmd5 = imgmd5;
		// Text is the empty string when built through the row-first constructor, but the other
		// constructors store whatever the caller passes, null included.
		this.text = text;
		this.textHeight = textHeight;
		this.textSize = textSize;
		this.textColor = textColor;
		this.textBgColor = textBgColor;
		this.map = map;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCol() {
		return col;
	}
	public void setCol(int col) {
		this.col = col;
	}
	public int getRow() {
		return row;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public int getColspan() {
		return colspan;
	}
	public void setColspan(int colspan) {
		this.colspan = colspan;
	}
	public int getRowspan() {
		return rowspan;
	}
	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}
	public Drawable getImage() {
		return image;
	}
	public void setImage(Drawable image) {
		this.image = image;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public Drawable getLoadingImage() {
		return loadingImage;
	}
	public void setLoadingImage(Drawable loadingImage) {
		this.loadingImage = loadingImage;
	}
	public Drawable getFailImage() {
		return failImage;
	}
	public void setFailImage(Drawable failImage) {
		this.failImage = failImage;
	}
	public int getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	public String getImgmd5() {
		return imgmd5;
	}
	public void setImgmd5(String imgmd5) {
		this.imgmd5 = imgmd5;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getTextHeight() {
		return textHeight;
	}
	public void setTextHeight(int textHeight) {
		this.textHeight = textHeight;
	}
	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	public int getTextColor() {
		return textColor;
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public int getTextBgColor() {
		return textBgColor;
	}
	
	public void setTextBgColor(int textBgColor) {
		this.textBgColor = textBgColor;
	}

	/**
	 * Returns the stored map itself, not a copy, and may return null.
	 */
	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
