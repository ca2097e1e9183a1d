/*
 * Builds a cash-sale confirmation panel that stacks a strip of invoice text, a touch-drawn
 * signature pad and an optional row of Clear and Submit buttons inside one RelativeLayout. Every
 * constructor calls buildLayout, which first reads custom XML attributes into the color,
 * visibility and stroke fields and only then creates the child views, so those fields must be
 * settled before the children exist. The invoice strip paints the invoice number, voucher number,
 * date and amount into a bitmap whenever its size changes, and setCashSaleResponseData forces that
 * repaint for new data. The signature pad bakes each finished stroke into an on-screen bitmap and
 * also keeps it as a Path. getSignature and getCashSaleSignatureData replay those paths onto a
 * white bitmap for export.
 */
package com.mivanor.wisepad.sdk.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivanor.wisepad.sdk.data.CashSaleResponseData;
import com.mivanor.wisepad.sdk.util.BitmapScaler;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The public getters and setters only read or write fields. The signature getters delegate to the
 * pad, which exists only when signatureVisible was true during buildLayout.
 */
public class CashSaleReceiptView extends RelativeLayout {

    /////////////////////////////////////////////////////////////////////
    // LOCAL VARIABLES
    /////////////////////////////////////////////////////////////////////
    Context context = null;
    /**
     * Applied to the inner main layout during buildLayout. buildLayout starts it as the same
     * rounded GradientDrawable instance that it uses for the action buttons.
     */
    private Drawable backgroundDrawable = null;

    /**
     * Fills the invoice strip each time it rebuilds its bitmap, and is also passed to the buttons'
     * setBackgroundColor.
     */
    private int receiptBackgroundColor = Color.WHITE;
    /**
     * Text color of the invoice strip. Only the InvoiceInfoView constructor reads it.
     */
    private int receiptForegroundColor = Color.BLACK;

    /**
     * Fill color of the pad, used by initCanvas, redrawBorder and clear. The exported bitmap does
     * not use it and fills with white instead.
     */
    private int signatureBackgroundColor = Color.BLACK;
    /**
     * Color of the centred prompt word on the pad and of the label in the exported bitmap.
     */
    private int signatureForegroundColor = Color.WHITE;
    /**
     * Color of the one-pixel frame drawn round the pad and of the outline drawn into the exported
     * bitmap.
     */
    private int signatureBorderColor = Color.BLACK;
    /**
     * Converted from dp to pixels with the display density, e.g. 5 * 2.0 = 10 px on a density-2
     * screen. getResources works in this initializer because the superclass constructor has
     * already run. The pad's strokePaint copies this value once, in its constructor.
     */
    private float signatureStrokeWidth = 5 * getResources().getDisplayMetrics().density;
    /**
     * Prompt text size in pixels (15 dp). initCanvas switches to 25 or 40 px for the centred
     * prompt and then restores this size.
     */
    private float signatureTextSize = 15 * getResources().getDisplayMetrics().density;

    private int actionButtonsViewBackgroundColor = Color.WHITE;
    /**
     * One drawable set on both buttons. buildLayout replaces it when an actionbuttons_background
     * attribute is present.
     */
    private Drawable actionButtonBackground = null;
    private int actionButtonForegroundColor = Color.WHITE;
    /**
     * The buttons are built only when this is true, so the default layout has no Clear or Submit
     * row.
     */
    private boolean actionButtonsEnabled = false;
    /**
     * Only buildLayout reads the two visibility flags, to decide which child views it creates.
     */
    private boolean receiptVisible = true;
    private boolean signatureVisible = true;
    /**
     * Starts as an empty response object so the invoice strip has something to paint before
     * setCashSaleResponseData is called.
     */
    private CashSaleResponseData responseData = new CashSaleResponseData();

    /**
     * Stored by setOnClickCardSaleReceiptViewListener. buildLayout resets it to null, and that
     * happens inside each constructor, before any setter can run.
     */
    OnClickCardSaleReceiptViewListener receiptListener = null;

    /////////////////////////////////////////////////////////////////////
    // INVOICE INFO VIEW
    /////////////////////////////////////////////////////////////////////
    protected class InvoiceInfoView extends View {

        /**
         * Used both to draw the text into the bitmap and to blit the finished bitmap in onDraw.
         */
        private Paint textPaint = null;
        /**
         * Holds the whole rendered strip. It is null until the first onSizeChanged, and each size
         * change replaces it with a new bitmap of exactly w by h pixels.
         */
        public Bitmap bitmap = null;

        public InvoiceInfoView(Context context) {
            super(context);
            setFocusable(true);
            textPaint = new Paint();
            textPaint.setColor(receiptForegroundColor);
            // This size is overwritten by the 12 dp size in onSizeChanged before any text is
            // drawn.
            textPaint.setTextSize(15 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Only copies the cached bitmap, so the text is not laid out again on each frame. New
            // data appears only after onSizeChanged has rebuilt the bitmap.
            canvas.drawBitmap(bitmap, 0, 0, textPaint);
        }

        @Override
        protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            textPaint.setAntiAlias(true);

            // Bitmap.createBitmap rejects a zero width or height, which is why
            // setCashSaleResponseData only calls this method after checking that both are above
            // zero.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Clears the previous contents to the receipt background before the text is drawn.
            canvas.drawColor(receiptBackgroundColor);

            final float scale = getResources().getDisplayMetrics().density;

            {
                textPaint.setAntiAlias(true);

                int x = 2;
                String mutableSignatureTextParts;
                // Three fixed-format lines are built from the response getters. The amount line
                // joins currencyLabel and the amount with a space.
                mutableSignatureTextParts = " Invoice No: " + responseData.getInvoiceNo() + " Voucher No: " + responseData.getVoucherNo();
                String mutableSignatureTextParts1;
                mutableSignatureTextParts1 = " DATE/TIME: " + responseData.getDate();
                String mutableSignatureTextParts2;
                mutableSignatureTextParts2 = " AMT: " + currencyLabel+" "+responseData.getTrxAmount();

                {
                    Rect tempBounds = new Rect();
                    // 12 dp converted to pixels and truncated, e.g. 12 * 1.5 = 18 px.
                    textPaint.setTextSize((int) (12 * scale));
                    textPaint.getTextBounds(mutableSignatureTextParts.toLowerCase(), 0, mutableSignatureTextParts.length(), tempBounds);
                    // Each baseline sits 6 px below the previous one plus that line's own measured
                    // height. With heights of 20 px, the baselines fall at 26, 52 and 78 px.
                    int y = tempBounds.height() + 6;
                    // Text is drawn lowercased at x = 2 px. Anything past the bitmap's right edge
                    // is not drawn, because lines are not wrapped.
                    canvas.drawText(mutableSignatureTextParts.toLowerCase(), x, y, textPaint);
                    textPaint.getTextBounds(mutableSignatureTextParts1.toLowerCase(), 0, mutableSignatureTextParts1.length(), tempBounds);
                    y = y + tempBounds.height() + 6;
                    canvas.drawText(mutableSignatureTextParts1.toLowerCase(), x, y, textPaint);
                    textPaint.getTextBounds(mutableSignatureTextParts2.toLowerCase(), 0, mutableSignatureTextParts2.length(), tempBounds);
                    y = y + tempBounds.height() + 6;
                    canvas.drawText(mutableSignatureTextParts2.toLowerCase(), x, y, textPaint);
                }

            }
        }


    }

    /////////////////////////////////////////////////////////////////////
    // SIGNATURE VIEW
    /////////////////////////////////////////////////////////////////////
    protected class SignaturePadView extends View {

        /////////////////////////////////////////////////////////////////////
        // LOCAL VARIABLES
        /////////////////////////////////////////////////////////////////////
        public Bitmap signatureBitmap;
        /**
         * The width is copied in the constructor. getSignatureBitmapInversed builds its own paint
         * from the outer field at call time.
         */
        public Paint strokePaint;
        /**
         * Created in initCanvas. It is used for the frame edges, the prompt text and the onDraw
         * blit, so its color and size change as those steps run.
         */
        private Paint labelPaint;

        /**
         * The stroke in progress. Finished strokes are baked into signatureBitmap and copied into
         * strokes, and then this path is reset.
         */
        private Path currentPath;
        /**
         * Set on each ACTION_MOVE. clear() does not reset it.
         */
        public boolean moved = false;

        boolean canvasReady = false;

        /**
         * Canvas over signatureBitmap. It is null until the first non-zero onSizeChanged, so
         * redrawBorder, clear and endStroke need the view to have been laid out first.
         */
        private Canvas signatureCanvas;

        /**
         * Last accepted touch point. extendStroke only updates it after a move of at least 4 px on
         * one axis.
         */
        private float lastX, lastY;

        /**
         * Becomes true on the first touch after construction or clear. It decides whether
         * redrawBorder wipes the prompt, and it is the value isSignatureDrawn reports.
         */
        public boolean signatureDrawn = false;

        /////////////////////////////////////////////////////////////////////
        // SIGNATURE ARRAYS
        /////////////////////////////////////////////////////////////////////
        private ArrayList<Path> strokes = null;

        /////////////////////////////////////////////////////////////////////
        // SIGNATURE CONSTRUCTOR
        /////////////////////////////////////////////////////////////////////
        public SignaturePadView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setFocusable(true);
            setFocusableInTouchMode(true);
            // The list is created here rather than in initCanvas, so a later size change rebuilds
            // the bitmap but leaves the recorded strokes intact for export.
            strokes = new ArrayList<Path>();

            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setDither(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            // A fixed stroke color, shared with the export method. It is not one of the
            // configurable colors.
            strokePaint.setColor(Color.parseColor("#606062"));
            // Copied from the outer field at construction time.
            strokePaint.setStrokeWidth(signatureStrokeWidth);

            currentPath = new Path();
        }

        /////////////////////////////////////////////////////////////////////
        // INIT SIGNATURE PAD
        /////////////////////////////////////////////////////////////////////
        private void initCanvas(int w, int h) {

            labelPaint = new Paint(Paint.DITHER_FLAG);

            // Rebuilt on every non-zero size change. Strokes already on screen vanish from the
            // bitmap, while the strokes list keeps them.
            signatureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            signatureCanvas = new Canvas(signatureBitmap);

            // The pad starts as a solid fill in signatureBackgroundColor.
            signatureCanvas.drawColor(signatureBackgroundColor);
            labelPaint.setTextSize(signatureTextSize);
            labelPaint.setAntiAlias(true);
            canvasReady = true;

            Paint borderPaint = new Paint();
            borderPaint.setColor(signatureBorderColor);
            borderPaint.setStrokeWidth(2);
            borderPaint.setStyle(Paint.Style.STROKE);

            // The four edge rectangles below are filled with labelPaint in the border color.
            labelPaint.setColor(signatureBorderColor);

            {
                // Edges are drawn top, left, bottom, right, each covering one pixel row or column.
                // For a 600 by 200 pad they are (0,0,600,1), (0,0,1,200), (0,199,600,200) and
                // (599,0,600,200).
                int x0 = 0;
                int y0 = 0;
                int xf = signatureCanvas.getWidth();
                int yf = 1;

                signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
            }

            {
                int x0 = 0;
                int y0 = 0;
                int xf = 1;
                int yf = signatureCanvas.getHeight();

                signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
            }

            {
                int x0 = 0;
                int y0 = signatureCanvas.getHeight() - 1;
                int xf = signatureCanvas.getWidth();
                int yf = signatureCanvas.getHeight();

                signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
            }

            {
                int x0 = signatureCanvas.getWidth() - 1;
                int y0 = 0;
                int xf = signatureCanvas.getWidth();
                int yf = signatureCanvas.getHeight();

                signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
            }

            signatureCanvas.save();

            // The prompt size depends only on pixel width: 25 px up to 400 px wide, otherwise 40
            // px.
            if (signatureCanvas.getWidth() <= 400) {

                labelPaint.setTextSize(25);

            }
            else {

                labelPaint.setTextSize(40);

            }

            Rect tempBounds = new Rect();
            final String labelText = "signature";
            labelPaint.setColor(signatureForegroundColor);
            labelPaint.getTextBounds(labelText, 0, labelText.length(), tempBounds);

            borderPaint.setColor(signatureForegroundColor);

            {
                Rect rect = new Rect(0, 0, signatureCanvas.getWidth(), signatureCanvas.getHeight());

                borderPaint.setColor(signatureForegroundColor);

                RectF destRect = new RectF(rect);

                // destRect first holds the text's size: right is the text width, and bottom is the
                // ascent-to-descent height.
                destRect.right = labelPaint.measureText(labelText, 0, labelText.length());
                destRect.bottom = labelPaint.descent() - labelPaint.ascent();
                // Left and top are then shifted to centre that box. For example, a 600 px canvas
                // and a 150 px wide word give left = (600 - 150) / 2 = 225.
                destRect.left += (rect.width() - destRect.right) / 2.0f;
                destRect.top += (rect.height() - destRect.bottom) / 2.0f;

                // The baseline is the box top minus ascent, which is negative, so the glyph tops
                // land on destRect.top and the word is also centred vertically.
                signatureCanvas.drawText(labelText, destRect.left, destRect.top - labelPaint.ascent(), labelPaint);
            }

            signatureCanvas.save();

            // Restores the configured size, so later users of labelPaint start from
            // signatureTextSize.
            labelPaint.setTextSize(signatureTextSize);

            signatureCanvas.save();
        }

        /////////////////////////////////////////////////////////////////////
        // START SIGNATURE
        /////////////////////////////////////////////////////////////////////
        private void startStroke(float x, float y) {
            // The first stroke after construction or clear repaints the background and frame,
            // which erases the centred prompt. Later strokes skip this because signatureDrawn is
            // then true.
            redrawBorder();
            signatureDrawn=true;
            currentPath.reset();
            currentPath.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        /////////////////////////////////////////////////////////////////////
        // END SIGNATURE
        /////////////////////////////////////////////////////////////////////
        private void endStroke() {
            // The curves from extendStroke end at midpoints, so this line finishes the stroke at
            // the last accepted point.
            currentPath.lineTo(lastX, lastY);
            // Baking the stroke into the bitmap means onDraw only has to draw the bitmap plus the
            // live path.
            signatureCanvas.drawPath(currentPath, strokePaint);

            // A copy is stored because currentPath is reset and reused for the next stroke.
            strokes.add(new Path(currentPath));

            currentPath.reset();
        }

        /**
         * Builds a separate bitmap the same size as the pad and replays only completed strokes, so
         * a stroke still under the finger is left out. Each call allocates a new bitmap and
         * returns it.
         */
        protected Bitmap getSignatureBitmapInversed() {

            // This local paint shadows the field and reads signatureStrokeWidth now, so the export
            // reflects the current width setting.
            Paint strokePaint = new Paint();

            strokePaint.setAntiAlias(true);
            strokePaint.setDither(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setColor(Color.parseColor("#606062"));
            strokePaint.setStrokeWidth(signatureStrokeWidth);

            Paint labelPaint = new Paint(Paint.DITHER_FLAG);

            // Reads signatureBitmap's size, so this cannot run before the pad has had a non-zero
            // size.
            Bitmap signatureBitmap_ = Bitmap.createBitmap(signatureBitmap.getWidth(), signatureBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas signatureCanvas = new Canvas(signatureBitmap_);

            // The background is white whatever signatureBackgroundColor is.
            signatureCanvas.drawColor(Color.WHITE);
            labelPaint.setTextSize(signatureTextSize);
            labelPaint.setAntiAlias(true);
            canvasReady = true;

            Paint backGrounPaint = new Paint();

            backGrounPaint.setAntiAlias(true);

            backGrounPaint.setDither(true);

            backGrounPaint.setStyle(Paint.Style.FILL);

            backGrounPaint.setColor(Color.WHITE);

            {
                signatureCanvas.drawRect(0, 0, signatureCanvas.getWidth(), signatureCanvas.getHeight(), backGrounPaint);

                backGrounPaint.setStyle(Paint.Style.STROKE);

                backGrounPaint.setColor(signatureBorderColor);

                // A single outline inset to (1,2)-(width-1,height-1), drawn with the paint's
                // default stroke width.
                signatureCanvas.drawRect(1, 2, signatureCanvas.getWidth() - 1, signatureCanvas.getHeight() - 1, backGrounPaint);
            }

            Rect tempBounds = new Rect();

            final String mutableSignatureText = "signature";

            labelPaint.getTextBounds(mutableSignatureText, 0, mutableSignatureText.length(), tempBounds);

            labelPaint.setColor(signatureForegroundColor);

            // The label uses signatureTextSize and sits 20 px from the left. Its baseline is one
            // text-height above the bottom, e.g. 170 for a 200 px bitmap and a 30 px tall word.
            signatureCanvas.drawText(mutableSignatureText, 20, signatureCanvas.getHeight() - tempBounds.height(), labelPaint);

            // Strokes replay in drawing order, so later strokes paint over earlier ones.
            for (int i = 0; i < strokes.size(); i++) {

                signatureCanvas.drawPath(strokes.get(i), strokePaint);

            }

            return signatureBitmap_;
        }

        /////////////////////////////////////////////////////////////////////
        // DRAW SIGNATURE
        /////////////////////////////////////////////////////////////////////
        @Override
        protected void onDraw(Canvas canvas) {
            // Needs initCanvas to have run, because labelPaint and signatureBitmap are both
            // created there.
            canvas.drawBitmap(signatureBitmap, 0, 0, labelPaint);
            // The live stroke is drawn on top in every frame until endStroke bakes it in.
            canvas.drawPath(currentPath, strokePaint);
        }

        /////////////////////////////////////////////////////////////////////
        // SIGNATURE SIZE CHANGED
        /////////////////////////////////////////////////////////////////////
        @Override
        protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Zero sizes are skipped because createBitmap cannot build an empty bitmap. Every
            // non-zero resize starts a fresh canvas.
            if (0 != w && 0 != h) {
                initCanvas(w, h);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final float x = event.getX();
            final float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Stops a scrolling parent from taking over the gesture while the user signs.
                    // The block is released on ACTION_UP.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    startStroke(x, y);
                    invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Invalidates on every move, even when extendStroke ignored the point as too
                    // small.
                    extendStroke(x, y);
                    invalidate();
                    moved = true;
                    break;

                case MotionEvent.ACTION_UP:
                    endStroke();
                    invalidate();

                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Returning true for every event, including ACTION_DOWN, keeps this view receiving the
            // rest of the gesture. Other actions fall through without changing anything.
            return true;
        }

        /**
         * Acts only before the first stroke: it repaints the background and frame, dropping the
         * prompt text. It does nothing once signatureDrawn is true.
         */
        public void redrawBorder() {

            if (!signatureDrawn) {

                signatureCanvas.drawColor(signatureBackgroundColor);

                // Draws the same one-pixel edge rectangles as initCanvas.
                labelPaint.setColor(signatureBorderColor);

                {
                    int x0 = 0;
                    int y0 = 0;
                    int xf = signatureCanvas.getWidth();
                    int yf = 1;

                    signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
                }

                {
                    int x0 = 0;
                    int y0 = 0;
                    int xf = 1;
                    int yf = signatureCanvas.getHeight();

                    signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
                }

                {
                    int x0 = 0;
                    int y0 = signatureCanvas.getHeight() - 1;
                    int xf = signatureCanvas.getWidth();
                    int yf = signatureCanvas.getHeight();

                    signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
                }

                {
                    int x0 = signatureCanvas.getWidth() - 1;
                    int y0 = 0;
                    int xf = signatureCanvas.getWidth();
                    int yf = signatureCanvas.getHeight();

                    signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
                }

            }

        }

        // Smooths the stroke with a quadratic curve to the midpoint, ignoring tiny moves
        private void extendStroke(float x, float y) {
            // Example: with the last point at (10,10), a move to (12,13) is ignored because both
            // deltas are under 4. A move to (15,12) has dX = 5, so a curve with control point
            // (10,10) ends at (12.5,11), and (15,12) becomes the last point.
            final float dX = Math.abs(x - lastX);
            final float dY = Math.abs(y - lastY);
            if (dX >= 4 || dY >= 4) {
                // The control point is the previous touch and the end is the midpoint, so
                // consecutive curves join smoothly.
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        }

        /////////////////////////////////////////////////////////////////////
        // CLEAR BUTTON. - CLEAR SIGNATURE
        /////////////////////////////////////////////////////////////////////
        public void clear() {
            // Repaints the pad as initCanvas does, with frame and centred prompt, but reuses the
            // existing bitmap. It requires a prior layout, since signatureCanvas is created there.
            signatureCanvas.drawColor(signatureBackgroundColor);

            // Resetting this makes the next touch erase the prompt again through redrawBorder.
            signatureDrawn=false;

            canvasReady=true;

            labelPaint.setColor(signatureBorderColor);

            {
                int x0 = 0;
                int y0 = 0;
                int xf = signatureCanvas.getWidth();
                int yf = 1;

                signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
            }

            {
                int x0 = 0;
                int y0 = 0;
                int xf = 1;
                int yf = signatureCanvas.getHeight();

                signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
            }

            {
                int x0 = 0;
                int y0 = signatureCanvas.getHeight() - 1;
                int xf = signatureCanvas.getWidth();
                int yf = signatureCanvas.getHeight();

                signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
            }

            {
                int x0 = signatureCanvas.getWidth() - 1;
                int y0 = 0;
                int xf = signatureCanvas.getWidth();
                int yf = signatureCanvas.getHeight();

                signatureCanvas.drawRect(x0, y0, xf, yf, labelPaint);
            }

            Rect tempBounds = new Rect();
            final String labelText = "signature";
            labelPaint.getTextBounds(labelText, 0, labelText.length(), tempBounds);

            // Same 25/40 px rule as initCanvas. Unlike initCanvas, the size is left at that value
            // afterwards.
            if (signatureCanvas.getWidth() <= 400) {

                labelPaint.setTextSize(25);

            }
            else {

                labelPaint.setTextSize(40);

            }

            labelPaint.setColor(signatureForegroundColor);

            Rect tempBounds1 = new Rect();

            labelPaint.getTextBounds(labelText, 0, labelText.length(), tempBounds1);

            {
                Rect rect = new Rect(0, 0, signatureCanvas.getWidth(), signatureCanvas.getHeight());

                RectF destRect = new RectF(rect);

                destRect.right = labelPaint.measureText(labelText, 0, labelText.length());
                destRect.bottom = labelPaint.descent() - labelPaint.ascent();
                destRect.left += (rect.width() - destRect.right) / 2.0f;
                destRect.top += (rect.height() - destRect.bottom) / 2.0f;

                signatureCanvas.drawText(labelText, destRect.left, destRect.top - labelPaint.ascent(), labelPaint);
            }

            invalidate();

            // Dropping the recorded strokes also empties what getSignatureBitmapInversed replays.
            strokes.clear();

            invalidate();

        }

    }

    /////////////////////////////////////////////////////////////////////
    // SIGNATURE PAD
    /////////////////////////////////////////////////////////////////////
    SignaturePadView signaturePad = null;

    /**
     * Each constructor stores the context and calls buildLayout. This one passes no attributes, so
     * only the field defaults apply.
     */
    public CashSaleReceiptView(Context context) {
        super(context);
        this.context = context;
        buildLayout(null);
    }

    /////////////////////////////////////////////////////////////////////
    // CLEAR SIGNATURE
    /////////////////////////////////////////////////////////////////////
    public void clearSignature() {

        // Requires the pad, which exists only when signatureVisible was true during buildLayout.
        signaturePad.clear();
    }

    /////////////////////////////////////////////////////////////////////
    // GET ACTION BTN BACK-GROUND
    /////////////////////////////////////////////////////////////////////
    public Drawable getActionBtnBackGround() {
        return actionButtonBackground;
    }

    /////////////////////////////////////////////////////////////////////
    // GET ACTION BTN TEXT COLOR
    /////////////////////////////////////////////////////////////////////
    public float getActionBtnForeGroundColor() {
        // The stored value is an int color, widened to float by the return type.
        return actionButtonForegroundColor;
    }

    /////////////////////////////////////////////////////////////////////
    // GET ACTION BTN VIEW BACK-GROUND
    /////////////////////////////////////////////////////////////////////
    public int getActionBtnViewBackGroundColor() {
        return actionButtonsViewBackgroundColor;
    }

    /////////////////////////////////////////////////////////////////////
    // GET BACK GROUND
    /////////////////////////////////////////////////////////////////////
    public Drawable getBackgroundColor() {
        // Returns the stored drawable, not a color: either the value from buildLayout or the one
        // from the last setBackground call.
        return backgroundDrawable;
    }

    /////////////////////////////////////////////////////////////////////
    // GET CASH SALE SIGNATURE DATA
    /////////////////////////////////////////////////////////////////////
    public byte[] getCashSaleSignatureData() {

        // Exports a fresh white-background copy of the completed strokes, not the on-screen
        // bitmap.
        Bitmap signatureBmp = signaturePad.getSignatureBitmapInversed();

        // Scales into a 400 by 120 target using BitmapScaler's FIT mode.
        Bitmap scaled = BitmapScaler.scaleBitmap(signatureBmp, 400, 120, BitmapScaler.ScaleMode.FIT);

        // The intermediate full-size bitmap is released once the scaled copy exists.
        signatureBmp.recycle();

        ByteArrayOutputStream bStream = new ByteArrayOutputStream();

        // Encodes as JPEG at quality 80 into memory. The returned array holds the encoded image
        // bytes.
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, bStream);

        return bStream.toByteArray();

    }

    /////////////////////////////////////////////////////////////////////
    // GET RECEIPT BACK-GROUND
    /////////////////////////////////////////////////////////////////////
    public int getReceiptBackGroundColor() {
        return receiptBackgroundColor;
    }

    /////////////////////////////////////////////////////////////////////
    // GET RECEIPT FOR-GROUND
    /////////////////////////////////////////////////////////////////////
    public int getReceiptForeGroundColor() {
        return receiptForegroundColor;
    }

    /////////////////////////////////////////////////////////////////////
    // GET SIGNATURE BITMAP
    /////////////////////////////////////////////////////////////////////
    public Bitmap getSignature() {
        // Returns a new full-size bitmap on each call.
        return signaturePad.getSignatureBitmapInversed();
    }

    /////////////////////////////////////////////////////////////////////
    // GET SIGNATURE BACK-GROUND
    /////////////////////////////////////////////////////////////////////
    public int getSignatureBackGroundColor() {
        return signatureBackgroundColor;
    }

    /////////////////////////////////////////////////////////////////////
    // GET SIGNATURE FOR-GROUND
    /////////////////////////////////////////////////////////////////////
    public int getSignatureForeGroundColor() {
        return signatureForegroundColor;
    }

    /////////////////////////////////////////////////////////////////////
    // GET SIGNATURE STRAOKE WIDTH
    /////////////////////////////////////////////////////////////////////
    public float getSignatureStrokeWidth() {
        return signatureStrokeWidth;
    }

    /////////////////////////////////////////////////////////////////////
    // IS SIGNATURE DRAWN
    /////////////////////////////////////////////////////////////////////
    public boolean isSignatureDrawn() {
        // True after any touch since the last clear, even a single tap.
        return signaturePad.signatureDrawn;
    }

    /////////////////////////////////////////////////////////////////////
    // SET ACTION BTN BACK-GROUND
    /////////////////////////////////////////////////////////////////////
    public void setActionBtnBackGround(Drawable actionButtonBackGround) {
        this.actionButtonBackground = actionButtonBackGround;
        // Stores the drawable for getActionBtnBackGround. Buttons already built keep the drawable
        // they were given in buildLayout.
        invalidate();
    }

    /////////////////////////////////////////////////////////////////////
    // SET ACTION BTN TEXT COLOR
    /////////////////////////////////////////////////////////////////////
    public void setActionBtnForeGroundColor(int actionButtonForeGroundColor) {
        this.actionButtonForegroundColor = actionButtonForeGroundColor;
        invalidate();
    }

    /////////////////////////////////////////////////////////////////////
    // SET ACTION BTN VIEW BACK-GROUND
    /////////////////////////////////////////////////////////////////////
    public void setActionBtnViewBackGroundColor(int actionButtonViewbackgroundColor) {
        this.actionButtonsViewBackgroundColor = actionButtonViewbackgroundColor;
        invalidate();
    }

    /////////////////////////////////////////////////////////////////////
    // SET BACK-GROUND
    /////////////////////////////////////////////////////////////////////
    @Override
    public void setBackground(Drawable backgroundColor) {
        // Keeps the drawable in a field and does not pass it to the superclass. The inner layout
        // keeps the drawable it received in buildLayout.
        this.backgroundDrawable = backgroundColor;

        invalidate();

        requestLayout();
    }

    /////////////////////////////////////////////////////////////////////
    // SET CASH SALE RECEIPT DATA
    /////////////////////////////////////////////////////////////////////
    public void setCashSaleResponseData(CashSaleResponseData cashSaleResponseData, String currencyLable) {

        // A null response is ignored entirely, so the currency label is not updated either.
        if (cashSaleResponseData != null) {
            this.responseData = cashSaleResponseData;
            this.currencyLabel = currencyLable;
            // invoiceView is null when the receipt is hidden. Once the strip has been laid out,
            // onSizeChanged is called directly with its current size to repaint the text bitmap.
            // Otherwise the first real layout paints it with the new data.
            if (invoiceView != null && invoiceView.getWidth() > 0 && invoiceView.getHeight() > 0) {
                invoiceView.onSizeChanged(invoiceView.getWidth(), invoiceView.getHeight(), invoiceView.getWidth(), invoiceView.getHeight());
                invoiceView.invalidate();
            }
            invalidate();
        }

    }

    /////////////////////////////////////////////////////////////////////
    // SET LISTENER
    /////////////////////////////////////////////////////////////////////
    public void setOnClickCardSaleReceiptViewListener(OnClickCardSaleReceiptViewListener listener) {
        this.receiptListener = listener;
    }

    /////////////////////////////////////////////////////////////////////
    // SET RECEIPT BACK-GROUND
    /////////////////////////////////////////////////////////////////////
    public void setReceiptBackGroundColor(int receiptBackgroundColor) {
        // The invoice strip reads this on its next bitmap rebuild, such as the one
        // setCashSaleResponseData triggers. invalidate alone only redraws the cached bitmap.
        this.receiptBackgroundColor = receiptBackgroundColor;
        invalidate();
    }

    /////////////////////////////////////////////////////////////////////
    // SET RECEIPT FOR-GROUND
    /////////////////////////////////////////////////////////////////////
    public void setReceiptForeGroundColor(int receiptForegroundColor) {
        // Only the InvoiceInfoView constructor reads this, so an existing strip keeps its text
        // color.
        this.receiptForegroundColor = receiptForegroundColor;
        invalidate();
    }

    /////////////////////////////////////////////////////////////////////
    // SET SIGNATURE BACK-GROUND
    /////////////////////////////////////////////////////////////////////
    public void setSignatureBackGroundColor(int backgroundLineColor) {
        // The pad uses this the next time it builds or clears its canvas, or redraws its frame
        // before the first stroke.
        this.signatureBackgroundColor = backgroundLineColor;
        invalidate();
    }

    /////////////////////////////////////////////////////////////////////
    // SET SIGNATURE FOR-GROUND
    /////////////////////////////////////////////////////////////////////
    public void setSignatureForeGroundColor(int signatureForegroundColor) {
        // Used for the prompt when the pad next builds or clears its canvas, and by every export.
        this.signatureForegroundColor = signatureForegroundColor;
        invalidate();
    }

    /////////////////////////////////////////////////////////////////////
    // SET SIGNATURE LINEWIDTH
    /////////////////////////////////////////////////////////////////////
    public void setSignatureStrokeWidth(float signatureStrokeWidth) {

        // Only exports pick up the new width. The pad's strokePaint keeps the value from its
        // constructor.
        this.signatureStrokeWidth = signatureStrokeWidth;

        invalidate();
    }

    /////////////////////////////////////////////////////////////////////
    // BUILD THE VIEW
    /////////////////////////////////////////////////////////////////////
    private void buildLayout(AttributeSet attrs) {

        // In a layout editor preview the body is skipped, so the preview shows an empty container.
        if (isInEditMode()) {

            return;

        }

        RelativeLayout signatureArea = null;

        receiptListener = null;

        // Default for both the button background and the panel background: one shared 8 px rounded
        // rectangle filled blue.
        GradientDrawable tempDrawable = new GradientDrawable();
        tempDrawable.setCornerRadius(8);
        tempDrawable.setColor(Color.BLUE);
        actionButtonBackground = (Drawable) tempDrawable;

        backgroundDrawable = (Drawable) tempDrawable;

        if (attrs != null) {

            // Each attribute is looked up by name in the custom namespace and matched by
            // lowercased prefix. The null check skips attributes that have no value there.
            for (int i = 0; i < attrs.getAttributeCount(); ++i) {
                String attr = attrs.getAttributeName(i);
                String val = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", attr);
                attrs.getAttributeNameResource(i);
                // A non-zero resource id means the value is a reference, and references are
                // handled before any literal parsing.
                int resource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", attr, 0);

                if (val != null && attr != null) {

                    if (attr.toLowerCase().startsWith("component_background")) {

                        // A reference is loaded as a drawable. A literal of at least six
                        // characters is parsed as a color string, and shorter literals leave the
                        // default in place.
                        if (resource != 0) {

                            backgroundDrawable = (Drawable) getResources().getDrawable(resource);

                        }
                        else {

                            if (val.length() >= 6) {

                                backgroundDrawable = (Drawable) new ColorDrawable(Color.parseColor(val));

                            }

                        }

                    }
                    else if (attr.toLowerCase().startsWith("receipt_background_color")) {

                        if (resource != 0) {

                            // Color references in this loop are read with getInteger.
                            receiptBackgroundColor = getResources().getInteger(resource);

                        }
                        else {

                            if (val.length() >= 6) {

                                // Color.parseColor throws IllegalArgumentException on a string it
                                // does not recognise, and that exception propagates out of the
                                // constructor.
                                receiptBackgroundColor = Color.parseColor(val);

                            }

                        }

                    }
                    else if (attr.toLowerCase().startsWith("receipt_foreground_color")) {

                        if (resource != 0) {

                            receiptForegroundColor = getResources().getInteger(resource);

                        }
                        else {

                            if (val.length() >= 6) {

                                receiptForegroundColor = Color.parseColor(val);

                            }

                        }

                    }
                    else if (attr.toLowerCase().startsWith("receipt_visibility")) {

                        // Read by its exact name, with false as the fallback.
                        receiptVisible = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "receipt_visibility", false);

                    }
                    else if (attr.toLowerCase().startsWith("signature_visibility")) {

                        signatureVisible = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "signature_visibility", false);

                    }
                    else if (attr.toLowerCase().startsWith("signature_background_color")) {

                        if (resource != 0) {

                            signatureBackgroundColor = getResources().getInteger(resource);

                        }
                        else {

                            if (val.length() >= 6) {

                                signatureBackgroundColor = Color.parseColor(val);

                            }

                        }

                    }
                    else if (attr.toLowerCase().startsWith("signature_stroke_width")) {

                        // a plain number, or a dimension (with its unit) or a reference to one
                        signatureStrokeWidth = val.matches("[0-9.]+") ? Float.parseFloat(val)
                                : getContext().obtainStyledAttributes(attrs, new int[] {attrs.getAttributeNameResource(i)}).getDimension(0, signatureStrokeWidth);

                    }
                    else if (attr.toLowerCase().startsWith("signature_foreground_color")) {

                        if (resource != 0) {

                            signatureForegroundColor = getResources().getInteger(resource);

                        }
                        else {

                            if (val.length() >= 6) {

                                signatureForegroundColor = Color.parseColor(val);

                            }

                        }

                    }
                    else if (attr.toLowerCase().startsWith("signature_border_color")) {

                        if (resource != 0) {

                            signatureBorderColor = getResources().getInteger(resource);

                        }
                        else {

                            if (val.length() >= 6) {

                                signatureBorderColor = Color.parseColor(val);

                            }

                        }

                    }
                    else if (attr.toLowerCase().startsWith("actionbuttons_view_background")) {

                        if (resource != 0) {

                            actionButtonsViewBackgroundColor = getResources().getInteger(resource);

                        }
                        else {

                            if (val.length() >= 6) {

                                actionButtonsViewBackgroundColor = Color.parseColor(val);

                            }

                        }

                    }
                    else if (attr.toLowerCase().startsWith("actionbuttons_background")) {

                        if (resource != 0) {

                            actionButtonBackground = (Drawable) getResources().getDrawable(resource);

                        }
                        else {

                            if (val.length() >= 6) {

                                actionButtonBackground = (Drawable) new ColorDrawable(Color.parseColor(val));

                            }

                        }

                    }
                    else if (attr.toLowerCase().startsWith("actionbuttons_foreground_color")) {

                        if (resource != 0) {

                            actionButtonForegroundColor = getResources().getInteger(resource);

                        }
                        else {

                            if (val.length() >= 6) {

                                actionButtonForegroundColor = Color.parseColor(val);

                            }

                        }

                    }
                    else if (attr.toLowerCase().startsWith("actionbuttons_enable")) {

                        // Accepts a boolean resource or a literal boolean value.
                        if (resource != 0) {

                            actionButtonsEnabled = getResources().getBoolean(resource);

                        }
                        else {

                            actionButtonsEnabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", attr, false);

                        }
                    }

                }

            }

        }

        // The sizes below are dp values rounded to pixels. At density 2, receiptHeight = (int)(120
        // + 0.5) = 120, the button text is 40 px and the padding is 4 px.
        final float scale = getContext().getResources().getDisplayMetrics().density;

        int receiptHeight = (int) (60 * scale + 0.5f);

        int actionButtonsTextsize = (int) (20 * scale + 0.5f);

        int padding = (int) (2 * scale + 0.5f);

        // All children go into this inner layout, which carries the panel background and is added
        // to this view last.
        RelativeLayout mutableMainLayout = new RelativeLayout(context);

        // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < 16) {

            mutableMainLayout.setBackgroundDrawable(backgroundDrawable);

        }
        else {

            mutableMainLayout.setBackground(backgroundDrawable);
        }

        RelativeLayout mutableReceiptArea = null;

        if (receiptVisible) {

            // invoiceView stays null when the receipt is hidden, and setCashSaleResponseData
            // checks for that.
            invoiceView = new InvoiceInfoView(context);

            mutableReceiptArea = new RelativeLayout(context);
            // Generated ids are needed because the signature area's BELOW and ABOVE rules refer to
            // them.
            mutableReceiptArea.setId(WisepadUtils.generateViewId());
            mutableReceiptArea.addView(invoiceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        }

        if (signatureVisible) {

            // When signatureVisible is false, signaturePad stays null. The signature methods of
            // this class all dereference it.
            signaturePad = new SignaturePadView(context, null);

            signatureArea = new RelativeLayout(context);
            signatureArea.setId(WisepadUtils.generateViewId());
            signatureArea.addView(signaturePad, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        }

        // Configured and added only when actionButtonsEnabled is true.
        LinearLayout mutableActionButtonsArea = new LinearLayout(context);

        if (actionButtonsEnabled) {

            mutableActionButtonsArea.setId(WisepadUtils.generateViewId());
            mutableActionButtonsArea.setOrientation(LinearLayout.HORIZONTAL);
            mutableActionButtonsArea.setGravity(Gravity.CENTER_HORIZONTAL);

            mutableActionButtonsArea.setPadding(0, padding, 0, padding);

            // Both buttons share these params: wrap-content width, full row height, and a
            // padding-sized margin on each side.
            LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            cancelBtnParams.setMargins(padding, padding, padding, padding);

            Button cancelBtn = new Button(context);

            cancelBtn.setBackgroundColor(receiptBackgroundColor);

            cancelBtn.setTextColor(actionButtonForegroundColor);

            // The size is given in raw pixels because actionButtonsTextsize is already converted
            // from dp.
            cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionButtonsTextsize);

            cancelBtn.setText("Clear");

            cancelBtn.setGravity(Gravity.CENTER);
            if (android.os.Build.VERSION.SDK_INT < 16) {

                cancelBtn.setBackgroundDrawable(actionButtonBackground);

            }
            else {

                cancelBtn.setBackground(actionButtonBackground);
            }

            // Clear and Submit clicks go to listener objects constructed with this view.
            cancelBtn.setOnClickListener(new CashSaleClearListener(this));

            Button okBtn = new Button(context);

            okBtn.setBackgroundColor(receiptBackgroundColor);

            okBtn.setTextColor(actionButtonForegroundColor);

            okBtn.setTextSize(actionButtonsTextsize);

            okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionButtonsTextsize);

            okBtn.setText("Submit");

            okBtn.setGravity(Gravity.CENTER);

            if (android.os.Build.VERSION.SDK_INT < 16) {

                okBtn.setBackgroundDrawable(actionButtonBackground);

            }
            else {

                okBtn.setBackground(actionButtonBackground);
            }

            okBtn.setOnClickListener(new CashSaleSubmitListener(this));

            mutableActionButtonsArea.addView(cancelBtn, cancelBtnParams);
            mutableActionButtonsArea.addView(okBtn, cancelBtnParams);

        }

        // The signature area fills whatever space is left between the receipt strip above and the
        // buttons below.
        RelativeLayout.LayoutParams signatureAreaLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (receiptVisible) {

            signatureAreaLayout.addRule(RelativeLayout.BELOW, mutableReceiptArea.getId());

        }

        if (actionButtonsEnabled) {
            signatureAreaLayout.addRule(RelativeLayout.ABOVE, mutableActionButtonsArea.getId());
        }

        LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The buttons are pinned to the bottom edge and wrap their height.
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (receiptVisible) {
            // The receipt strip gets the fixed receiptHeight. It has no position rule, so it takes
            // the top.
            mutableMainLayout.addView(mutableReceiptArea, LayoutParams.MATCH_PARENT, receiptHeight);
        }

        if (signatureVisible) {
            mutableMainLayout.addView(signatureArea, signatureAreaLayout);
        }

        if (actionButtonsEnabled) {
            mutableMainLayout.addView(mutableActionButtonsArea, buttonLayoutParams);

        }

        addView(mutableMainLayout);

    }

    /**
     * Used when inflated from XML, so the custom attributes are read.
     */
    public CashSaleReceiptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        buildLayout(attrs);
    }

    /**
     * Field initialisers run after the superclass constructor and before the constructor body, so
     * this null assignment happens before buildLayout sets the field.
     */
    private InvoiceInfoView invoiceView = null;

    /**
     * Default currency text, shown until setCashSaleResponseData supplies one.
     */
    private String currencyLabel = "INR.";

    /**
     * Same as the two-argument form. defStyle goes only to the superclass.
     */
    public CashSaleReceiptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        buildLayout(attrs);
    }

}
