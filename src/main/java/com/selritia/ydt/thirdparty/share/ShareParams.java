/*
 * Carries one share request's settings as plain fields; being Serializable lets it be put into an
 * Intent or Bundle. Only setPlatform(String) does any work, parsing a trimmed number and falling
 * back to 0.
 */
package com.selritia.ydt.thirdparty.share;

import java.io.Serializable;

/**
 * 分享参数，由 ShareManager 作为 "ShareParams" 传给 ShareActivity。
 * platform 见 ShareManager.SHARE_PLATFORM_*，type 见 ShareManager.SHARE_TYPE_*
 */
public class ShareParams implements Serializable {

	/**
	 * Explicit version id, so recompiling the class does not change the id of its serialized form.
	 */
	private static final long serialVersionUID = 1L;

	private int platform;
	private String key;
	private int type;
	private boolean isFriendScene;
	private String title;
	private String summary;
	private String imagePath;
	private String actionUrl;
	private String dataUrl;

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	/**
	 * 网页传来的平台编号（"1"~"4"），无法识别时为 0
	 */
	public void setPlatform(String platform) {
		try {
			// Example: " 3 " trims to "3" and gives 3; "abc" throws NumberFormatException and null
			// throws NullPointerException, and both reach the catch, giving 0. A number outside 1
			// to 4, such as "7", is kept as is.
			this.platform = Integer.parseInt(platform.trim());
		} catch (Exception e) {
			this.platform = 0;
		}
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isFriendScene() {
		return isFriendScene;
	}

	/**
	 * @param isFriendScene 是否分享到朋友圈（微信、易信）
	 */
	public void setFriendScene(boolean isFriendScene) {
		this.isFriendScene = isFriendScene;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	@Override
	public String toString() {
		// key is left out of the string; every other field is printed.
		return "ShareParams [platform=" + platform + ", type=" + type + ", isFriendScene=" + isFriendScene
				+ ", title=" + title + ", summary=" + summary + ", imagePath=" + imagePath + ", actionUrl="
				+ actionUrl + ", dataUrl=" + dataUrl + "]";
	}
}
