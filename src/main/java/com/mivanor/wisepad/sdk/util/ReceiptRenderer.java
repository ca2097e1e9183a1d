/*
 * Draws a receipt from top to bottom onto a white bitmap 384 pixels wide. createCanvas must run
 * first, because it creates the bitmap, canvas and paint that every draw method uses. Each draw
 * call places its content at the running vertical cursor yPosition and then advances it, so
 * content appears in call order. getBitmap returns the image drawn so far.
 */
package com.mivanor.wisepad.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class ReceiptRenderer {
    int yPosition = 0;
    int xMargin = 0;
    int lineSpacing = 12;
    Bitmap bitmap = null;
    Canvas canvas = null;
    Paint paint = null;
    ReceiptRenderer instance = null;

    public ReceiptRenderer getInstance() {
        if (this.instance == null) {
            this.instance = new ReceiptRenderer();
        }

        return this.instance;
    }

    public void setTextSize(int size) {
        this.paint.setTextSize((float)size);
    }

    public int getYPosition() {
        return this.yPosition;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void drawCenteredTextSpaced(String text) {
        this.paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        this.paint.getTextBounds(text, 0, text.length(), bounds);
        // Besides the text height and lineSpacing, 20 extra pixels are added; text 30 px tall
        // moves the cursor down 62.
        this.yPosition += bounds.height() + this.lineSpacing + 20;
        // Adding (descent + ascent) / 2, which is negative, raises the baseline so the text is
        // centred vertically on the cursor.
        this.canvas.drawText(text, (float)(this.canvas.getWidth() / 2), this.yPosition + (this.paint.descent() + this.paint.ascent()) / 2.0F, this.paint);
    }

    public void drawScaledBitmap(Bitmap source) {
        // The source is stretched to 400×200 whatever its aspect ratio, so the cursor always
        // advances 200 + 12 + 30 = 242.
        Bitmap scaled = Bitmap.createScaledBitmap(source, 400, 200, false);
        this.canvas.drawBitmap(scaled, (float)(this.xMargin - 10), (float)this.yPosition, (Paint)null);
        this.yPosition += scaled.getHeight() + this.lineSpacing + 30;
    }

    public void createCanvas(int height) {
        Typeface typeface = Typeface.SERIF;
        // The width is fixed at 384; the caller must choose a height large enough for everything
        // drawn later.
        this.bitmap = Bitmap.createBitmap(384, height, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
        this.canvas.drawARGB(255, 255, 255, 255);
        this.paint = new Paint();
        this.paint.setColor(Color.parseColor("#FF000000"));
        // Style 1 is Typeface.BOLD, so text is bold serif at 40 px until setTypeface or
        // setTextSize changes it.
        this.paint.setTypeface(Typeface.create(typeface, 1));
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(40.0F);
    }

    public void drawLeftText(String text) {
        this.paint.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        this.paint.getTextBounds(text, 0, text.length(), bounds);
        // Unlike the centred methods, the cursor is used directly as the baseline.
        this.yPosition += bounds.height() + this.lineSpacing;
        this.canvas.drawText(text, (float)this.xMargin, (float)this.yPosition, this.paint);
    }

    public void setTypeface(Typeface typeface) {
        this.paint.setTypeface(typeface);
    }

    public void drawCenteredText(String text) {
        this.paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        this.paint.getTextBounds(text, 0, text.length(), bounds);
        this.yPosition += bounds.height() + this.lineSpacing;
        this.canvas.drawText(text, (float)(this.canvas.getWidth() / 2), this.yPosition + (this.paint.descent() + this.paint.ascent()) / 2.0F, this.paint);
    }

    public void drawBitmapCentered(Bitmap source) {
        // x is fixed at 100, which centres the bitmap only if it is 184 px wide on the 384 px
        // canvas; the top edge is raised by the same text-metric offset the centred text uses.
        this.canvas.drawBitmap(source, 100.0F, this.yPosition + (this.paint.descent() + this.paint.ascent()) / 2.0F, this.paint);
        this.yPosition += source.getHeight() + this.lineSpacing;
    }
}
