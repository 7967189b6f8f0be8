/*
 * A full-width modal dialog built from one fixed layout, where callers fill in optional images, a
 * title, a message, a check box and buttons before showing it. The title, message and button
 * setters only store content. Each time the dialog starts, it checks what was filled in, hides the
 * empty parts, and chooses between a single OK button and a two-button row. Button descriptions
 * pile up in a list that dismissal empties, so buttons must be set again before the same instance
 * is shown a second time.
 */
package com.garvilix.delta.workbench.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.garvilix.delta.workbench.R;

import java.util.ArrayList;

public class BaseDialog extends Dialog {

    /**
     * Button descriptions in the order they were added; read by updateLayouts and emptied by
     * dismiss.
     */
    private ArrayList<DialogButton> listBtns = new ArrayList<>();

    private ImageView mImageTop;
    private ImageView mImageMid;

    private TextView mTitleView;
    private TextView mTxtContent;

    private View mTitleContentSpan;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private Button mBtnOK;
    private View mLayoutButtons;

    private CheckBox mCheckBox;
    private OnCheckChangedListener mOnCheckChangedListener;

    public BaseDialog(Context context) {
        // Touching outside never closes the dialog; whether the back key closes it is decided on
        // each show call.
        super(context, R.style.WaveDialog);
        super.setContentView(R.layout.dialog_base);
        super.setCanceledOnTouchOutside(false);
        mImageTop = (ImageView) findViewById(R.id.img_top);
        mImageMid = (ImageView) findViewById(R.id.img_middle);

        mTitleView = (TextView) findViewById(R.id.title_tv);
        mTxtContent = (TextView) findViewById(R.id.tv_desp);
        mTitleContentSpan = findViewById(R.id.title_content_span);
        mPositiveButton = (Button) findViewById(R.id.submit_btn);
        mNegativeButton = (Button) findViewById(R.id.cancel_btn);
        mLayoutButtons = findViewById(R.id.layout_buttons);
        mBtnOK = (Button) findViewById(R.id.btn_ok);
        mCheckBox = (CheckBox) findViewById(R.id.dialog_check);
        // Check changes are forwarded only once setCheckBox has supplied a listener; before that
        // they are dropped.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnCheckChangedListener != null) {
                    mOnCheckChangedListener.onChecked(isChecked);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Makes the window span the full screen width, whatever width the dialog style would
        // otherwise give it.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Title, message and button visibility is settled here rather than in the setters, so
        // content set before show takes effect and empty parts collapse.
        updateLayouts();
    }

    /**
     * Unlike the title and message, an image view becomes visible at once, even when it is given a
     * null drawable.
     */
    public void setDialogTopImage(@DrawableRes int resId) {
        mImageTop.setImageResource(resId);
        mImageTop.setVisibility(View.VISIBLE);
    }

    public void setDialogTopImage(@Nullable Drawable drawable) {
        mImageTop.setImageDrawable(drawable);
        mImageTop.setVisibility(View.VISIBLE);
    }

    public void setDialogMidImage(@DrawableRes int resId) {
        mImageMid.setImageResource(resId);
        mImageMid.setVisibility(View.VISIBLE);
    }

    public void setDialogMidImage(@Nullable Drawable drawable) {
        mImageMid.setImageDrawable(drawable);
        mImageMid.setVisibility(View.VISIBLE);
    }

    public void setDialogTitle(@StringRes int title) {
        // Resolves the resource through the dialog's context; whether the title is visible is
        // decided when the dialog starts.
        setDialogTitle(getContext().getString(title));
    }

    public void setDialogTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setMessage(@StringRes int content) {
        setMessage(getContext().getString(content));
    }

    public void setMessage(CharSequence content) {
        mTxtContent.setText(content);
    }

    public enum ButtonType {
        POSITIVE, NEGATIVE, CONFIRM
    }

    /**
     * Each call appends a new entry rather than replacing an earlier one, so calling this twice
     * leaves two POSITIVE entries.
     */
    public void setPositiveButton(final String text, final View.OnClickListener listener) {
        addButton(new DialogButton() {
            @Override
            public ButtonType getType() {
                return ButtonType.POSITIVE;
            }

            @Override
            public String getText() {
                return text;
            }

            @Override
            public View.OnClickListener getClick() {
                return listener;
            }
        });
    }

    public void setNegativeButton(final String text, final View.OnClickListener listener) {
        addButton(new DialogButton() {
            @Override
            public ButtonType getType() {
                return ButtonType.NEGATIVE;
            }

            @Override
            public String getText() {
                return text;
            }

            @Override
            public View.OnClickListener getClick() {
                return listener;
            }
        });
    }

    /**
     * A CONFIRM entry shows on the single OK button when it is the only entry. Alongside other
     * entries it goes to the negative slot, because updateLayouts places every non-POSITIVE type
     * there.
     */
    public void setConfirmButton(final String text, final View.OnClickListener listener) {
        addButton(new DialogButton() {
            @Override
            public ButtonType getType() {
                return ButtonType.CONFIRM;
            }

            @Override
            public String getText() {
                return text;
            }

            @Override
            public View.OnClickListener getClick() {
                return listener;
            }
        });
    }

    private void addButton(DialogButton... buttons) {
        // Each call must pass one or two descriptions; null elements within that count are skipped
        // without error.
        if (buttons == null || buttons.length < 1 || buttons.length > 2) {
            throw new IllegalArgumentException("Button size must between 1 and 2");
        }
        for (DialogButton button : buttons) {
            if (button != null) {
                listBtns.add(button);
            }
        }
    }

    private void setClickListener(Button button, View.OnClickListener listener) {
        if (button == null) {
            return;
        }
        // A null listener falls back to one that only dismisses the dialog. A supplied listener
        // replaces that fallback, so it must dismiss the dialog itself if the dialog should close.
        button.setOnClickListener(listener == null ? v -> BaseDialog.this.dismiss() : listener);
    }

    public void show(boolean cancelable) {
        // Cancelable here governs the back key; touches outside stay disabled from the
        // constructor.
        BaseDialog.super.setCancelable(cancelable);
        super.show();
    }

    @Override
    public void show() {
        // A plain show leaves the dialog closable with the back key.
        show(true);
    }

    private void updateLayouts() {

        // The strip between title and content is hidden only when there is neither title text nor
        // a middle image drawable. For example, a middle image with an empty title keeps it
        // visible.
        if (TextUtils.isEmpty(mTitleView.getText()) && mImageMid.getDrawable() == null) {
            mTitleContentSpan.setVisibility(View.GONE);
        } else {
            mTitleContentSpan.setVisibility(View.VISIBLE);
        }

        mTxtContent.setVisibility(TextUtils.isEmpty(mTxtContent.getText()) ? View.GONE : View.VISIBLE);
        mTitleView.setVisibility(TextUtils.isEmpty(mTitleView.getText()) ? View.GONE : View.VISIBLE);

        // Zero entries hide both button areas; exactly one entry goes to the OK button whatever
        // its type; two or more use the paired row.
        if (listBtns.isEmpty()) {
            mLayoutButtons.setVisibility(View.GONE);
            mBtnOK.setVisibility(View.GONE);
        } else if (listBtns.size() == 1) {
            mLayoutButtons.setVisibility(View.GONE);
            mBtnOK.setVisibility(View.VISIBLE);
            DialogButton btn = listBtns.get(0);
            mBtnOK.setText(btn.getText());
            setClickListener(mBtnOK, btn.getClick());
        } else {
            mBtnOK.setVisibility(View.GONE);
            mLayoutButtons.setVisibility(View.VISIBLE);
            // POSITIVE fills the positive button and any other type fills the negative one. With
            // entries POSITIVE, NEGATIVE, NEGATIVE, the last NEGATIVE's text and listener win.
            for (DialogButton btn : listBtns) {
                if (ButtonType.POSITIVE == btn.getType()) {
                    mPositiveButton.setText(btn.getText());
                    setClickListener(mPositiveButton, btn.getClick());
                } else {
                    mNegativeButton.setText(btn.getText());
                    setClickListener(mNegativeButton, btn.getClick());
                }
            }
        }
    }

    public interface OnCheckChangedListener {

        void onChecked(boolean isChecked);
    }

    public void setCheckBox(String title, OnCheckChangedListener listener) {
        mOnCheckChangedListener = listener;
        mCheckBox.setText(title);
        mCheckBox.setVisibility(View.VISIBLE);
    }

    public void disableCheckBox() {
        // Hides the box but keeps any listener set earlier.
        mCheckBox.setVisibility(View.GONE);
    }

    public boolean isChecked() {
        // Reads the box state even when the box is hidden or was never shown.
        return mCheckBox.isChecked();
    }

    @Override
    public void dismiss() {
        // The list is cleared even when the dialog is not showing, and the isShowing guard lets
        // dismiss be called more than once.
        listBtns.clear();
        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Describes one button. Its type decides which view updateLayouts uses, its text is shown as
     * given, and a null click falls back to dismissing.
     */
    public interface DialogButton {

        ButtonType getType();

        String getText();

        View.OnClickListener getClick();
    }
}
