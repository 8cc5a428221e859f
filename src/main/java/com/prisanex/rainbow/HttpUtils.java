/*
 * Fetches text over HTTP and turns the app-list JSON into AppInfo objects. loadAppsJson picks the
 * address and downloads it with downloadText, and the caller then hands that text to parseApps.
 */
package com.prisanex.rainbow;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    public static String downloadText(String link) {
        try {
            URL url = new URL(link);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.connect();
            // getInputStream throws for error responses, so a failed request ends in the catch and
            // yields null.
            InputStream stream = con.getInputStream();
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String inputLine;
            while((inputLine = reader.readLine()) != null) {
                // Line breaks are dropped and lines are joined directly; JSON still parses, since
                // breaks between tokens carry no meaning.
                buffer.append(inputLine);
            }
            reader.close();

            return buffer.toString();
        }
        catch (Exception e) {
            return null;
        }
    }

    public static List<AppInfo> parseApps(String json, String packageName) {
        List<AppInfo> list = null;

        try {
            // The list is made before parsing, so a JSONException midway returns the apps added so
            // far, or an empty list if the top level failed.
            list = new ArrayList<>();
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("apps");
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.getJSONObject(i);
                // The entry whose Id equals the given package name, which AppsFragment sets to its
                // own, is left out; e.g. three entries with one matching give two AppInfo objects.
                if (!app.getString("Id").equals(packageName)) {
                    list.add(new AppInfo(
                            app.getString("Id"),
                            app.getString("PictureLink"),
                            "",
                            app.getString("Name")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public static String loadAppsJson(String url, String defaultUrl) {
        String link;
        // The remote setting may override the url; if reading it fails, defaultUrl is used
        try {
            link = com.appbrain.f_2.a().a("more_apps_json", url);
        } catch (Exception e) {
            link = defaultUrl;
        }

        return downloadText(link);
    }
}
