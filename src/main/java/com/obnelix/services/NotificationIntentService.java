/*
 * Checks in the background whether the configured channel has an upload newer than the last one
 * recorded, and posts a notification when it does. Each incoming intent builds a fresh
 * youtubeNotification task. Its background step fetches the channel's latest videos and compares
 * the first title with the FIRST_VIDEO preference, which MainActivity also writes. When the title
 * differs it stores the new one. The result reaches onPostExecute as the string "true" or "false",
 * and "true" hands off to CustomNotification.
 */
package com.obnelix.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.obnelix.youtuber.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationIntentService extends IntentService {
	private youtubeNotification youtube;
	private String youtuberFolder;
	private String youtuberNumberVideos;
	/**
	 * An {@link IntentService} subclass for handling asynchronous task requests
	 * in a service on a separate handler thread.
	 */

	public NotificationIntentService() {
		super("Notification service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A new task is created per intent because an AsyncTask instance can be executed only
		// once.
		youtube = new youtubeNotification(this);
		youtube.execute();
	}

	public class youtubeNotification extends AsyncTask<Void, Void, String> {

		/**
		 * Stays "false" unless a differing first title is found. Any network or JSON failure
		 * leaves it that way, so no notification follows.
		 */
		String newVideo = "false";
		private Context mContext;

		public youtubeNotification(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(Void... params) {

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			youtuberFolder = sharedPrefs.getString("youtuber_1_name", "examplechannel");
			youtuberNumberVideos = sharedPrefs.getString("update_youtuber_1", "5");
			String gdataUrl = sharedPrefs.getString("gdata_api_url", "https://gdata.youtube.com");


					HttpClient httpClient;
					HttpGet httpGet;
					try {
						httpClient = new DefaultHttpClient();
						// The channel name is URL-encoded, but the video count is appended exactly
						// as stored. With the defaults the query ends in
						// author=examplechannel&v=2&start-index=1&max-results=5&alt=jsonc&orderby=published.
						httpGet = new HttpGet(gdataUrl + "/feeds/api/videos?author="
								+ URLEncoder.encode(youtuberFolder, "UTF-8")
								+ "&v=2&start-index=1&max-results=" + youtuberNumberVideos + "&alt=jsonc&orderby=published");
						HttpResponse response = httpClient.execute(httpGet);
						InputStream inputStream = response.getEntity().getContent();
						String jsonString = StreamUtils.convertStreamToString(inputStream);
						JSONObject obj = new JSONObject(jsonString);
						JSONArray jsonArray = obj.getJSONObject("data").getJSONArray("items");

								// Only the first item is compared. An empty items array makes
								// getJSONObject(0) throw JSONException, which is caught below and
								// counts as no new video.
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								String title = jsonObject.getString("title");
								SharedPreferences.Editor editor_thread = sharedPrefs.edit();
								String firstVideo = sharedPrefs.getString("FIRST_VIDEO", "");
								// While FIRST_VIDEO is still empty, any non-empty title counts as
								// new.
								if (!title.equals(firstVideo)) {
									editor_thread.putString("FIRST_VIDEO", title);
									editor_thread.apply();
									newVideo="true";
								}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

			return newVideo;
		}

		@Override
		protected void onPostExecute(String newVideo) {
				// This runs on the main thread after doInBackground, and notifies only when it
				// found a new upload.
				if (newVideo.equals("true")) {
					CustomNotification cn = new CustomNotification(mContext);
					cn.createNotification();
				}
		}

	}
}
