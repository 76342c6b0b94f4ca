/*
 * Static helpers for reading streams and raw resources and for sending a plain HTTP GET. The
 * activity and the service use convertStreamToString to turn a response body into a JSON string.
 */
package com.obnelix.youtuber;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StreamUtils {
    /**
     * Copies one byte per read call until the end of the stream and returns how many bytes were
     * written. An IOException stops the copy, and the count so far is returned. Neither stream is
     * closed here.
     */
    public static int copy(InputStream is, OutputStream os) {
        int i=0;
        try {
            int buffer;
            while((buffer=is.read()) != -1) {
                os.write(buffer);
                i++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return i;
    }
    /**
     * Returns the response body stream of a GET request; the caller owns that stream and must
     * close it.
     */
    public static InputStream fetch(String urlString) throws MalformedURLException, IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(urlString);
        HttpResponse response = httpClient.execute(request);
        return response.getEntity().getContent();
    }

    public static String convertStreamToString(InputStream is) {
        /*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Line ends are normalised to "\n", and one is added after every line, so "a\r\nb"
                // becomes "a\nb\n". On an IOException, whatever was already read is returned.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    /**
     * Reads a raw resource as text with a "\n" after each line. A read failure yields an empty
     * string, and the reader is closed either way.
     */
    public static CharSequence readFile(Activity activity,int id) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(
                    new InputStreamReader(activity.getResources().openRawResource(id)));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) buffer.append(line).append('\n');
            return buffer;
        } catch (IOException e) {
            return "";
        } finally {
            closeStream(in);
        }
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
