/*
 * A RelativeLayout that caps its measured height at maxHeight pixels whenever that value is
 * positive.
 */
package com.didi.sdk.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class MaxHeightRelativeLayout  : RelativeLayout {

    var maxHeight = -1

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?) : this(context, null)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's spec is replaced, not combined: with maxHeight 300, an EXACTLY 500 spec
        // becomes AT_MOST 300.
        super.onMeasure(widthMeasureSpec, if (maxHeight > 0) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightMeasureSpec)
    }

}
