/*
 * A Picasso transformation that crops a bitmap to its centred square and draws it as an
 * anti-aliased circle on a new bitmap of the source's config. key names this result in Picasso's
 * cache.
 */
package com.garretix.cphone.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // These offsets centre the square: a 200×100 source gives size 100, x = 50 and y = 0, so
        // columns 50 to 149 are kept.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Shader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifting the shader by (-x, -y) puts the square's corner at the canvas origin.
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF(0F, 0F, size, size);
        canvas.drawOval(rect, paint);

        // The input is recycled because a different bitmap is returned.
        source.recycle();
        return bitmap;

    }

    @Override
    public String key() {
        return "circleImageTransformation";
    }
}
