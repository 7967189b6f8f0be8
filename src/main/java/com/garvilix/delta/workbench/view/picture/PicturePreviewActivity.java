/*
 * Shows a swipeable full-screen gallery. onCreate parses the "mPictures" extra into a URL list,
 * gives it to a ViewPager through an inner adapter, and jumps without animation to the
 * "mCurrentPosition" page. The adapter creates one ImageView per page, loads the trimmed URL into
 * it with Glide, and removes the view when the pager discards the page. The list is filled once,
 * before the adapter is set, and is not changed afterwards.
 */
package com.garvilix.delta.workbench.view.picture;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.garvilix.delta.workbench.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full-screen preview of a page's pictures, swiping between them. Extras: "mPictures", the image URLs (a JSON
 * array, or split by ','), and "mCurrentPosition", the index shown first.
 */
public class PicturePreviewActivity extends FragmentActivity {

    private final List<String> mPictures = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        mPictures.addAll(parse(getIntent().getStringExtra("mPictures")));
        ViewPager pager = findViewById(R.id.picture_pager);
        pager.setAdapter(new PictureAdapter());
        // ViewPager clamps an index outside 0..count-1, so a bad extra shows the first or the last
        // picture.
        pager.setCurrentItem(getIntent().getIntExtra("mCurrentPosition", 0), false);
    }

    private static List<String> parse(String pictures) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(pictures)) {
            return urls;
        }
        try {
            JSONArray array = new JSONArray(pictures);
            for (int i = 0; i < array.length(); i++) {
                urls.add(array.optString(i));
            }
        } catch (JSONException notAnArray) {
            // Anything that is not a JSON array falls back to comma splitting, so "a.jpg, b.jpg"
            // yields two entries whose spaces are trimmed only at load time. Empty pieces between
            // two commas stay in the list.
            urls.addAll(Arrays.asList(pictures.split(",")));
        }
        return urls;
    }

    private class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPictures.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(PicturePreviewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide ties the request to the activity's lifecycle, so loads stop when the activity
            // is destroyed.
            Glide.with(PicturePreviewActivity.this).load(mPictures.get(position).trim()).into(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
