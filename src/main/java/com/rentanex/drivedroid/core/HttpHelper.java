/*
 * Fetches a URL's whole body as text and parses it as a JSON object or array. The JSON helpers
 * only wrap getText, so they share its timeout and line handling.
 */
package com.rentanex.drivedroid.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
	public static final String getText(URL url) throws IOException {
	    URLConnection urlConnection = url.openConnection();
	    // The 1000 ms limit covers connecting only. No read timeout is set here.
	    urlConnection.setConnectTimeout(1000);
	    BufferedReader input = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
	    StringBuilder contentBuilder = new StringBuilder();
	    
	    try {
	    	String line;
	    	while ((line = input.readLine()) != null) {
	    		// readLine drops line terminators, so each line gets "\n" back. CRLF input comes
	    		// out as LF, and a non-empty body always ends with a newline.
	    		contentBuilder.append(line);
	    		contentBuilder.append("\n");
	    	}
	    } finally {
	    	input.close();
	    }
	    
	    return contentBuilder.toString();
	}
	public static final JSONObject getJSONObject(URL url) throws IOException, JSONException {
	    return new JSONObject(getText(url));
	}
	public static final JSONArray getJSONArray(URL url) throws IOException, JSONException {
	    return new JSONArray(getText(url));
	}

}
