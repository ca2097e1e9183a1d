/*
 * Draws an on-screen PIN keypad from a table of key names to rectangles supplied at construction.
 * onDraw paints a background strip, then a rounded key and a centred label for each entry,
 * followed by a prompt and the masked PIN string stored by setPinMask. Digit labels are sized by
 * measureFittedText and drawn by drawCenteredLabel, while the enter, backspace, clear and cancel
 * keys go through drawKeyLabel with fixed sizes. All drawing shares one Paint field, so each
 * helper sets the size, colour and style it needs before drawing.
 */
package com.mivanor.wisepad.sdk.view.pinpad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import java.util.Hashtable;

class KeypadView extends View {
	
    /**
     * Draws text centred in b using whatever text size the paint already has, so callers set the
     * size first.
     */
    private void drawCenteredLabel(Canvas canvas, RectF b, Paint p, String _message, boolean autoY) {

		p.setTextAlign(Paint.Align.LEFT);
		p.setStyle(Paint.Style.FILL);
		Rect rectText = new Rect();

		if(_message.equalsIgnoreCase("↵") ||  _message.equalsIgnoreCase("⇦") || _message.equalsIgnoreCase("↼") || _message.equalsIgnoreCase("X")){
			p.setColor(Color.parseColor("#201E1E"));
		}else{
			p.setColor(Color.parseColor("#201E1E"));
		}
		float bh = b.height();
		float bw = b.width();

		p.getTextBounds(_message, 0, _message.length(), rectText);
		// Centres on the measured glyph bounds rather than the advance width; e.g. b.left 100,
		// width 200, text width 40, bounds left 2 gives x = 100 - 20 - 2 + 100 = 178.
		float x = ((bw / 2f) - rectText.width()/2f - rectText.left) + b.left;
		
		
		
		if (autoY) {
			// The baseline sits half the text height below the box centre, adjusted by the bounds'
			// bottom so glyphs with descenders still look centred.
			float y = ((bh / 2f) + rectText.height() / 2f - rectText.bottom) + b.top;
			canvas.drawText(_message, x, y, p);

		} else
			canvas.drawText(_message, x, bh / 2f + rectText.height() / 2f + b.top, p);


	}
	
    /**
     * Like drawCenteredLabel, but it sets its own text size and typeface per symbol, which
     * overrides any size set by measureFittedText.
     */
    private void drawKeyLabel(Canvas canvas, RectF b, Paint p, String _message, boolean autoY) {
        p.setTextAlign(Paint.Align.LEFT);
		p.setStyle(Paint.Style.FILL);
		p.setTextSize(70f);

		Rect rectText = new Rect();

		if(_message.equalsIgnoreCase("⇦")){
			p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			p.setColor(Color.parseColor("#201E1E"));
		}   else if(_message.equalsIgnoreCase("↵")){
				// The enter symbol gets a larger size (120 instead of 70) and its own colour.
				p.setTextSize(120f);
				p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
				p.setColor(Color.parseColor("#228B22"));
		}
		else if(_message.equalsIgnoreCase("↼") ||  _message.equalsIgnoreCase("X")){
			p.setColor(Color.parseColor("#201E1E"));
		}else{
			p.setColor(Color.parseColor("#201E1E"));
		}
		float bh = b.height();
		float bw = b.width();

		p.getTextBounds(_message, 0, _message.length(), rectText);
		float x = ((bw / 2f) - rectText.width()/2f - rectText.left) + b.left;
		
		
		
		if (autoY) {
			float y = ((bh / 2f) + rectText.height() / 2f - rectText.bottom) + b.top;
			canvas.drawText(_message, x, y, p);

		} else
			canvas.drawText(_message, x, bh / 2f + rectText.height() / 2f + b.top, p);
		// Resets the shared paint to a normal typeface so the bold set above does not carry over
		// to digit keys drawn later in the same pass.
		p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
	}

   	/**
   	 * Key name to on-screen rectangle; onDraw relies on the names key0 to key9, enter, backspace,
   	 * clear and cancel to pick labels.
   	 */
   	Hashtable<String, Rect> buttonRects;
   	Paint paint = new Paint();
	
	 public KeypadView(Context context, Hashtable<String, Rect> buttonRects) {
	        super(context);
	        this.buttonRects = buttonRects;
	    }
	 /**
	  * Text drawn below the prompt; while null, nothing is drawn there.
	  */
	 String pinMask;
	 private void logError(String message) {
	 }
	 
	 @SuppressLint("Range") @Override
	    public void onDraw(Canvas canvas) {
		
		 // Any exception during drawing is caught and handed to logError, so a bad entry ends the
		 // rest of this frame without throwing.
		 try
		 {
	        paint.setStyle(Paint.Style.FILL);

			 paint.setColor(Color.parseColor("#F1F1F2"));
			 RectF strip_rect;

			 // The strip runs from y = 760 to the bottom of the canvas, behind the keys.
			 strip_rect = new RectF( 0,  760,  canvas.getWidth(),  canvas.getHeight());

			 canvas.drawRect(strip_rect, paint);



	        // Hashtable order is unspecified, so keys are drawn in no fixed order; this only
	        // matters if rectangles overlap.
	        for (Object keyCode : buttonRects.keySet().toArray())	        
	        {	 	        	
	        	RectF buttonRect = new RectF(this.buttonRects.get(keyCode));

	        	logError("[onDraw] buttonRect : "+buttonRect);
	        	
	        	  paint.setStrokeWidth(1);
		          paint.setStyle(Paint.Style.FILL);

					if(((String)keyCode).equalsIgnoreCase("key0")||((String)keyCode).equalsIgnoreCase("key1")||((String)keyCode).equalsIgnoreCase("key2")
							||((String)keyCode).equalsIgnoreCase("key3")||((String)keyCode).equalsIgnoreCase("key4")
							||((String)keyCode).equalsIgnoreCase("key5")||((String)keyCode).equalsIgnoreCase("key6")
							||((String)keyCode).equalsIgnoreCase("key7")||((String)keyCode).equalsIgnoreCase("key8")
							||((String)keyCode).equalsIgnoreCase("key9")||((String)keyCode).equalsIgnoreCase("backspace")
							||((String)keyCode).equalsIgnoreCase("clear")||((String)keyCode).equalsIgnoreCase("cancel")
							||((String)keyCode).equalsIgnoreCase("enter")){
						paint.setColor(Color.parseColor("#F1F1F2"));
						paint.setStyle(Paint.Style.FILL);
						paint.setStrokeWidth(0);

					}else{
						paint.setColor(Color.parseColor("#F1F1F2"));
						paint.setStyle(Paint.Style.FILL);
						paint.setStrokeWidth(0);

					}
					// A copy of the key rectangle extended 8 px downward, drawn first so the real
					// key drawn next covers all but the bottom strip.
					RectF buttonRect2 = new RectF(this.buttonRects.get(keyCode).left,this.buttonRects.get(keyCode).top,this.buttonRects.get(keyCode).right,this.buttonRects.get(keyCode).bottom + 8);

					canvas.drawRoundRect(buttonRect2, 20, 20, paint);

					paint.setColor(Color.parseColor("#F1F1F2"));
					canvas.drawRoundRect(buttonRect, 20, 20, paint);
	        	 
	        	 String _message = "2"; 
	        	 
	        	 // Sets the paint's text size so a "2" fits within half the key's width and
	        	 // height; the digit labels drawn next inherit that size.
	        	 measureFittedText(paint, (float)(buttonRect.width() * 0.5), (float)(buttonRect.height() * 0.5), _message);

					if (((String) keyCode).equalsIgnoreCase("key0")) {
						drawCenteredLabel(canvas, buttonRect, paint, "0", true);
					} else if (((String) keyCode).equalsIgnoreCase("key1")) {
						drawCenteredLabel(canvas, buttonRect, paint, "1", true);
					} else if (((String) keyCode).equalsIgnoreCase("key2")) {
						drawCenteredLabel(canvas, buttonRect, paint, "2", true);
					} else if (((String) keyCode).equalsIgnoreCase("key3")) {
						drawCenteredLabel(canvas, buttonRect, paint, "3", true);
					} else if (((String) keyCode).equalsIgnoreCase("key4")) {
						drawCenteredLabel(canvas, buttonRect, paint, "4", true);
					} else if (((String) keyCode).equalsIgnoreCase("key5")) {
						drawCenteredLabel(canvas, buttonRect, paint, "5", true);
					} else if (((String) keyCode).equalsIgnoreCase("key6")) {
						drawCenteredLabel(canvas, buttonRect, paint, "6", true);
					} else if (((String) keyCode).equalsIgnoreCase("key7")) {
						drawCenteredLabel(canvas, buttonRect, paint, "7", true);
					} else if (((String) keyCode).equalsIgnoreCase("key8")) {
						drawCenteredLabel(canvas, buttonRect, paint, "8", true);
					} else if (((String) keyCode).equalsIgnoreCase("key9")) {
						drawCenteredLabel(canvas, buttonRect, paint, "9", true);
					} else if (((String) keyCode).equalsIgnoreCase("enter")) {
						drawKeyLabel(canvas, buttonRect, paint, "↵", true);
					} else if (((String) keyCode).equalsIgnoreCase("backspace")) {
						drawKeyLabel(canvas, buttonRect, paint, "⇦", true);
					} else if (((String) keyCode).equalsIgnoreCase("clear")) {
						// Clear and backspace both draw the same symbol, so they look identical on
						// screen.
						drawKeyLabel(canvas, buttonRect, paint, "⇦", true);
					} else if (((String) keyCode).equalsIgnoreCase("cancel")) {
						drawKeyLabel(canvas, buttonRect, paint, "x", true);
					}
	        	 }
			 // Fixed size for the prompt text, replacing whatever the last key left in the shared
			 // paint.
			 paint.setTextSize(40f);

			 RectF pinbuttonrect = new RectF(0,  870,  685,  740);

			 drawCenteredLabel(canvas, pinbuttonrect, paint, "please input pin", true);

			 paint.setColor(Color.GRAY);
			 paint.setTextSize(100f);
			 if (pinMask != null) {
				 // Centres the mask horizontally within a 685 px width, with its baseline at y =
				 // 720.
				 canvas.drawText(pinMask, (685 - paint.measureText(pinMask)) / 2f, 720, paint);
			 }
	        }
	        catch(Exception e)
	        {
	        	logError("[onDraw] e : "+e.toString());
	        }
	    }

	    
	    /**
	     * Scales text size linearly from a 48 px trial measurement, choosing the smaller of the
	     * width and height fits; e.g. bounds 24×34, limits 50×40 give 100 and about 56.5, so 56.5
	     * is used.
	     */
	    static RectF measureFittedText(Paint p, float borderX, float borderY, String s) {

			float testTextSize = 48f;

			p.setTextSize(testTextSize);

			Rect bounds = new Rect();
			p.getTextBounds(s, 0, s.length(), bounds);

			float desiredTextSizeX = (testTextSize * borderX) / (float) bounds.width();
			float desiredTextSizeY = (testTextSize * borderY) / (float) bounds.height();

			if (desiredTextSizeX < desiredTextSizeY)
				p.setTextSize(desiredTextSizeX);
			else
				p.setTextSize(desiredTextSizeY);

			// Measures again at the chosen size so the returned rectangle matches the final glyph
			// bounds.
			p.getTextBounds(s, 0, s.length(), bounds);

			return new RectF(bounds);
		}

	/**
	 * Stores the string shown on the next draw; the view does not mask or change it.
	 */
	void setPinMask(String pin) {
		pinMask = pin;
	}


}
