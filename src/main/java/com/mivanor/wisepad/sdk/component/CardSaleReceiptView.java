/*
 * Builds a card-sale panel with three stacked parts: a receipt drawn as text into a bitmap, a
 * signature pad, and an optional Clear and Submit button row. During construction, initViews
 * copies layout attributes into the color, size and visibility fields, then builds the children.
 * The inner views read those fields when they create their bitmaps, so a changed field shows up
 * only when the matching bitmap is rebuilt. setCardSaleResponseData stores the sale data and
 * rebuilds both bitmaps if they already have a size. Finished strokes are kept as paths;
 * getCardSaleSignatureData redraws them on white, scales the result and encodes it as JPEG bytes.
 */
package com.mivanor.wisepad.sdk.component;

import android.content.Context;
import android.content.res.Resources;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivanor.wisepad.sdk.data.CardSaleResponseData;
import com.mivanor.wisepad.sdk.device.MSWisepadDeviceControllerResponseListener;
import com.mivanor.wisepad.sdk.util.BitmapScaler;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class CardSaleReceiptView extends RelativeLayout {
	
	
	/**
	 * Set by each constructor before initViews runs, because initViews creates every child view
	 * with it.
	 */
	Context context = null;
	
	// Component Background
	private Drawable componentBackground = null;
	
	// Receipt View
	private int receiptBackGroundColor = -1;			
	/**
	 * Read once, when ReceiptTextView's paint is built in initViews, so only a value from the
	 * layout attributes reaches the receipt text.
	 */
	private int receiptForeGroundColor = -1 << 24;		//Color.BLACK
			
	// Signature View
	private int signatureBackGroundColor = -1 << 24;
	/**
	 * Color of the centered placeholder text in the signature pad.
	 */
	private int signatureForeGroundColor = -1;
	/**
	 * Used for the one-pixel frame of the pad and the frame of the exported signature image.
	 */
	private int signatureBorderColor = -1 << 24;		//Color.BLACK
	/**
	 * Five density-independent units in pixels, for example 10 px at density 2; SignatureView
	 * copies it into its stroke paint when constructed.
	 */
	private float signatureStrokeWidth = 5 * getResources().getDisplayMetrics().density;
	/**
	 * The placeholder paint is set back to this size after each placeholder is drawn.
	 */
	private float signatureTextSize = 15 * getResources().getDisplayMetrics().density;
	
	// Action View
	private int actionBtnViewBackGroundColor = -1;
	/**
	 * initViews replaces null with a blue rounded drawable and passes the same instance to both
	 * buttons.
	 */
	private Drawable actionBtnBackGround = null;
	private int actionBtnForeGroundColor = -1;
	/**
	 * The button row gets children and layout rules only when this is true, and only the layout
	 * attributes set it.
	 */
	private boolean actionButtonsEnabled = false;

	// Visibility
	private boolean receiptVisible = true;
	/**
	 * The visibility flags are read only in initViews; a hidden part's view field stays null.
	 */
	private boolean signatureVisible = true;
	
	/**
	 * Replaced by setCardSaleResponseData, which ignores null and keeps the data it already had.
	 */
	private CardSaleResponseData cardSaleResponseData = new CardSaleResponseData();

    /**
     * initViews resets this to null; the button click listeners are built with this view as their
     * argument.
     */
    OnClickCardSaleReceiptViewListener onClickCardSaleReceiptViewListener = null;
	/**
	 * Null when receipt_visibility is false, so code that uses it checks for null first.
	 */
	private ReceiptTextView receiptTextView = null;
	SignatureView signatureView = null;
	
	/**
	 * Taken from the response data. It picks the placeholder text, decides whether strokes are
	 * drawn into the pad bitmap, and gates clearSignature.
	 */
	public boolean mIsSgnatureRequired = false;
	
	/**
	 * Put in front of the amount on the receipt; setCardSaleResponseData replaces it.
	 */
	private String currencySymbol = "INR.";
	
	/**
	 * All three constructors store the context and then call initViews; the two that take
	 * attributes pass them in for parsing.
	 */
	public CardSaleReceiptView(Context context) {
		super(context);
		
		this.context = context;
		
		initViews (null);
	}
	
	public CardSaleReceiptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		initViews(attrs);
	}
	
	public CardSaleReceiptView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		initViews(attrs);
	}
	
	/**
	 * Keeps the drawable instead of passing it to the superclass; initViews applies
	 * componentBackground to the inner layout it builds.
	 */
	@Override
	public void setBackground(Drawable background) {
		componentBackground = background;
		
		invalidate();
		requestLayout();
	}

	/**
	 * Does nothing when no signature is required, so the "pin verified ok" text stays in place.
	 */
	public void clearSignature() {
		if (mIsSgnatureRequired) {
			this.signatureView.clearSignature2();
		}
	}
	
	public Drawable getActionBtnBackGround() {
		return actionBtnBackGround;
	}

	public float getActionBtnForeGroundColor() {
		return actionBtnForeGroundColor;
	}

	public int getActionBtnViewBackGroundColor() {
		return actionBtnViewBackGroundColor;
	}

	public Drawable getBackgroundColor() {
		return componentBackground;
	}

	/**
	 * Renders the signature on white at full pad size, scales it into a 400 by 120 target,
	 * recycles the full-size copy and compresses the scaled bitmap. The pad must already have a
	 * size, because the render reads the pad bitmap's dimensions.
	 */
	public byte[] getCardSaleSignatureData() {

		Bitmap signatureBitmapInversed = this.signatureView.getSignatureBitmapInversed();
		
		Bitmap resizedSignatureBitmap = BitmapScaler.scaleBitmap(signatureBitmapInversed, 400, 120, BitmapScaler.ScaleMode.FIT);
		// Frees the full-size copy right away; only the scaled bitmap is used after this.
		signatureBitmapInversed.recycle();
		ByteArrayOutputStream signatureByteArrayOutputStream = null;
		byte[] signatureData = null;
		
		signatureByteArrayOutputStream = new ByteArrayOutputStream();
		// JPEG with quality 80 on a 0 to 100 scale; writing to an in-memory stream, so no file is
		// involved.
		resizedSignatureBitmap.compress(Bitmap.CompressFormat.JPEG, 80, signatureByteArrayOutputStream);
		
		signatureData = signatureByteArrayOutputStream.toByteArray();
		
		return signatureData;
	}

	public int getReceiptBackGroundColor() {
		return receiptBackGroundColor;
	}

	public int getReceiptForeGroundColor() {
		return receiptForeGroundColor;
	}

	/**
	 * Returns a new full-size bitmap each call, with a white background, frame, placeholder and,
	 * when a signature is required, every stored stroke.
	 */
	public Bitmap getSignature () {
		return this.signatureView.getSignatureBitmapInversed();
	}

	public int getSignatureBackGroundColor() {
		return signatureBackGroundColor;
	}

	public int getSignatureForeGroundColor() {
		return signatureForeGroundColor;
	}

	public float getSignatureStrokeWidth() {
		return signatureStrokeWidth;
	}

	/**
	 * Becomes true on the first touch down, even when no signature is required, and
	 * clearSignature2 resets it to false.
	 */
	public boolean isSignatureDrawn() {
		return signatureView.signatureDrawn;
	}

	/**
	 * Changes only the stored field; buttons that already exist keep the drawable they got in
	 * initViews.
	 */
	public void setActionBtnBackGround(Drawable actionBtnBackGround) {
		this.actionBtnBackGround = actionBtnBackGround;
		invalidate();
	}

	public void setActionBtnForeGroundColor(int actionBtnForeGroundColor) {
		this.actionBtnForeGroundColor = actionBtnForeGroundColor;
		invalidate();
	}

	public void setActionBtnViewBackGroundColor(int actionBtnViewBackGroundColor) {
		this.actionBtnViewBackGroundColor = actionBtnViewBackGroundColor;
		invalidate();
	}

	/**
	 * Both inner views bake their content into bitmaps, so this setter rebuilds them itself when
	 * they are already laid out. Before the first layout, the normal size callbacks build them
	 * from the new data.
	 */
	public void setCardSaleResponseData(CardSaleResponseData cardSaleResponseData, String currencySymbol) {
		if(cardSaleResponseData == null) {
			return;
		}
			
		this.cardSaleResponseData = cardSaleResponseData;
		this.currencySymbol = currencySymbol;
		// Has to be set before the signature bitmap is rebuilt below, because that rebuild picks
		// the placeholder text from it.
		this.mIsSgnatureRequired = this.cardSaleResponseData.isSignatureRequired();
		
		// Calls the size callback with the current size, which is the only place the receipt
		// bitmap is drawn.
		if (receiptTextView != null && receiptTextView.getWidth() > 0 && receiptTextView.getHeight() > 0) {
			receiptTextView.onSizeChanged(receiptTextView.getWidth(), receiptTextView.getHeight(), receiptTextView.getWidth(), receiptTextView.getHeight());
			receiptTextView.invalidate();
		}
		// Rebuilding the pad bitmap erases anything drawn on it and draws the placeholder for the
		// new signature rule.
		if (signatureView != null && signatureView.getWidth() > 0 && signatureView.getHeight() > 0) {
			signatureView.initSignatureBitmap(signatureView.getWidth(), signatureView.getHeight());
			signatureView.invalidate();
		}
		
		invalidate();
	}

	public void setOnClickCardSaleReceiptViewListener(
			OnClickCardSaleReceiptViewListener onClickCardSaleReceiptViewListener) {
		this.onClickCardSaleReceiptViewListener = onClickCardSaleReceiptViewListener;
	}

	public void setReceiptBackGroundColor(int receiptBackGroundColor) {
		this.receiptBackGroundColor = receiptBackGroundColor;
		invalidate();
	}

	public void setReceiptForeGroundColor(int receiptForeGroundColor) {
		this.receiptForeGroundColor = receiptForeGroundColor;
		invalidate();
	}

	public void setSignatureBackGroundColor(int signatureBackGroundColor) {
		this.signatureBackGroundColor = signatureBackGroundColor;
		invalidate();
	}

	public void setSignatureForeGroundColor(int signatureForeGroundColor) {
		this.signatureForeGroundColor = signatureForeGroundColor;
		invalidate();
	}

	public void setSignatureStrokeWidth(float signatureStrokeWidth) {
		this.signatureStrokeWidth = signatureStrokeWidth;
		invalidate();
	}

	/**
	 * Skipped in the layout editor, so no children exist there. For each attribute in the app
	 * namespace, the lower-cased name is matched by prefix. A resource reference takes priority
	 * over a literal, and a literal color must be at least 6 characters: "#FF0000" is parsed,
	 * "red" is ignored. Color.parseColor throws IllegalArgumentException on text it can't read.
	 */
	private void initViews (AttributeSet attrs) {
		
		if (isInEditMode()) {
			return;
		}
		
		onClickCardSaleReceiptViewListener = null;
		
		// Set Default Actions Button Background
		GradientDrawable back = new GradientDrawable();
		// Corner radius is in raw pixels, not scaled by density.
		back.setCornerRadius(8.0f);
		back.setColor(Color.BLUE);
		
		// The same drawable instance serves as the default for both the buttons and the whole
		// component.
		actionBtnBackGround = (Drawable) back;
		componentBackground = (Drawable) back;
		
		if(attrs !=null){

		    for (int i =0; i < attrs.getAttributeCount(); i++) {
		    	
		        String str = attrs.getAttributeName(i);
		        
		        // Looks the attribute up by its name in the app's res-auto namespace, so
		        // attributes from other namespaces come back null here.
		        String valString = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", str);
		        
		        attrs.getAttributeNameResource(i);
		        
		        // Returns 0 when the value is a literal rather than a reference, which is what the
		        // branches below use to choose their path.
		        int valResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", str, 0);
		        
		        // Skips framework attributes such as layout_width, which have no value in the app
		        // namespace.
		        if(valString == null || str == null) {
		        	continue;
		        }
		        
		        // Prefix match on the lower-cased name, so a name with extra trailing characters
		        // still selects the branch.
		        if(str.toLowerCase().startsWith("component_background")) {
		        	
		        	if(valResourceId != 0) {
		        	
		        		Resources resources = getResources();
		        		
		        		Drawable val = resources.getDrawable(valResourceId);
		        		
		        		componentBackground = val;
		        		
		        	} else if(valString.length() >= 6) {
						
		        		// A literal color becomes a solid ColorDrawable with square corners, not
		        		// the rounded default.
		        		componentBackground = new ColorDrawable(Color.parseColor(valString));
					}
		        } else if (str.toLowerCase().startsWith("receipt_background_color")) {
		        	
                    if(valResourceId != 0) {
                    	
                    	receiptBackGroundColor = getResources().getInteger(valResourceId);
                    } else if(valString.length() >= 6) {
						
                    	receiptBackGroundColor = Color.parseColor(valString);
					}
                    
		        } else if (str.toLowerCase().startsWith("receipt_foreground_color")) {
		        	
                    if(valResourceId != 0) {
                    	
                    	receiptForeGroundColor = getResources().getInteger(valResourceId);
                    } else if(valString.length() >= 6) {
						
                    	receiptForeGroundColor = Color.parseColor(valString);
					}
                    
		        } else if (str.toLowerCase().startsWith("receipt_visibility")) {
		        	
                    // Reads the boolean under its exact name and falls back to false when the
                    // value isn't a boolean.
                    receiptVisible = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "receipt_visibility", false);
                    
		        } else if (str.toLowerCase().startsWith("signature_visibility")) {
		        	
                    signatureVisible = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "signature_visibility", false);
                    
		        } else if (str.toLowerCase().startsWith("signature_background_color")) {
		        	
                    if(valResourceId != 0) {
                    	
                    	signatureBackGroundColor = getResources().getInteger(valResourceId);
                    } else if(valString.length() >= 6) {
						
                    	signatureBackGroundColor = Color.parseColor(valString);
					}
                    
		        } else if (str.toLowerCase().startsWith("signature_stroke_width")) {
		        	
		        	// a plain number, or a dimension (with its unit) or a reference to one
		        	signatureStrokeWidth = valString.matches("[0-9.]+") ? Float.parseFloat(valString)
		        			: getContext().obtainStyledAttributes(attrs, new int[] {attrs.getAttributeNameResource(i)}).getDimension(0, signatureStrokeWidth);
		        	
		        } else if (str.toLowerCase().startsWith("signature_foreground_color")) {
		        	
                    if(valResourceId != 0) {
                    	
                    	signatureForeGroundColor = getResources().getInteger(valResourceId);
                    } else if(valString.length() >= 6) {
						
                    	signatureForeGroundColor = Color.parseColor(valString);
					}
                    
		        } else if (str.toLowerCase().startsWith("signature_border_color")) {
		        	
                    if(valResourceId != 0) {
                    	
                    	signatureBorderColor = getResources().getInteger(valResourceId);
                    } else if(valString.length() >= 6) {
						
                    	signatureBorderColor = Color.parseColor(valString);
					}
                    
		        } else if (str.toLowerCase().startsWith("actionbuttons_view_background")) {
		        	
                    if(valResourceId != 0) {
                    	
                    	actionBtnViewBackGroundColor = getResources().getInteger(valResourceId);
                    } else if(valString.length() >= 6) {
						
                    	actionBtnViewBackGroundColor = Color.parseColor(valString);
					}
                    
		        } else if (str.toLowerCase().startsWith("actionbuttons_background")) {
		        	
                    if(valResourceId != 0) {
                    	
                    	actionBtnBackGround = getResources().getDrawable(valResourceId);
                    } else if(valString.length() >= 6) {
						
                    	actionBtnBackGround = new ColorDrawable(Color.parseColor(valString));
					}
                    
		        } else if (str.toLowerCase().startsWith("actionbuttons_foreground_color")) {
		        	
                    if(valResourceId != 0) {
                    	
                    	actionBtnForeGroundColor = getResources().getInteger(valResourceId);
                    } else if(valString.length() >= 6) {
						
                    	actionBtnForeGroundColor = Color.parseColor(valString);
					}
                    
		        } else if (str.toLowerCase().startsWith("actionbuttons_enable")) {
		        	
                    if(valResourceId != 0) {
                		// A reference must point to a boolean resource. A literal goes through
                		// Boolean.parseBoolean, which gives true only for "true" in any letter
                		// case.
                		actionButtonsEnabled = getResources().getBoolean(valResourceId);
                    } else {
                    	actionButtonsEnabled = Boolean.parseBoolean(valString);
                    }
                    
		        }
		    }
		}
		
	    
        // Converts density-independent sizes to pixels, rounding by adding 0.5 before truncating.
        float density = getContext().getResources().getDisplayMetrics().density;
        
        // At density 1.5 this gives 135 px of receipt height, 30 px of button text and 3 px of
        // padding.
        int receiptHeight = (int)(90 * density + 0.5f);
        int buttonTextSize = (int)(20 * density + 0.5f);
        int padding = (int)(2 * density + 0.5f);
        
        RelativeLayout receiptView = null;
        RelativeLayout signatureLayout = null;
        LinearLayout actionButtonsLayout = null;
        
        // All visible parts go into this one layout, which is added as the only child of this
        // view.
        RelativeLayout mainLayout = new RelativeLayout(context);

        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if(android.os.Build.VERSION.SDK_INT < 16) {
            mainLayout.setBackgroundDrawable(componentBackground);
        } else {
            mainLayout.setBackground(componentBackground);
        }
        
        // The receipt is wrapped in a layout with a generated id so the signature layout can be
        // placed below it.
        if(receiptVisible) {
	        receiptTextView = new ReceiptTextView(context);
	        
	        receiptView = new RelativeLayout(context);
	        receiptView.setId(WisepadUtils.generateViewId());
	        
	        receiptView.addView(receiptTextView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        }
        
        // Passing null attributes means the pad takes its colors and sizes only from this view's
        // fields.
        if(signatureVisible) {

        	signatureView = new SignatureView(context, null);
	        
	        signatureLayout = new RelativeLayout(context);
	        signatureLayout.setId(WisepadUtils.generateViewId());
	        
	        signatureLayout.addView(signatureView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        }
        
        // Created in every case so the rule code below can refer to it, but it gets an id and
        // buttons only when enabled.
        actionButtonsLayout = new LinearLayout(context);
        
        if(actionButtonsEnabled) {
            	
		        actionButtonsLayout.setId(WisepadUtils.generateViewId());
		        actionButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		        actionButtonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		        actionButtonsLayout.setPadding(0, padding, 0, padding);
		        
		        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				buttonParams.setMargins(padding, padding, padding, padding);
		        
		        // Configure Clear Button
		        Button cancelBtn = new Button(context);
		    
		        // This color background is replaced a few lines down by the action button
		        // drawable.
		        cancelBtn.setBackgroundColor(receiptBackGroundColor);
		        cancelBtn.setTextColor(actionBtnForeGroundColor);
		        
		        // buttonTextSize is already in pixels, so the pixel unit stops Android from
		        // scaling it again.
		        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		        
		        cancelBtn.setText("Clear");
		        cancelBtn.setGravity(Gravity.CENTER);
		        
		        if(android.os.Build.VERSION.SDK_INT < 16) {
		        	cancelBtn.setBackgroundDrawable(actionBtnBackGround);
		        } else {
		        	cancelBtn.setBackground(actionBtnBackGround);
		        }
		        
		        // The Clear button gets a listener built with this view; the Submit button below
		        // is wired the same way.
		        cancelBtn.setOnClickListener(new CardClearClickListener (this));
		        
		        // Configure Submit Button
		        Button processBtn = new Button(context);
		    
		        processBtn.setBackgroundColor(receiptBackGroundColor);
		        processBtn.setTextColor(actionBtnForeGroundColor);
		        processBtn.setTextSize((float)buttonTextSize);
		        processBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		        processBtn.setText("Submit");
		        processBtn.setGravity(Gravity.CENTER);
		        
		        if(android.os.Build.VERSION.SDK_INT < 16) {
		        	processBtn.setBackgroundDrawable(actionBtnBackGround);
		        } else {
		        	processBtn.setBackground(actionBtnBackGround);
		        }
		        
		        processBtn.setOnClickListener(new CardSaleClickListener(this));
		        
		        actionButtonsLayout.addView(cancelBtn, buttonParams);
		        actionButtonsLayout.addView(processBtn, buttonParams);
        }
        
		// The pad fills whatever space is left between the receipt above and the buttons below.
		RelativeLayout.LayoutParams signatureLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		if(receiptVisible) {
			// Without this rule the pad would start at the top and sit under the receipt.
			signatureLayoutParams.addRule(RelativeLayout.BELOW, receiptView.getId());
		}
		if(actionButtonsEnabled) {
			// The rule is added only when the buttons exist, because the row has no id otherwise.
			signatureLayoutParams.addRule(RelativeLayout.ABOVE, actionButtonsLayout.getId());
		}
		
		// Pins the button row to the bottom edge at its natural height.
		RelativeLayout.LayoutParams buttonsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		
		if(receiptVisible) {
			// The receipt has a fixed height; the pad takes the space that remains.
			mainLayout.addView(receiptView, LayoutParams.MATCH_PARENT, receiptHeight);
		}
		
		if(signatureVisible) {
			mainLayout.addView(signatureLayout, signatureLayoutParams);
		}
		
		if(actionButtonsEnabled) {
			mainLayout.addView(actionButtonsLayout, buttonsLayoutParams);
		}
        
		addView(mainLayout);
	}
	
	/**
	 * Draws every receipt line once into a bitmap in onSizeChanged; onDraw only copies that bitmap
	 * onto the screen.
	 */
	protected class ReceiptTextView extends View {

		public Bitmap receiptBitmap = null;
		
		private Paint textPaint = null;

	    public ReceiptTextView(Context context){
	        super(context);
	        
	        setFocusable(true);
	        
	        textPaint = new Paint();
	        // The color is copied at construction, so later setReceiptForeGroundColor calls don't
	        // reach this paint.
	        textPaint.setColor(CardSaleReceiptView.this.receiptForeGroundColor);
	        textPaint.setTextSize(15 * getResources().getDisplayMetrics().density);
	    }
	    
	    @Override
	    protected void onDraw(Canvas canvas){
	        super.onDraw(canvas);
	        
	        canvas.drawBitmap(receiptBitmap, 0, 0, textPaint);
	    }
	    
	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    	
	    	int startX = 0, startY = 0;
	    	
	        super.onSizeChanged(w, h, oldw, oldh);
	        textPaint.setAntiAlias(true);
	        // A new bitmap of the full view size on each size change, filled with the receipt
	        // background before any text is drawn.
	        receiptBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        
	        Canvas drawCanvas = new Canvas(receiptBitmap);
	        drawCanvas.drawColor(CardSaleReceiptView.this.receiptBackGroundColor);
	        
	        float textDensity = getResources().getDisplayMetrics().density;
	        textPaint.setAntiAlias(true);
	        
	        String receiptText2, receiptText3, receiptText4, receiptText5, receiptText6, receiptText7, receiptText8, receiptText9;
	        
	        String subString = CardSaleReceiptView.this.cardSaleResponseData.getEmvCardExpdate();
			String substring2 = CardSaleReceiptView.this.cardSaleResponseData.getExpiryDate();
	        
			// Chip transactions use the EMV expiry field and get two extra lines; every other
			// result uses the plain expiry field.
			if(CardSaleReceiptView.this.cardSaleResponseData.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
				
				// Swaps the two-character groups: "2512" becomes "12/25", and a 5-character value
				// such as "25-12" also becomes "12/25". Any other length is shown unchanged.
				subString = subString.trim();
			
				if (subString.length() == 5) {
					receiptText5 = subString.substring(3, 5);
					receiptText6 = subString.substring(0, 2);
					subString = receiptText5 + "/" + receiptText6;
				} else if (subString.length() == 4) {
					receiptText5 = subString.substring(2, 4);
					receiptText6 = subString.substring(0, 2);
					subString = receiptText5 + "/" + receiptText6;
				}
				
				receiptText2 = " APPR CD: "+CardSaleReceiptView.this.cardSaleResponseData.getAuthCode()+
						" RREF NUM: "+ CardSaleReceiptView.this.cardSaleResponseData.getRRNO();
				
				receiptText3 = " DATE/TIME: "+ CardSaleReceiptView.this.cardSaleResponseData.getDate();
				
				receiptText4 = " CARD NUM: XXXX XXXX XXXX "+CardSaleReceiptView.this.cardSaleResponseData.getLast4Digits();
				
				receiptText5 = " EXP DT: "+subString;
				
				receiptText6 = " AMT: "+CardSaleReceiptView.this.currencySymbol+" "+CardSaleReceiptView.this.cardSaleResponseData.getTrxAmount();
				
				receiptText7 = " ("+CardSaleReceiptView.this.cardSaleResponseData.getSwitchCardType()+"-Chip)";
				
				receiptText8 = " APP ID: "+CardSaleReceiptView.this.cardSaleResponseData.getAppIdentifier()+" APP NAME: "+
						CardSaleReceiptView.this.cardSaleResponseData.getApplicationName();
				
				receiptText9 = " TVR: "+CardSaleReceiptView.this.cardSaleResponseData.getTVR()+" TSI: "+CardSaleReceiptView.this.cardSaleResponseData.getTSI();
				
			} else {
				
				receiptText2 = " APPR CD: "+CardSaleReceiptView.this.cardSaleResponseData.getAuthCode()+
						" RR NO: "+ CardSaleReceiptView.this.cardSaleResponseData.getRRNO();
				receiptText3 = " DATE/TIME: "+ CardSaleReceiptView.this.cardSaleResponseData.getDate();
				receiptText4 = " CARD NUM: XXXX XXXX XXXX "+CardSaleReceiptView.this.cardSaleResponseData.getLast4Digits();
				
				// Inserts a slash after the first two characters without swapping: "1225" becomes
				// "12/25". Values shorter than 3 characters are shown unchanged.
				if (substring2.length() >= 3) {
					receiptText6 = substring2.substring(0, 2);
					receiptText7 = substring2.substring(2);
					substring2 = receiptText6 + "/" + receiptText7;
				}
				
				receiptText5 = " EXP DT: "+substring2;
				receiptText6 = " AMT: "+CardSaleReceiptView.this.currencySymbol+" "+CardSaleReceiptView.this.cardSaleResponseData.getTrxAmount();
				
				// Empty strings let the shared drawing code below run the same way for non-chip
				// receipts.
				receiptText7 = "";
				receiptText8 = "";
				receiptText9 = "";
			}
	        
	        // Every line is drawn in lower case.
	        String lineText = receiptText2.toLowerCase();
	        
			Rect drawingrectText = new Rect();
			
			// The height of the first line spaces the plain text lines
			Rect trackbounds = new Rect();
			// Text size is 12 density-independent units truncated to pixels, for example 24 px at
			// density 2.
			textPaint.setTextSize((int)(12 * textDensity));
			textPaint.getTextBounds(lineText, 0, lineText.length(), trackbounds);
			
			startX = 2;
			startY += (trackbounds.height()+2);
			
			drawCanvas.drawText(lineText, startX, startY, textPaint);

			startY += (trackbounds.height()+2);
			lineText = receiptText3.toLowerCase();
			drawCanvas.drawText(lineText, startX, startY, textPaint);
			
			startX = 2;
			// Measures with an extra "X" so the height includes a full-height capital; that height
			// is the step down to the card line.
			lineText = receiptText4 + "X";
			textPaint.getTextBounds(lineText, 0, lineText.length(), drawingrectText);
			startY += (drawingrectText.height()+2);
			
			lineText = receiptText4.toLowerCase() +" "+ receiptText5.toLowerCase();
			drawCanvas.drawText(lineText, startX, startY, textPaint);
			
			startX = 2;
			// The width of the amount text plus one extra "X" sets where the card-type suffix
			// starts, leaving about one character of space.
			lineText = receiptText6 + "X";
			
			textPaint.getTextBounds(lineText, 0, lineText.length(), drawingrectText);
			startY += (drawingrectText.height()+2);
			
			lineText = receiptText6.toLowerCase();
			drawCanvas.drawText(lineText, startX, startY, textPaint);
			
			// The suffix goes on the same baseline as the amount; for non-chip receipts it is
			// empty, so nothing shows.
			startX = startX + drawingrectText.width();
			
			lineText = receiptText7.toLowerCase();
			drawCanvas.drawText(lineText, startX, startY, textPaint);
			
			// NEXTLINE
			if(CardSaleReceiptView.this.cardSaleResponseData.getCardSchemeResults() == MSWisepadDeviceControllerResponseListener.CARDSCHEMERRESULTS.ICC_CARD) {
				
				textPaint.setTextSize((int)(12 * textDensity));
				
				startX = 2;
				startY += (trackbounds.height()+2);
				lineText = receiptText8;
				
				drawCanvas.drawText(lineText.toLowerCase(), startX, startY, textPaint);
				
				startX = 2;
				startY += (trackbounds.height()+2);
				
				drawCanvas.drawText(receiptText9.toLowerCase(), startX, startY, textPaint);
			}
	    }
	}
	
	 /**
	  * Holds the background, the frame, the placeholder and the committed strokes in an off-screen
	  * bitmap. The stroke still in progress stays in currentPath and is drawn over the bitmap. A
	  * copy of each finished stroke goes into strokePaths for the exported image.
	  */
	 protected class SignatureView extends View {

		public Paint strokePaint;
	    private float lastX, lastY;
	    private Path currentPath;
	    /**
	     * Keeps every finished stroke even when none is committed to the bitmap; clearSignature2
	     * empties it.
	     */
	    private ArrayList<Path> strokePaths = null;

	    public boolean touchMoved = false;
	    /**
	     * Read by isSignatureDrawn; startStroke sets it and clearSignature2 resets it.
	     */
	    public boolean signatureDrawn = false;

	    //desired background image
	    
	    public Bitmap signatureBitmap = null;
	    private Canvas signatureCanvas = null;
	    private Paint drawPaint;
	    
	    public SignatureView(Context context,AttributeSet attrs){
	        super(context, attrs);
	        
	        setFocusable(true);
            setFocusableInTouchMode(true);

			strokePaths = new ArrayList<Path>();

            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setDither(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setColor(Color.parseColor("#606062"));
            // Copies the outer stroke width at construction; later calls to
            // setSignatureStrokeWidth affect only the exported image.
            strokePaint.setStrokeWidth(signatureStrokeWidth);

            currentPath = new Path();
	    }
	 
	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        super.onSizeChanged(w, h, oldw, oldh);
	        
	        // Bitmap.createBitmap throws on a zero width or height, so sizes with a zero are
	        // skipped until a real size arrives.
	        if(w != 0 && h != 0){
	        	
	        	initSignatureBitmap (w, h);
	        }
	    }
	    
	    /**
	     * Repaints the background and a one-pixel frame, then centers the placeholder. With a
	     * signature required the text is "signature" at 25 px (width up to 400) or 40 px. Without
	     * one it is "pin verified ok" at 30 or 60 px. Centering example: width 600, height 200,
	     * text width 300, ascent -30, descent 8 gives left 150, top (200-38)/2 = 81 and baseline
	     * 81+30 = 111.
	     */
	    private void initSignatureBitmap (int w, int h) {

	    	drawPaint = new Paint(Paint.DITHER_FLAG);
	        
	        signatureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        
	        signatureCanvas = new Canvas(signatureBitmap);
	        signatureCanvas.drawColor(signatureBackGroundColor);
	        
	        drawPaint.setTextSize(signatureTextSize);
	        drawPaint.setAntiAlias(true);

	        Paint rectPaint =  new Paint();
	        rectPaint.setColor(signatureBorderColor);
	        rectPaint.setStrokeWidth(2);
	        rectPaint.setStyle(Paint.Style.STROKE);

	        drawPaint.setColor(signatureBorderColor);

	        // DRAW BORDER - TOP
		    signatureCanvas.drawRect(0, 0, signatureCanvas.getWidth(), 1, drawPaint);
	        
		    // DRAW BORDER - LEFT
		    signatureCanvas.drawRect(0, 0, 1, signatureCanvas.getHeight(), drawPaint);
	        
		    // DRAW BORDER - BOTTOM
		    signatureCanvas.drawRect(0, signatureCanvas.getHeight() - 1, signatureCanvas.getWidth(), signatureCanvas.getHeight() , drawPaint);
	        
		    // DRAW BORDER - RIGHT
		    signatureCanvas.drawRect(signatureCanvas.getWidth() - 1, 0, signatureCanvas.getWidth(), signatureCanvas.getHeight(), drawPaint);
	
		    String testString = "signature";
			Rect bounds = new Rect();
	    	 // The placeholder text depends on whether a signature is required.
	    	 if(!CardSaleReceiptView.this.mIsSgnatureRequired) {
	        	
	        	testString = "pin verified ok";
	        }
			
	    	signatureCanvas.save();
	    	
	    	// Size thresholds use the pad width in pixels: 400 or less gets the smaller text.
	    	if(!CardSaleReceiptView.this.mIsSgnatureRequired) {
	            if(signatureCanvas.getWidth() <= 400) {
	        	
	        	 	drawPaint.setTextSize(60f/2);
	        	 	
	        	} else {
	        	
	        	 	drawPaint.setTextSize(60f);
	        	}
	    	} else {
	            if(signatureCanvas.getWidth() <= 400) {
	            	
	        	 	// 50/2 is integer division, giving 25 before it is widened to float.
	        	 	drawPaint.setTextSize(50/2);
	        	 	
	        	} else {
	        	
	        	 	drawPaint.setTextSize(80f/2);
	        	}
	    	}
            
            drawPaint.getTextBounds(testString, 0, testString.length(), bounds);
            
        	drawPaint.setColor(signatureForeGroundColor);
            
            rectPaint.setColor(signatureForeGroundColor);
            
            Rect myViewRect = new Rect (0, 0 , signatureCanvas.getWidth(), signatureCanvas.getHeight());
            
            rectPaint.setColor(signatureForeGroundColor);
            
			// The box holds the text width and line height, then its left and top move by half the
			// leftover space on each axis.
			RectF box = new RectF(myViewRect);
			box.right = drawPaint.measureText(testString, 0, testString.length());
			box.bottom = drawPaint.descent() - drawPaint.ascent();
			box.left += (myViewRect.width() - box.right) / 2.0f ;
			box.top += (myViewRect.height() - box.bottom) / 2.0f;

			// drawText takes a baseline, so subtracting the negative ascent moves the text down
			// from the box top.
			signatureCanvas.drawText(testString, box.left, box.top - drawPaint.ascent(), drawPaint); 
            
			signatureCanvas.save();
	    	 
			// Text size goes back to the default so later text starts from it.
			drawPaint.setTextSize(signatureTextSize);

			signatureCanvas.save();
	    }
	 
	    /**
	     * Order matters: drawBorders checks signatureDrawn, so it must run before the flag is set.
	     * On the first touch that wipes the placeholder; after that the flag stops further wipes.
	     */
	    private void startStroke(float x, float y){

            drawBorders();
	    	
	    	signatureDrawn = true;
	        currentPath.reset();
	        currentPath.moveTo(x, y);
	        lastX = x;
	        lastY = y;

	    }
	    
	    /**
	     * Ends the smoothed curve at the last accepted point. The stroke is drawn into the bitmap
	     * only when a signature is required, but it is always stored in strokePaths.
	     */
	    private void endStroke(){
	    	
	        currentPath.lineTo(lastX, lastY);
	        
	        if(CardSaleReceiptView.this.mIsSgnatureRequired) {
	        	signatureCanvas.drawPath(currentPath, strokePaint);
	        }
	        
	        // Stores a copy because currentPath is reset and reused for the next stroke.
	        strokePaths.add(new Path(currentPath));
	        currentPath.reset();
	    }
	 
	    /**
	     * Smooths with quadratic segments: the previous point is the control point and the
	     * midpoint is the end. From (10,10), a move to (12,13) is ignored because both changes are
	     * under 4. A move to (20,10) adds quadTo(10,10,15,10). Ignored moves don't update lastX
	     * and lastY, so small steps add up until they pass the threshold.
	     */
	    private void continueStroke(float x, float y){
	        float dx = Math.abs(x - lastX);
	        float dy = Math.abs(y - lastY);

	        //if user's finger didn't move more then 4 pixels, ignore it
	        if (dx >= 4 || dy >= 4) {
	            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
	            lastX = x;
	            lastY = y;
	        }
	    }

		/**
		 * Builds a new bitmap the same size as the pad, on white with a frame in the border color.
		 * Without a required signature it shows only "pin verified ok" in the default black paint.
		 * With one it shows "signature" in the foreground color plus every stored stroke in black
		 * at the outer stroke width.
		 */
		protected Bitmap getSignatureBitmapInversed () {

			int width = signatureBitmap.getWidth();
			int height = signatureBitmap.getHeight();

			// Needs the pad bitmap to exist, so the view must have been laid out with a nonzero
			// size.
			Bitmap returnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(returnBitmap);
			canvas.drawColor(Color.WHITE);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);

			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(signatureBorderColor);

			canvas.drawRect(1, 2, canvas.getWidth()-1, canvas.getHeight()-1, paint);

			// A new Paint starts with opaque black text, which the "pin verified ok" branch keeps.
			Paint drawPaint = new Paint(Paint.DITHER_FLAG);
			drawPaint.setAntiAlias(true);

		    String testString = "signature";
			Rect bounds = new Rect();
		    if(!CardSaleReceiptView.this.mIsSgnatureRequired) {
		        	
		        	testString = "pin verified ok";
		    }

			if(!CardSaleReceiptView.this.mIsSgnatureRequired) {

		    	canvas.save();
		    	
	            if(canvas.getWidth() <= 400) {
	        	
	        	 	drawPaint.setTextSize(60f/2);
	            } else {
	        	
	        	 	drawPaint.setTextSize(60f);
	            }

				drawPaint.getTextBounds(testString, 0, testString.length(), bounds);

				Rect myViewRect = new Rect (0, 0 , canvas.getWidth(), canvas.getHeight());

				RectF box = new RectF(myViewRect);
				box.right = drawPaint.measureText(testString, 0, testString.length());
				box.bottom = drawPaint.descent() - drawPaint.ascent();
				box.left += (myViewRect.width() - box.right) / 2.0f ;
				box.top += (myViewRect.height() - box.bottom) / 2.0f;

				canvas.drawText(testString, box.left, box.top - drawPaint.ascent(), drawPaint);


				canvas.save();

				drawPaint.setTextSize(signatureTextSize);

				canvas.save();

			} else {
				canvas.save();
	            // The pad bitmap has the same width as this canvas, so the threshold matches the
	            // on-screen placeholder.
	            if(signatureCanvas.getWidth() <= 400) {

	            	 	drawPaint.setTextSize(50/2);
	            	} else {
	            	 	drawPaint.setTextSize(80f/2);
	            	}

					drawPaint.setColor(signatureForeGroundColor);

	            	drawPaint.getTextBounds(testString, 0, testString.length(), bounds);

	                Rect myViewRect = new Rect (0, 0 , canvas.getWidth(), canvas.getHeight());

					RectF box = new RectF(myViewRect);
					box.right = drawPaint.measureText(testString, 0, testString.length());
					box.bottom = drawPaint.descent() - drawPaint.ascent();
					box.left += (myViewRect.width() - box.right) / 2.0f ;
					box.top += (myViewRect.height() - box.bottom) / 2.0f;

					canvas.drawText(testString, box.left, box.top - drawPaint.ascent(), drawPaint);

					canvas.save();

	              drawPaint.setTextSize(signatureTextSize);

	              canvas.save();


				Paint paint_test = new Paint();
				paint_test.setAntiAlias(true);
				paint_test.setDither(true);
				paint_test.setStyle(Paint.Style.STROKE);
				paint_test.setStrokeJoin(Paint.Join.ROUND);
				paint_test.setStrokeCap(Paint.Cap.ROUND);
				paint_test.setColor(Color.BLACK);
				paint_test.setStrokeWidth(signatureStrokeWidth);

				// Strokes are redrawn from the stored paths, so the export contains them even
				// though the pad bitmap also has them.
				for( int i=0; i< strokePaths.size(); i++) {
					canvas.drawPath(strokePaths.get(i), paint_test);
				}
			}


			return returnBitmap;
		}

	    /**
	     * The bitmap holds committed content; the in-progress path is drawn on top so a stroke
	     * shows while the finger is still down.
	     */
	    @Override
	    protected void onDraw(Canvas canvas){
	        canvas.drawBitmap(signatureBitmap, 0, 0, drawPaint);
	        canvas.drawPath(currentPath, strokePaint);
	    }

	    /**
	     * Returns true for every event, so this view receives the whole gesture after the down
	     * event.
	     */
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        float x = event.getX();
	        float y = event.getY();

	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	
	        	// Stops scrolling parents from taking the gesture mid-stroke; the up event turns
	        	// interception back on.
	        	this.getParent().requestDisallowInterceptTouchEvent(true);
	        	
	            startStroke(x, y);
	            invalidate();
	            
	            break;
	        case MotionEvent.ACTION_MOVE:
	            continueStroke(x, y);
	            invalidate();
	            
	            touchMoved = true;
	            
	            break;
	        case MotionEvent.ACTION_UP:
	        	
	            endStroke();
	            invalidate();
	            
	            this.getParent().requestDisallowInterceptTouchEvent(false);
	            
	            break;
	        }
	        
	        return true;
	    }

		/**
		 * Wipes the pad back to background and frame, removing the placeholder text, only while
		 * nothing has been drawn and a signature is required.
		 */
		public void drawBorders() {

			if( !signatureDrawn && CardSaleReceiptView.this.mIsSgnatureRequired == true ) {

				signatureCanvas.drawColor(signatureBackGroundColor);

				drawPaint.setColor(signatureBorderColor);

				// DRAW BORDER - TOP
				signatureCanvas.drawRect(0, 0, signatureCanvas.getWidth(), 1, drawPaint);

				// DRAW BORDER - LEFT
				signatureCanvas.drawRect(0, 0, 1, signatureCanvas.getHeight(), drawPaint);

				// DRAW BORDER - BOTTOM
				signatureCanvas.drawRect(0, signatureCanvas.getHeight() - 1,
										 signatureCanvas.getWidth(), signatureCanvas.getHeight() , drawPaint);

				// DRAW BORDER - RIGHT
				signatureCanvas.drawRect(signatureCanvas.getWidth() - 1, 0,
										 signatureCanvas.getWidth(), signatureCanvas.getHeight(), drawPaint);

			}

		}
		
	    /**
	     * Empties the stored strokes, repaints the background and frame, and draws the centered
	     * "signature" placeholder again at 25 or 40 px depending on width. Resetting
	     * signatureDrawn lets the next touch wipe the placeholder again.
	     */
	    public void clearSignature2 ()
	    {
	        // Use specified background color for undo image

            strokePaths.clear();

            signatureCanvas.drawColor(signatureBackGroundColor);
	    	
	    	signatureDrawn = false;
	    	
	    	drawPaint.setColor(signatureBorderColor);

	        // DRAW BORDER - TOP
		    signatureCanvas.drawRect(0, 0, signatureCanvas.getWidth(), 1, drawPaint);
	        
		    // DRAW BORDER - LEFT
		    signatureCanvas.drawRect(0, 0, 1, signatureCanvas.getHeight(), drawPaint);
	        
		    // DRAW BORDER - BOTTOM
		    signatureCanvas.drawRect(0, signatureCanvas.getHeight() - 1, signatureCanvas.getWidth(), signatureCanvas.getHeight() , drawPaint);
	        
		    // DRAW BORDER - RIGHT
		    signatureCanvas.drawRect(signatureCanvas.getWidth() - 1, 0, signatureCanvas.getWidth(), signatureCanvas.getHeight(), drawPaint);
	
			Rect bounds = new Rect();
			drawPaint.getTextBounds("signature", 0, 9, bounds);
			
            // Uses the same width threshold and sizes as initSignatureBitmap's required-signature
            // branch, so the redrawn placeholder matches.
            if(signatureCanvas.getWidth() <= 400) {
           	
           	 	drawPaint.setTextSize(50/2);
           	} else {
           	 	drawPaint.setTextSize(80f/2);
           	}

            drawPaint.setColor(signatureForeGroundColor);
            
            bounds = new Rect();
            drawPaint.getTextBounds("signature", 0, 9, bounds);
            
            Rect myViewRect = new Rect (0, 0 , signatureCanvas.getWidth(), signatureCanvas.getHeight());
        
			RectF box = new RectF(myViewRect);
			box.right = drawPaint.measureText("signature", 0, 9);
			box.bottom = drawPaint.descent() - drawPaint.ascent();
			box.left += (myViewRect.width() - box.right) / 2.0f ;
			box.top += (myViewRect.height() - box.bottom) / 2.0f;

			signatureCanvas.drawText("signature", box.left, box.top - drawPaint.ascent(), drawPaint);
			
	    	invalidate();

            for( int i=0; i< strokePaths.size(); i++) {
                strokePaths.remove(i);
            }
            
			invalidate();
	    }
	    
	    
	}
}
