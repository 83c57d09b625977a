/*
 * Clips its drawing to a rounded rectangle. The radius is read once from the cornerRadius
 * styleable attribute, and onDraw rebuilds a rounded path from the canvas clip bounds on every
 * draw before the normal drawing runs.
 */
package ua.calvatix.livechannels.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ua.calvatix.iptv_beta.R;

/**
 * FrameLayout that clips its content to a rounded rect with the configured corner radius.
 */

public class RoundedFrameLayout extends FrameLayout {
    /**
     * The rectangles and the path are reused across draws, so onDraw creates no new objects.
     */
    Rect clipRect = new Rect();
    RectF clipRectF = new RectF();
    Path clipPath = new Path();
    int cornerRadius;

    /**
     * With no attributes, the radius stays 0 and setWillNotDraw is never called, so the platform
     * may skip onDraw.
     */
    public RoundedFrameLayout(Context context) {
        super(context);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // A view group without a background skips onDraw, where the clip is set.
        setWillNotDraw(false);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.RoundedFrameLayout, 0, 0);

        try {
            // The radius stays 0 when the attribute is absent.
            cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedFrameLayout_cornerRadius, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: clip bounds of 0,0,200,100 with radius 16 give a 200x100 path with 16 px
        // corners.
        canvas.getClipBounds(clipRect);
        clipRectF.set(clipRect);
        clipPath.reset();
        clipPath.addRoundRect(clipRectF, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
