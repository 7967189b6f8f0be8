// Stand-in for the maker's download engine: keeps range progress per url (SharedPreferences, one JSON array per url) so a download resumes.
package com.didichuxing.download.engine.db;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
    private final SharedPreferences sp;

    public DownloadDao(Context context) {
        sp = context.getSharedPreferences("download_engine", Context.MODE_PRIVATE);
    }

    public synchronized List<DownloadInfo> get(String url) {
        List<DownloadInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(sp.getString(url, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                DownloadInfo info = DownloadInfo.builder(url, o.getLong("start"), o.getLong("end"),
                        o.getInt("threadId"), o.getLong("contentLength"));
                info.id = o.getLong("id");
                info.progress = o.getLong("progress");
                list.add(info);
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    public synchronized void update(DownloadInfo info) {
        List<DownloadInfo> list = get(info.url);
        if (info.id == null) {
            info.id = (long) info.threadId;
        }
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(info.id)) {
                list.set(i, info);
                found = true;
            }
        }
        if (!found) {
            list.add(info);
        }
        save(info.url, list);
    }

    public synchronized void delete(DownloadInfo info) {
        List<DownloadInfo> list = get(info.url);
        List<DownloadInfo> kept = new ArrayList<>();
        for (DownloadInfo i : list) {
            if (!i.id.equals(info.id)) {
                kept.add(i);
            }
        }
        save(info.url, kept);
    }

    private void save(String url, List<DownloadInfo> list) {
        if (list.isEmpty()) {
            sp.edit().remove(url).apply();
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (DownloadInfo i : list) {
                array.put(new JSONObject().put("id", i.id).put("threadId", i.threadId).put("start", i.start)
                        .put("end", i.end).put("progress", i.progress).put("contentLength", i.contentLength));
            }
        } catch (JSONException ignored) {
        }
        sp.edit().putString(url, array.toString()).apply();
    }
}
