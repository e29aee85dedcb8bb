/*
 * Holds the display data for one list item: an image given as a local resource id or as a network
 * string, a title, subtitle, quantity, group id and group name, a sign and a background each given
 * as a resource id or a URI string, and a disEnable flag. The constructors differ in which fields
 * they fill. The 8-argument and 4-argument ones set the background and sign resource ids to the
 * class defaults, and the 11-argument one takes them as given. The no-argument and 3-argument ones
 * leave both at 0. All fields stay mutable through plain getters and setters.
 */
package com.brivazo.tt.ui.vo;

import com.brivazo.tt.R;

public class TaData {
	/**
	 * Zero is also the int default, so a bgResid never assigned reads as NONE_BG_RESID.
	 */
	public static final int NONE_BG_RESID = 0;
	// default list item bg
	public static final int DEFAULT_BG_RESID = R.drawable.common_lvitem_bg;
	public static final int DEFAULT_SGIN_RESID = R.drawable.common_item_sign;

	private int groupId;
	private String group;// or title
	private String img;// net url
	private int imgResId;// local load
	private String title;// main title
	private String subtitle; // sub title
	private int qty;// number

	private String sginUri;// sgin set from Uri
	private int sginResid;// sgin set default is DEFAULT_SGIN_RESID

	private String bguri;// bg set from Uri
	private int bgResid;// bg set by resid "none" use DEFAULT_BG_RESID

	private boolean disEnable;// set true if disable the touch func

	/**
	 * Every field keeps its Java default here: strings null, ints 0, disEnable false.
	 */
	public TaData() {
	}

	/**
	 * default style for one data vo
	 * 
	 * @param imgResId
	 *            local resource id
	 * @param img
	 *            load from the network
	 * @param title
	 *            txt
	 */
	public TaData(int imgResId, String img, String title) {
		// bgResid and sginResid are not assigned here, so they stay 0 rather than taking the
		// DEFAULT_ values.
		this.imgResId = imgResId;
		this.img = img;
		this.title = title;
	}

	public TaData(int groupId, String group, int imgResId, String img,
			String title, String subtitle, int qty, String sginUri) {
		this.group = group;
		this.groupId = groupId;
		this.img = img;
		this.title = title;
		this.subtitle = subtitle;
		this.imgResId = imgResId;
		this.qty = qty;
		this.sginUri = sginUri;

		// Resource-id defaults are applied here, and the background URI is left null.
		this.bgResid = DEFAULT_BG_RESID;
		bguri = null;
		this.sginResid = DEFAULT_SGIN_RESID;
	}

	public TaData(int groupId, String group, int imgResId, String img,
			String title, String subtitle, int qty, int sginResid,
			String sginuri, int bgResid, String bguri) {
		this.groupId = groupId;
		this.group = group;
		this.imgResId = imgResId;
		this.img = img;
		this.title = title;
		this.subtitle = subtitle;
		this.qty = qty;
		this.sginUri = sginuri;

		this.bgResid = bgResid;
		this.bguri = bguri;
		this.sginResid = sginResid;
	}

	/**
	 * group, img, imgResId, qty and sginUri are not set here and keep their defaults (null or 0).
	 */
	public TaData(int groupId, String title, String subtitle, boolean disEnable) {
		this.groupId = groupId;
		this.title = title;
		this.subtitle = subtitle;
		setDisEnable(disEnable);
		this.bgResid = DEFAULT_BG_RESID;
		this.sginResid = DEFAULT_SGIN_RESID;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	/**
	 * getSgin and setSgin work on the URI string, while getSginid and setSginid work on the
	 * resource id sginResid.
	 */
	public String getSgin() {
		return sginUri;
	}

	public void setSgin(String sgin) {
		this.sginUri = sgin;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getBgResid() {
		return bgResid;
	}

	public void setBgResid(int bgResid) {
		this.bgResid = bgResid;
	}

	public String getBguri() {
		return bguri;
	}

	public void setBguri(String bguri) {
		this.bguri = bguri;
	}

	public int getSginid() {
		return sginResid;
	}

	public void setSginid(int sginid) {
		this.sginResid = sginid;
	}

	public boolean isDisEnable() {
		return disEnable;
	}

	public void setDisEnable(boolean disEnable) {
		this.disEnable = disEnable;
	}
}
