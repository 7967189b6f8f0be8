package com.garvilix.ui.titlebar.util;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;

import androidx.annotation.ColorInt;

public class UIDrawableHelper {

    /**
     * Create an item separator background.
     * Z-Space top is a line and bottom is a fill background,
     * eg.
     *  ---------------------------------------
     *
     *  -----------------  anchor  ------------
     *
     *  ---------------------------------------
     *  |                                     |
     *  |--------------  anchor  -------------|
     *  |_____________________________________|
     *
     *
     * @param sepColor separator line color if have.
     * @param bgColor  background color.
     * @param lineH    separator line height if have, as well as the top space about y to the dividing line.
     * @param isBottom is dividing line at top ?
     * @return full LayerDrawable.
     */
    public static LayerDrawable createItemSeparatorBg(@ColorInt int sepColor, @ColorInt int bgColor, int lineH, boolean isBottom) {
        // separator line.
        ShapeDrawable lineDrawable = new ShapeDrawable();
        // With no shape set, each ShapeDrawable fills its whole bounds.
        lineDrawable.getPaint().setStyle(Paint.Style.FILL);
        lineDrawable.getPaint().setColor(sepColor);

        // background.
        ShapeDrawable shadowDrawable = new ShapeDrawable();
        shadowDrawable.getPaint().setStyle(Paint.Style.FILL);
        shadowDrawable.getPaint().setColor(bgColor);
        // Layer order matters: the background (index 1) paints over the line (index 0).
        Drawable layers[] = new Drawable[2];
        layers[0] = lineDrawable;
        layers[1] = shadowDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // Only the background is inset. It leaves a lineH strip of the line layer showing, at the
        // top when isBottom and otherwise at the bottom. With lineH = 2 and isBottom true, rows
        // 0–1 show sepColor.
        layerDrawable.setLayerInset(1, 0, isBottom ? lineH : 0, 0, isBottom ? 0 : lineH);
        return layerDrawable;
    }
}
