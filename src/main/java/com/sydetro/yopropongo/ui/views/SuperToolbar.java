/*
 * Keeps an optional item colour. setItemColor stores it, recolours the title and subtitle text,
 * and tints the navigation and overflow icons already present; setNavigationIcon tints navigation
 * icons set afterwards. Until a colour is set, icons pass through unchanged.
 */
package com.sydetro.yopropongo.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * A Toolbar whose title, navigation icon and overflow icon take one colour, set with setItemColor.
 */
public class SuperToolbar extends Toolbar {

    /**
     * An Integer, not an int, so that null can mean no colour chosen yet; tint does nothing while
     * it is null.
     */
    private Integer itemColor;

    public SuperToolbar(Context context) {
        super(context);
    }

    public SuperToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemColor(int color) {
        itemColor = color;
        setTitleTextColor(color);
        setSubtitleTextColor(color);
        tint(getNavigationIcon());
        tint(getOverflowIcon());
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        // The Toolbar constructor can call this before any colour exists; tint's null check lets
        // such an icon through untouched.
        super.setNavigationIcon(tint(icon));
    }

    private Drawable tint(Drawable icon) {
        if (icon != null && itemColor != null) {
            // mutate gives this drawable its own state, so the filter does not recolour other
            // drawables loaded from the same resource. SRC_ATOP paints the colour only over the
            // icon's opaque pixels, keeping its shape.
            icon.mutate().setColorFilter(itemColor, PorterDuff.Mode.SRC_ATOP);
        }
        return icon;
    }
}
