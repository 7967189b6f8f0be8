/*
 * Shows a failure screen with a title and an HTML-formatted message taken from its arguments, plus
 * three actions. Customer service can be opened; retry closes the fragment and runs a callback set
 * by the caller; the bottom button finishes the hosting activity and reports result code 102 out
 * through GodManager, opening the URL first when one was given. Arguments must come from
 * newInstance, since onCreateView reads them with getArguments() and uses the Bundle without a
 * null check. While the root view holds focus, the back key is swallowed.
 */
package com.didi.safety.god2020.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.didi.safety.god.R;
import com.didi.safety.god.manager.GodManager;
import com.didi.safety.god.manager.SafetyGod;
import com.didi.safety.god.util.FragmentUtils;

public class RegisterFailedFragment extends Fragment {

    /**
     * Retry callback from setRunnable; when it is null, retry only closes the fragment.
     */
    private Runnable runnable;

    public static RegisterFailedFragment newInstance(String msg) {
        return newInstance("", msg, "");
    }

    public static RegisterFailedFragment newInstance(String title, String msg) {
        return newInstance(title, msg, "");
    }

    /**
     * The shorter overloads store empty strings. An empty title keeps the layout's own title text,
     * and an empty url selects the plain button label.
     */
    public static RegisterFailedFragment newInstance(String title, String msg, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("msg", msg);
        bundle.putString("url", url);
        RegisterFailedFragment fragment = new RegisterFailedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_failed_layout, container, false);
        Bundle args = getArguments();
        String title = args.getString("title");
        String msg = args.getString("msg");
        final String url = args.getString("url");

        TextView tvTitle = view.findViewById(R.id.fail_title);
        // Only a non-empty title replaces the layout's default text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        TextView tvMsg = view.findViewById(R.id.fail_msg);
        tvMsg.setText(Html.fromHtml(msg));

        view.findViewById(R.id.help_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafetyGod.openCustomerService();
            }
        });
        view.findViewById(R.id.recapture_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.closeFragment(RegisterFailedFragment.this);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        Button bottomBtn = view.findViewById(R.id.iknow_btn);
        // Decided once here and captured by the listener, so the label and the click behaviour
        // always agree.
        final boolean needAppeal = !TextUtils.isEmpty(url);
        bottomBtn.setText(needAppeal ? R.string.safety_god_goto_appeal : R.string.safety_god_iknow);
        bottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is opened before the activity finishes, and the result callback goes out
                // after finish is requested.
                if (needAppeal) {
                    SafetyGod.openUrl(url);
                }
                getActivity().finish();
                GodManager.getInstance().callbackOut(102, "准入规则不通过");
            }
        });
        // A view's key listener only gets events while it has focus, so focus is requested before
        // the listener is attached.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up back-key events; every other key is
                // left unhandled.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return view;
    }
}
