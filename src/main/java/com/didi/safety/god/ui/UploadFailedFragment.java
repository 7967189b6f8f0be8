/*
 * Offers a retry after a failed upload. The button looks up the confirm view card_confirm_tv on
 * the host activity, closes this fragment, then clicks that view in code, so the retry does
 * whatever the confirm view's click handler does; without such a view the button only closes the
 * fragment.
 */
package com.didi.safety.god.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.safety.god.R;
import com.didi.safety.god.util.FragmentUtils;

/**
 * Shown over the confirm page when the upload failed; retry closes it and confirms the capture again, which uploads
 * it again.
 */
public class UploadFailedFragment extends Fragment {

    public static UploadFailedFragment newInstance() {
        return new UploadFailedFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.safety_god_fragment_upload_failed, container, false);
        view.findViewById(R.id.retry_upload_btn).setOnClickListener(v -> {
            // Looked up before the close is scheduled, while the fragment is still attached and
            // requireActivity() has an activity to return.
            View confirm = requireActivity().findViewById(R.id.card_confirm_tv);
            FragmentUtils.closeFragment(UploadFailedFragment.this);
            if (confirm != null) {
                confirm.performClick();
            }
        });
        return view;
    }
}
