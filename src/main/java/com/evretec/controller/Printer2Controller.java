package com.evretec.controller;

import android.content.Context;
import android.util.Log;

import com.evretec.command.printer.PrinterCommand;
import com.evretec.exception.SDKException;
import com.evretec.freetype.FreeTypeLib;
import com.evretec.smartposapi.printer.PrintRespCode;
import com.evretec.utils.BCDDecode;
import com.evretec.utils.BinaryUtils;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Singleton with no locking around its formatting state or queue; every caller shares one buffer
 * queue and one set of settings.
 */
public class Printer2Controller {

	/**
	 * Paper width in dots, which is 48 bytes per row. It bounds the margins and image widths, sets
	 * the column count of the render grid, and is written as the BCD width in each text buffer
	 * header.
	 */
	private static final int PRINTER_PAPER_WIDTH = 384;
	/**
	 * A single FreeType instance holds one font file at a time, so switching between bold and
	 * normal reloads the file through setFontPath.
	 */
	private static FreeTypeLib Chineselib = new FreeTypeLib();

	/**
	 * Created lazily by getInstance; whichever overload runs first decides whether a Context is
	 * stored.
	 */
	private static Printer2Controller printer2Controller;
	private Context context = null;

	private static String normalTTFPath = "system/fonts/fzzdx.ttf";
	private static String boldTTFPath = "system/fonts/fzzdxct.ttf";
	/**
	 * Record which font file Chineselib currently holds; a successful switch sets one flag and
	 * clears the other. isInitFontPath is what startPrint checks.
	 */
	private static boolean isInitNormalFontPath = false;
	private static boolean isInitBoldFontPath = false;
	private static boolean isInitFontPath = false;

	/**
	 * 私有方法，禁止他人new
	 */
	private Printer2Controller() {
	}
	
	/**
	 * One rendered text line: a 6-byte header (BCD width, BCD height, two zero bytes) and the
	 * packed dot rows.
	 */
	private class PrintBuffer {

		byte[] header = new byte[6];
		byte[] data = new byte[]{};
		
		int spare = 0;
		
		public PrintBuffer(byte[] header, byte[] data) {
			this.data = data;
			this.header = header;
		}
	}
	
	/**
	 * Text lines waiting to print; getBuffExtern appends to it and startPrint drains it.
	 */
	private List<PrintBuffer> buffs = new ArrayList<PrintBuffer>();
	
	/**
	 * Set while startPrint's send loop runs, so a second call returns Printer_Busy; the finally
	 * block clears it.
	 */
	private boolean isBusy = false;
	/**
	 * Counts line breaks and wraps seen by parseStringWithFormat; startPrint resets it only when
	 * the queue is non-empty.
	 */
	private int totalLine = 0;

	/**
	 * Holds a FONT_ constant, not a pixel size; getRealFontSize maps it to 16, 24, 32 or 48 dots.
	 */
	private int fontSize = 2;
	
	private int align = ALIGN_TYPE_LEFT;
	private int mulWidth = 1;
	private int mulHigh = 1;
	private int leftMargin = 0;
	private int rightMargin = 0;
	/**
	 * Blank dot rows added below each rendered text line.
	 */
	private int lineSpace = 3;
	private int grayDeep = 0;
	
	private boolean curIsReverse = false;
	private boolean curIsBold = false;
	private boolean curIsUnderLine = false;
	
	/**
	 * One printable code point together with the styles that were active when it was parsed.
	 */
	private class CharConfig
	{
		private boolean reverse = false; //false 正显 true反显
		private boolean bold = false;
		private boolean underline = false;
		private int codePoint;
	}
	
	private class LineConfig
	{	
		/**
		 * Width in dots accumulated during parsing, including mulWidth; rendering uses it for
		 * alignment.
		 */
		int lineWidth;
		int lineHeight;
		List<CharConfig> chars = new ArrayList<CharConfig>();
	}
	
	private class StringConfig
	{	
		int pageIndex = 0;
		int lineSpace = 3;
		int lineCount = 0;
		/**
		 * Lines produced by one parse; lineCount is how many of them getBuffExtern renders.
		 */
		List<LineConfig> lines = new ArrayList<LineConfig>();
	}
	
	private StringConfig stringConfig = null;
	
	/**
	 * Maps a response to a status byte with one bit per condition (paper lack 0x08, too hot 0x20,
	 * and so on). Success gives 0, and any other code, such as Printer_NO_TTF, gives 0xFF. The
	 * 0x80 and 0xFF values need casts because byte is signed.
	 */
	private byte transformPrintRespCode(PrintRespCode printRespCode) {
		return PrintRespCode.Print_Success == printRespCode ? 0x00
				: PrintRespCode.Printer_PaperLack == printRespCode ? 0x08
						: PrintRespCode.Printer_PaperTypeError == printRespCode ? 0x10
								: PrintRespCode.Printre_TooHot == printRespCode ? 0x20
										: PrintRespCode.Printer_Busy == printRespCode ? 0x40
												: PrintRespCode.Printer_Vol_TooLow == printRespCode ? (byte) 0x80 : (byte) 0xFF;
	}

	/**
	 * 获取打印机对象
	 * 
	 * @param context
	 * @return
	 */
	public static Printer2Controller getInstance(Context context) {
		// Double-checked creation; once an instance exists, the Context passed by later calls is
		// ignored.
		if (printer2Controller == null) {
			synchronized (Printer2Controller.class) {
				if (printer2Controller == null) {
					printer2Controller = new Printer2Controller(context);
				}
			}
		}
		return printer2Controller;
	}

	/**
	 * 获取打印机对象
	 * 
	 * @return
	 */
	public static Printer2Controller getInstance() {
		if (printer2Controller == null) {
			synchronized (Printer2Controller.class) {
				if (printer2Controller == null) {
					printer2Controller = new Printer2Controller();
				}
			}
		}
		return printer2Controller;
	}

	/**
	 * 私有方法，禁止他人new
	 */
	private Printer2Controller(Context context) {
		this.context = context;
	}

	// 字体大小
	public static final int FONT_HZ16ST_ASC8x16E = 0x01; // 小字体 16
	public static final int FONT_HZ24ST_ASC12x24E = 0x02; // 中字体 24
	public static final int FONT_HZ32ST_ASC16x32E = 0x03; // 大字体 32
	public static final int FONT_HZ48ST_ASC24x48E = 0x04; // 特大字 48

	// 对齐方式
	public static final int ALIGN_TYPE_CENTER = 2;
	public static final int ALIGN_TYPE_LEFT = 1;
	public static final int ALIGN_TYPE_RIGHT = 3;

	// 条码类型
	public static final int BARCODE_TYPE_ONE = 0;
	public static final int BARCODE_TYPE_TWO = 1;

	// setPrinterParam参数类型列表
	public enum Printer2Attribute {
		/**
		 * Only PRN_GRAYSET's value is sent to hardware, as parameter id 0x07; the others select a
		 * local field.
		 */
		SCALE_X(1), // 字体横向放大倍数（1-2）
		SCALE_Y(2), // 字体纵向放大倍数（1-2）
		LINE_SPACE(5), // 行间距
		PRN_GRAYSET(7); // 热敏灰度（0-8）

		private final int value;

		private Printer2Attribute(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};

	// 字体横向放大倍数（1-2）
	private int getMulWidth() {
		return mulWidth;
	}

	// 设置字体横向放大倍数（1-2）
	private boolean setMulWidth(int mulWidth) {

		// Only 1 or 2 is accepted; any other value leaves the setting unchanged and returns false.
		if (mulWidth != 1 && mulWidth != 2)
			return false;

		this.mulWidth = mulWidth;

		return true;
	}

	// 字体纵向放大倍数（1-2）
	private int getMulHigh() {
		return mulHigh;
	}

	// 设置字体纵向放大倍数（1-2）
	private boolean setMulHigh(int mulHigh) {
		if (mulHigh != 1 && mulHigh != 2)
			return false;

		this.mulHigh = mulHigh;

		return true;
	}

	// 获取左边距
	private int getLeftMargin() {
		return leftMargin;
	}

	// 设置左边距
	private boolean setLeftMargin(int left) {
		// Valid margins are 0 to 383 dots.
		if (left >= PRINTER_PAPER_WIDTH || left < 0)
			return false;

		this.leftMargin = left;

		return true;
	}

	// 设置右边距
	private boolean setRightMargin(int right) {

		if (right >= PRINTER_PAPER_WIDTH || right < 0)
			return false;

		this.rightMargin = right;

		return true;
	}

	// 获取行间距
	private int getLineSpace() {
		return lineSpace;
	}

	// 设置行间距
	private boolean setLineSpace(int lineSpace) {

		// No range check; the value directly adds rows to every rendered line.
		this.lineSpace = lineSpace;

		return true;
	}

	// 获取热敏灰度(0-8)
	private int getGrayDeep() {
		return grayDeep;
	}

	// 设置热敏灰度(0-8)
	private boolean setGrayDeep(int grayDeep) {

		if (grayDeep < 0 || grayDeep > 8)
			return false;

		// The field is updated before the hardware write, so if the write fails the field still
		// holds the new level.
		this.grayDeep = grayDeep;

		// 立即写入硬件
		try {
			return PrinterCommand.getInstance().setParameterValue((byte) 0x07, (byte) (this.grayDeep));
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 获取打印设置参数(Int)
	 * 
	 * @param printerAttribute:
	 *            枚举Printer2Attribute
	 * @return
	 */
	private int getPrinterParam(Printer2Attribute printerAttribute) {

		// -1 means no attribute matched.
		int ret = -1;

		switch (printerAttribute) {
		case SCALE_X:
			ret = getMulWidth();
			break;
		case SCALE_Y:
			ret = getMulHigh();
			break;
		case LINE_SPACE:
			ret = getLineSpace();
			break;
		case PRN_GRAYSET:
			ret = getGrayDeep();
			break;

		default:
			break;
		}

		return ret;
	}

	/**
	 * 设置打印设置参数(Int)
	 * 
	 * @param printerAttribute:
	 *            枚举Printer2Attribute
	 * @param value
	 * @return
	 */
	public boolean setPrinterParam(Printer2Attribute printerAttribute, int value) {

		boolean ret = false;

		switch (printerAttribute) {
		case SCALE_X:
			ret = setMulWidth(value);
			break;
		case SCALE_Y:
			ret = setMulHigh(value);
			break;
		case LINE_SPACE:
			ret = setLineSpace(value);
			break;
		case PRN_GRAYSET:
			ret = setGrayDeep(value);
			break;

		default:
			break;
		}

		return ret;
	}

	// 获取字体大小
	public int getFont() {
		return fontSize;
	}

	// 设置字体大小
	public boolean setFont(int fontSize) {

		// Not validated; an unknown value renders at 24 dots, the fallback in getRealFontSize.
		this.fontSize = fontSize;

		return true;
	}

	// 获取排列方式
	public int getAligning() {
		return align;
	}

	// 设置排列方式
	public boolean setAligning(int align) {
		if (ALIGN_TYPE_LEFT != align && ALIGN_TYPE_CENTER != align && ALIGN_TYPE_RIGHT != align)
			return false;

		this.align = align;

		return true;
	}

	/**
	 * 初始化打印机
	 * 
	 * @return 是否初始化成功
	 * @throws SDKException
	 */
	public boolean initPrinter() throws SDKException {

		// Resets the settings and loads the normal font, but only the hardware reset result is
		// returned; a font load failure surfaces later, when startPrint returns Printer_NO_TTF.
		initDefaultParam();

		return PrinterCommand.getInstance().reset();
	}

	// 检测打印机的状态
	public byte getPrinterStatus() throws SDKException {
		return (byte) transformPrintRespCode(PrinterCommand.getInstance().getPrintStatus());
	}

	// 条码算法
	public static final int ALGORITHM_CODE128A = 0;
	public static final int ALGORITHM_CODE128B = 1;
	public static final int ALGORITHM_CODE128C = 2;
	public static final int ALGORITHM_QRCODE = 0xff;

	/**
	 * 条码绘制
	 * 
	 * @param height
	 * @param position
	 * @param algorithm
	 * @param codeType
	 * @param content
	 * @return 打印结果码
	 * @throws SDKException
	 */
	public int printDimensionalBarCode(int height, int position, int algorithm, int codeType, String content)
			throws SDKException {

		byte[] LL_VAR = LengthUtil.len2LLVAR(algorithm);

		return transformPrintRespCode(
				PrinterCommand.getInstance().printData(height, position, LL_VAR, codeType, StringUtil.str2bytesGBK(content)));

	}

	/**
	 * 启动打印并清除全部打印图片
	 * 
	 * @return
	 */
	public PrintRespCode startPrint() {
		// Any partial parse state is dropped before printing.
		stringConfig = null;
		// This flag is set only by initTTFPath, which runs while lines are rendered. Calling this
		// before any appendPrintString returns Printer_NO_TTF and leaves the queue intact, because
		// the return happens before the try block.
		if (!isInitFontPath) {
			System.out.println("没有字库...");
			return PrintRespCode.Printer_NO_TTF;
		}

		if (isBusy) {
			System.out.println("打印机忙");
			return PrintRespCode.Printer_Busy;
		} else if (!isBusy) {
			isBusy = true;
		}
			
		// Snapshot the queue and empty it, so the send loop works on a fixed list.
		List<PrintBuffer> printBuffers = new ArrayList<PrintBuffer>();
		printBuffers.addAll(buffs);
		buffs.clear();

		byte reserved[] = new byte[8];
		Arrays.fill(reserved, (byte) 0xFF);

		PrintRespCode printRespCode = null;

		try {
			if (printBuffers.size() > 0) {
				System.out.println("totalLine---->" + totalLine);
				totalLine = 0;

				System.out.println("printBuffers.size()---->" + printBuffers.size());

				// Each text line goes out as its own image command. On the first non-success the
				// method returns that code, and the finally block discards the remaining buffers.
				for (int i = 0; i < printBuffers.size(); i++) {
					int top = 0;

					printRespCode = PrinterCommand.getInstance().printImage((byte) 0x4D, (byte) 0xFF, (byte) top, printBuffers.get(i).header,
							reserved, printBuffers.get(i).data);

					if (printRespCode != PrintRespCode.Print_Success) {
						System.out.println("打印出错了....." + printRespCode);
						return printRespCode;
					}

				}

			} else {
				// Empty queue; the finally block still clears isBusy.
				return PrintRespCode.Print_NO_CONTENT;
			}
			// Reached only when every send succeeded, so this is Print_Success.
			return printRespCode;
		} catch (SDKException e) {
			e.printStackTrace();

			// A communication failure is reported as print_Unknow instead of being thrown.
			return PrintRespCode.print_Unknow;
		} finally {
			printBuffers.clear();
			buffs.clear();
			isBusy = false;
		}
	}

	public boolean takePaperLine(int n) throws SDKException {
		// n is narrowed to a byte, so 300 is sent as 44.
		return PrinterCommand.getInstance().configure((byte) 0x4C, (byte) n);
	}

	public boolean takeBackPaperLine(int n) throws SDKException {
		return PrinterCommand.getInstance().configure((byte) 0x42, (byte) n);
	}

	public int checkBlackmark() throws SDKException {
		// Reuses the same status bit mapping as getPrinterStatus.
		return transformPrintRespCode(PrinterCommand.getInstance().queryStatus());
	}

	// 默认画面命令
	public PrintRespCode printBlack() throws SDKException {
		byte reserved[] = new byte[8];
		Arrays.fill(reserved, (byte) 0xFF);
		// No header; the 8-byte 0xFF filler is sent both as the reserved block and as the data.
		return PrinterCommand.getInstance().printImage((byte) 0x4F, (byte) 0xFF, (byte) 0, null, reserved, reserved);

	}

	// 指定默认画面，脚本设置
	public int printScript(String script) throws SDKException {

		// Null is rejected; an empty string is sent as empty data.
		if (script == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		byte[] scriptBuff = StringUtil.str2bytesGBK(script);
		byte reserved[] = new byte[8];
		Arrays.fill(reserved, (byte) 0xFF);

		return transformPrintRespCode(
				PrinterCommand.getInstance().printImage((byte) 0x4A, (byte) 0xFF, (byte) 0, null, reserved, scriptBuff));
	}

	public int printBitmap(int imageWidth, int lineCut, int xOffset, byte[] imgData) throws SDKException {

		// imgData must be non-null and under 5000 bytes; zero width or zero line count is
		// rejected.
		if (imageWidth == 0 || lineCut == 0 || imgData.length >= 5000) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// 针对imageWidth的修正
		imageWidth += imageWidth % 8 != 0 ? (8 - imageWidth % 8) : 0;

		// 最大打印宽度为PRINTER_PAPER_WIDTH
		if (imageWidth > PRINTER_PAPER_WIDTH) {
			// The check runs after rounding up to whole bytes: a width of 380 becomes 384 and
			// passes, while 385 becomes 392 and throws.
			throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
		}

		byte reserved[] = new byte[8];
		Arrays.fill(reserved, (byte) 0xFF);

		// Header of three two-byte fields from len2LLVAR: image width, line count, then x offset.
		byte array[] = new byte[6];
		byte[] ll_var = LengthUtil.len2LLVAR(imageWidth);
		byte[] lll_var = LengthUtil.len2LLVAR(lineCut);

		byte[] nxoffset = LengthUtil.len2LLVAR(xOffset);

		array[0] = ll_var[0];
		array[1] = ll_var[1];
		array[2] = lll_var[0];
		array[3] = lll_var[1];
		array[4] = nxoffset[0];
		array[5] = nxoffset[1];

		return transformPrintRespCode(
				PrinterCommand.getInstance().printImage((byte) 0x4D, (byte) 0xFF, (byte) 0, array, reserved, imgData));
	}

	/**
	 * Same header as printBitmap, but the data is only the 0xFF filler and the command byte
	 * differs.
	 */
	public int printImg(int imageWidth, int lineCut, int xOffset) throws SDKException {

		if (imageWidth == 0 || lineCut == 0) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		// 针对imageWidth的修正
		imageWidth += imageWidth % 8 != 0 ? (8 - imageWidth % 8) : 0;

		// 最大打印宽度为PRINTER_PAPER_WIDTH
		if (imageWidth > PRINTER_PAPER_WIDTH) {
			throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
		}

		byte reserved[] = new byte[8];
		Arrays.fill(reserved, (byte) 0xFF);

		byte[] ll_var = LengthUtil.len2LLVAR(imageWidth);
		byte[] lll_var = LengthUtil.len2LLVAR(lineCut);
		byte[] nxoffset = LengthUtil.len2LLVAR(xOffset);

		byte array[] = { ll_var[0], ll_var[1], lll_var[0], lll_var[1], nxoffset[0], nxoffset[1] };

		return transformPrintRespCode(
				PrinterCommand.getInstance().printImage((byte) 0xFF, (byte) 0xFF, (byte) 0, array, reserved, reserved));
	}

	/**
	 * 初始化默认参数
	 */
	private boolean initDefaultParam() {
		// Restores the defaults used by parsing and rendering; the style toggles are cleared too.
		fontSize = FONT_HZ24ST_ASC12x24E;
		align = ALIGN_TYPE_LEFT;
		mulWidth = 1;
		mulHigh = 1;
		leftMargin = 0;
		rightMargin = 0;
		lineSpace = 3;
		grayDeep = 0;

		curIsReverse = false;
		curIsBold = false;
		curIsUnderLine = false;

		boolean ret;
		// On success Chineselib holds the normal font, so the bold flag is cleared to match.
		// isInitFontPath is left for initTTFPath to set.
		ret = setFontPath(normalTTFPath);
		if (ret) {
			System.out.println("设置正常字库成功");
			isInitBoldFontPath = false;
			isInitNormalFontPath = true;
		} else {
			System.out.println("设置正常字库失败");
			isInitNormalFontPath = false;
		}
		return ret;
	}

	/**
	 * Makes Chineselib hold the font for the requested weight, and loads the file only when
	 * switching. It returns false on a load failure before isInitFontPath is refreshed;
	 * getBuffExtern ignores the result and renders anyway.
	 */
	private boolean initTTFPath(boolean isBold) {

		if (isBold) {
			if (!isInitBoldFontPath) {
				boolean ret = setFontPath(boldTTFPath);
				if (!ret) {
					System.out.println("设置加粗字库失败");
					isInitBoldFontPath = false;
					return false;
				} else {
					System.out.println("设置加粗字库成功");
					isInitBoldFontPath = true;
					isInitNormalFontPath = false;
				}
			}
		} else {
			if (!isInitNormalFontPath) {
				boolean ret = setFontPath(normalTTFPath);
				if (!ret) {
					System.out.println("设置正常字库失败");
					isInitNormalFontPath = false;
					return false;
				} else {
					System.out.println("设置正常字库成功");
					isInitBoldFontPath = false;
					isInitNormalFontPath = true;
				}
			}
		}
		
		// Font readiness is true while either weight is marked as loaded.
		if(!(isInitNormalFontPath || isInitBoldFontPath))
			isInitFontPath = false;
		else
			isInitFontPath = true;

		return true;
	}
	
	private int parseStringWithFormat(String inputStr) {
		int length = 0;

		int count;

		int curIdx = 0;
		int codePoint = 0;
		int lineIdx = 0;
		count = inputStr.codePointCount(0, inputStr.length());

		System.out.printf("count = %d \r\n", count);
		System.out.printf("string = %s \r\n", inputStr);

		// Parsing always starts a fresh line, even when earlier lines remain in stringConfig.
		stringConfig.lines.add(new LineConfig());

		while (curIdx < count) {

			CharConfig charc = new CharConfig();
			codePoint = inputStr.codePointAt(curIdx);
			if (0x0D == codePoint) {
				++curIdx;
				continue;
			} else if (0x0A == codePoint) {
				System.out.printf("找到一个NNNNN \n");
				// A final LF adds no empty line, but lineIdx still advances. For "AB\n" there is
				// one line, lineIdx ends at 1 and lineCount is 1.
				if (curIdx != count - 1)
					stringConfig.lines.add(new LineConfig());
				lineIdx++;
				totalLine++;
				// 换行后从行首重新计算宽度
				length = 0;
				++curIdx;
				continue;
			} else if ('\\' == codePoint && curIdx < count - 1) {
				int nextCodePoint = inputStr.codePointAt(curIdx + 1);
				if ('l' == nextCodePoint) {
					curIdx += 2;

					curIsUnderLine = !curIsUnderLine;
					charc.underline = curIsUnderLine;
					System.out.println("打印下划线："+ curIsUnderLine);
					continue;
				}
				else if ('b' == nextCodePoint) {
					curIdx += 2;
					
					curIsBold = !curIsBold;
					charc.bold = curIsBold;
					System.out.println("加粗："+ curIsBold);

					continue;
				}
				else if ('u' == nextCodePoint) {
					curIdx += 2;
					
					curIsReverse = !curIsReverse;
					charc.reverse = curIsReverse;
					System.out.println("反显："+ curIsReverse);

					continue;
				}
			}

			charc.bold = curIsBold;
			charc.reverse = curIsReverse;
			charc.underline = curIsUnderLine;
			charc.codePoint = codePoint;

			int realFontSize = getRealFontSize();

			// width is glyph bytes per row times mulWidth. A code point below 0xFF takes 4*width
			// dots and any other takes 8*width. At size 24 and mulWidth 1, width is 3, so ASCII is
			// 12 dots and CJK is 24.
			int width = (realFontSize / 8) * mulWidth;

			length += codePoint < 0xFF ? width * 4 : width * 8;

			stringConfig.lines.get(lineIdx).chars.add(charc);
			stringConfig.lines.get(lineIdx).lineWidth = length;
			stringConfig.lines.get(lineIdx).lineHeight = realFontSize;
			// Wraps once the room left is less than one wide character; the character just added
			// stays on this line. At size 24 the limit is 384-24=360, so 30 ASCII characters reach
			// 360 and the 31st (372) starts the next line. A line never exceeds 384 dots.
			if(length > (PRINTER_PAPER_WIDTH - width * 8))
			{
				stringConfig.lines.add(new LineConfig());
				lineIdx++;
				totalLine++;
				length = 0;
			}

			// Advances by one or two chars depending on whether the code point needs a surrogate
			// pair.
			curIdx += Character.charCount(codePoint);

		}
		
		// Counts the current line only if it holds characters: "AB" gives 1, "" gives 0, and a
		// wrap on the very last character leaves an empty trailing line that is not counted.
		stringConfig.lineCount = lineIdx;
		if (lineIdx < stringConfig.lines.size() && !stringConfig.lines.get(lineIdx).chars.isEmpty())
			stringConfig.lineCount = lineIdx + 1;

		System.out.println(" --- totalLineCnt-->" + stringConfig.lineCount);
		return 0;
	}
	
	/**
	 * Joins each grid row's "0"/"1" cells, converts them with BinaryUtils.byte2String and appends
	 * all rows into one data array. The header holds BCD "0384" in bytes 0-1 and the BCD height in
	 * bytes 2-3; for a height of 27 that is "0027".
	 */
	private PrintBuffer fillPrintBuff(String[][] runFour, int height) {
		int i, j;
		int len = PRINTER_PAPER_WIDTH;
		byte[] header = new byte[6];
		byte[] data = new byte[] {};
		
		for (i = 0; i < runFour.length; i++) {
			StringBuffer sb = new StringBuffer();
			for (j = 0; j < runFour[i].length; j++) {
				sb.append(runFour[i][j]);
			}

			String zsbstr = sb.toString();
			byte[] incomingbytes = BinaryUtils.byte2String(zsbstr);
			data = ByteUtil.append(data, incomingbytes);
		}
		
		byte[] bytes = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", len));
		System.arraycopy(bytes, 0, header, 0, 2);
		
		bytes = BCDDecode.str2Bcd(String.format(Locale.US, "%04d", height));
		System.arraycopy(bytes, 0, header, 2, 2);
		
		byte[] reserved = new byte[] {(byte) 0x00,(byte) 0x00};
		System.arraycopy(reserved, 0, header, 4, 2);
		
		return new PrintBuffer(header, data);
	}
	
	private static boolean setFontPath(String fontPath) {
		int ret = 0;
		Log.d("", "setFontPath = " + fontPath);

		// Any non-zero result from the FreeType init is treated as failure.
		ret = Chineselib.init(fontPath);
		if (ret != 0) {
			return false;
		}

		return true;
	}

	/**
	 * Unknown sizes fall back to 24 dots, the same as FONT_HZ24ST_ASC12x24E.
	 */
	private int getRealFontSize()
	{
		switch (fontSize) {
		case Printer2Controller.FONT_HZ16ST_ASC8x16E:
			return 16;
		case Printer2Controller.FONT_HZ24ST_ASC12x24E:
			return 24;
		case Printer2Controller.FONT_HZ32ST_ASC16x32E:
			return 32;
		case Printer2Controller.FONT_HZ48ST_ASC24x48E:
			return 48;
		}
		return 24;
	}
	
	// 将指定行渲染为点阵并加入打印缓存
	private PrintBuffer getBuffExtern(int index) {

		int i, j, m, n, len;
		int codePoint = 0;

		// The row height comes from the parse, so changing fontSize between parse and render does
		// not affect this line.
		int realFontSize = stringConfig.lines.get(index).lineHeight;

		// Rows = glyph height times mulHigh, plus lineSpace blank rows. At size 24, mulHigh 1 and
		// lineSpace 3 that is 27 rows by 384 columns, all starting as "0".
		String[][] resultarr = new String[realFontSize * mulHigh + lineSpace][PRINTER_PAPER_WIDTH];

		for (i = 0; i < resultarr.length; i++) {
			for (j = 0; j < resultarr[i].length; j++) {
				resultarr[i][j] = "0";
			}
		}

		len = stringConfig.lines.get(index).lineWidth % 8;
		
		// Glyph bytes per bitmap row, for example 24/8=3; aa below holds the same value.
		int yy = realFontSize / 8;
		int leftoffsetbytesnum = 0;
		// Dot offset for alignment: centering a 120-dot line gives (384-120)/2=132, and right
		// alignment gives 264. The offset is never negative, because parsing keeps lineWidth at
		// 384 or less.
		if (align == ALIGN_TYPE_CENTER) {
			leftoffsetbytesnum = (PRINTER_PAPER_WIDTH - stringConfig.lines.get(index).lineWidth) / 2;
		} else {
			leftoffsetbytesnum = 0;
		}

		if (align == ALIGN_TYPE_RIGHT) {
			leftoffsetbytesnum = PRINTER_PAPER_WIDTH - stringConfig.lines.get(index).lineWidth;
		}

		int aa = realFontSize / 8;
		int bb = realFontSize;

		int lineStartPos = 0;

		for (int i1 = 0; i1 < stringConfig.lines.get(index).chars.size(); i1++) {
			CharConfig pStr = stringConfig.lines.get(index).chars.get(i1);

			codePoint = pStr.codePoint;
			boolean isUnderLine = pStr.underline;
			// Loads the matching weight before each glyph, so mixing bold and normal on one line
			// reloads the font file at every switch.
			initTTFPath(pStr.bold);

			// A null bitmap leaves the cell blank, but lineStartPos still advances by the
			// character's width.
			byte[] colorData = Chineselib.getCharMonoBitmap(codePoint, realFontSize);
			// Uses the same width rule as parsing, so positions agree with lineWidth; narrow
			// characters read only the left half of each glyph row.
			int mWidth = codePoint < 0xFF ? (yy * 4) * mulWidth : (yy * 8) * mulWidth;
			if (null != colorData) {
				String red = BinaryUtils.bytes2BinaryStr(colorData);

				// i advances by mulHigh and j by mulWidth, so each source bit fills a mulHigh by
				// mulWidth block of cells.
				for (i = 0; i < (bb * mulHigh); i += mulHigh) {
					for (j = 0; j < mWidth; j = j + mulWidth) {
						// Bit index = source column + source row * bits per row. At size 24, row 2
						// column 5 reads bit 5+2*24=53.
						char bi = red.charAt(j / mulWidth + (i / mulHigh) * aa * 8);
							// Reverse inverts the cells only inside the glyph area; the lineSpace
							// rows stay blank.
							if(pStr.reverse)
							{
								if ('0' == bi) {
									for (m = 0; m < mulHigh; m++) {
										for (n = 0; n < mulWidth; n++) {
											resultarr[i + m][leftoffsetbytesnum + (j + n) + lineStartPos] = "1";
										}
									}
								} else {
									for (m = 0; m < mulHigh; m++) {
										for (n = 0; n < mulWidth; n++) {
											resultarr[i + m][leftoffsetbytesnum + (j + n + lineStartPos)] = "0";
										}
									}
								}
							}
							else
							{
								if ('0' == bi) {
									for (m = 0; m < mulHigh; m++) {
										for (n = 0; n < mulWidth; n++) {
											resultarr[i + m][leftoffsetbytesnum + (j + n) + lineStartPos] = "0";
										}
									}
								} else {
									for (m = 0; m < mulHigh; m++) {
										for (n = 0; n < mulWidth; n++) {
											resultarr[i + m][leftoffsetbytesnum + (j + n + lineStartPos)] = "1";
										}
									}
								}
							}

						// Underline marks the two bottom glyph rows above the line spacing; it
						// repeats for every source row, with the same effect.
						if(isUnderLine)
						{
							resultarr[(bb * mulHigh) - 1][leftoffsetbytesnum + (j + lineStartPos)] = "1";
							resultarr[(bb * mulHigh) - 2][leftoffsetbytesnum + (j + lineStartPos)] = "1";
						}
					}
				}

			}

			// The next character starts after this one's full scaled width.
			lineStartPos += mWidth;

		}
		// The height passed matches the grid's row count, so the header agrees with the data
		// length.
		buffs.add(fillPrintBuff(resultarr, realFontSize * mulHigh + lineSpace));
		System.out.println("-------- getBuffExtern: index  -----------" + index + "    buffs.add.size:" + buffs.size());
		// The rendered line is delivered through buffs; the return value is always null.
		return null;
	}

	/**
	 * Parses the text, then renders each resulting line into the queue. Repeated calls accumulate
	 * lines until startPrint, and the style toggles carry over to the next call. Always returns 0.
	 */
	public int appendPrintString(String inputStr) {

		// Reuses a leftover parse state if one exists; the new text's lines are appended after its
		// existing lines.
		if(stringConfig == null)
			stringConfig = new StringConfig();
		
		System.out.println("---------> line space = " + lineSpace);
		parseStringWithFormat(inputStr);
		
		for (int i = 0; i < stringConfig.lineCount; i++) {
			getBuffExtern(i);
		}
		
		// Cleared so the next call starts from an empty line list.
		stringConfig = null;

		return 0;

	}

}
