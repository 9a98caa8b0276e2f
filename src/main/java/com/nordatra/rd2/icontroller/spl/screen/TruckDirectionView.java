/*
 * Draws the truck_direction bitmap turned by the public rotation field about the bitmap's centre.
 * The bitmap and its centre are computed once in the constructor, and onDraw reapplies the
 * rotation to one matrix that is reused on each frame.
 */
package com.nordatra.rd2.icontroller.spl.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import com.nordatra.rd2.icontroller.spl.R;

public final class TruckDirectionView extends ImageView {

    /**
     * Static, so every new instance replaces the Paint that all instances draw with.
     */
    public static Paint paint;
    BitmapFactory.Options options;
    public float rotation = 0;
    Matrix matrix = new Matrix();
    private int centerX = 0;
    private int centerY = 0;
    private Bitmap bitmap;

    public TruckDirectionView(Context context) {
        super(context);
        paint = new Paint();
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.truck_direction, options);
        // Integer halves, e.g. a 101×60 bitmap gives centre (50, 30).
        centerY = bitmap.getHeight() / 2;
        centerX = bitmap.getWidth() / 2;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // setRotate replaces the whole matrix, so the angle is absolute and does not add up
        // between frames. Changing rotation alone does not trigger a redraw, so the view must be
        // invalidated to show a new angle. super.onDraw is not called, so only this bitmap is
        // drawn.
        matrix.setRotate(rotation, centerX, centerY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
