/*
 * Holds one gallery media entry, an image or a video: its path, selection flag, size, album, video
 * duration, content URI and creation time. The video flag is set to true by the six-argument
 * constructor or by setVideo. compareTo sorts newest first, while equals and hashCode compare by
 * object identity.
 */
package com.jalrolix.mocha.helper.image;

/**
 * Image object's info
 *
 */
public class ImageInfo implements Comparable<ImageInfo> {

	// Image's path
	private String imagePath;

	private boolean selected = false;

	/**
	 * Stays 0 unless setMediaId is called, since no constructor sets it.
	 */
	private int mediaId;

	private long fileSize = 0;

	private String albumName;

	private int durationInSecond = 0;

	private String videoContentUri;

	/**
	 * Creation time used only by compareTo; it stays 0 unless a constructor that takes it is used.
	 */
	private long dateCreate = 0;

	private boolean video = false;

	public ImageInfo() {
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getImagePath() {
		return imagePath;
	}

	public int getMediaId() {
		return mediaId;
	}

	/**
	 * Two entries with the same path are unequal, so contains and remove on lists match only the
	 * same instance.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getVideoContentUri() {
		return videoContentUri;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isVideo() {
		return video;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return "ImageInfo{" + "imagePath='" + imagePath + '\'' + ", selected=" + selected + ", fileSize=" + fileSize
				+ ", durationInSecond=" + durationInSecond + ", videoContentURI='" + videoContentUri + '\''
				+ ", dateCreate=" + dateCreate + '}';
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public void setVideoContentUri(String videoContentUri) {
		this.videoContentUri = videoContentUri;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public int getDurationInSecond() {
		return durationInSecond;
	}

	public void setDurationInSecond(int durationInSecond) {
		this.durationInSecond = durationInSecond;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	/**
	 * Compares in reverse: if this has dateCreate 100 and the other 200, Long(200).compareTo(100)
	 * gives 1, so the newer entry sorts first.
	 */
	@Override
	public int compareTo(ImageInfo imageInfo) {
		return Long.valueOf(imageInfo.dateCreate).compareTo(dateCreate);
	}

	public ImageInfo(String mPath) {
		imagePath = mPath;
	}

	public ImageInfo(String mPath, String _videoContentUri) {
		imagePath = mPath;
		videoContentUri = _videoContentUri;
	}

	public ImageInfo(String mPath, long _datecreate) {
		imagePath = mPath;
		dateCreate = _datecreate;
	}

	/**
	 * The only constructor that marks the entry as a video.
	 */
	public ImageInfo(String mPath, long fileSize, int _duration, String _videoContentUri, long dateCreate, String albumName) {
		imagePath = mPath;
		this.fileSize = fileSize;
		durationInSecond = _duration;
		videoContentUri = _videoContentUri;
		this.dateCreate = dateCreate;
		this.albumName = albumName;
		video = true;

	}
}
