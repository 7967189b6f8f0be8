/*
 * DialogFragment base that inflates its content from the ContentView annotation found for the
 * runtime subclass. Once shown, it pins the dialog window to the bottom edge at full width and
 * content height.
 */
package com.garvilix.delta.workbench.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.garvilix.delta.workbench.base.ContentView;
import com.garvilix.delta.workbench.util.UIUtil;

/**
 * A dialog shown at the bottom of the screen, full width, whose content is the class's
 * {@link ContentView} layout.
 */
public class IBottomDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getClass() is the runtime subclass, so each subclass brings its own layout. Without an
        // annotation, the fragment's inherited onCreateView is used.
        ContentView contentView = UIUtil.getContentView(getClass());
        if (contentView != null) {
            // attachToRoot is false because the fragment manager adds the returned view itself.
            return inflater.inflate(contentView.value(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so the window settings that follow apply to the shown
        // window.
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is used without its dialog, so both null checks keep
        // that case from failing.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
