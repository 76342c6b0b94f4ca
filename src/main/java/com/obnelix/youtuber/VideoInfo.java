package com.obnelix.youtuber;

/**
 * Holds one list row. Constructor order: name, url, views, thumbnail URL (vidthumb), icon file base
 * name, and a folder relative to external storage ending in '/'.
 */
public class VideoInfo {

	private String vid_name = "";
	private String vid_url = "";
	private int vid_views = 0;
	private String vid_thumb = "";
	private String vid_icon = "";
	private String vid_root = "";

	public VideoInfo(String vidname,String vidurl,int vidviews,String vidthumb,String vidicon,String vidroot){
		this.vid_name = vidname;
		this.vid_url = vidurl;
		this.vid_views = vidviews;
		this.vid_thumb = vidthumb;
		this.vid_icon = vidicon;
		this.vid_root = vidroot;

	}

	public String getName(){
		return vid_name;
	}

	public String getURL(){
		return vid_url;
	}

	public int getViews() {
		return vid_views;
	}

	public String getVidThumb() {
		return vid_thumb;
	}

	public String getVidicon() {
		return vid_icon;
	}
	public String getVidRoot() {
		return vid_root;
	}


}
