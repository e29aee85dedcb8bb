/*
 * The constructor alone sets all three values. The class stores both an image URI and a resource
 * id without choosing between them or checking that either is set.
 */
package com.brivazo.tt.ui.vo;

/**
 * One GaAdapter row: a title with an image from a URI or a resource id.
 */
public class GaData {
	private String title;
	private String imgUri;
	private int imgRes;

	public GaData(String title, String imgUri, int imgRes) {
		this.title = title;
		this.imgUri = imgUri;
		this.imgRes = imgRes;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUri() {
		return imgUri;
	}

	public int getImgRes() {
		return imgRes;
	}
}
