// Stand-in for the Brightcove player SDK's Catalog (the remote video catalog). It looks the
// reference id up in the catalog of the backend stand-in, at the app setting brightcove.catalog_url,
// and answers on the main thread with the video and its media URL, or with the catalog's error.
package com.brightcove.player.media;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.model.Video;
import com.eh.shared.appmanager.AppManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Catalog {

    private final String token;

    public Catalog(String token) {
        this.token = token;
    }

    public void findVideoByReferenceID(final String referenceId, final VideoListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                Video video = null;
                String error;
                try {
                    String catalog = AppManager.getInstance().getAppProperties().getEnvProperty("brightcove.catalog_url");
                    HttpURLConnection c = (HttpURLConnection) new URL(catalog + "?token=" + URLEncoder.encode(token, "UTF-8")
                            + "&reference_id=" + URLEncoder.encode(referenceId, "UTF-8")).openConnection();
                    error = "Catalog answered HTTP " + c.getResponseCode();
                    if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        JsonObject o = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
                        video = new Video(o.get("referenceId").getAsString(), o.get("url").getAsString());
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                final Video found = video;
                final String message = error;
                main.post(new Runnable() {
                    public void run() {
                        if (found != null) {
                            listener.onVideo(found);
                        } else {
                            listener.onError(message);
                        }
                    }
                });
            }
        }).start();
    }
}
