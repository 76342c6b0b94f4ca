/*
 * Shows the latest uploads of one configured channel as a list, and tapping a row opens that
 * video's watch page. onCreate loads the ad, sets the first-run preferences and storage folder,
 * and builds a one-row placeholder list with a header and a click handler. cargarVideos then runs
 * parseYoutube, which resolves the channel's uploads playlist, reads its items, records the newest
 * title under FIRST_VIDEO and, if enabled, saves thumbnails. Its onPostExecute replaces
 * _videoInfo_data and the adapter, and the click handler reads that array. prepararActivity
 * supplies youtuberFolder and youtuberNumberVideos, so it must run before each load.
 */
package com.obnelix.youtuber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private static String INITIALIZED = "initialized";	
	private static String FIRST_VIDEO = "FIRST_VIDEO";
	private static PendingIntent pendingIntent;
	private SharedPreferences sharedPrefs;
	private SharedPreferences.Editor editor;
	File file;
	private String youtuberFolder;
	private String youtuberNumberVideos;
	private ProgressDialog pd = null;
	/**
	 * A single empty entry, so before loading the list shows one blank row whose empty URL the
	 * click handler ignores.
	 */
	private String[] videos = {""};
	private String video = "";
	private ListView listView1;
	/**
	 * Row data shared by the adapter and the click handler. onPostExecute replaces the whole
	 * array.
	 */
	private VideoInfo _videoInfo_data[];
	private VideoInfo_Adapter adapter = null;
	private View header = null;
	private parseYoutube youtube;
    private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_vids);
		AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        progress = new ProgressDialog(this);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean initialized = sharedPrefs.getBoolean(INITIALIZED, false);
		// First run only: mark the app as initialised and reset FIRST_VIDEO. Then create the base
		// folder on external storage, or fall back to the cache directory when storage is not
		// mounted.
		if (!initialized) {
			editor = sharedPrefs.edit();
			editor.putBoolean(INITIALIZED, true);
			editor.putString(FIRST_VIDEO, "");
			editor.apply();
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				file = new File(Environment.getExternalStorageDirectory(), "youtuber(free)");
			} else {
				file = this.getCacheDir();
			}
			if (!file.exists()) {
				file.mkdir();
			}	    	
		}

		// Must come before the placeholder rows are built, because they embed youtuberFolder in
		// their folder path.
		prepararActivity();

		_videoInfo_data = new VideoInfo[videos.length];
		
		for(int i=0;i<videos.length;i++)
		{
			_videoInfo_data[i] = new VideoInfo(videos[i], "",  0,"", "","youtuber(free)/" + youtuberFolder + '/');
		}
		adapter = new VideoInfo_Adapter(this, R.layout.listview_item_row, _videoInfo_data);

        listView1 = (ListView)findViewById(R.id.xml_list_pro);
        header = getLayoutInflater().inflate(R.layout.listview_header_row, null);
        listView1.addHeaderView(header);
		listView1.setAdapter(adapter);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header row; the placeholder row shown while loading has no URL
				if (position < 1 || _videoInfo_data[position-1].getURL().isEmpty()) {
					return;
				}
				String videoId = _videoInfo_data[position-1].getURL().split("=")[1];
				if(!videoId.equals("error")) {
					video = "http://www.youtube.com/watch?v=" + videoId;
				}
				else {
					video = "http://www.youtube.com/";
				}
				Uri uri = Uri.parse(video);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				
				startActivity(intent);
			}
		});
		cargarVideos();
	}
	
	/**
	 * Reads the channel name and video count from preferences, sets the window title, and makes
	 * sure the per-channel folder under "youtuber(free)" exists. It uses the cache directory when
	 * external storage is not mounted. File.mkdir creates only one level, so the base folder must
	 * already exist.
	 */
	void prepararActivity(){
		youtuberFolder = sharedPrefs.getString("youtuber_1_name", "examplechannel");
        setTitle("Youtuber - " + youtuberFolder);
        youtuberNumberVideos = sharedPrefs.getString("update_youtuber_1", "5");
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory(), "youtuber(free)/" + youtuberFolder);
		} else {
			file = this.getCacheDir();
		}
		if (!file.exists()) {
			file.mkdir();
		}
	}
	
	/**
	 * Shows the loading dialog and starts a fresh parseYoutube task; that task's onPostExecute
	 * dismisses the dialog.
	 */
	void cargarVideos(){


        progress.setTitle(getResources().getString(R.string.loading_title));
        progress.setMessage(getResources().getString(R.string.loading_message));
        progress.setIcon(R.drawable.pd);
        progress.show();

		youtube = new parseYoutube();
		youtube.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		prepararActivity();
		cargarVideos();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Item ids 0, 1 and 2 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, getResources().getString(R.string.update));
		menu.add(0, 1, 1, getResources().getString(R.string.Preferences_title));
		menu.add(0, 2, 2, getResources().getString(R.string.share_button));
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;

		switch(item.getItemId()) {
		case 0:

			// Refresh recreates the activity from its own launch intent, so onCreate runs again
			// and reloads the list.
			finish();
			startActivity(getIntent());
			break;
		case 1:
			startActivity(new Intent(this, ShowSettingsActivity.class));
			break;
		case 2:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, 
					getResources().getString(R.string.share));
			startActivity(sendIntent);
			break;
		// Unknown ids return false so the framework can try other handlers.
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Shows a dialog with the given title and message and a single OK button that dismisses it.
	 */
	private void showMessageNoVideosFound(String title, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();

			}
		});
		alertDialog.show();
	}

	/**
	 * Runs both API requests off the main thread and returns the rows to show. Each instance
	 * starts with an empty temp list, so each load needs a new task.
	 */
	public class parseYoutube extends AsyncTask<ArrayList<VideoInfo>, Void, ArrayList<VideoInfo>>
	{
		ArrayList<VideoInfo> temp = new ArrayList<VideoInfo>();
		@Override
		protected ArrayList<VideoInfo> doInBackground(ArrayList<VideoInfo>... params) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Thumbnails are saved only when the download_images preference is set.
			boolean download_images = sharedPrefs.getBoolean("download_images", false);
			String apiUrl = sharedPrefs.getString("youtube_api_url", "https://www.googleapis.com");
			HttpClient httpClient;
			HttpGet httpGet;

			try {
				httpClient = new DefaultHttpClient();
				// First request: map the channel's user name to its uploads playlist id through
				// contentDetails.relatedPlaylists.uploads.
				httpGet = new HttpGet(apiUrl + "/youtube/v3/channels?part=contentDetails&forUsername="
						+ URLEncoder.encode(youtuberFolder, "UTF-8") + "&key=YOUR_API_KEY");
				HttpResponse response = httpClient.execute(httpGet);
				InputStream inputStream = response.getEntity().getContent();
				String jsonString = StreamUtils.convertStreamToString(inputStream);
				JSONObject obj = new JSONObject(jsonString);
				JSONArray jsonArray = obj.getJSONArray("items");
				// When no channel matches, items is empty, so this throws JSONException and the
				// "no videos" row is returned.
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				JSONObject contentDetails = jsonObject.getJSONObject("contentDetails");
				JSONObject relatedPlaylists = contentDetails.getJSONObject("relatedPlaylists");
				String youtubeId = relatedPlaylists.getString("uploads");

				httpClient = new DefaultHttpClient();
				// Second request: list up to youtuberNumberVideos snippets from that playlist.
				httpGet = new HttpGet(apiUrl + "/youtube/v3/playlistItems?part=snippet&playlistId="
						+ youtubeId + "&maxResults=" + youtuberNumberVideos + "&key=YOUR_API_KEY");
				response = httpClient.execute(httpGet);
				inputStream = response.getEntity().getContent();
				jsonString = StreamUtils.convertStreamToString(inputStream);
				obj = new JSONObject(jsonString);
				jsonArray = obj.getJSONArray("items");
				if(jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						JSONObject snippet = jsonObject.getJSONObject("snippet");
						String title = snippet.getString("title");
						String description = snippet.getString("description");
						// The newest title is stored under "FIRST_VIDEO", the key the notification
						// service compares against.
						if (i == 0) {
							SharedPreferences.Editor editor_thread = sharedPrefs.edit();
							if (!sharedPrefs.contains(FIRST_VIDEO))
								editor_thread.putString(FIRST_VIDEO, "");
							editor_thread.putString(FIRST_VIDEO, title);
							editor_thread.apply();
						}
						JSONObject resourceId = snippet.getJSONObject("resourceId");
						String videoId = resourceId.getString("videoId");
						String url = "https://www.youtube.com/watch?v=" + videoId;
						JSONObject thumbnails = snippet.getJSONObject("thumbnails");
						JSONObject medium = thumbnails.getJSONObject("medium");
						String thumbnail = medium.getString("url");
						// The file is saved under the video title, which is also passed as the
						// icon name so the adapter finds the same file.
						if(download_images) {
							downloadFile(title, thumbnail);
						}
						// Views stay 0. The row keeps the thumbnail URL and uses the title as the
						// icon name. Its folder path matches the one downloadFile writes to.
						temp.add(new VideoInfo(title,	url, 0, thumbnail,title, "youtuber(free)/"+ youtuberFolder + '/'));


						
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Each failure adds one row whose URL ends in "=error". Rows parsed before the
				// failure stay ahead of it.
				temp.add(new VideoInfo("This youtuber does not have any videos",	"https://www.youtube.com/watch?v=error", 0, "","", "youtuber(free)/" + youtuberFolder + '/'));
			} catch (IOException e) {
				e.printStackTrace();
				// Network failures get a "try again" message, while protocol and JSON failures are
				// reported as no videos.
				temp.add(new VideoInfo("Error. Try again later.",	"https://www.youtube.com/watch?v=error", 0, "","", "youtuber(free)/" + youtuberFolder + '/'));
			} catch (JSONException e) {
				e.printStackTrace();
				temp.add(new VideoInfo("This youtuber does not have any videos",	"https://www.youtube.com/watch?v=error", 0, "","", "youtuber(free)/" + youtuberFolder + '/'));
			}
			return temp;
		}

		/**
		 * Writes the image at urlStr to <external storage>/youtuber(free)/<channel>/<title>.jpg.
		 * Returns true on success and false on any failure.
		 */
		private boolean downloadFile(String title, String urlStr) {

			//el fitxer no existeix, carreguem del web

			System.out.println("------------------ el fitxer dels ous no existex!" + title);

			try {
				File imageDir = new File(Environment.getExternalStorageDirectory()  + "/" + "youtuber(free)" + '/' + youtuberFolder);
				File imageFile = new File(imageDir, title + ".jpg");
				// Comparing canonical paths keeps the file inside the channel folder. A title such
				// as "../x" resolves outside it, and nothing is written.
				if (!imageFile.getCanonicalPath().startsWith(imageDir.getCanonicalPath() + File.separator)) {
					return false;
				}
				System.out.println("opening connection");
				URL url = new URL(urlStr);
				InputStream in = url.openStream();

				FileOutputStream fos = new FileOutputStream(imageFile);
				System.out.println("reading from resource and writing to file...");
				int length;
				byte[] buffer = new byte[1024]; // buffer for portion of data from connection
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((length = in.read(buffer)) > -1) {
					fos.write(buffer, 0, length);
				}
				fos.close();
				in.close();
				System.out.println("File downloaded");
				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			return false;
		}

		@Override
		protected void onPostExecute(ArrayList<VideoInfo> result){
			// Replacing _videoInfo_data makes clicks index the same rows the new adapter shows.
			// The header added in onCreate stays on the ListView.
			VideoInfo[] news_data = new VideoInfo[result.size()];
			_videoInfo_data = result.toArray(news_data);

			adapter = new VideoInfo_Adapter(MainActivity.this, R.layout.listview_item_row, _videoInfo_data);
            listView1 = (ListView)findViewById(R.id.xml_list_pro);
			listView1.setAdapter(adapter);
			
            try {
                // Dismisses the dialog only if it is still showing. Any exception from dismissing
                // is caught so this callback cannot crash.
                if (progress!=null && progress.isShowing()) {
                    progress.dismiss();
                }

            } catch (final IllegalArgumentException e) {
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            }

		}

	}
	


}
