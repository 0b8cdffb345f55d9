/*
 * Holds one stamp as read from and written to JSON: its ID, category, image URLs, local image
 * paths and several integer settings. With decamelize, the JsonPullParser model annotation maps
 * each camelCase field to an underscore key such as stamp_id, and unknown keys are skipped rather
 * than rejected. The local-path getters do not return the stored string as is but rebuild it from
 * its "/data" segment.
 */
package jp.co.pelberix.szchat.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(
    decamelize = true
    ,treatUnknownKeyAsError = false
)
public class Stamp {
	private int stampId;// スタンプID
	private long category;// カテゴリID
	private String image;// スタンプイメージ（URL）
	private String imageThum;// スタンプイメージサムネール（URL）
	private String localImage;// スタンプイメージ（localPath）
	private String localImageThum;// スタンプイメージサムネール（localPath）
	private int expireDays;// 使用可能期間
	private int fileType;
	private int dlType;
	private int directionType;
	private int version;// バージョン

	public int getStampId() {
		return stampId;
	}

	public void setStampId(int stampId) {
		this.stampId = stampId;
	}

	public long getCategory() {
		return category;
	}

	public void setCategory(long category) {
		this.category = category;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImageThum() {
		return imageThum;
	}

	public void setImageThum(String imageThum) {
		this.imageThum = imageThum;
	}

	public int getExpireDays() {
		return expireDays;
	}

	public void setExpireDays(int expireDays) {
		this.expireDays = expireDays;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getDlType() {
		return dlType;
	}

	public void setDlType(int dlType) {
		this.dlType = dlType;
	}

	public int getDirectionType() {
		return directionType;
	}

	public void setDirectionType(int directionType) {
		this.directionType = directionType;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Null gives an empty string. Otherwise the part from the first "/data" up to the last slash
	 * is joined with "/" to the last segment, which keeps its own leading slash: "/x/data/a/b.png"
	 * gives "/data/a" + "/" + "/b.png", that is "/data/a//b.png". A non-null path with no "/data"
	 * makes substring throw StringIndexOutOfBoundsException.
	 */
	public String getLocalImage() {
		String path = "";
		if (localImage == null) {
			return "";
		} else {
			String fileDir = localImage.substring(localImage.indexOf("/data"),localImage.lastIndexOf("/"));
			String fileName = localImage.substring(localImage.lastIndexOf("/"));
			path = fileDir + "/" + fileName;
		}
		return path;
	}

	public void setLocalImage(String localImage) {
		this.localImage = localImage;
	}

	/**
	 * Rebuilds the thumbnail path the same way as getLocalImage, with the same empty result on
	 * null.
	 */
	public String getLocalImageThum() {
		String path = "";
		if (localImageThum == null) {
			return "";
		} else {
			String fileDir = localImageThum.substring(localImageThum.indexOf("/data"),localImageThum.lastIndexOf("/"));
			String fileName = localImageThum.substring(localImageThum.lastIndexOf("/"));
			path = fileDir + "/" + fileName;
		}
		return path;
	}

	public void setLocalImageThum(String localImageThum) {
		this.localImageThum = localImageThum;
	}

}
