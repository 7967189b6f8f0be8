/*
 * Builds one display row for an offline cache entry by inflating a layout once in the constructor
 * and caching its five text views. Callers fill the row through setters that take
 * already-formatted strings, then attach the view returned by getRoot().
 */
package com.didi.onehybrid.devmode.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.didi.onehybrid.R;

public class OfflineCacheItemView {
    private View mRoot;

    private TextView mFileName;
    private TextView mModifyTime;
    private TextView mFileSize;
    private TextView mFileUrl;
    private TextView mFilePath;

    public OfflineCacheItemView(Context context) {
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent leaves the view detached, and the root layout parameters
        // from the XML are not applied, so the caller must add getRoot() to a container.
        mRoot = inflater.inflate(R.layout.offline_cache_item_view, null);
        mFileName = mRoot.findViewById(R.id.tv_file_name);
        mModifyTime = mRoot.findViewById(R.id.tv_file_modify_time);
        mFileSize = mRoot.findViewById(R.id.tv_file_size);
        mFileUrl = mRoot.findViewById(R.id.tv_file_url);
        mFilePath = mRoot.findViewById(R.id.tv_file_path);
    }

    public View getRoot() {
        return mRoot;
    }

    /**
     * Each setter only writes the given text into its field.
     */
    public void setFileName(@NonNull String name) {
        mFileName.setText(name);
    }

    public void setModifyTime(@NonNull String time) {
        mModifyTime.setText(time);
    }

    public void setFileSize(@NonNull String size) {
        mFileSize.setText(size);
    }

    public void setFileUrl(@NonNull String url) {
        mFileUrl.setText(url);
    }

    public void setFilePath(@NonNull String path) {
        mFilePath.setText(path);
    }
}
