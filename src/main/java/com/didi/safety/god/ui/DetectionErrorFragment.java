/*
 * Shows why a capture was rejected, with one button under the message. Both factories store the
 * message and whether the capture came from the album in the fragment's arguments, and
 * onCreateView reads them back. The fragment must therefore be made through a factory, because
 * requireArguments throws when there are none. The button closes the fragment through
 * FragmentUtils and then asks the host to resume detection if it implements IDetectionAct. For an
 * album capture whose host is a CardDetectionActivity, it also reopens the album picker.
 */
package com.didi.safety.god.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.safety.god.R;
import com.didi.safety.god.util.FragmentUtils;

/**
 * Why a capture was not taken; its button closes it and the detection goes on (for an album picture, the user
 * chooses again).
 */
public class DetectionErrorFragment extends Fragment {

    public static DetectionErrorFragment newInstance(String msg) {
        return create(msg, false);
    }

    public static DetectionErrorFragment newInstanceForLocalPic(String msg) {
        return create(msg, true);
    }

    /**
     * Arguments survive the fragment being recreated by its manager, unlike constructor
     * parameters; the keys "msg" and "localPic" must match the reads in onCreateView.
     */
    private static DetectionErrorFragment create(String msg, boolean localPic) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putBoolean("localPic", localPic);
        DetectionErrorFragment fragment = new DetectionErrorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.safety_god_fragment_detection_error, container, false);
        ((TextView) view.findViewById(R.id.error_msg)).setText(requireArguments().getString("msg"));
        Button retry = view.findViewById(R.id.retry_btn);
        final boolean localPic = requireArguments().getBoolean("localPic");
        // Album captures get the second button text, matching the pick-again step run on click
        // below.
        retry.setText(localPic ? R.string.safety_god_redetect_btn_text2 : R.string.safety_god_redetect_btn_text);
        retry.setOnClickListener(v -> {
            // closeFragment only schedules the pop or removal, so getActivity() in the checks
            // below still returns the host.
            FragmentUtils.closeFragment(DetectionErrorFragment.this);
            if (getActivity() instanceof IDetectionAct) {
                ((IDetectionAct) getActivity()).resumeDetect();
            }
            // For an album capture whose host is both kinds of page, both calls run in order:
            // detection resumes, then the album picker opens.
            if (localPic && getActivity() instanceof CardDetectionActivity) {
                ((CardDetectionActivity) getActivity()).pickLocalPic();
            }
        });
        return view;
    }
}
