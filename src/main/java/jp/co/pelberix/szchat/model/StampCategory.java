/*
 * Holds one stamp category: its name, active and locked image URLs, their local paths and the list
 * of stamps it contains. The @JsonModel settings map camelCase fields to underscore keys and skip
 * unknown keys; StampCategoryGen reads and writes the same keys and hands the stamps array to
 * StampGen.
 */
package jp.co.pelberix.szchat.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(
    decamelize = true
    ,treatUnknownKeyAsError = false
)
public class StampCategory {
	private String name;// カテゴリ名
	private String image;// カテゴリイメージ（URL）
	private String noActiveImage;// ロックイメージ（URL）
	private String localImage;// カテゴリイメージ（localPath）
	private String localNoActiveImage;// ロックイメージ（localPath）
	private List<Stamp> stamps;// スタンプリスト
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getNoActiveImage() {
		return noActiveImage;
	}

	public void setNoActiveImage(String noActiveImage) {
		this.noActiveImage = noActiveImage;
	}

	/**
	 * Same rebuild as Stamp.getLocalImage: null gives "", otherwise the part from "/data" to the
	 * last slash, then "/", then the final segment with its own slash; no "/data" makes substring
	 * throw.
	 */
	public String getLocalImage() {
		String path = "";
		if(localImage == null){
			return "";
		}else{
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
	 * Rebuilds the locked-image path the same way as getLocalImage.
	 */
	public String getLocalNoActiveImage() {
		String path = "";
		if(localNoActiveImage == null){
			return "";
		}else{
			String fileDir = localNoActiveImage.substring(localNoActiveImage.indexOf("/data"),localNoActiveImage.lastIndexOf("/"));
			String fileName = localNoActiveImage.substring(localNoActiveImage.lastIndexOf("/"));
			path = fileDir + "/" + fileName;
		}
		return path;
	}

	public void setLocalNoActiveImage(String localNoActiveImage) {
		this.localNoActiveImage = localNoActiveImage;
	}
	
	public List<Stamp> getStamps() {
		return stamps;
	}

	public void setStamps(List<Stamp> stamps) {
		this.stamps = stamps;
	}
}
