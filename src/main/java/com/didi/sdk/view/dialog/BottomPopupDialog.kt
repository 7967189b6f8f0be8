/*
 * Base class for bottom-anchored dialog fragments. onCreateView styles the dialog window and
 * inflates a shared frame whose close button dismisses the dialog, and the subclass's content is
 * placed inside that frame. onStart then sizes the window, pins it to the bottom and dims what
 * lies behind it. Subclasses supply the content and may override the width, height and maximum
 * height hooks.
 */
package com.didi.sdk.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.didi.mi.R
import com.didi.sdk.util.getOrDefault
import com.didi.sdk.view.MaxHeightRelativeLayout

abstract class BottomPopupDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater , container: ViewGroup? , savedInstanceState: Bundle?): View? {
        dialog?.let {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.window?.run {
                // ColorDrawable(0) makes the window background fully transparent, so only the
                // inflated frame is drawn.
                setBackgroundDrawable(ColorDrawable(0))
                attributes.windowAnimations = com.didi.sdk.base.privatelib.R.style.Animation_Dialog_BottomPopup
            }
        }
        return getView(inflater, container)
    }

    override fun onStart() {
        super.onStart()
        // These assertions throw NullPointerException unless the fragment is attached to an
        // activity and has a dialog with a window.
        val dialog = this.dialog!!
        val activity = this.activity!!
        val window = dialog.window!!
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        // By default the window fills the screen width and wraps its content height.
        window.setLayout(getWidth(dm), getHeight(dm))
        val lp = window.attributes
        lp.dimAmount = 0.4f
        lp.gravity = Gravity.BOTTOM
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = lp
    }

    protected open fun getHeight(dm: DisplayMetrics): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * A value of 0 leaves the height unbounded, because MaxHeightRelativeLayout caps only positive
     * values.
     */
    protected open fun getMaxHeight(): Int = 0

    protected abstract fun getContentView(inflater: LayoutInflater, container: ViewGroup): View

    protected open fun getWidth(dm: DisplayMetrics): Int = dm.widthPixels

    override fun show(manager: FragmentManager, tag: String?) {
        // A null or empty tag falls back to one fixed tag.
        super.show(manager, tag.getOrDefault("__bottom_popup_DialogFragment"))
    }

    private fun getView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = inflater.inflate(com.didi.sdk.base.privatelib.R.layout.bottom_popup_dialog_layout, container, false) as MaxHeightRelativeLayout
        // The cap is read only once, at inflation, so later changes to getMaxHeight have no
        // effect.
        root.maxHeight = getMaxHeight()
        val container = root.findViewById<ViewGroup>(com.didi.sdk.base.privatelib.R.id.content_container)
        root.findViewById<View>(com.didi.sdk.base.privatelib.R.id.btn_close).setOnClickListener { dismiss() }
        // A subclass may inflate straight into the container and return it; that container is not
        // added to itself.
        getContentView(inflater, container).run { if (this != container) container.addView(this) }
        return root
    }
}
