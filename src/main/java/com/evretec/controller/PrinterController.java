/*
 * Wraps the printer command singleton in a controller singleton: each public method checks or
 * packs its arguments, calls one PrinterCommand method, and returns either a boolean or a status
 * byte from transformPrintRespCode. The image, script and string printers share one pattern:
 * optional six-byte map info, an eight-byte 0xFF end array and a payload are passed to printImage
 * after a leading command byte. Text and barcode content is encoded as GBK before sending. The
 * stored context is set only by the getInstance call that first creates the instance, and none of
 * these methods reads it.
 */
package com.evretec.controller;

import android.content.Context;

import com.evretec.exception.SDKException;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.util.Arrays;

public class PrinterController {
	/**
	 * The codes are written as octal literals, which equal their decimal values here (1 to 5 and
	 * 7); setPrinterParam narrows the code to a byte.
	 */
	public enum PrinterAttribute {
		SCALE_X(01), SCALE_Y(02), MAGIN_LEFT(03), MAGIN_RIGHT(04), LINE_SPACE(
				05), PRN_GRAYSET(07);

		private final int value;

		private PrinterAttribute(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static final int ALIGN_TYPE_LEFT = 1;
	public static final int ALIGN_TYPE_CENTER = 2;
	public static final int ALIGN_TYPE_RIGHT = 3;

	public static final int FONT_HZ16ST_ASC8x16E = 1;
	public static final int FONT_HZ16ST_ASC12x24E = 2;
	public static final int FONT_HZ24ST_ASC8x16E = 3;
	public static final int FONT_HZ24ST_ASC12x24E = 4;

	public static final int ALGORITHM_CODE128A = 0;
	public static final int ALGORITHM_CODE128B = 1;
	public static final int ALGORITHM_CODE128C = 2;
	public static final int ALGORITHM_QRCODE = 0XFF;

	public static final int BARCODE_TYPE_ONE = 0;
	public static final int BARCODE_TYPE_TWO = 1;

	private Context context = null;

	/**
	 * Lazily created singleton shared by both getInstance overloads; whichever overload runs first
	 * decides whether context is set.
	 */
	private static PrinterController printerController = null;

	private PrinterController() {

	}

	private PrinterController(Context context) {
		this.context = context;
	}

	/**
	 * PrinterController instance
	 */
	public static PrinterController getInstance() {
		// Double-checked locking: the outer test skips the lock once an instance exists, and the
		// inner test stops two threads that both saw null from each building one.
		if (printerController == null) {
			synchronized (PrinterController.class) {
				if (printerController == null) {
					printerController = new PrinterController();
				}
			}
		}
		return printerController;
	}

	/**
	 * PrinterController instance
	 * 
	 * @param context
	 *            Context whose application context is kept
	 */
	public static PrinterController getInstance(Context context) {
		// The context argument is used only when this call creates the instance; if one already
		// exists, even one made by the no-argument overload, the argument is ignored.
		if (printerController == null) {
			synchronized (PrinterController.class) {
				if (printerController == null) {
					printerController = new PrinterController(context
							.getApplicationContext());
				}
			}
		}
		return printerController;
	}

	/**
	 * Maps each known response to one status byte, and anything else, including null, falls
	 * through to 0xff. Methods returning int get the widened signed value, so 0x80 comes back as
	 * -128 and 0xff as -1, while getPrinterStatus returns the byte itself.
	 */
	private byte transformPrintRespCode(PrintRespCode printRespCode) {
		byte ret = (byte) 0xff;
		if (PrintRespCode.Print_Success == printRespCode) {
			ret = (byte) 0x00;
		} else if (PrintRespCode.Printer_PaperLack == printRespCode) {
			ret = (byte) 0x08;
		} else if (PrintRespCode.Printer_PaperTypeError == printRespCode) {
			ret = (byte) 0x10;
		} else if (PrintRespCode.Printre_TooHot == printRespCode) {
			ret = (byte) 0x20;
		} else if (PrintRespCode.Printer_Busy == printRespCode) {
			ret = (byte) 0x40;
		} else if (PrintRespCode.Printer_Vol_TooLow == printRespCode) {
			ret = (byte) 0x80;
		}
		return ret;
	}

	/**
	 * Check the black mark
	 * 
	 * @return the printer status code
	 */
	public int checkBlackmark() throws SDKException {
		// Uses queryStatus rather than getPrintStatus, but reports through the same status
		// mapping.
		PrintRespCode printRespCode = com.evretec.command.printer.PrinterCommand.getInstance()
				.queryStatus();
		return this.transformPrintRespCode(printRespCode);
	}

	/**
	 * Get printer status
	 * 
	 * @return 0x00 normal / 0x08 no paper / 0x10 paper problem / 0x20 overheating
	 *         / 0x40 busy / 0x80 voltage too low
	 */
	public byte getPrinterStatus() throws SDKException {
		PrintRespCode printRespCode = com.evretec.command.printer.PrinterCommand.getInstance()
				.getPrintStatus();
		return this.transformPrintRespCode(printRespCode);
	}

	/**
	 * Printer Initialization
	 */
	public boolean initPrinter() throws SDKException {
		return com.evretec.command.printer.PrinterCommand.getInstance().reset();
	}

	/**
	 * Printing the bitmap data
	 * 
	 * @param width
	 *            Picture width
	 * @param height
	 *            Picture height
	 * @param mode
	 *            Printing mode
	 * @param bitmap_data
	 *            Bitmap data
	 */
	public int printBitmap(int width, int height, int mode, byte[] bitmap_data)
			throws SDKException {
		int fillnumber = 0;

		// Rejects zero dimensions and payloads of 5000 bytes or more before any command is built;
		// the tests short-circuit, so bitmap_data is read only when both dimensions are nonzero.
		if (width == 0 || height == 0 || bitmap_data.length >= 5000) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// Pads the width up to the next multiple of 8: a width of 381 leaves remainder 5, so the
		// fill is 3 and the width becomes 384.
		if (width % 8 != 0) {
			fillnumber = (8 - width % 8);
		}

		// The padded width, not the caller's, is checked against 384: 381 passes as 384, while 385
		// pads to 392 and is rejected.
		if (width + fillnumber > 384) {
			throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
		}

		// Eight 0xFF bytes passed to printImage as the end argument; every printImage call here
		// builds the same array.
		byte[] end = new byte[8];
		Arrays.fill(end, (byte) 0xFF);

		byte[] _width = LengthUtil.len2LLVAR(width + fillnumber);
		byte[] _height = LengthUtil.len2LLVAR(height);
		byte[] _mode = LengthUtil.len2LLVAR(mode);

		// Map info keeps only the first two bytes of each len2LLVAR result, in width, height, mode
		// order.
		byte[] mapinfo = new byte[] { _width[0], _width[1], _height[0],
				_height[1], _mode[0], _mode[1] };

		PrintRespCode printRespCode = com.evretec.command.printer.PrinterCommand
				.getInstance()
				.printImage((byte) 0x4d, (byte) 0xff, (byte) 0x00,
						mapinfo, end,
						bitmap_data);

		return this.transformPrintRespCode(printRespCode);
	}

	/**
	 * Print black
	 */
	public int printBlack() throws SDKException {
		// Sends no map info and passes the end array itself as the payload.
		byte[] end = new byte[8];
		Arrays.fill(end, (byte) 0xFF);

		PrintRespCode printRespCode = com.evretec.command.printer.PrinterCommand
				.getInstance()
				.printImage((byte) 0x4F, (byte) 0xff, (byte) 0x00,
						null, end,
						end);

		return this.transformPrintRespCode(printRespCode);
	}

	/**
	 * Printing barcode
	 * 
	 * @param algorithm
	 *            Barcode algorithm
	 * @param height
	 *            Barcode height
	 * @param width
	 *            Width
	 * @param align
	 *            Alignment
	 * @param data
	 *            Text content
	 */
	public int printDimensionalBarCode(int algorithm, int height, int width,
			int align, String data) throws SDKException {
		// Width is passed as the whole len2LLVAR array and the content is GBK-encoded, while
		// algorithm, height and align are passed unchanged.
		PrintRespCode printRespCode = com.evretec.command.printer.PrinterCommand.getInstance().printData(algorithm, height,
				LengthUtil.len2LLVAR(width), align, StringUtil.str2bytesGBK(data));

		return this.transformPrintRespCode(printRespCode);
	}

	/**
	 * Printing picture
	 * 
	 * @param width
	 *            Picture width
	 * @param height
	 *            Picture height
	 * @param mode
	 *            Printing mode
	 */
	public int printImg(int width, int height, int mode) throws SDKException {
		int fillnumber = 0;

		// Same checks and padding as printBitmap, but there is no payload and so no size limit.
		if (width == 0 || height == 0) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		if (width % 8 != 0) {
			fillnumber = (8 - width % 8);
		}

		if (width + fillnumber > 384) {
			throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
		}

		byte[] end = new byte[8];
		Arrays.fill(end, (byte) 0xFF);

		byte[] _width = LengthUtil.len2LLVAR(width + fillnumber);
		byte[] _height = LengthUtil.len2LLVAR(height);
		byte[] _mode = LengthUtil.len2LLVAR(mode);

		byte[] mapInfo = new byte[] { _width[0], _width[1], _height[0],
				_height[1], _mode[0], _mode[1] };

		// The end array also serves as the payload, as in printBlack.
		PrintRespCode printRespCode = com.evretec.command.printer.PrinterCommand
				.getInstance()
				.printImage((byte) 0xff, (byte) 0xff, (byte) 0x00,
						mapInfo, end, end);

		return this.transformPrintRespCode(printRespCode);
	}

	/**
	 * Print script
	 * 
	 * @param script
	 *            Script content
	 */
	public int printScript(String script) throws SDKException {
		// Null is rejected before encoding; an empty string is not rejected and is sent.
		if (script == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] script_data = StringUtil.str2bytesGBK(script);

		byte[] end = new byte[8];
		Arrays.fill(end, (byte) 0xFF);

		// Same call shape as printString; only the leading command byte differs, 0x4a here and
		// 0x5a there.
		PrintRespCode printRespCode = com.evretec.command.printer.PrinterCommand
				.getInstance()
				.printImage((byte) 0x4a, (byte) 0xff, (byte) 0x00,
						null, end, script_data);

		return this.transformPrintRespCode(printRespCode);
	}

	/**
	 * String Print
	 * 
	 * @param src
	 *            Source string
	 */
	public int printString(String src) throws SDKException {
		if (src == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] src_data = StringUtil.str2bytesGBK(src);

		byte[] end = new byte[8];
		Arrays.fill(end, (byte) 0xFF);

		PrintRespCode printRespCode = com.evretec.command.printer.PrinterCommand
				.getInstance()
				.printImage((byte) 0x5a, (byte) 0xff, (byte) 0x00,
						null, end, src_data);

		return this.transformPrintRespCode(printRespCode);
	}

	/**
	 * Alignment way
	 * 
	 * @param mode
	 *            1: Left-aligned 2: centered 3: Right-aligned
	 */
	public boolean setAligning(int mode) throws SDKException {
		// The int is narrowed to a byte, so only the low eight bits reach the device; the
		// ALIGN_TYPE_* values 1 to 3 pass unchanged.
		return com.evretec.command.printer.PrinterCommand.getInstance().setMode((byte) mode);
	}

	/**
	 * Select the character style
	 * 
	 * @param font
	 *            One of the FONT_* constants
	 */
	public boolean setFont(int font) throws SDKException {
		// The FONT_* value is forwarded through setDensity, narrowed to a byte.
		return com.evretec.command.printer.PrinterCommand.getInstance().setDensity((byte) font);
	}

	/**
	 * Setting Printer Parameters
	 * 
	 * @param item
	 *            Parameter to set
	 * @param value
	 *            New value
	 */
	public boolean setPrinterParam(PrinterAttribute item, int value)
			throws SDKException {
		// item must be non-null, since its code is read first; the code and the value are both
		// narrowed to bytes, so a value of 300 arrives as 44.
		return com.evretec.command.printer.PrinterCommand.getInstance().setParameterValue((byte) item.getValue(), (byte) value);
	}

	/**
	 * Take back paper
	 * 
	 * @param len
	 *            Number of lines
	 */
	public boolean takeBackPaperLine(int len) throws SDKException {
		// Sends the character 'B' (0x42) with the line count narrowed to a byte; counts above 127
		// wrap to negative, so 200 becomes -56.
		return com.evretec.command.printer.PrinterCommand.getInstance().configure((byte) 'B', (byte) len);
	}

	/**
	 * Feed paper out
	 * 
	 * @param len
	 *            Number of lines
	 */
	public boolean takePaperLine(int len) throws SDKException {
		// Same as takeBackPaperLine, but with 'L' (0x4C) as the first argument.
		return com.evretec.command.printer.PrinterCommand.getInstance().configure((byte) 'L', (byte) len);
	}

}
