/*
 * Debug-panel kit that opens a typed link through the web door. A tap shows a dialog with one text
 * field, and confirming passes the trimmed input to WebDoorManager.open unless it is empty.
 */
package com.garvilix.delta.workbench.webview.dev;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.didichuxing.doraemonkit.kit.AbstractKit;
import com.didichuxing.doraemonkit.kit.webdoor.WebDoorManager;
import com.garvilix.delta.workbench.R;

/**
 * Debug-panel entry that asks for a link and opens it the way the app opens links (the web door).
 */
public class DeltaDevKit extends AbstractKit {

    @Override
    public int getCategory() {
        // FusionDevKit returns the same category value, so both kits are listed in one panel
        // group.
        return 1;
    }

    @Override
    public int getName() {
        return R.string.delta_dev_kit;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_launcher;
    }

    /**
     * The kit prepares nothing at app start and acts only when tapped.
     */
    @Override
    public void onAppInit(Context context) {
    }

    @Override
    public void onClick(final Context context) {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.delta_dev_kit)
                .setView(input)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // Whitespace around a pasted link is dropped. An input of spaces alone becomes
                    // empty, and the dialog then closes without opening anything.
                    String url = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(url)) {
                        WebDoorManager.open(context, url);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
