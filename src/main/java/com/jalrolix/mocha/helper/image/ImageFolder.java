package com.jalrolix.mocha.helper.image;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Folder object's info
 *
 */
public class ImageFolder implements Serializable {
	// Folder's name and path
	private String name = null;
	private String thumbPath = null;

	// List of ImageInfo objects which stores
	// the information of the images in this folder
	private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

	/**
	 * Stored apart from images, so it need not match images.size(); negative values are clamped to
	 * 0.
	 */
	private int count;

	public void setName(String name) {
		this.name = name;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	/**
	 * Returns the live list, so changes made through it change this folder.
	 */
	public ArrayList<ImageInfo> getImages() {
		return images;
	}

	public String getName() {
		return name;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void addImage(ImageInfo image) {
		images.add(image);

	}

	/**
	 * Returns null when the folder holds no images.
	 */
	public ImageInfo getFirstImage() {
		if (!images.isEmpty()) {
			return images.get(0);
		}
		return null;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		if(count < 0){
			this.count = 0;
			return;
		}
		this.count = count;
	}
}
