/*
 * Shows a preview with an image or animation, a title and HTML-formatted requirements, and keeps
 * detection in the hosting activity paused while it is shown. newInstance packs the arguments that
 * onCreateView reads back, and onActivityCreated and onDestroyView pair the pause and resume
 * calls.
 */
package com.didi.safety.god.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.didi.safety.god.R;
import com.didi.safety.god.util.FragmentUtils;

public class CaptureRequestsFragment extends Fragment {

    private IDetectionAct detectionActivity;

    /**
     * gif is a drawable resource id; pass 0 to show img instead.
     */
    public static CaptureRequestsFragment newInstance(String img, String title, String req, int gif) {

        Bundle bundle = new Bundle();
        bundle.putString("img", img);
        bundle.putString("title", title);
        bundle.putString("req", req);
        bundle.putInt("gif", gif);
        CaptureRequestsFragment fragmentFour = new CaptureRequestsFragment();
        fragmentFour.setArguments(bundle);
        return fragmentFour;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capture_requests_layout, container, false);
        Bundle arguments = getArguments();
        ImageView previewImg = view.findViewById(R.id.card_preview);
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance.
        String img = arguments.getString("img");
        int gif = arguments.getInt("gif");
        if (gif == 0) {
            Glide.with(getActivity()).load(img).asBitmap().into(previewImg);
        } else {
            // A non-zero gif is loaded as a resource id, with its source data kept in the disk
            // cache.
            Glide.with(getActivity()).load(Integer.valueOf(gif)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(previewImg);
        }

        ((TextView) view.findViewById(R.id.card_preview_title)).setText(arguments.getString("title"));
        ((TextView) view.findViewById(R.id.card_preview_requests)).setText(Html.fromHtml(arguments.getString("req")));

        view.findViewById(R.id.close_icon).setOnClickListener(v -> FragmentUtils.closeFragment(CaptureRequestsFragment.this));
        view.requestFocus();
        // Consumes both the down and up events of the back key while this view has focus, so the
        // press is handled here; closing goes through the close icon.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Only an activity implementing IDetectionAct is paused; otherwise the field stays null
        // and onDestroyView skips the resume.
        if (activity instanceof IDetectionAct) {
            detectionActivity = (IDetectionAct) activity;
            detectionActivity.pauseDetect();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (detectionActivity != null) {
            detectionActivity.resumeDetect();
        }
    }

}
