/*
 * Draws three equal dots stacked vertically at the centre of a square, `size` pixels on a side,
 * read from a dimension resource. The constructor fixes every position and the radius once, scaled
 * by screen density. `draw` paints all three dots with one shared `Paint`, so alpha and
 * colour-filter changes apply to all of them.
 */
package app.ui.animation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.veldadex.nfcconfigurator.R;

/**
 * Draws three vertically stacked dots in the given colour.
 */
public class DotsDrawable extends Drawable {
    PointF bottomDot;
    PointF topDot;
    Paint paint;
    float radius;
    int size;
    PointF centerDot;

    public DotsDrawable(Context context, int color) {
        Resources resources = context.getResources();

        size = resources.getDimensionPixelSize(R.dimen.dotsSize);
        // `densityDpi / 160` is the pixel count of one dp; at 320 dpi this gives 2.0.
        radius = resources.getDisplayMetrics().densityDpi / 160.0F;
        float center = size / 2f;
        // The dot centres are 6 dp apart, 12 px at 320 dpi. This is computed before `radius` is
        // doubled, so the spacing uses the plain density factor.
        float linePos = 6 * radius;

        bottomDot = new PointF(center, center + linePos);
        centerDot = new PointF(center, center);
        topDot = new PointF(center, center - linePos);

        // From here on, `radius` is the dot radius of 2 dp: 4 px at 320 dpi. With centres 12 px
        // apart, neighbouring dots leave 4 px between their edges.
        radius = radius * 2;

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);

    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The points come from `size` alone, not from `getBounds()`, so the dots are placed
        // relative to the canvas origin.
        canvas.drawCircle(topDot.x, topDot.y, radius, paint);
        canvas.drawCircle(centerDot.x, centerDot.y, radius, paint);
        canvas.drawCircle(bottomDot.x, bottomDot.y, radius, paint);
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the dots are painted; the rest of the bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }


    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getMinimumWidth() {
        return size;
    }

    @Override
    public int getMinimumHeight() {
        return size;
    }
}
