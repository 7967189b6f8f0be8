/*
 * A search header that switches between two modes: city search, where the select-city row is
 * hidden and a city edit box is shown and focused, and address search, where the row is shown
 * again and the city box is hidden. Tapping the row enters city mode. Focus landing on the address
 * box returns to address mode. Each switch changes visibility first and then calls the registered
 * OnChangeModeListener. Callers attach watchers and listeners to the inner fields and read or
 * write their text through the accessors.
 */
package com.didi.sdk.address.address.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.sdk.address.R;

public class AddressHeaderView extends RelativeLayout {
    private ViewGroup mSearchCityLayout = null;
    private ViewGroup mSelectCityLayout = null;
    private TextView mSelectCityText = null;
    private ImageView mSelectCityImage = null;
    private EditText mSearchCityEdit = null;
    private ViewGroup mSearchAddressLayout = null;
    private EditTextErasable mSearchAddressEdit = null;
    private TextView mClearText = null;

    private OnChangeModeListener mChangeModeListener = null;
    private View.OnClickListener mCityClickListener = null;

    public AddressHeaderView(Context context) {
        this(context, null);
    }

    public AddressHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children directly, so every
        // findViewById below depends on that layout holding these ids with these view types.
        LayoutInflater.from(getContext()).inflate(R.layout.one_address_view_address_header, this);
        mSearchCityLayout = (ViewGroup) findViewById(R.id.layout_search_city);
        mSearchAddressLayout = (ViewGroup) findViewById(R.id.layout_search_address);

        mSelectCityLayout = (ViewGroup) findViewById(R.id.layout_select_city);
        // Instance field initializers run before the constructor body, so the anonymous listeners
        // declared at the bottom are already assigned when they are wired up here.
        mSelectCityLayout.setOnClickListener(mSearchCityLayoutClickListener);
        mSelectCityText = (TextView) findViewById(R.id.text_select_city);
        mSelectCityImage = (ImageView) findViewById(R.id.image_select_city);
        mSearchCityEdit = (EditText) findViewById(R.id.edit_search_city);
        mSearchAddressEdit = (EditTextErasable) findViewById(R.id.edit_search_address);
        mSearchAddressEdit.setOnFocusChangeListener(mSearchAddressEditFocusChangeListener);
        mClearText = (TextView) findViewById(R.id.text_clear);
    }

    public void setSearchAddressEditHint(String hint) {
        if (mSearchAddressEdit != null) {
            mSearchAddressEdit.setHint(hint);
        }
    }

    public void setSearchAddressEditClearListener(EditTextErasable.ClearListener listener) {
        if (mSearchAddressEdit != null) {
            mSearchAddressEdit.setClearListener(listener);
        }
    }

    public void setCity(String city) {
        if (mSelectCityText != null) {
            mSelectCityText.setText(city);
        }
    }

    /**
     * A disabled row does not perform clicks, so city mode can no longer be entered by tapping.
     * Hiding the arrow image with GONE also removes its space.
     */
    public void setSelectCityEnable(boolean enable) {
        if(mSelectCityLayout != null) {
            mSelectCityLayout.setEnabled(enable);
        }
        if (mSelectCityText != null) {
            mSelectCityText.setEnabled(enable);
        }
        if (mSelectCityImage != null) {
            mSelectCityImage.setVisibility(enable ? VISIBLE : GONE);
        }
    }

    public void addSearchCityTextWatcher(TextWatcher textWatcher) {
        if (mSearchCityEdit != null) {
            mSearchCityEdit.addTextChangedListener(textWatcher);
        }
    }

    public void addSearchAddressTextWatcher(TextWatcher textWatcher) {
        if (mSearchAddressEdit != null) {
            mSearchAddressEdit.addTextChangedListener(textWatcher);
        }
    }

    public void setCancelClickListener(OnClickListener listener) {
        if (mClearText != null) {
            mClearText.setOnClickListener(listener);
        }
    }

    /**
     * Fires onSearchAddress even when already in address mode, because every focus gain on the
     * address box routes through here.
     */
    public void setSearchAddress() {
        if (mSelectCityLayout != null) {
            mSelectCityLayout.setVisibility(View.VISIBLE);
        }
        if (mSearchCityEdit != null) {
            mSearchCityEdit.setVisibility(View.GONE);
        }
        if (mSearchAddressEdit != null) {
            mSearchAddressEdit.setVisibility(VISIBLE);
        }

        if (mChangeModeListener != null) {
            mChangeModeListener.onSearchAddress();
        }
    }


    public void setSearchCity() {
        if (mSelectCityLayout != null) {
            mSelectCityLayout.setVisibility(View.GONE);
        }

        if (mSearchCityEdit != null) {
            mSearchCityEdit.setVisibility(View.VISIBLE);

            // City input spans half of the combined header width, inside the city layout's padding
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mSearchCityEdit.getLayoutParams();
            // Depends on widths from the last layout pass, so it is meaningful only after the
            // header has been measured. Example: city layout 300, address layout 500, padding 16
            // on each side gives (300 + 500) / 2 - 32 = 368. Integer division truncates odd sums.
            layoutParams.width = (mSearchCityLayout.getWidth() + mSearchAddressLayout.getWidth()) / 2
                    - mSearchCityLayout.getPaddingLeft()
                    - mSearchCityLayout.getPaddingRight();
            mSearchCityEdit.setLayoutParams(layoutParams);

            // Moving focus here takes it from the address box. Its focus listener ignores losing
            // focus, so the mode does not flip back to address search.
            mSearchCityEdit.requestFocus();
        }

        if (mChangeModeListener != null) {
            mChangeModeListener.onSearchCity();
        }
    }

    public void setChangeModeListener(OnChangeModeListener listener) {
        mChangeModeListener = listener;
    }

    /**
     * Called after the visibility changes for the new mode have been applied, so implementations
     * see the final state.
     */
    public interface OnChangeModeListener {
        void onSearchCity();
        void onSearchAddress();
    }

    /**
     * Returns an empty string rather than null when there is no Editable. Unlike the setters, it
     * relies on the constructor having found the view.
     */
    public String getSearchCityEditText() {
        Editable editable = mSearchCityEdit.getText();
        return editable == null ? "" : editable.toString();
    }

    public String getSearchAddressEditText() {
        Editable editable = mSearchAddressEdit.getText();
        return editable == null ? "" : editable.toString();
    }

    /**
     * setText also notifies any watchers added through addSearchAddressTextWatcher. The selection
     * is then collapsed to the end so further typing appends to the new text.
     */
    public void setSearchAddressEditText(String text) {
        mSearchAddressEdit.setText(text);
        Editable editable = mSearchAddressEdit.getText();
        if (editable != null) {
            Selection.setSelection(editable, editable.length());
        }
    }

    /**
     * Uses the address box's window token, so the keyboard is hidden for the window that box
     * belongs to. Flag 0 requests no extra hide conditions.
     */
    public void hideSearchAddressEditInputWindow() {
        if (mSearchAddressEdit != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mSearchAddressEdit.getWindowToken(), 0);
        }
    }

    public void setOnSearchAddressEditActionListener(TextView.OnEditorActionListener listener) {
        if (mSearchAddressEdit != null) {
            mSearchAddressEdit.setOnEditorActionListener(listener);
        }
    }

    /**
     * Gaining focus triggers the focus listener below, so this also switches the header to address
     * mode and fires onSearchAddress.
     */
    public void searchAddressEditRequestFocus() {
        if (mSearchAddressEdit != null) {
            mSearchAddressEdit.requestFocus();
        }
    }

    public void setCityClickListener(OnClickListener listener) {
        mCityClickListener = listener;
    }

    /**
     * The mode switch runs before the caller's listener, so by then the city box is visible and
     * focused and onSearchCity has already been delivered.
     */
    private OnClickListener mSearchCityLayoutClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            setSearchCity();
            if (mCityClickListener != null) {
                mCityClickListener.onClick(v);
            }
        }
    };

    private OnFocusChangeListener mSearchAddressEditFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus matters; losing it, as when setSearchCity focuses the city box,
            // leaves the mode unchanged.
            if(hasFocus){
                setSearchAddress();
            }
        }
    };
}
