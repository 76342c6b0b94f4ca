/*
 * Binds VideoInfo rows to list items, showing each title and a thumbnail read from external
 * storage when one was saved. Row views are recycled through a holder kept in the view tag.
 * getCount and getItem read the array held here, so setVideoInfo swaps that array and refreshes
 * the list.
 */
package com.obnelix.youtuber;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoInfo_Adapter extends ArrayAdapter<VideoInfo>{

	Context context;
	int layoutResourceId;
	VideoInfo videoInfo[] = null;


	public VideoInfo_Adapter(Context context, int layoutResourceId,
			VideoInfo[] videoInfo    )  {
		super(context, layoutResourceId, videoInfo);
		this.layoutResourceId = layoutResourceId;
		this.videoInfo = videoInfo;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		VideoInfoHolder holder = null;

		if(row == null){
			// The context is cast to Activity, so this adapter must be built with an activity.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new VideoInfoHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.imgIcon);
			holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
			row.setTag(holder);
		} else {
			holder = (VideoInfoHolder)row.getTag();
		}

		VideoInfo video_info = videoInfo[position];
		holder.txtTitle.setText(video_info.getName());


		String title = video_info.getVidicon();
		Bitmap bp = null;
		try{
			// With root "youtuber(free)/examplechannel/" and icon "Clip", the path is <external
			// storage>/youtuber(free)/examplechannel/Clip.jpg. A missing file decodes to null, and
			// the default icon is shown.
			bp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/"+video_info.getVidRoot()+title+ ".jpg");
		}catch (Error e) {
			// decoding failures fall back to the default icon
		}
		if(bp != null)
		{
			holder.imgIcon.setImageBitmap(bp);
		}
		else
		{
			holder.imgIcon.setImageResource(R.drawable.img_icon);
		}

		return row;
	}

	public void setVideoInfo(VideoInfo videoInfo[])
	{
		this.videoInfo = videoInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videoInfo.length;
	}

	@Override
	public VideoInfo getItem(int position) {
		return videoInfo[position];
	}

	/**
	 * Holds the two child views so recycled rows skip findViewById.
	 */
	static class VideoInfoHolder
	{
		ImageView imgIcon;
		TextView txtTitle;
	}

}
