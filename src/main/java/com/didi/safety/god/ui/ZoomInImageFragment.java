/*
 * Shows a picture full screen and closes itself on a tap on its root view. The image is the Bitmap
 * given through setBitmap before the view is created, or else a file decoded from the path
 * newInstance put in the arguments. The bitmap lives only in a field, so after the manager
 * recreates the fragment only the path is left.
 */
package com.didi.safety.god.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.safety.god.R;
import com.didi.safety.god.util.FragmentUtils;

/**
 * The captured picture full size; a tap closes it. Shows the bitmap handed over, else the file at the path.
 */
public class ZoomInImageFragment extends Fragment {

    /**
     * Null unless setBitmap ran; when set, onCreateView skips decoding the file.
     */
    private Bitmap bitmap;

    public static ZoomInImageFragment newInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        ZoomInImageFragment fragment = new ZoomInImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes effect only when called before onCreateView; a later call does not change an image
     * already shown.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.safety_god_fragment_zoom_in_image, container, false);
        ImageView image = view.findViewById(R.id.zoom_img);
        // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
        // ImageView empty.
        image.setImageBitmap(bitmap != null ? bitmap : BitmapFactory.decodeFile(requireArguments().getString("path")));
        view.setOnClickListener(v -> FragmentUtils.closeFragment(ZoomInImageFragment.this));
        return view;
    }
}
