/*
 * Lays out receipt content on a 384-dot-wide monochrome print head and drives the printer through
 * PrinterCommand. Text added with appendTextEntity2 is kept as TextEntity objects and is only
 * rendered to one bitmap (parseTextEntities, then getDrawBitmap) when an image, barcode, feed or
 * print call arrives, so that text stays ahead of the later item. Images, and the FreeType path of
 * appendTextEntity, go straight into the buffs queue as PrintBuff blocks, each a 6-byte header
 * plus packed dots. startPrint checks battery and font state, then drains buffs to the printer
 * block by block. It adds each block's height to a dot counter kept in SharedPreferences and, on
 * paper lack, keeps the unsent tail for the next call made with an empty queue. One shared
 * instance holds all this state, and isBusy turns away overlapping print calls.
 */
package com.evretec.smartposapi.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.evretec.command.device.TerminalCommand;
import com.evretec.command.magcard.CmdMagcard;
import com.evretec.command.printer.PrinterCommand;
import com.evretec.exception.SDKException;
import com.evretec.freetype.FreeTypeLib;
import com.evretec.smartposapi.card.CardReader;
import com.evretec.smartposapi.terminal.TerminalManager;
import com.evretec.utils.BCDDecode;
import com.evretec.utils.BinaryUtils;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.FileUtils;
import com.evretec.utils.HardWareInfoUtil;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Printer2 {

    private final String TAG = Printer2.class.getSimpleName();

    /**
     * Shared instance, created lazily by getInstance. Whichever overload runs first decides
     * whether a Context-backed instance (battery checks and a saved height counter) or a
     * context-less one is kept.
     */
    private static Printer2 self;
    /**
     * Print queue of PrintBuff blocks in print order. The append methods fill it. startPrint,
     * getPrintBuffer, startPrintWithTextInLine and initPrinter empty it, and checkVolTooLow also
     * clears it when the battery is too low.
     */
    private List<PrintBuff> buffs = new ArrayList<PrintBuff>();
    /**
     * Copy of the last job used by startSaveCachePrint. It is filled from buffs only while empty,
     * so each later call reprints the same blocks until clearPrintBuffer empties it.
     */
    private List<PrintBuff> buffsSave = new ArrayList<PrintBuff>();
    /**
     * Stays null for the no-argument constructor. In that case every battery check returns true
     * without reading the battery.
     */
    private BatteryManager mBatManger = null;
    /**
     * One native FreeType instance shared by the probe in initFontLibrary and by appendTextEntity.
     * normalInited and boldInited record which font it currently has loaded.
     */
    private FreeTypeLib mFreeTypeLib = new FreeTypeLib();
    /**
     * Extra dots between rows. appendTextEntity queues a blank block this tall after every text
     * row, and both bitmap renderers add it to each row's height.
     */
    private int lineSpaceing = 0;
    /**
     * Added after every character's advance when laying out text, in both appendTextEntity and
     * parseTextEntities. setWordSpacing limits it to 0..336.
     */
    private int wordSpacing = 0;
    /**
     * Passed unchanged to BitmapUtils.drawPxPonit for every appended image.
     */
    private boolean reverse = false;
    /**
     * Set while a print call is sending blocks and reset in its finally block. Any of the four
     * start methods, initPrinter or getPrinterStatus called meanwhile returns Printer_Busy instead
     * of touching the printer.
     */
    private boolean isBusy = false;
    private boolean isBold = false;
    /**
     * True only when both FreeType fonts opened in initFontLibrary. While it is false, initPrinter
     * and each of the four start methods return Printer_NO_TTF.
     */
    private boolean isExistFontLibrary = false;
    /**
     * When true, the two text renderers turn their finished bitmap by 180 degrees. Images and
     * codes passed to appendImage directly are not turned.
     */
    private boolean isInversion = false;

    /**
     * Return codes of the appendImage overloads. printBarCode and the other print helpers map -1
     * and -2 to Print_NO_CONTENT and Printer_Bitmap_TooWide.
     */
    public static final int APPEND_RESULT_IMAGE_DATA_NULL = -1;
    public static final int APPEND_RESULT_SUCCESS = 0;
    public static final int APPEND_RESULT_WIDTH_OVERFLOW = -2;

    public static final int DETECT_BLACK_MARK = 0;

    /**
     * 进纸
     */
    public static final int FEEDING_PAPER = 0;
    /**
     * 针式微打进纸
     */
    public static final int FEEDING_PAPER_DOT_MATRIX = 1;

    private static final int MAX_PX = 384;

    public static final String SYSTEM_FONTS_SIMSUN_TTC = "system/fonts/simsun.ttc";
    public static final String SYSTEM_FONTS_SIMKAI_TTF = "system/fonts/SIMKAI.TTF";
    public static final String SYSTEM_FONTS_MSGOTHIC_TTC = "system/fonts/MSGOTHIC.TTC";
    public static final String SYSTEM_FONTS_MSYH_TTF = "system/fonts/MSYH.TTF";
    public static final String SYSTEM_FONTS_IMPACT_REGULAR_TTF = "system/fonts/IMPACT_REGULAR.TTF";
    public static final String SYSTEM_FONTS_AVENIR_NEXT_CONDENSED_BLOD_TTF = "system/fonts/AVENIR_NEXT_CONDENSED_BLOD.TTF";

    public static final String SYSTEM_FONT_FZZDX_TTF = "system/fonts/fzzdx.ttf";
    /**
     * Printable width in dots. One packed row is 384 / 8 = 48 bytes, and every header built by
     * getPrintTitle states this width.
     */
    private final int BITMAP_MAX_WIDTH = 384;
    /**
     * Styled text waiting to be rendered. startPrint, startSaveCachePrint, getPrintBuffer,
     * appendTakePaper and every appendImage call (which the barcode and QR methods reach) first
     * render and clear it, so it prints before the new item.
     */
    private List<TextEntity> textEntities = new ArrayList<TextEntity>();
    private static final String PRINT_HEIGHT_PIEX = "height_piex";
    /**
     * Running total of dots fed. It is loaded from and saved to the "Printer" preferences under
     * PRINT_HEIGHT_PIEX, and getHistoryPrintLength converts it to millimetres.
     */
    private long printHeightPiex = 0;
    private SharedPreferences mSpPrinter = null;
    /**
     * Plain-text file holding a grey level as decimal digits. The SystemPrintGrayLevel methods
     * read and write it only when it already exists.
     */
    private final String GRAY_LEVEL_PATH = "data/Socsiconfig/print_greyscale.cfg";
    /**
     * Board model read once from the terminal's hardware info and cached for isHighVol.
     */
    private String boardModel = null;
    /**
     * 打印过程中遇到没纸
     */
    private boolean printerNoPaper = false;
    /**
     * 记录缺纸时待重新打印的buff
     */
    private List<PrintBuff> nopaperPrintBuffs = null;
    /**
     * Pass counter printed above each pass of limitTimePrint, starting at 1.
     */
    private int limitPrintNumber = 0;
    /**
     * Most recent voltage samples for the moving average in getAndroidFilterPower; the list is
     * created on first use.
     */
    private List<Integer> mBattery = null;
    /**
     * Window size of that average. Once 5 samples are held, the oldest is dropped before a new one
     * is added.
     */
    private int DETECTOR_COUNT = 5;

    /**
     * Bold FreeType font used by appendTextEntity for bold text; the plain one is
     * SYSTEM_FONT_FZZDX_TTF.
     */
    public static final String boldTTFPath = "system/fonts/fzzdxct.ttf";

    /**
     * Record which font mFreeTypeLib holds. appendTextEntity deinitializes whichever is set before
     * loading the one it needs.
     */
    private boolean normalInited = false, boldInited = false;

    /**
     * Android typefaces for canvas rendering, loaded once in initTypefaces. Any whose file failed
     * to load stays null.
     */
    private Typeface simsunTypeface = null, simkaiTypeface = null, fzzdxTypeface = null, msgothicTypeface = null,
            msyhTypeface = null, impactRegularTypeface = null, avenirNextCondensedBlodTypeface = null;

    /**
     * Set by setFontsDefineByApp and picked by getFontTypeFace for FontType.APP_SELF_DEFINE. While
     * one is null, that type keeps the base face chosen for the character's script.
     */
    private Typeface appSelfDefineChnTypeface = null, appSelfDefineEngTypeface = null;

    /**
     * Returns the shared instance, building it with this Context on first use. A Context passed to
     * later calls is not looked at.
     */
    public static Printer2 getInstance(Context context) {
        if (self == null) {
            self = new Printer2(context);
        }
        return self;
    }

    @Deprecated
    public static Printer2 getInstance() {
        if (self == null) {
            self = new Printer2();
        }
        return self;
    }

    /**
     * The context supplies the battery service and the preferences holding the dot counter.
     * FreeType probing and Android typeface loading follow.
     */
    public Printer2(Context context) {
        mBatManger = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        initDbLibrary(context);
        initFontLibrary();
        initTypefaces();
    }

    /**
     * Skips the battery service and preferences, leaving mBatManger and mSpPrinter null and
     * printHeightPiex at 0.
     */
    public Printer2() {
        initFontLibrary();
        initTypefaces();
    }

    /**
     * Redirects the preference directory first, then opens the "Printer" preferences. It restores
     * printHeightPiex unless no value was saved, which the -1 default marks.
     */
    private void initDbLibrary(Context context) {
        createSharePreference(context, "printer");
        mSpPrinter = context.getSharedPreferences("Printer", Context.MODE_PRIVATE);
        if (mSpPrinter != null) {
            long capacity = mSpPrinter.getLong(PRINT_HEIGHT_PIEX, -1);
            if (capacity != -1) {
                printHeightPiex = capacity;
            }
        }
    }

    /**
     * Uses reflection on the non-public ContextImpl class to replace its mPreferencesDir field
     * with /mnt/sdcard/<path>/new_shared_pres, but only while external storage is mounted. Any
     * exception, such as a missing method or field, is printed and the default directory stays.
     * initDbLibrary calls this before opening the preferences, so that file is looked up after the
     * field has changed.
     */
    private void createSharePreference(Context context, String path) {
        Object mContextImpl = null;
        try {
            Class<?> mContextImplClass = Class.forName("android.app.ContextImpl");
            Method mContextImplMethod = mContextImplClass.getDeclaredMethod("getImpl", Context.class);
            mContextImplMethod.setAccessible(true);
            // getImpl is static, hence the null receiver; it returns the ContextImpl behind the
            // given context.
            mContextImpl = mContextImplMethod.invoke(null, context);
            Log.d("csdn", "mContextImpl=" + mContextImpl);
            Field mPreferencesDirField = mContextImplClass.getDeclaredField("mPreferencesDir");
            mPreferencesDirField.setAccessible(true);
            // 获取SD卡路径
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dir = "/mnt/sdcard/" + path;
                File file = new File(dir, "new_shared_pres");
                // mkdirs creates both the path folder and new_shared_pres beneath it when they are
                // missing.
                if (!file.exists()) {
                    file.mkdirs();
                }
                mPreferencesDirField.set(mContextImpl, file);
                Log.d("csdn", "修改sp路径成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes both FreeType fonts by loading each and releasing it at once. isExistFontLibrary
     * becomes true only if both init calls return 0. The library is left unloaded for
     * appendTextEntity to load later.
     */
    private void initFontLibrary() {
        int boldTTF = mFreeTypeLib.init(boldTTFPath);
        mFreeTypeLib.deinit();
        int normalTTF = mFreeTypeLib.init(SYSTEM_FONT_FZZDX_TTF);
        mFreeTypeLib.deinit();
        if (boldTTF == 0 && normalTTF == 0) {
            isExistFontLibrary = true;
        }
    }

    /**
     * Each font loads in its own try, so one missing file leaves only that field null.
     * getFontTypeFace and getCode2Eoffset then fall back as described there.
     */
    private void initTypefaces() {
        try {
            simsunTypeface = Typeface.createFromFile(SYSTEM_FONTS_SIMSUN_TTC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            simkaiTypeface = Typeface.createFromFile(SYSTEM_FONTS_SIMKAI_TTF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fzzdxTypeface = Typeface.createFromFile(SYSTEM_FONT_FZZDX_TTF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            msgothicTypeface = Typeface.createFromFile(SYSTEM_FONTS_MSGOTHIC_TTC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            msyhTypeface = Typeface.createFromFile(SYSTEM_FONTS_MSYH_TTF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            impactRegularTypeface = Typeface.createFromFile(SYSTEM_FONTS_IMPACT_REGULAR_TTF);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            avenirNextCondensedBlodTypeface = Typeface.createFromFile(SYSTEM_FONTS_AVENIR_NEXT_CONDENSED_BLOD_TTF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测是否是高电压的主板
     */
    private boolean isHighVol() {
        try {
            // Queries the hardware info only until a board model is known, then reuses the cached
            // one. Returns true when the model text contains "GY", and false when no model can be
            // read or any call throws.
            if (StringUtil.isEmpty(boardModel)) {
                byte[] hardwareInfo = TerminalManager.getInstance().getHardwareInfo();
                if (HardWareInfoUtil.getInstance().init(hardwareInfo)) {
                    boardModel = (String) HardWareInfoUtil.getInstance().parse().get("M_B");
                }
            }
            if (!StringUtil.isEmpty(boardModel) && boardModel.contains("GY")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 电池电量过低检测
     *
     * @return false 电量过低
     */
    private boolean checkVolTooLow() {
        // Passes when there is no battery service, when the averaged voltage exceeds 3,500,000
        // (voltage_now reports microvolts, so 3.5 V), or when the battery is charging or full. For
        // example, samples of 3,600,000 and 3,400,000 average exactly 3,500,000, which is not
        // greater, so the result rests on isCharging. On failure it shrinks the sample history and
        // clears buffs, so everything queued for the job is dropped.
        if (mBatManger == null) {
            return true;
        }
        if (getAndroidFilterPower() > 3500000 ? true : isCharging()) {
            return true;
        }
        if (mBattery != null) {
            for (int i = 0; i < mBattery.size() / 2; i++) {
                mBattery.remove(i);
            }
        }
        buffs.clear();
        return false;
    }

    /**
     * Returns false only when capacity is 15 to 20 percent inclusive and the battery is not
     * charging: 18 percent while discharging gives false, while 25 or 10 percent give true. The
     * start methods use that false to report a communication failure as Printer_Vol_LowWarning.
     * The capacity comes from the file read by getAndroidCapacity.
     */
    private boolean checkVolWarning() {
        if (mBatManger == null) {
            return true;
        }
        int power;
        if (mBatManger == null) {
            power = mBatManger.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            power = getAndroidCapacity();
        }
        if (power < 15 || power > 20) {
            return true;
        }
        return isCharging();
    }

    /**
     * 电量低时提示
     *
     * @return true 电量正常或正在充电
     */
    private boolean checkVolTooLowPresent() {
        // True above 10 percent or while charging, so 10 percent while discharging gives false.
        // The capacity comes from getAndroidCapacity, so a missing file reads as 0 and the result
        // then depends on charging.
        int power;
        if (mBatManger == null) {
            return true;
        } else if (mBatManger == null) {
            power = mBatManger.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else { // 获取实际电量
            power = getAndroidCapacity();
        }
        if (power > 10) {
            return true;
        }
        return isCharging();
    }

    /**
     * Adds one voltage sample, then returns the integer mean of up to DETECTOR_COUNT latest
     * samples. For example, 3,700,000, 3,600,000 and 3,200,000 give 3,500,000. Because each call
     * records a sample, every battery check also moves the window.
     */
    private int getAndroidFilterPower() {
        int voltage = getAndroidRealVoltage();
        if (mBattery != null) {
            if (mBattery.size() >= DETECTOR_COUNT) {
                mBattery.remove(0);
            }
        } else {
            mBattery = new ArrayList<>();
        }
        mBattery.add(voltage);
        int size = mBattery.size();
        long mount = 0;
        for (Integer one : mBattery) {
            mount += one;
        }
        int mean = (int) (mount / size);
        android.util.Log.d(TAG, "getAndroidFilterPower: power=" + mean);
        return mean;
    }

    /**
     * Reads the kernel's voltage_now file and drops the last byte read, the newline that sysfs
     * values end with, before parsing. Returns 0 when the file is missing or unreadable.
     * Non-numeric content throws NumberFormatException to the caller, since only I/O exceptions
     * are caught.
     */
    private int getAndroidRealVoltage() {
        int voltage = 0;
        byte[] power_buf = new byte[32];
        FileInputStream stream = null;
        try {
            stream = new FileInputStream("/sys/class/power_supply/battery/voltage_now");
            int length = stream.read(power_buf);
            if (length > 0) {
                byte[] buf = new byte[length - 1];
                System.arraycopy(power_buf, 0, buf, 0, buf.length);
                voltage = Integer.parseInt(new String(buf));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    stream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return voltage;
    }

    /**
     * 当前电量
     *
     * @return 电量百分比
     */
    private int getAndroidCapacity() {
        // Same read pattern on the capacity file, giving a percentage such as 57. A missing file
        // yields 0, which checkVolTooLowPresent treats as low unless the battery is charging.
        int power = 0;
        byte[] power_buf = new byte[32];
        FileInputStream stream = null;
        try {
            stream = new FileInputStream("/sys/class/power_supply/battery/capacity");
            int length = stream.read(power_buf);
            if (length > 0) {
                byte[] buf = new byte[length - 1];
                System.arraycopy(power_buf, 0, buf, 0, buf.length);
                String pStr = new String(buf);
                android.util.Log.d("status", "getAndroidPower: power=" + pStr + ", len=" + pStr.length());
                power = Integer.parseInt(pStr);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    stream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return power;
    }

    /**
     * 是否在充电
     *
     * @return true 充电中或已充满
     */
    private boolean isCharging() {
        // Compares the status file's text, minus its final byte, to "Charging" or "Full", ignoring
        // case. Any other status, or a read error, gives false.
        byte[] power_buf = new byte[32];
        FileInputStream stream = null;
        try {
            stream = new FileInputStream("/sys/class/power_supply/battery/status");
            int length = stream.read(power_buf);
            if (length > 0) {
                byte[] buf = new byte[length - 1];
                System.arraycopy(power_buf, 0, buf, 0, buf.length);
                String pStr = new String(buf);
                android.util.Log.d("status", "isCharging: status=" + pStr + ", len=" + pStr.length());
                if (pStr.equalsIgnoreCase("Charging") || pStr.equalsIgnoreCase("full")) {
                    return true;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    stream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Encodes as lossless PNG, so the quality argument 100 has no effect.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Rotates about the bitmap centre and returns a new bitmap, or null if memory runs out. The
     * text renderers pass 0 or 180 here, depending on isInversion.
     */
    private Bitmap adjustPhotoRotation(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Returns a copy mirrored top to bottom through a y scale of -1. A null input returns null.
     */
    public Bitmap createBitmapForWatermark(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Matrix matrix = new Matrix();
        matrix.postScale(1.0F, -1.0F);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Renders one FreeType text line, starting at x offset, into a 384-dot-wide, fontSize-tall
     * packed bitmap with one bit per dot. Code points below 255 take half the font size in width
     * and others the full size: at font size 24 that is 12 and 24 dots, and the buffer is 384 * 24
     * / 8 = 1152 bytes. A glyph that would end past dot 384 stops the line, and a null glyph
     * bitmap still advances x.
     */
    private PrintBuff getBuff(int offset, TextLine line) {
        byte[] prn = new byte[BITMAP_MAX_WIDTH * line.fontSize / 8];
        for (int i = 0; i < prn.length; i++) {
            prn[i] = 0x00;
        }
        int xpos = offset;
        for (int i = 0; i < line.codePoints.size(); i++) {
            int codePoint = line.codePoints.get(i);
            byte[] bmp = mFreeTypeLib.getCharMonoBitmap(codePoint, line.fontSize);
            int width;
            if (codePoint < 255) {
                width = line.fontSize / 2;
            } else {
                width = line.fontSize;
            }
            int nextXpos = width + xpos;
            if (nextXpos > BITMAP_MAX_WIDTH) {
                break;
            }
            if (bmp != null) {
                for (int px = 0; px < width; px++) {
                    for (int py = 0; py < line.fontSize; py++) {
                        // Glyph bits are read from a fontSize-wide square (row py, column px) and
                        // written at row py, column xpos + px, of the 384-wide line. For py 2, px
                        // 3 and xpos 12 the bit index is 2*384 + 15 = 783, which is byte 97 with
                        // mask 0x01.
                        int index = py * BITMAP_MAX_WIDTH + px + xpos;
                        if (getPointData(bmp, py * line.fontSize + px) != 0) {
                            setPointData(prn, index);
                        }
                    }
                }
            }
            xpos = nextXpos;
        }
        return getPrintBuff(BITMAP_MAX_WIDTH, line.fontSize, prn);
    }

    /**
     * Reads one bit from a packed MSB-first bitmap and returns 0 or 1. Index 10, for example, is
     * byte 1 with mask 1 << (7 - 2) = 0x20.
     */
    private byte getPointData(byte[] bitmap, int index) {
        byte mask = (byte) (1 << (7 - (index % 8)));
        index /= 8;
        if ((bitmap[index] & mask) == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Sets one bit, using the same MSB-first layout as getPointData. Indexes past the end of prn
     * are ignored, so glyph rows beyond the buffer are dropped.
     */
    private void setPointData(byte[] prn, int index) {
        byte mask = (byte) (1 << (7 - (index % 8)));
        index /= 8;
        if (index >= prn.length) {
            return;
        }
        prn[index] |= mask;
    }

    /**
     * Maps a FontLattice to a pixel size. null, TWENTY_FOUR and any value without a case give 24.
     */
    private int parseTextSize(FontLattice size) {
        int textsize = 24;
        if (size != null) {
            switch (size) {
                case EIGHT: // 8
                    textsize = 8;
                    break;
                case SIXTEEN: // 16
                    textsize = 16;
                    break;
                case TWENTY_SIX: // 26
                    textsize = 26;
                    break;
                case TWENTY_EIGHT: // 28
                    textsize = 28;
                    break;
                case THIRTY: // 30
                    textsize = 30;
                    break;
                case THIRTY_TWO: // 32
                    textsize = 32;
                    break;
                case THIRTY_SIX: // 36
                    textsize = 36;
                    break;
                case FORTY: // 40
                    textsize = 40;
                    break;
                case FORTY_FOUR: // 44
                    textsize = 44;
                    break;
                case FORTY_EIGHT: // 48
                    textsize = 48;
                    break;
                default:
                    break;
            }
        }
        return textsize;
    }

    /**
     * Picks a canvas typeface in two steps. First a base face: SIMSUM, else FZZDX, for code points
     * below 255, and Typeface.DEFAULT otherwise. Then the type may override it. MSGOTHIC,
     * IMPACT_REGULAR and AVENIR_NEXT_CONDENSED_BLOD override only in the below-255 case, and
     * APP_SELF_DEFINE only when the matching app face is set. SIMKAI, SIMSUM, FZZDX and MSYH can
     * return null when their file failed to load, and Paint treats null as the default face. A
     * null type throws NullPointerException at the switch, which the catch turns into returning
     * the base face.
     */
    private Typeface getFontTypeFace(FontType type, boolean isEnglish) {
        Typeface typeface;
        if (isEnglish) {
            typeface = simsunTypeface;
            if (typeface == null) {
                typeface = fzzdxTypeface;
            }
        } else {
            typeface = Typeface.DEFAULT;
        }
        try {
            switch (type) {
                case SIMKAI:
                    typeface = simkaiTypeface;
                    break;
                case SIMSUM:
                    typeface = simsunTypeface;
                    break;
                case FZZDX:
                    typeface = fzzdxTypeface;
                    break;
                case DEFAULT:
                    typeface = Typeface.DEFAULT;
                    break;
                case MSYH:
                    typeface = msyhTypeface;
                    break;
                case MSGOTHIC:
                    if (isEnglish) {
                        typeface = msgothicTypeface;
                    }
                    break;
                case IMPACT_REGULAR:
                    if (isEnglish) {
                        typeface = impactRegularTypeface;
                    }
                    break;
                case AVENIR_NEXT_CONDENSED_BLOD:
                    if (isEnglish) {
                        typeface = avenirNextCondensedBlodTypeface;
                    }
                    break;
                case APP_SELF_DEFINE:
                    if (isEnglish) {
                        if (appSelfDefineEngTypeface != null) {
                            typeface = appSelfDefineEngTypeface;
                        }
                    } else if (appSelfDefineChnTypeface != null) {
                        typeface = appSelfDefineChnTypeface;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }

    /**
     * Renders text lines on a full 384-dot-wide canvas.
     */
    private Bitmap getDrawBitmap(List<TextLine> text) {
        return getDrawBitmap(text, BITMAP_MAX_WIDTH);
    }

    /**
     * Renders each TextEntity as its own row, using only its Chinese typeface, fontsize, height
     * and width multipliers, alignment and text. Row height is the integer font size times
     * multipleHeight, and the bitmap height is the sum of row heights, plus lineSpaceing per row,
     * plus 5. For example, two size-24 entities with multipliers of 1 and lineSpaceing 0 give a
     * 53-dot bitmap with baselines at y 24 and 48. The list must hold at least one entity, because
     * the first row height is read.
     */
    private Bitmap getDrawBitmapInLine(List<TextEntity> entitys) {
        List<Float> lineHeight = new ArrayList<Float>();
        for (int i = 0; i < entitys.size(); i++) {
            TextEntity entity = entitys.get(i);
            float multipleHeight = entity.multipleHeight;
            float multipleWidth = entity.multipleWidth;
            float engMultipeWidth = entity.engMultipeWidth;
            float engMultipeHeight = entity.engMultipeHeight;
            int textsize = parseTextSize(entity.fontsize);
            int engTextsize = parseTextSize(entity.engfontsize);
            // 字体设置
            Paint mPaint = new Paint();
            mPaint.setTypeface(entity.chnFontTypeface);
            float lineTextSize = (int) (textsize * multipleHeight);
            mPaint.setTextSize(lineTextSize);
            // Horizontal scale is multipleWidth / multipleHeight, so an entry with height 2 and
            // width 1 draws at size 48 squeezed to half width.
            mPaint.setTextScaleX((float) (1.0 / multipleHeight * multipleWidth));
            lineHeight.add(lineTextSize);
        }
        int bitmapHeight = 0;
        for (float height : lineHeight) {
            bitmapHeight += height + lineSpaceing;
        }
        bitmapHeight += 5;
        Log.d(TAG, "bitmapHeight =" + bitmapHeight);
        Bitmap bitmap = Bitmap.createBitmap(BITMAP_MAX_WIDTH, bitmapHeight, Bitmap.Config.RGB_565);
        bitmap.eraseColor(0xFFFFFFFF);
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint();
        float textSize = 0;
        mPaint.setTextSize(lineHeight.get(0));
        int textsize = (int) mPaint.getTextSize();
        int engTextsize = (int) mPaint.getTextSize();

        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float descent = fm.descent;
        float xpos = 0;
        float ypos = 0;
        int lineIndex = 0;
        for (int i = 0; i < entitys.size(); i++) {
            TextEntity entity = entitys.get(i);
            float multipleHeight = entity.multipleHeight;
            float multipleWidth = entity.multipleWidth;
            float engMultipeWidth = entity.engMultipeWidth;
            float engMultipeHeight = entity.engMultipeHeight;
            textsize = parseTextSize(entity.fontsize);
            engTextsize = parseTextSize(entity.engfontsize);
            // 字体设置
            mPaint = new Paint();
            mPaint.setTypeface(entity.chnFontTypeface);
            mPaint.setTextSize((int) (textsize * multipleHeight));
            mPaint.setTextScaleX((float) (1.0 / multipleHeight * multipleWidth));
            textSize = mPaint.measureText(entity.text);
            xpos = 0;
            // CENTER and RIGHT use the measured width of the whole text; anything else starts at x
            // 0. Text wider than 384 is not wrapped here.
            if (entity.align == Align.CENTER) {
                xpos = (BITMAP_MAX_WIDTH - textSize) / 2;
            }
            if (entity.align == Align.RIGHT) {
                xpos = BITMAP_MAX_WIDTH - textSize;
            }
            ypos += lineHeight.get(lineIndex++) + lineSpaceing;
            canvas.drawText(entity.text, xpos, ypos, mPaint);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        bitmap = adjustPhotoRotation(bitmap, isInversion ? 180 : 0);
        return bitmap;
    }

    /**
     * Renders lines from parseTextEntities in two passes. The first pass sizes rows. A line whose
     * lineBreak is false, and whose endOffset plus the previous line's endOffset fits in 384 dots,
     * shares the previous row, which takes the larger text size. Other lines open a row at their
     * largest character size, and empty lines reuse the last size (24 if there is none). Extra
     * bottom space is half the last size, or 10 when that size is 20 or less. For example, rows of
     * 24 and 32 with lineSpaceing 0 make a 72-dot bitmap.
     */
    private Bitmap getDrawBitmap(List<TextLine> text, int bitmap_width) {

        List<Float> lineHeight = new ArrayList<Float>();
        float linebreak = 0;
        float heightRecord = 0;
        for (int i = 0; i < text.size(); i++) {
            if (i > 0) {
                linebreak = text.get(i - 1).endOffset;
            }
            TextLine curent = text.get(i);
            if(curent.textBuffer.length() != 0){
                if (curent.lineBreak == false && linebreak + curent.endOffset <= BITMAP_MAX_WIDTH && lineHeight.size() > 0) {
                    heightRecord = lineHeight.get(lineHeight.size() - 1);
                } else {
                    heightRecord = 0;
                }

                for (int j = 0; j < curent.textBuffer.length(); j++) {
                    if(heightRecord < curent.paints.get(j).getTextSize()){
                        heightRecord = curent.paints.get(j).getTextSize();
                    }
                }
                if (curent.lineBreak == false && linebreak + curent.endOffset <= BITMAP_MAX_WIDTH && lineHeight.size() > 0) {
                    lineHeight.set(lineHeight.size() - 1, heightRecord);
                } else {
                    lineHeight.add(heightRecord);
                }
            }else{
                if (heightRecord == 0) {
                    heightRecord = 24;
                }
                lineHeight.add(heightRecord);
            }
        }
        
        int bitmapHeight = 0;
        for (float height : lineHeight) {
            bitmapHeight += height + lineSpaceing;
        }
        bitmapHeight += heightRecord > 20 ? (heightRecord / 2) : 10;
        Bitmap bitmap = Bitmap.createBitmap(bitmap_width, bitmapHeight, Bitmap.Config.RGB_565);
        bitmap.eraseColor(0xFFFFFFFF);
        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint();
        mPaint.setTextSize(lineHeight.get(0));
        int textsize = (int) mPaint.getTextSize();
        int engTextsize = (int) mPaint.getTextSize();

        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float descent = fm.descent;
        float xpos = 0;
        // Baselines start 5 dots down and advance by row height plus lineSpaceing under the same
        // row rule as the first pass. In the 24-and-32 example the baselines fall at y 29 and 61.
        float ypos = 5;// little tweak
        linebreak = 0;
        int lineIndex = 0;
        for (int i = 0; i < text.size(); i++) {
            if (i > 0) {
                linebreak = text.get(i - 1).endOffset;
            }
            TextLine curent = text.get(i);
            // x starts at the line's offset. CENTER replaces it with half the free width and RIGHT
            // with the whole free width, measured against bitmap_width: a 100-dot line in 384
            // starts at 142 or 284.
            xpos = curent.offset;
            if (curent.align == Align.CENTER) {
                xpos = (bitmap_width - curent.endOffset) / 2;
            }
            if (curent.align == Align.RIGHT) {
                xpos = bitmap_width - curent.endOffset;
            }
            if (curent.lineBreak == true || linebreak + curent.endOffset > 384) {
                ypos += lineHeight.get(lineIndex++) + lineSpaceing;
            }
            Log.d(TAG, "print1 data =" + curent.textBuffer.toString());
            if(curent.textBuffer.length() != 0){
                // If any code point falls in isArabic's ranges, the line is drawn as one string
                // with the first character's style, so the platform shapes the text as a whole. x
                // then comes from offset and Paint alignment, with CENTER and RIGHT measured
                // against 384 rather than bitmap_width.
                boolean isArabic = false;
                for (int codePointIndex : curent.codePoints) {
                    if (isArabic(codePointIndex)) {
                        isArabic = true;
                        break;
                    }
                }
                if (isArabic) {
                    Paint curPaint = curent.paints.get(0);
                    mPaint.setTypeface(curPaint.getTypeface());
                    mPaint.setTextSize(curPaint.getTextSize());
                    mPaint.setTextScaleX(curPaint.getTextScaleX());
                    mPaint.setFakeBoldText(curPaint.isFakeBoldText());
                    mPaint.setUnderlineText(curPaint.isUnderlineText());
                    mPaint.setTextSkewX(curPaint.getTextSkewX());
                    xpos = curent.offset;
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    if (curent.align == Align.CENTER) {
                        xpos = (BITMAP_MAX_WIDTH - curent.offset) / 2;
                        mPaint.setTextAlign(Paint.Align.CENTER);
                    }
                    if (curent.align == Align.RIGHT) {
                        xpos = BITMAP_MAX_WIDTH - curent.offset;
                        mPaint.setTextAlign(Paint.Align.RIGHT);
                    }
                    canvas.drawText(curent.textBuffer.toString(), xpos, ypos, mPaint);
                } else{
                    // Other lines are drawn one character at a time with that character's own
                    // Paint copied into mPaint, and x advances by the width stored at layout time.
                    // Fonts, sizes and line-through can therefore change within a line.
                    for (int k = 0; k < curent.textBuffer.length(); k++) {
                        int lineTroughType = curent.lineThroughs.get(k);
                        Paint curPaint = curent.paints.get(k);
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(curPaint.getTypeface());
                        mPaint.setTextSize(curPaint.getTextSize());
                        mPaint.setTextScaleX(curPaint.getTextScaleX());
                        mPaint.setFakeBoldText(curPaint.isFakeBoldText());
                        mPaint.setUnderlineText(curPaint.isUnderlineText());
                        mPaint.setTextSkewX(curPaint.getTextSkewX());

                        String str = String.valueOf(curent.textBuffer.charAt(k));
                        // The '.' is drawn in the default face, but parseTextEntities gave it the
                        // SIMSUM dot width as its cell, and shifting x by half the difference
                        // centres it. For a default dot of 6 and a SIMSUM dot of 9 the offset is
                        // 1.5: the dot is drawn 1.5 dots in, and the next character starts 9 dots
                        // after the cell start.
                        if (curent.codePoints.get(k) < 255) { // 英数字
                            if (curent.codePoints.get(k) == 46) { // '.';
                                xpos += getCode2Eoffset(curPaint);
                            }
                        }
                        canvas.drawText(str, xpos, ypos, mPaint);
                        // Line-through sits a third of the text size above the baseline, which is
                        // 8 dots up at size 24.
                        float pos = ypos - curPaint.getTextSize() / 3;
                        float nextXpos;
                        if (curent.codePoints.get(k) == 46) { // '.';
                            nextXpos = curent.charWidths.get(k) - getCode2Eoffset(curPaint) + xpos;
                        } else{
                            nextXpos = curent.charWidths.get(k) + xpos;
                        }

                        // 添加中划线/直划线
                        if (lineTroughType > 0) {
                            Paint linePaint = new Paint();
                            linePaint.setStyle(Paint.Style.FILL);
                            linePaint.setColor(Color.BLACK);
                            linePaint.setStrokeWidth(2);
                            if (lineTroughType == 2) {
                                linePaint.setPathEffect(new DashPathEffect(new float[]{4, 2, 4, 2}, 0));
                            }
                            linePaint.setAntiAlias(true);
                            canvas.drawLine(xpos, pos, nextXpos, pos, linePaint);
                        }
                        xpos = nextXpos;
                    }
                }
            } else{
                // 支持空一行 "\n"
                Log.d(TAG, "000000000000000");
                // An empty line draws only a space, so it contributes its blank row height from
                // the first pass and nothing else.
                canvas.drawText(" ", xpos, ypos, mPaint);
            }
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        bitmap = adjustPhotoRotation(bitmap, isInversion ? 180 : 0);
        return bitmap;
    }

    /**
     * 检测是否需要打印的是阿拉伯文
     *
     * @param codePoint
     * @return true: 阿拉伯文 false:不是阿拉伯文
     */
    public boolean isArabic(int codePoint) {
        // True for code points in four blocks: U+0600–06FF, U+0750–077F, U+08A0–08FF and
        // U+0900–097F. Each bound is read from a one-character string, so the test is a plain
        // range comparison.
        int aiBotStrStart = new String("\u0600").codePointAt(0);
        int aiBotStrEnd = new String("\u06FF").codePointAt(0);
        int arabCodeStart = new String("\u0750").codePointAt(0);
        int arabCodeEnd = new String("\u077F").codePointAt(0);
        int pwoArabCodeStart = new String("\u08A0").codePointAt(0);
        int pwoArabCodeEnd = new String("\u08FF").codePointAt(0);
        int indiaStart = new String("\u0900").codePointAt(0);
        int indiaEnd = new String("\u097F").codePointAt(0);
        if ((codePoint >= aiBotStrStart && codePoint <= aiBotStrEnd)
                || (codePoint >= arabCodeStart && codePoint <= arabCodeEnd)
                || (codePoint >=
                pwoArabCodeStart && codePoint <= pwoArabCodeEnd)
                || (codePoint >=
                indiaStart && codePoint <= indiaEnd)) {
            return true;
        }
        return false;
    }

    /**
     * 获取对应点的print buff信息
     *
     * @param width
     * @param height
     * @param prn
     * @return
     */
    private PrintBuff getPrintBuff(int width, int height, byte[] prn) {
        // Builds the 6-byte block header. The width goes in as four decimal digits packed by
        // BCDDecode.str2Bcd into bytes 0–1, the height likewise into bytes 2–3, and 0 into bytes
        // 4–5. startPrint later reads bytes 2–3 back to count printed dots.
        byte[] prnMsg = new byte[6];
        System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", width)), 0, prnMsg, 0, 2);
        System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", height)), 0, prnMsg, 2, 2);
        System.arraycopy(new byte[]{0, 0}, 0, prnMsg, 4, 2);
        PrintBuff buff = new PrintBuff(prnMsg, prn);
        return buff;
    }

    /**
     * 添加一行点阵下划线
     *
     * @param offset 起始位置
     * @param width  结束位置
     */
    private void addUnderLined(int offset, int width) {
        // Queues a one-row block with dots offset through width − 1 set. The row is built as a
        // 384-character string of 0s and 1s and packed by BinaryUtils.byte2String. An end beyond
        // 384 would index past the row array. appendTextEntity's line widths keep offset plus
        // width within 384 for every alignment.
        boolean[][] underImage = new boolean[1][BITMAP_MAX_WIDTH];
        for (int i = 0; i < underImage[0].length; i++) {
            underImage[0][i] = false;
        }
        for (int i = offset; i < width; i++) {
            underImage[0][i] = true;
        }
        byte[] data = new byte[0];
        for (int i = 0; i < underImage.length; i++) {
            StringBuffer bufferString = new StringBuffer();
            for (int j = 0; j < underImage[i].length; j++) {
                if (!underImage[i][j]) {
                    bufferString.append(0);
                }else{
                    bufferString.append(1);
                }
            }
            data = ByteUtil.append(data,
                    BinaryUtils.byte2String(bufferString.toString()));
        }
        byte[] prn = data;
        byte[] prnMsg = new byte[6];
        System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d",
                BITMAP_MAX_WIDTH)), 0, prnMsg, 0, 2);
        System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US,
                "%04d", underImage.length)), 0, prnMsg, 2, 2);
        System.arraycopy(new byte[]{0, 0}, 0, prnMsg, 4, 2);
        PrintBuff buff = new PrintBuff(prnMsg, prn);
        buffs.add(buff);
    }

    /**
     * 添加打印字符串
     *
     * @param TextEntity
     * @return result 0 成功，其他失败
     */
    public int appendTextEntity(TextEntity TextEntity) {
        // Draws text through FreeType instead of Canvas and queues it at once. Each line gets one
        // packed block, then an optional one-row underline block, then a lineSpaceing blank block.
        // Returns -9999 for a null entity, -9998 or -9997 when the bold or plain font fails to
        // load, and otherwise 0. Font size is 48, 32 or 24 for those FontLattice values and 16 for
        // any other. A null fontsize throws NullPointerException at the switch.
        String content = "";
        int fontsize = 16;
        int result = 0;
        boolean isBold = false;
        FontLattice fontLattice = null;
        Align align = Align.LEFT;
        if (TextEntity == null) {
            result = -9999;
            return result;
        } else {
            content = TextEntity.text;
            isBold = TextEntity.isBoldFont;
            fontLattice = TextEntity.fontsize;
            align = TextEntity.align;
        }

        // The loaded font is released on every call, so each call reloads its font even when the
        // previous call used the same one.
        if (boldInited || normalInited) {
            Log.d(TAG, "mFreeTypeLib deinit");
            mFreeTypeLib.deinit();
            boldInited = false;
            normalInited = false;
        }
        if (isBold) {
            if (!boldInited) {
                result = mFreeTypeLib.init(boldTTFPath);
                Log.d(TAG, "mFreeTypeLib init");
                if (result != 0) {
                    return -9998;
                }
                boldInited = true;
                normalInited = false;
            }
        } else {
            if (!normalInited) {
                result = mFreeTypeLib.init(SYSTEM_FONT_FZZDX_TTF);
                if (result != 0) {
                    return -9997;
                }
                normalInited = true;
                boldInited = false;
            }
        }

        switch (fontLattice) {
            case FORTY_EIGHT:
                fontsize = 48;
                break;
            case THIRTY_TWO:
                fontsize = 32;
                break;
            case TWENTY_FOUR:
                fontsize = 24;
                break;
            default:
                break;
        }

        int linetext = BITMAP_MAX_WIDTH;
        int width = 0;

        int charFirstSize = fontsize / 8;
        int xpos = 0;

        int utf8 = content.codePointCount(0, content.length());

        List<TextLine> text = new ArrayList<TextLine>();
        text.add(new TextLine());
        int fontSizeIndex = 0;
        // Each code point takes fontsize / 8 * 4 dots below 255 and * 8 otherwise, plus
        // wordSpacing. At size 24 with no spacing, 32 Latin or 16 CJK characters fill 384 dots,
        // and the 33rd Latin one moves to a new line. Code point 10 starts a new line, and 13 is
        // stored as code point 20.
        for (int i = 0; i < utf8; ) {
            int codePoint = content.codePointAt(i);
            if (codePoint < 255) {
                width = charFirstSize * 4;
            } else {
                width = charFirstSize * 8;
            }
            if (codePoint == 10) {
                text.add(new TextLine());
                fontSizeIndex++;
                xpos = 0;
            } else {
                if (codePoint == 13) {
                    codePoint = 20;
                }
                text.get(fontSizeIndex).codePoints.add(codePoint);
                xpos = xpos + width + wordSpacing;
                text.get(fontSizeIndex).width = xpos;
                text.get(fontSizeIndex).fontSize = fontsize;
                // The character that crossed 384 is taken off this line and starts the next one,
                // whose running x restarts at that character's width.
                if (xpos > linetext) {
                    text.get(fontSizeIndex).codePoints.remove(text.get(fontSizeIndex).codePoints.size() - 1);
                    text.get(fontSizeIndex).width = text.get(fontSizeIndex).width - width;
                    // 超过行尺寸
                    text.add(new TextLine());
                    fontSizeIndex++;
                    xpos = width + wordSpacing;
                    text.get(fontSizeIndex).codePoints.add(codePoint);
                    text.get(fontSizeIndex).fontSize = fontsize;
                }
            }
            i += Character.charCount(codePoint);
        }
        // 对齐方式
        for (int i = 0; i < text.size(); i++) {
            TextLine curent = text.get(i);

            xpos = 0;
            if (align == Align.CENTER) {
                xpos = (linetext - curent.width) / 2;
            }
            if (align == Align.RIGHT) {
                xpos = linetext - curent.width;
            }
            PrintBuff buff = getBuff(xpos, curent);
            buffs.add(buff);
            if (TextEntity.isUnderLined) {
                addUnderLined(xpos, xpos + curent.width);
            }
            addLineSpace();
        }
        return result;
    }

    /**
     * Renders pending text first, then hands the caller a new list with every queued block and
     * empties buffs. The blocks can then be sent later with startPrintBuffer.
     */
    public List<PrintBuff> getPrintBuffer() {
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bit = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bit);
        }
        List<PrintBuff> printBuffList = new ArrayList<PrintBuff>();
        if (buffs != null) {
            printBuffList.addAll(buffs);
            buffs.clear();
        }
        return printBuffList;
    }

    /**
     * 清楚打印缓存
     */
    public void clearPrintBuffer() {
        // Empties only buffsSave, the job reprinted by startSaveCachePrint; buffs is left as it
        // is.
        if (buffsSave != null) {
            buffsSave.clear();
        }
    }

    /**
     * 清楚缺纸 之前打印过程记录的 buffs
     */
    public void clearPaperLackPrintBuffer() {
        // Discards the blocks kept after a paper-out, so the next print with an empty queue
        // returns Print_NO_CONTENT instead of replaying them.
        if (nopaperPrintBuffs != null) {
            nopaperPrintBuffs.clear();
        }
    }

    /**
     * 添加打印字符串
     *
     * @param prnStr      打印内容
     * @param fontSize    字号大小： FontLattice.TWENTY_FOUR 24字号、 FontLattice.THIRTY_TWO 32字号
     * @param isBoldStyle 字体模式： true粗体、false普通
     * @return 0 成功, 其他 转换打印数据时发生错误
     */
    public int appendPrnStr(String prnStr, FontLattice fontSize, boolean isBoldStyle) {
        // Wraps the arguments in a TextEntity and takes the immediate FreeType path of
        // appendTextEntity, not the canvas path of appendTextEntity2.
        TextEntity TextEntity = new TextEntity();
        TextEntity.fontsize = fontSize;
        TextEntity.isBoldFont = isBoldStyle;
        TextEntity.text = prnStr;
        return appendTextEntity(TextEntity);
    }

    /**
     * 字符间间距， 字体第一个汉字x轴结束偏移量, 同一行内字符间距, 24点阵字库
     *
     * @param space
     * @return
     */
    public boolean setWordSpacing(int space) {
        // Accepts 0 to 336. Any other value returns false and keeps the old spacing.
        if (space < 0 || space > 336) {
            return false;
        }
        wordSpacing = space;
        return true;
    }

    /**
     * 行间间距，上下两行在块中的距离
     */
    public void setLineSpace(int line) {
        // There is no range check here. addLineSpace acts only on values 1 to 98, while the bitmap
        // renderers add any value, including a negative one, to row heights.
        lineSpaceing = line;
    }

    /**
     * Stored for BitmapUtils.drawPxPonit, so only images appended after this call are affected.
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Queues a blank block lineSpaceing rows tall, with one zero byte per row. Zero, negative
     * values and values of 99 or more queue nothing.
     */
    private void addLineSpace() {
        if (lineSpaceing > 0 && lineSpaceing < 99) {
            byte[] prn = new byte[lineSpaceing * 1];
            PrintBuff buff = getPrintBuff(1, lineSpaceing, prn);
            buffs.add(buff);
        }
    }

    /**
     * 添加打印图片
     *
     * @param bitmap 图片
     * @return 0 成功, 其他 转换打印数据时发生错误
     */
    public int appendImage(Bitmap bitmap) {
        // Scales bitmaps wider than 384 dots down through BitmapUtils.ratio, then places them at x
        // 0 with the default threshold of 200. Returns -1 for null.
        if(null==bitmap){
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }
        Bitmap scaledBitmap = bitmap;
        if(bitmap.getWidth()>BITMAP_MAX_WIDTH){
            scaledBitmap = BitmapUtils.ratio(bitmap, BITMAP_MAX_WIDTH, 0);
        }
        return appendImage(0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), scaledBitmap);
    }

    /**
     * Horizontal placement comes from the free width. A 200-dot image leaves 184, so CENTER gives
     * 92, LEFT gives 0, and RIGHT or any other value gives 184. The image is binarised at
     * threshold 128.
     */
    public int appendImage(Bitmap bitmap, Align align) {
        if (bitmap == null) {
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }
        Bitmap scaledBitmap = bitmap.getWidth() > BITMAP_MAX_WIDTH ? BitmapUtils.ratio(bitmap, BITMAP_MAX_WIDTH, 0)
                : bitmap;
        int offset = BITMAP_MAX_WIDTH - scaledBitmap.getWidth();
        if (align == Align.CENTER) {
            offset /= 2;
        } else if (align == Align.LEFT) {
            offset = 0;
        }
        return appendImage(offset, scaledBitmap.getWidth(), scaledBitmap.getHeight(), scaledBitmap, 128);
    }

    /**
     * Uses a binarisation threshold of 200.
     */
    public int appendImage(int offset, int width, int height, Bitmap bitmap) {
        return appendImage(offset, width, height, bitmap, 200);
    }

    /**
     * 添加打印图片
     *
     * @param offset    左偏移
     * @param width     宽
     * @param height    高
     * @param bitmap    图片
     * @param threshold 二值化阈值
     * @return 0 成功, -1 图片为空, -2 宽度超出
     */
    public int appendImage(int offset, int width, int height, Bitmap bitmap, int threshold) {
        // Converts the bitmap to packed rows with BitmapUtils.drawPxPonit and queues one block per
        // chunk. Pending text is rendered first. textEntities is cleared before the nested
        // appendImage call; otherwise that call would find the same entities and recurse without
        // end.
        Log.d(TAG, "width =" + width + " height = " + height);
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bit = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bit);
        }
        if (bitmap == null) {
            return APPEND_RESULT_IMAGE_DATA_NULL;
        }
        // Offset and width together must fit in 384 dots. For example, offset 100 with width 300
        // returns -2 and queues nothing from this bitmap.
        if (width + offset > BITMAP_MAX_WIDTH) {
            return APPEND_RESULT_WIDTH_OVERFLOW;
        }
        byte[][] printdata = BitmapUtils.drawPxPonit(bitmap, width, height, offset, reverse, threshold);
        // 每块32行，最后一块为余下的行数
        int remainHeight = height % 32;
        for (int i = 0; i < printdata.length; i++) {
            if (i == printdata.length - 1) {
                if (remainHeight > 0) {
                    buffs.add(new PrintBuff(getPrintTitle(BITMAP_MAX_WIDTH, remainHeight), printdata[i]));
                } else {
                    buffs.add(new PrintBuff(getPrintTitle(BITMAP_MAX_WIDTH, 32), printdata[i]));
                }
            } else {
                buffs.add(new PrintBuff(getPrintTitle(BITMAP_MAX_WIDTH, 32), printdata[i]));
            }
        }
        return APPEND_RESULT_SUCCESS;
    }

    /**
     * 设置打印亮度
     *
     * @param printConcentration 打印亮度 0-15,如果值大于7，终端亮度按照7进行打印
     * @return true, if successful
     * @throws SDKException the sDK exception
     */
    public boolean setPrintConcentration(int printConcentration) throws SDKException {
        // Values outside 0–15 throw SDKException, and 8–15 are sent as 7, so 12 prints like 7. The
        // value is sent as printer parameter type 7, the same parameter setPrintGrayLevel writes
        // without limits.
        if (printConcentration < 0 || printConcentration > 15) {
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        } else {
            if (printConcentration > 7) {
                printConcentration = 7;
            }
            PrinterParameter p = new PrinterParameter();
            p.parameterType = 7;
            p.parameterNumber = printConcentration;
            return PrinterCommand.getInstance().setParameter(p);
        }
    }

    /**
     * 设置系统终端打印灰度值
     *
     * @param grey
     * @return
     */
    public boolean setSystemPrintGrayLevel(int grey) {
        // Writes the decimal text of grey, for example "5", only when the file already exists;
        // otherwise returns false.
        if (FileUtils.isFileExists(GRAY_LEVEL_PATH)) {
            byte[] buf = (grey + "").getBytes();
            return FileUtils.writeFileFromIS(GRAY_LEVEL_PATH, new ByteArrayInputStream(buf), false);
        }
        return false;
    }

    /**
     * 获取系统终端打印灰度值
     *
     * @return
     */
    public int getSystemPrintGrayLevel() {
        // Returns -1 when the file is missing or unreadable, and -2 when its text is not a bare
        // integer. Text ending in a newline, such as "5\n", also gives -2, because it is not
        // trimmed.
        if (FileUtils.isFileExists(GRAY_LEVEL_PATH)) {
            byte[] buffer = FileUtils.readFile2Bytes(GRAY_LEVEL_PATH);
            if (buffer != null) {
                try {
                    String str = new String(buffer);
                    return Integer.valueOf(str).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    return -2;
                }
            }
        }
        return -1;
    }

    /**
     * 设置打印灰度值
     *
     * @param grey
     */
    public void setPrintGrayLevel(int grey) {
        // Writes parameter type 7 with no range check or clamp. An SDKException is printed and
        // dropped, so callers get no failure signal.
        PrinterParameter parameter = new PrinterParameter();
        parameter.parameterType = 7;
        parameter.parameterNumber = grey;
        try {
            PrinterCommand.getInstance().setParameter(parameter);
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取打印亮度
     *
     * @return
     */
    public int getPrintGrayLevel() {
        // Reads parameter type 7 into a new PrinterParameter. If the read throws, the field's
        // initial value is returned instead.
        PrinterParameter parameter = new PrinterParameter();
        parameter.parameterType = 7;
        try {
            PrinterCommand.getInstance().readParameter(parameter);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return parameter.parameterNumber;
    }

    /**
     * 取纸
     *
     * @param lineFeed 送纸行数
     * @return true, if successful
     * @throws SDKException the sDK exception
     */
    public boolean takePaperLine(int lineFeed) throws SDKException {
        // Counts 24 dots per line, so feeding 3 lines adds 72 to the saved counter. The counter
        // changes before the command is sent, whether or not it succeeds.
        printHeightPiex += 24 * lineFeed;
        savePrintHeightPiex(printHeightPiex);
        return PrinterCommand.getInstance().configure((byte) 76, (byte) lineFeed);
    }

    /**
     * commit writes synchronously, so each block's count is stored before the print loop goes on.
     * Without preferences nothing is saved.
     */
    private void savePrintHeightPiex(long width) {
        if (mSpPrinter != null) {
            SharedPreferences.Editor editor = mSpPrinter.edit();
            editor.putLong(PRINT_HEIGHT_PIEX, width);
            editor.commit();
        }
    }

    /* 返回历史打印长度，单位：毫米 */
    public long getHistoryPrintLength() {
        // Reads the saved value rather than the field, at 8 dots per mm: 2000 dots rounds to 250
        // mm. Returns -1 without preferences or before any value was saved. A negative saved
        // value, possible after reverse feeds, also gives -1.
        if (mSpPrinter != null) {
            long capacity = mSpPrinter.getLong(PRINT_HEIGHT_PIEX, -1);
            // 按每毫米8点换算
            if (capacity >= 0) {
                return Math.round((double) capacity * 0.125);
            }
        }
        return -1;
    }

    /**
     * 回吐
     *
     * @param lineFeed 回吐行数
     * @return true, if successful
     * @throws SDKException the sDK exception
     */
    public boolean takeBackPaperLine(int lineFeed) throws SDKException {
        // Subtracts 24 dots per line from the counter before the reverse-feed command is sent.
        printHeightPiex -= (24 * lineFeed);
        savePrintHeightPiex(printHeightPiex);
        return PrinterCommand.getInstance().configure((byte) 66, (byte) lineFeed);
    }

    /**
     * Returns the printer's status response unchanged.
     */
    public PrintRespCode checkBlackmark() throws SDKException {
        return PrinterCommand.getInstance().queryStatus();
    }

    /**
     * 检测黑标
     *
     * @return 0 检测结束, -1 通讯失败, -2 缺纸
     */
    public int checkBlackmark1() {
        // Polls the status byte up to 100 times until it reads 8, pauses 500 ms, feeds 8 lines
        // (adding 192 dots to the counter) and waits another 100 ms. If 8 never appeared it
        // returns 0. Otherwise a second status byte of 8 gives -2, and any other value gives 0.
        // Any SDKException returns -1.
        try {
            int line = 1;
            byte sensorState = -1;
            for (; line <= 100; line++) {
                sensorState = PrinterCommand.getInstance().readStatusByte();
                if (sensorState == 8) {
                    break;
                }
            }
            Log.d(TAG, "第" + line + "行检测缺纸，返回值:" + sensorState);
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            takePaperLine(8);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (line > 100) {
                Log.d(TAG, "----------未检测到黑标");
                return 0;
            }
            byte paperStatus = PrinterCommand.getInstance().getStatusByte();
            if (paperStatus == 8) {
                Log.d(TAG, "确实没纸返回值:" + paperStatus);
                return -2;
            }
            if (paperStatus == 0) {
                Log.d(TAG, "刚才为黑标返回值:" + paperStatus);
                return 0;
            }
            Log.d(TAG, "刚才为黑标返回值:" + paperStatus);
            return 0;
        } catch (SDKException e) {
            e.printStackTrace();
            Log.d(TAG, "打印失败: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns Printer_Busy without querying while a print call runs. The magnetic card reader is
     * closed around the query and reopened only if CardReader reports it open. A busy reply is
     * re-polled up to 10 times at 100 ms intervals, so the call can take about a second.
     */
    public PrintRespCode getPrinterStatus() throws SDKException {
        if (isBusy) {
            return PrintRespCode.Printer_Busy;
        }
        CmdMagcard.getInstance().colsedMagCardReader();
        PrintRespCode respCode = PrinterCommand.getInstance().getPrintStatus();
        if (respCode == PrintRespCode.Printer_Busy) {
            for (int i = 0; i < 10; i++) {
                respCode = PrinterCommand.getInstance().getPrintStatus();
                if (respCode != PrintRespCode.Printer_Busy) {
                    break;
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (CardReader.getInstance().isMagOpen()) {
            CmdMagcard.getInstance().openMagCardReader();
        }
        return respCode;
    }

    /**
     * 32 dashes at size 24, centred. At 12 dots per Latin character in appendTextEntity, that is
     * exactly 384 dots.
     */
    public TextEntity getSeparatorLinetEntity() {
        return new TextEntity("--------------------------------", FontLattice.TWENTY_FOUR, false, Align.CENTER);
    }

    /**
     * Any device model type other than 6 counts as having a printer.
     */
    public boolean havePrinter() throws SDKException {
        return TerminalCommand.getInstance().getDeviceModel().getType() != 6;
    }

    /**
     * The busy and font checks come first, so a busy call clears nothing. Otherwise it clears
     * buffs and textEntities before resetting the printer. textInLineEntitys, buffsSave and the
     * blocks kept after a paper-out are left untouched.
     */
    public PrintRespCode initPrinter() throws SDKException {
        if (isBusy) {
            return PrintRespCode.Printer_Busy;
        }
        if (!isExistFontLibrary) {
            return PrintRespCode.Printer_NO_TTF;
        }
        if (buffs != null) {
            buffs.clear();
        }
        if (textEntities != null) {
            textEntities.clear();
        }
        if (PrinterCommand.getInstance().reset()) {
            return PrintRespCode.Print_Success;
        }
        return PrintRespCode.Printer_Fail;
    }

    /**
     * 在限定时间内循环打印缓存内容
     *
     * @param limitTime 限定时间(毫秒)
     * @param list      打印缓存
     * @return 打印结果
     */
    public PrintRespCode limitTimePrint(long limitTime, List<PrintBuff> list) {
        // Repeats until limitTime ms have passed since the start, and runs at least once. Each
        // pass queues the centred pass number at size 16 and prints it, with anything else queued,
        // through startPrint. It then sends list again through startPrintBuffer. The first
        // startPrintBuffer result other than Print_Success ends the loop and is returned;
        // startPrint's own result does not stop the loop.
        long startTime = System.currentTimeMillis();
        limitPrintNumber = 1;
        PrintRespCode respCode;
        do {
            TextEntity entity = new TextEntity("" + limitPrintNumber, FontLattice.SIXTEEN, false, Align.CENTER);
            entity.newline = false;
            appendTextEntity2(entity);
            startPrint();
            respCode = startPrintBuffer(list);
            if (respCode != PrintRespCode.Print_Success) {
                return respCode;
            }
            limitPrintNumber++;
        } while (System.currentTimeMillis() - startTime <= limitTime);
        return respCode;
    }

    /**
     * Checks run in order: battery (a failure also clears buffs), font library, then the busy
     * flag. Pending text is rendered, the queue is moved into a local list and buffs is emptied.
     * Blocks are then sent one by one, each with the same 8 bytes of 0xFF as prnNum.
     */
    public PrintRespCode startPrint() {
        if (!checkVolTooLow()) {
            return PrintRespCode.Printer_Vol_TooLow;
        }

        if (!isExistFontLibrary) {
            return PrintRespCode.Printer_NO_TTF;
        }

        if (isBusy) {
            return PrintRespCode.Printer_Busy;
        }

        if (!isBusy) {
            isBusy = true;
        }
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bit = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bit);
        }

        List<PrintBuff> printBuffList = new ArrayList<PrintBuff>();
        printBuffList.addAll(buffs);
        buffs.clear();

        byte[] prnNum = new byte[8];
        Arrays.fill(prnNum, (byte) 0xFF);

        PrintRespCode respCode = null;

        try {
            // With nothing queued, the call replays the blocks saved at the last paper-out, if
            // there are any. Queuing anything new discards that replay data and clears the
            // paper-out state.
            if (printBuffList.size() <= 0) {
                if (!printerNoPaper) { // 不是进入的纸打印
                    return PrintRespCode.Print_NO_CONTENT;
                } else // 缺纸再次打印
                {
                    if (nopaperPrintBuffs == null || nopaperPrintBuffs.size() <= 0) {

                        return PrintRespCode.Print_NO_CONTENT;
                    } else {
                        printBuffList = nopaperPrintBuffs;
                    }
                }
            } else {
                // 正常添加的控制
                printerNoPaper = false;
                if (nopaperPrintBuffs != null) {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                }
            }

            int index = 0;
            // Sending stops at the first non-success reply. Each success adds the header height
            // from bytes 2–3 to the counter and saves it, so the counter includes only blocks the
            // printer accepted.
            for (index = 0; index < printBuffList.size(); index++) {
                respCode = PrinterCommand.getInstance().printImage(
                        (byte) 77, (byte) 0xFF,
                        (byte) 0x00, printBuffList.get(index).prnMsg, prnNum,
                        printBuffList.get(index).prn);
                if (respCode == PrintRespCode.Print_Success) {
                    byte[] pix = new byte[2];
                    System.arraycopy(printBuffList.get(index).prnMsg, 2, pix, 0, 2);
                    int length = LengthUtil.llvar2Len(pix);
                    printHeightPiex += length;
                    savePrintHeightPiex(printHeightPiex);
                    continue;
                }
                break;
            }

            if (respCode == PrintRespCode.Print_Success) { // 打印成功
                if (printerNoPaper) {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                    printerNoPaper = false;
                }
            }

            // On paper-out, blocks are kept for replay from up to two before the failing one
            // through to the end. A failure at index 5 keeps index 3 onward, at index 1 keeps
            // index 0 onward, and at index 0 keeps all.
            if (respCode == PrintRespCode.Printer_PaperLack) { // 缺纸,保存当前未打印的数据
                printerNoPaper = true;
                nopaperPrintBuffs = new ArrayList<Printer2.PrintBuff>();
                int defaultPrintBuff = 0; // 缺纸之前预留的打印压缩数据
                if (index > 1) {
                    defaultPrintBuff += 1;
                }
                if (index > 0) {
                    defaultPrintBuff += 1;
                }
                for (int i = (index - defaultPrintBuff); i < printBuffList.size(); i++) {
                    nopaperPrintBuffs.add(printBuffList.get(i));
                }
            }
            return respCode;
        } catch (SDKException e) {
            e.printStackTrace();
            // A communication STX error is reported as Printer_Vol_LowWarning when checkVolWarning
            // returns false, meaning 15–20 percent and not charging. Every other exception gives
            // print_Unknow.
            if (e.getErrCode().equals(SDKException.COMMUNICATE_ERROR_STX_ERROR[0]) && !checkVolWarning()) {
                return PrintRespCode.Printer_Vol_LowWarning;
            }
            return PrintRespCode.print_Unknow;
        } finally {
            // During a replay, printBuffList may be the nopaperPrintBuffs list itself. Clearing it
            // here then empties that saved list, unless the paper-out branch has just copied it
            // into a new one.
            printBuffList.clear();
            buffs.clear();
            isBusy = false;
        }
    }

    /**
     * Sends a caller-owned list, typically one from getPrintBuffer, without touching buffs, the
     * dot counter or paper-out replay. It stops at the first non-success reply, and an empty list
     * returns null.
     */
    public PrintRespCode startPrintBuffer(List<PrintBuff> list) {
        if (!checkVolTooLow()) {
            return PrintRespCode.Printer_Vol_TooLow;
        }
        if (!isExistFontLibrary) {
            return PrintRespCode.Printer_NO_TTF;
        }
        if (isBusy) {
            return PrintRespCode.Printer_Busy;
        }
        isBusy = true;
        if (list == null) {
            throw new IllegalArgumentException("buffer is not null");
        }
        byte[] prnNum = new byte[8];
        Arrays.fill(prnNum, (byte) 0xFF);
        PrintRespCode respCode = null;
        try {
            for (int i = 0; i < list.size(); i++) {
                respCode = PrinterCommand.getInstance().printImage((byte) 77, (byte) 0xFF, (byte) 0x00,
                        list.get(i).prnMsg, prnNum, list.get(i).prn);
                if (respCode != PrintRespCode.Print_Success) {
                    return respCode;
                }
            }
            return respCode;
        } catch (SDKException e) {
            e.printStackTrace();
            return PrintRespCode.print_Unknow;
        } finally {
            isBusy = false;
        }
    }

    /**
     * Prints buffsSave, filling it from buffs only when it is empty. Once it is filled, later
     * calls reprint that same job and leave newly queued blocks in buffs until clearPrintBuffer
     * runs. Paper-out, counter and error handling match startPrint.
     */
    public PrintRespCode startSaveCachePrint() {
        if (!checkVolTooLow()) {
            return PrintRespCode.Printer_Vol_TooLow;
        }

        if (!isExistFontLibrary) {
            return PrintRespCode.Printer_NO_TTF;
        }

        if (isBusy) {
            return PrintRespCode.Printer_Busy;
        }

        if (!isBusy) {
            isBusy = true;
        }
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bit = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bit);
        }

        List<PrintBuff> printBuffList = new ArrayList<PrintBuff>();
        if (buffsSave.size() <= 0) { // 优先保存上一帧打印缓存
            buffsSave.addAll(buffs);
            buffs.clear();
        }
        printBuffList.addAll(buffsSave);

        byte[] prnNum = new byte[8];
        Arrays.fill(prnNum, (byte) 0xFF);

        PrintRespCode respCode = null;

        try {
            if (printBuffList.size() <= 0) {
                if (!printerNoPaper) { // 不是进入的纸打印
                    return PrintRespCode.Print_NO_CONTENT;
                } else // 缺纸再次打印
                {
                    if (nopaperPrintBuffs == null || nopaperPrintBuffs.size() <= 0) {
                        return PrintRespCode.Print_NO_CONTENT;
                    } else {
                        printBuffList = nopaperPrintBuffs;
                    }
                }
            } else {
                // 正常添加的控制
                printerNoPaper = false;
                if (nopaperPrintBuffs != null) {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                }
            }

            int index = 0;
            for (index = 0; index < printBuffList.size(); index++) {
                respCode = PrinterCommand.getInstance().printImage(
                        (byte) 77, (byte) 0xFF,
                        (byte) 0x00, printBuffList.get(index).prnMsg, prnNum,
                        printBuffList.get(index).prn);
                if (respCode == PrintRespCode.Print_Success) {
                    byte[] pix = new byte[2];
                    System.arraycopy(printBuffList.get(index).prnMsg, 2, pix, 0, 2);
                    int length = LengthUtil.llvar2Len(pix);
                    printHeightPiex += length;
                    savePrintHeightPiex(printHeightPiex);
                    continue;
                }
                break;
            }

            if (respCode == PrintRespCode.Print_Success) { // 打印成功
                if (printerNoPaper) {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                    printerNoPaper = false;
                }
            }

            if (respCode == PrintRespCode.Printer_PaperLack) { // 缺纸,保存当前未打印的数据
                printerNoPaper = true;
                nopaperPrintBuffs = new ArrayList<Printer2.PrintBuff>();
                int defaultPrintBuff = 0; // 缺纸之前预留的打印压缩数据
                if (index > 1) {
                    defaultPrintBuff += 1;
                }
                if (index > 0) {
                    defaultPrintBuff += 1;
                }
                for (int i = (index - defaultPrintBuff); i < printBuffList.size(); i++) {
                    nopaperPrintBuffs.add(printBuffList.get(i));
                }
            }
            return respCode;
        } catch (SDKException e) {
            e.printStackTrace();
            if (e.getErrCode().equals(SDKException.COMMUNICATE_ERROR_STX_ERROR[0]) && !checkVolWarning()) {
                return PrintRespCode.Printer_Vol_LowWarning;
            }
            return PrintRespCode.print_Unknow;
        } finally {
            printBuffList.clear();
            isBusy = false;
        }
    }


    /**
     * One block for printImage: prnMsg is the 6-byte header built by getPrintBuff or
     * getPrintTitle, and prn holds the packed dot rows.
     */
    public class PrintBuff {
        byte[] prnMsg = new byte[6];
        byte[] prn = new byte[0];
        int resCode = 0;

        /**
         * Stores the caller's arrays by reference, so later changes to them show in the block.
         */
        public PrintBuff(byte[] prnMsg, byte[] prn) {
            this.prn = prn;
            this.prnMsg = prnMsg;
        }
    }

    /**
     * The code is cast to a byte, so only its low 8 bits reach setDensity.
     */
    public boolean setFont(int fontcode) throws SDKException {
        return PrinterCommand.getInstance().setDensity((byte) fontcode);
    }

    /**
     * A null manager loads the paths from the file system; otherwise they load from the app's
     * assets. A null path keeps the previous face, and a failed load is printed and also keeps it.
     */
    public void setFontsDefineByApp(AssetManager manager, String chnFontPath, String engFontPath) {
        android.util.Log.d(TAG, "setFontsDefineByApp: " + chnFontPath + ", " + engFontPath);
        if (chnFontPath != null) {
            try {
                if (manager == null) {
                    appSelfDefineChnTypeface = Typeface.createFromFile(chnFontPath);
                } else {
                    appSelfDefineChnTypeface = Typeface.createFromAsset(manager, chnFontPath);
                }
                android.util.Log.d(TAG, "setFontsDefineByApp: chn=" + chnFontPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (engFontPath != null) {
            try {
                if (manager == null) {
                    appSelfDefineEngTypeface = Typeface.createFromFile(engFontPath);
                } else {
                    appSelfDefineEngTypeface = Typeface.createFromAsset(manager, engFontPath);
                }
                android.util.Log.d(TAG, "setFontsDefineByApp: eng=" + engFontPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * One laid-out line. appendTextEntity uses width, fontSize and codePoints; parseTextEntities
     * and getDrawBitmap use the rest. For character k, textBuffer, codePoints, paints, charWidths
     * and lineThroughs are all read at index k, so each needs an entry for every character in
     * textBuffer. endOffset is the running x after the last character, and lineBreak false lets
     * the line share the previous row.
     */
    private class TextLine {
        int width;
        int fontSize;
        List<Integer> codePoints = new ArrayList<Integer>();

        float endOffset = 0;
        Align align = Align.LEFT;
        float reserved = 0;
        int offset = 0;
        StringBuffer textBuffer = new StringBuffer();
        List<String> stringList = new ArrayList<String>();
        List<Paint> paints = new ArrayList<Paint>();
        List<Float> charWidths = new ArrayList<>();
        List<Integer> lineThroughs = new ArrayList<>();
        boolean lineBreak = true;
    }

    /**
     * 点亮度图片打印
     *
     * @param width     宽
     * @param height    高
     * @param align     左偏移
     * @param intensity 点亮度像素数据
     * @return 结果
     * @throws SDKException
     */
    @Deprecated
    public PrintRespCode printBitmap(int width, int height, int align, byte[] intensity) throws SDKException {
        // Sends caller-packed dot data at once, bypassing the queue. Zero width or height, or data
        // of 10000 bytes or more, throws. The width is rounded up to a multiple of 8 for the
        // header (100 becomes 104), and that width must fit in 384 dots, as must width plus align.
        // The counter grows by height before the send, whatever the result.
        android.util.Log.d(TAG, "printBitmap: width=" + width + ", height=" + height + ", offset=" + align + ", data.length=" + intensity.length);
        if (!checkVolTooLow()) {
            return PrintRespCode.Printer_Vol_TooLow;
        }
        // 判断图片的宽高
        if (width == 0 || height == 0 || intensity.length >= 10000) {
            throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM);
        }
        // 是否需要对字节边界
        int num = width % 8;
        int rem = 0;
        if (num != 0) {
            rem = 8 - num;
        }
        int alignedWidth = width + rem;

        if (alignedWidth > BITMAP_MAX_WIDTH) {
            throw new SDKException(SDKException.COMMUNICATE_ERR_IMG_WIDTH);
        }

        if (width + align > BITMAP_MAX_WIDTH) {
            throw new SDKException(SDKException.TERMINAL_CMD_RSP_CODE_ERR_PARAM);
        }

        byte[] prnNum = new byte[8];
        Arrays.fill(prnNum, (byte) 0xFF);
        byte[] imgWidth = LengthUtil.len2LLVAR(alignedWidth);
        byte[] imgHeight = LengthUtil.len2LLVAR(height);
        byte[] imgAlien = LengthUtil.len2LLVAR(align);
        byte[] printMsg = new byte[6];
        printMsg[0] = imgWidth[0];
        printMsg[1] = imgWidth[1];
        printMsg[2] = imgHeight[0];
        printMsg[3] = imgHeight[1];
        printMsg[4] = imgAlien[0];
        printMsg[5] = imgAlien[1];
        printHeightPiex += height;
        savePrintHeightPiex(printHeightPiex);
        return PrinterCommand.getInstance().printImage((byte) 77,
                (byte) 0xFF, (byte) 0x00, printMsg, prnNum, intensity);
    }

    /**
     * 打黑框
     *
     * @return
     * @throws SDKException
     */
    public PrintRespCode printBlack() throws SDKException {
        // Prints a solid block at once: 48 bytes per row for 38 rows is 1824 bytes of 0xFF, and 38
        // dots are added to the counter before the send.
        if(!checkVolTooLow()) {
            return PrintRespCode.Printer_Vol_TooLow;
        }
        byte[] prnNum = new byte[8];
        Arrays.fill(prnNum, (byte) 0xFF);
        byte[] intensity = new byte[1824];
        Arrays.fill(intensity, (byte) 0xFF);
        String d = "038400380000";
        byte[] printMsg = StringUtil.hexStr2Bytes(d);
        printHeightPiex += 38;
        savePrintHeightPiex(printHeightPiex);
        return PrinterCommand.getInstance().printImage((byte) 77,
                (byte) 0xFF, (byte) 0x00, printMsg, prnNum, intensity);
    }

    /**
     * 向打印机发送二维码打印指令
     *
     * @param correctLev 编码纠错级别
     * @param modelSize  图形尺寸
     * @param printlen   打印长度
     * @param ecModel    编码方式
     * @param printdata  二维码内容
     * @throws SDKException
     */
    public PrintRespCode printDimensionalBarCode(int correctLev, int modelSize, int printlen, int ecModel, String printdata)
            throws SDKException {
        // Passes the 2D code settings straight to the printer's own code command, with the text
        // encoded as GBK bytes. The counter grows by printlen before the send.
        if (!checkVolTooLow()) {
            return PrintRespCode.Printer_Vol_TooLow;
        }

        printHeightPiex += printlen;
        savePrintHeightPiex(printHeightPiex);
        return PrinterCommand.getInstance().printData(correctLev, modelSize, LengthUtil.len2LLVAR(printlen),
                ecModel, StringUtil.str2bytesGBK(printdata));
    }

    /**
     * 添加打印文本，打印时统一绘制成图片
     *
     * @param entity 文本内容及样式
     * @return 0 成功, -1 失败
     */
    public int appendTextEntity2(TextEntity entity) {
        // Queues a copy for later canvas rendering, so field changes made to entity afterwards do
        // not change what prints. A null fontsize becomes TWENTY_FOUR and a null engfontsize takes
        // fontsize; these defaults are also written back into the caller's entity. An engMultipe
        // value of -1 means the matching Chinese multiplier is used. Returns -1 only if
        // textEntities is null.
        TextEntity TextEntity = new TextEntity();
        TextEntity.chnFontType = entity.chnFontType;
        TextEntity.engFontType = entity.engFontType;
        TextEntity.align = entity.align;
        if (entity.fontsize == null) {
            entity.fontsize = FontLattice.TWENTY_FOUR;
        }
        TextEntity.fontsize = entity.fontsize;
        if (entity.engfontsize == null) {
            entity.engfontsize = entity.fontsize;
        }
        TextEntity.engfontsize = entity.engfontsize;
        TextEntity.isBoldFont = entity.isBoldFont;
        TextEntity.isUnderLined = entity.isUnderLined;
        TextEntity.newline = entity.newline;
        TextEntity.text = entity.text;
        TextEntity.multipleWidth = entity.multipleWidth;
        TextEntity.multipleHeight = entity.multipleHeight;
        TextEntity.engMultipeWidth = entity.engMultipeWidth;
        TextEntity.engMultipeHeight = entity.engMultipeHeight;
        if (entity.engMultipeWidth == -1) {
            TextEntity.engMultipeWidth = entity.multipleWidth;
        }
        if (entity.engMultipeHeight == -1) {
            TextEntity.engMultipeHeight = entity.multipleHeight;
        }
        TextEntity.offset = entity.offset;
        TextEntity.isItalic = entity.isItalic;
        TextEntity.lineThrough = entity.lineThrough;
        TextEntity.chnFontTypeface = entity.chnFontTypeface;
        TextEntity.engFontTypeface = entity.engFontTypeface;
        TextEntity.isLineBreak = entity.isLineBreak;
        if (textEntities == null) {
            return -1;
        }
        textEntities.add(TextEntity);
        return 0;
    }

    /**
     * Lays out at the full 384-dot width.
     */
    private List<TextLine> parseTextEntities(List<TextEntity> entities) {
        return parseTextEntities(entities, BITMAP_MAX_WIDTH);
    }

    /**
     * Turns entities into TextLines, with one Paint per character. Code points below 255 use the
     * English face and size, others the Chinese ones. Size is the base size times the height
     * multiplier, and horizontal scale is width multiplier over height multiplier: size 24 with
     * height 2 and width 1 draws at 48 with scale 0.5. Each entity's offset and isLineBreak go to
     * the line that is current when the entity starts. That line may already hold the previous
     * entity's text if that entity had newline false.
     */
    private List<TextLine> parseTextEntities(List<TextEntity> entities, int bitmap_width) {
        List<TextLine> contentList = new ArrayList<TextLine>();
        contentList.add(new TextLine());
        int lineIndex = 0;
        float xpos = 0;
        for (int i = 0; i < entities.size(); i++) {
            TextEntity entity = entities.get(i);
            contentList.get(lineIndex).offset = entity.offset;
            contentList.get(lineIndex).lineBreak = entity.isLineBreak;
            boolean newline = entity.newline;
            String content = entity.text;
            float multipleHeight = entity.multipleHeight;
            float multipleWidth = entity.multipleWidth;
            float engMultipeWidth = entity.engMultipeWidth;
            float engMultipeHeight = entity.engMultipeHeight;
            int chnFontSize = parseTextSize(entity.fontsize);
            int engFontSize = parseTextSize(entity.engfontsize);
            int fontSize = (int) (chnFontSize * multipleHeight);

            float distOffset = (float) (1.0 / multipleHeight * multipleWidth);
            int utf8 = content.codePointCount(0, content.length());
            for (int k = 0; k < utf8; ) {
                Paint mPaint = new Paint();
                mPaint.setFakeBoldText(entity.isBoldFont);
                mPaint.setUnderlineText(entity.isUnderLined);
                // Italic is a horizontal skew of -0.25; other entries keep Paint's default skew.
                mPaint.setTextSkewX(entity.isItalic ? -0.25f : mPaint.getTextSkewX());

                int codePoint = content.codePointAt(k);
                char codeText = content.charAt(k);
                int charFontSize;
                if (codePoint < 255) { // 英数字
                    if (entity.engFontTypeface == null) {
                        mPaint.setTypeface(getFontTypeFace(entity.engFontType, true));
                    } else {
                        mPaint.setTypeface(entity.engFontTypeface);
                    }
                    // '.' is measured, and later drawn, in the default face. Its stored width is
                    // widened by twice getCode2Eoffset, which brings it to the SIMSUM dot width
                    // that getDrawBitmap centres it in.
                    if (codePoint == 46) { // '.';
                        mPaint.setTypeface(Typeface.DEFAULT);
                    }

                    float engDistOffset = (float) (1.0 / engMultipeHeight * engMultipeWidth);
                    charFontSize = (int) (engFontSize * engMultipeHeight);
                    mPaint.setTextSize(charFontSize);
                    mPaint.setTextScaleX(engDistOffset);
                } else { // 非英数字
                    if (entity.chnFontTypeface == null) {
                        mPaint.setTypeface(getFontTypeFace(entity.chnFontType, false));
                    } else {
                        mPaint.setTypeface(entity.chnFontTypeface);
                    }
                    mPaint.setTextSize(fontSize);
                    mPaint.setTextScaleX(distOffset);
                    charFontSize = fontSize;
                }
                String oneStr = String.valueOf(codeText);
                float WordWidth = mPaint.measureText(oneStr);
                if (codePoint == 46) { // '.';
                    WordWidth = WordWidth + getCode2Eoffset(mPaint) + getCode2Eoffset(mPaint);
                }
                // A newline character starts a new line without being stored. Code point 13 is
                // stored as 20, with the width of a space.
                if (codePoint == 10) { // new line
                    contentList.add(new TextLine());
                    lineIndex++;
                    xpos = 0;
                } else {
                    if (codePoint == 13) {
                        WordWidth = mPaint.measureText(" ");
                        codePoint = 20;
                    }
                    contentList.get(lineIndex).align = entity.align;
                    contentList.get(lineIndex).textBuffer.append(codeText);
                    contentList.get(lineIndex).codePoints.add(codePoint);
                    xpos = wordSpacing + WordWidth + xpos;
                    contentList.get(lineIndex).endOffset = xpos;
                    contentList.get(lineIndex).fontSize = charFontSize;
                    contentList.get(lineIndex).charWidths.add(WordWidth);
                    contentList.get(lineIndex).paints.add(mPaint);
                    contentList.get(lineIndex).lineThroughs.add(entity.lineThrough);
                    // A character that pushes x past bitmap_width is removed from this line's
                    // lists. It opens the next line, where x restarts at its own width plus
                    // wordSpacing.
                    if (xpos > bitmap_width) {
                        contentList.get(lineIndex).textBuffer.deleteCharAt(contentList.get(lineIndex).textBuffer.length() - 1);
                        contentList.get(lineIndex).paints.remove(contentList.get(lineIndex).paints.size() - 1);
                        contentList.get(lineIndex).codePoints.remove(contentList.get(lineIndex).codePoints.size() - 1);
                        contentList.get(lineIndex).charWidths.remove(contentList.get(lineIndex).charWidths.size() - 1);
                        contentList.get(lineIndex).endOffset = contentList.get(lineIndex).endOffset - WordWidth;
                        // 超过行尺寸
                        contentList.add(new TextLine());
                        lineIndex++;
                        xpos = wordSpacing + WordWidth;
                        contentList.get(lineIndex).align = entity.align;
                        contentList.get(lineIndex).textBuffer.append(codeText);
                        contentList.get(lineIndex).codePoints.add(codePoint);
                        contentList.get(lineIndex).fontSize = charFontSize;
                        contentList.get(lineIndex).charWidths.add(WordWidth);
                        contentList.get(lineIndex).paints.add(mPaint);
                        contentList.get(lineIndex).lineThroughs.add(entity.lineThrough);
                    }
                }
                k += Character.charCount(codePoint); // 对于Unicode的补充字符（超过0xFFFF）的处理,charCount(codePoint)
            }
            // newline adds a break after each entity except the last, so a trailing newline never
            // leaves an empty final row.
            if (newline && i < entities.size() - 1) { // if not the last item, then add a new line
                Log.d(TAG, "11111111111");
                contentList.add(new TextLine());
                lineIndex++;
                xpos = 0;
            }
        }

        return contentList;
    }

    /**
     * 得到 '.' 需要对齐的偏移
     *
     * @param mPaint 当前字符画笔，字体会被改为系统默认字体
     * @return 偏移
     */
    private float getCode2Eoffset(Paint mPaint) {
        // Returns half the difference between the '.' width in the SIMSUM face and in the default
        // face, at the paint's size and scale. If SIMSUM failed to load, both widths are measured
        // in the default face and the offset is 0.
        mPaint.setTypeface(Typeface.DEFAULT); // 系统普通字库
        float wordWidth = mPaint.measureText(String.valueOf('.'));
        Paint sansPaint = new Paint();
        sansPaint.setTextSize(mPaint.getTextSize());
        sansPaint.setTextScaleX(mPaint.getTextScaleX());
        sansPaint.setTypeface(getFontTypeFace(FontType.SIMSUM, true));
        float sansWordWidth = sansPaint.measureText(String.valueOf('.'));
        float diff = sansWordWidth - wordWidth;
        return diff / 2;
    }

    /**
     * Same numbering as the text position addHri takes: 1 above, 2 below, 3 both; other values add
     * no text.
     */
    public static final int CONTENT_TYPR_NONE = 0;
    public static final int CONTENT_TYPR_UP = 1;
    public static final int CONTENT_TYPR_DOWN = 2;
    public static final int CONTENT_TYPR_UP_DOWM = 3;

    /**
     * Header in getPrintBuff's layout, with the width field always BITMAP_MAX_WIDTH.
     */
    private byte[] getPrintTitle(int width, int height) {
        byte[] prnMsg = new byte[6];
        System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", BITMAP_MAX_WIDTH)), 0,
                prnMsg, 0, 2);
        System.arraycopy(BCDDecode.str2Bcd(String.format(Locale.US, "%04d", height)), 0,
                prnMsg, 2, 2);
        System.arraycopy(new byte[]{0, 0}, 0, prnMsg, 4, 2);
        return prnMsg;
    }

    /**
     * 打印一维条码
     *
     * @param width         条形码横向宽度
     * @param height        条形码纵向高度
     * @param offset        左偏移
     * @param codeWidth     未使用
     * @param barcodeString 需要生成条形码的字符串
     * @return 结果
     */
    public int appendBarCode(int width, int height, int offset, int codeWidth, String barcodeString) {
        // Builds a CODE_128 bitmap at 1 dot per module, then scales it by the whole number of
        // times it fits in width. A 134-dot code for width 300 fits twice, so it is rebuilt at
        // module width 2. A null bitmap returns -2, and the result is binarised at 128.
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bitmap);
        }
        Bitmap mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeString, width, height, BarcodeFormat.CODE_128, 1);
        if (mBitmap == null) {
            return -2;
        }
        int length = width / mBitmap.getWidth();
        if (length > 1) {
            mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeString, width, height, BarcodeFormat.CODE_128, length);
        }
        return appendImage(offset, mBitmap.getWidth(), mBitmap.getHeight(), mBitmap, 128);
    }

    /**
     * 按像素点宽度打印一维条码
     *
     * @param pixelPoint    每条最小像素宽度
     * @param height        条形码纵向高度
     * @param offset        左偏移
     * @param codeWidth     未使用
     * @param barcodeString 需要生成条形码的字符串
     * @return 结果
     */
    public int appendBarCodeByPixel(int pixelPoint, int height, int offset, int codeWidth, String barcodeString) {
        // Module width is the caller's pixelPoint, and the space allowed is 384 minus offset. A
        // null bitmap, which the log treats as too wide, returns -2.
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bitmap);
        }
        Bitmap mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeString, BITMAP_MAX_WIDTH - offset, height,
                BarcodeFormat.CODE_128, pixelPoint);

        if (mBitmap == null) {
            Log.e("width out of bounds");
            return -2;
        }
        return appendImage(offset, mBitmap.getWidth(), mBitmap.getHeight(), mBitmap, 128);
    }

    /**
     * Renders no pending text itself, but appendImage does so before queuing the barcode, so the
     * order still holds. A null bitmap comes back as -1.
     */
    public int appendBarCodeByPixel(int pixelPoint, int height, Align align, int codeWidth, String barcodeString) {
        Log.d("tag", "pixelPoint:" + pixelPoint + "  barcode:" + barcodeString);
        return appendImage(GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeString, BITMAP_MAX_WIDTH, height,
                BarcodeFormat.CODE_128, pixelPoint), align);
    }

    /**
     * 带文字的一维码
     */
    public int appendBarCode(int width, int height, int offset, int codeWidth, int textPostion, String codeString) {
        // Same scaling as the plain appendBarCode. addHri then adds the text chosen by
        // textPostion, and the result is binarised at the default 200.
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bitmap);
        }
        BarcodeFormat barcodeType = BarcodeFormat.CODE_128;
        Bitmap mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(codeString, width, height, barcodeType, 1);
        if (mBitmap == null) {
            return -2;
        }
        int length = width / mBitmap.getWidth();
        if (length > 1) {
            mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(codeString, width, height, barcodeType, length);
        }
        mBitmap = addHri(textPostion, codeString, mBitmap); // 添加HRI
        return appendImage(offset, mBitmap.getWidth(), mBitmap.getHeight(), mBitmap);
    }

    /**
     * 带文字的一维码，指定二值化阈值
     */
    public int appendBarCode(int width, int height, int offset, int codeWidth, int textPostion, String codeString,
                             int threshold) {
        // Same as the previous overload, with the binarisation threshold supplied by the caller.
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bitmap);
        }
        BarcodeFormat barcodeType = BarcodeFormat.CODE_128;
        Bitmap mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(codeString, width, height, barcodeType, 1);
        if (mBitmap == null) {
            return -2;
        }
        int length = width / mBitmap.getWidth();
        if (length > 1) {
            mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(codeString, width, height, barcodeType, length);
        }
        mBitmap = addHri(textPostion, codeString, mBitmap); // 添加HRI
        return appendImage(offset, mBitmap.getWidth(), mBitmap.getHeight(), mBitmap, threshold);
    }

    /**
     * Built through Create2DCode with CODE_128 and level 3, then stretched horizontally only, by
     * the whole-number factor, through BitmapUtils.ratio2, keeping the height.
     */
    public int appendBarCode(int width, int height, Align align, int codeWidth, String barcodeString) {
        Bitmap mBitmap = GraphicsCodeUtils.Create2DCode(barcodeString, BarcodeFormat.CODE_128, width, height, 3);
        if (mBitmap == null) {
            return -2;
        }
        int length = width / mBitmap.getWidth();
        return appendImage(length > 1
                ? BitmapUtils.ratio2(mBitmap, mBitmap.getWidth() * length, mBitmap.getHeight()) : mBitmap, align);
    }

    /**
     * 添加文字
     *
     * @param heightPixeType 1 上方文字 2 下方文字 3 上下都有文字，其他不添加
     * @param content        文字内容
     * @param src            条码图片
     * @return
     */
    private Bitmap addHri(int heightPixeType, String content, Bitmap src) {
        // Text size is (w − 30) / length * 2 in integer division, capped at 24: a 300-dot code
        // with 10 characters gives 54, capped to 24, and 200 dots with 20 characters gives 16. An
        // empty content throws ArithmeticException before the type is checked. Types outside 1–3
        // return src unchanged. Each text band adds size + 7 rows, so type 3 on a 300 by 80 code
        // at size 24 yields 142 rows, with the text centred horizontally.
        int w = src.getWidth();
        int h = src.getHeight();
        int printTextWidth = (w - 30) / content.length() * 2;
        printTextWidth = printTextWidth >= 24 ? 24 : printTextWidth;

        if (heightPixeType > 3 || heightPixeType < 1) {
            return src;
        }

        int dst_h = h + printTextWidth + 7;

        if (heightPixeType == 3) {
            dst_h = dst_h + printTextWidth + 7;
        }

        // 0 为原始高度 1 为上面文字 2 为下面文字 3上下都有文字
        Bitmap icon = Bitmap.createBitmap(w, dst_h, Bitmap.Config.RGB_565);
        icon.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(icon);

        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(printTextWidth);
        mPaint.setStyle(Paint.Style.FILL);
        float rs = (w - mPaint.measureText(content)) / 2;
        int newtop = 0;
        // Type 1 puts the baseline at y = size and the code below it at size + 7. Type 2 keeps the
        // code at the top and draws the baseline at h + size. Type 3 does both, with the lower
        // baseline at h + 7 + 2 × size.
        switch (heightPixeType) {
            case 1:
                int b = printTextWidth + 7;
                newtop = b;
                canvas.drawText(content, rs, printTextWidth, mPaint);
                break;
            case 2:
                canvas.drawText(content, rs, +h + printTextWidth, mPaint);
                newtop = 0;
                break;
            case 3:
                int y = 7 + printTextWidth;
                newtop = y;
                canvas.drawText(content, rs, printTextWidth, mPaint);
                canvas.drawText(content, rs, h + 7 + printTextWidth * 2, mPaint);
                break;
            default:
                break;
        }

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(src, 0, newtop, paint);

        return icon;
    }

    /**
     * Queues the scaled barcode, then calls startPrint, which also sends anything queued earlier.
     * The -2 and -1 results of appendImage become Printer_Bitmap_TooWide and Print_NO_CONTENT.
     */
    public PrintRespCode printBarCode(int width, int height, int offset, int codeWidth, String barcodeString) {
        if (!checkVolTooLow()) {
            return PrintRespCode.Printer_Vol_TooLow;
        }
        BarcodeFormat barcodeType = BarcodeFormat.CODE_128;
        Bitmap mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeString, width, height, barcodeType, 1);
        if (mBitmap == null) {
            return PrintRespCode.Printer_Bitmap_TooWide;
        }
        int length = width / mBitmap.getWidth();
        if (length > 1) {
            mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeString, width, height, barcodeType, length);
        }
        int result = appendImage(offset, mBitmap.getWidth(), mBitmap.getHeight(), mBitmap);
        if (result == 0) {
            return startPrint();
        }
        if (result == -2) {
            return PrintRespCode.Printer_Bitmap_TooWide;
        }
        if (result == -1) {
            return PrintRespCode.Print_NO_CONTENT;
        }
        return PrintRespCode.print_Unknow;
    }

    /**
     * Module width is chosen as in appendBarCode, HRI text is added, and the image is placed by
     * align before everything queued is printed.
     */
    public PrintRespCode printBarCodeWithContent(int width, int height, Align align, int codeWidth, int textPostion,
                                                 String barcodeString) {
        if (!checkVolTooLow()) {
            return PrintRespCode.Printer_Vol_TooLow;
        }
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bitmap);
        }
        BarcodeFormat barcodeType = BarcodeFormat.CODE_128;
        Bitmap mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeString, width, height, barcodeType, 1);
        if (mBitmap == null) {
            return PrintRespCode.Printer_Bitmap_TooWide;
        }
        int length = width / mBitmap.getWidth();
        int result = appendImage(addHri(textPostion, barcodeString, length > 1
                ? GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeString, width, height, barcodeType, length)
                : mBitmap), align);
        if (result == 0) {
            return startPrint();
        }
        if (result == -2) {
            return PrintRespCode.Printer_Bitmap_TooWide;
        }
        if (result == -1) {
            return PrintRespCode.Print_NO_CONTENT;
        }
        return PrintRespCode.print_Unknow;
    }

    /**
     * Uses the caller's module width over the full 384 dots, adds HRI text, then prints everything
     * queued.
     */
    public PrintRespCode printBarCodeWithContentByPixel(int pixelPoint, int height, Align align, int codeWidth,
                                                        int textPostion, String barcodeString) {
        if (!checkVolTooLow()) {
            return PrintRespCode.Printer_Vol_TooLow;
        }
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bitmap);
        }
        Bitmap mBitmap = GraphicsCodeUtils.CreateOneDCodeByPixel(barcodeString, BITMAP_MAX_WIDTH, height,
                BarcodeFormat.CODE_128, pixelPoint);
        if (mBitmap == null) {
            return PrintRespCode.Printer_Bitmap_TooWide;
        }
        int result = appendImage(addHri(textPostion, barcodeString, mBitmap), align);
        if (result == 0) {
            return startPrint();
        }
        if (result == -2) {
            return PrintRespCode.Printer_Bitmap_TooWide;
        }
        if (result == -1) {
            return PrintRespCode.Print_NO_CONTENT;
        }
        return PrintRespCode.print_Unknow;
    }

    /**
     * Generates the QR image with GraphicsCodeUtils.generateQRCode, queues it at offset with
     * threshold 200, and prints the whole queue.
     */
    public PrintRespCode printQrCode(int width, int height, int offset, String barcodeString) {
        if (!checkVolTooLow()) {
            return PrintRespCode.Printer_Vol_TooLow;
        }
        Bitmap mBitmap = GraphicsCodeUtils.generateQRCode(barcodeString, width, height);
        int result = appendImage(offset, mBitmap.getWidth(), mBitmap.getHeight(), mBitmap);
        if (result == 0) {
            return startPrint();
        }
        if (result == -2) {
            return PrintRespCode.Printer_Bitmap_TooWide;
        }
        if (result == -1) {
            return PrintRespCode.Print_NO_CONTENT;
        }
        return PrintRespCode.print_Unknow;
    }

    /**
     * 打印二维码
     *
     * @param offset        左右偏移宽或左右留白宽(图片或字符串)
     * @param QR_WIDTH      二维码横向宽度
     * @param QR_HEIGHT     二维码纵向高度
     * @param barcodeString 需要生成二维码的字符串
     * @return 结果
     */
    public int appendQrCode(int offset, int QR_WIDTH, int QR_HEIGHT, String barcodeString) {
        // Uses error-correction level 2.
        return appendQrCode(offset, QR_WIDTH, QR_HEIGHT, barcodeString, 2);
    }

    /**
     * 打印二维码
     *
     * @param offset         左右偏移宽或左右留白宽(图片或字符串)
     * @param QR_WIDTH       二维码横向宽度
     * @param QR_HEIGHT      二维码纵向高度
     * @param barcodeString  需要生成二维码的字符串
     * @param ErrorCorrected 二维码的纠错级别
     * @return 结果
     */
    public int appendQrCode(int offset, int QR_WIDTH, int QR_HEIGHT, String barcodeString, int ErrorCorrected) {
        // Returns -1 when Create2DCode gives null. Otherwise the code is queued at offset with
        // threshold 200, so a width plus offset over 384 returns -2.
        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bitmap = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bitmap);
        }
        Bitmap mBitmap = GraphicsCodeUtils.Create2DCode(barcodeString, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, ErrorCorrected);
        if (mBitmap == null) {
            return -1;
        }

        return appendImage(offset, mBitmap.getWidth(), mBitmap.getHeight(), mBitmap);
    }

    /**
     * 打印二维码，左右两侧可带文字
     *
     * @param qrEntity    二维码
     * @param leftEntity  左侧文字
     * @param leftSpace   左侧文字留白
     * @param rightEntity 右侧文字
     * @param rightSpace  右侧文字留白
     * @param align       文字纵向对齐方式
     * @return 0 成功, -1 无二维码, -2 尺寸超出
     */
    public int appendQrCodeWithText(QrCodeEntity qrEntity, TextEntity leftEntity, int leftSpace,
                                    TextEntity rightEntity, int rightSpace, Align align) {
        // Composes one 384-wide row as tall as qrEntity.height: left text in the first leftOffset
        // dots, the QR at leftOffset, and right text in what remains. Each side's text is laid out
        // and rendered at its own reduced width and must fit the QR height, or the call returns
        // -2. For a CENTER-aligned side the width loses the space on both sides: leftOffset 120
        // with leftSpace 10 gives 100 dots of text drawn at x 10. LEFT also draws at the space,
        // and any other align draws at the region start, leaving the space on the right.
        if (qrEntity == null) {
            return -1;
        }
        int leftOffset = qrEntity.leftOffset;
        int qrWidth = qrEntity.width;
        if (leftOffset + qrWidth > BITMAP_MAX_WIDTH) {
            return -2;
        }
        int rightWidth = BITMAP_MAX_WIDTH - leftOffset - qrWidth;
        List<TextEntity> list = new ArrayList<>();
        Bitmap qrBitmap = GraphicsCodeUtils.Create2DCode(qrEntity.barcode, BarcodeFormat.QR_CODE, qrEntity.width,
                qrEntity.height, qrEntity.errorCorrectionLevel);
        Bitmap leftBitmap;
        // Left text is used only when leftOffset is positive; a zero offset leaves no room for it.
        if (leftEntity != null && leftOffset > 0) {
            if (leftSpace > leftOffset) {
                return -2;
            }
            list.add(leftEntity);
            if (leftEntity.align == Align.CENTER) {
                int doubleSpace = leftSpace * 2;
                if (doubleSpace > leftOffset) {
                    return -2;
                }
                int textWidth = leftOffset - doubleSpace;
                leftBitmap = getDrawBitmap(parseTextEntities(list, textWidth), textWidth);
            } else {
                int textWidth = leftOffset - leftSpace;
                leftBitmap = getDrawBitmap(parseTextEntities(list, textWidth), textWidth);
            }
            list.clear();
            if (leftBitmap.getHeight() > qrEntity.height) {
                return -2;
            }
        } else {
            leftBitmap = null;
        }
        Bitmap rightBitmap;
        if (rightEntity != null && rightWidth > 0) {
            if (rightSpace > rightWidth) {
                return -2;
            }
            list.add(rightEntity);
            if (rightEntity.align == Align.CENTER) {
                int doubleSpace = rightSpace * 2;
                if (doubleSpace > rightWidth) {
                    return -2;
                }
                int textWidth = rightWidth - doubleSpace;
                rightBitmap = getDrawBitmap(parseTextEntities(list, textWidth), textWidth);
            } else {
                int textWidth = rightWidth - rightSpace;
                rightBitmap = getDrawBitmap(parseTextEntities(list, textWidth), textWidth);
            }
            list.clear();
            if (rightBitmap.getHeight() > qrEntity.height) {
                return -2;
            }
        } else {
            rightBitmap = null;
        }
        Bitmap bitmap = Bitmap.createBitmap(BITMAP_MAX_WIDTH, qrEntity.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRGB(255, 255, 255);
        if (leftBitmap != null) {
            int top;
            // Vertical placement: TOP at 0, BOTTOM flush with the foot of the row, and any other
            // value centred within the difference between row height and text height.
            if (align == Align.TOP) {
                top = 0;
            } else if (align == Align.BOTTOM) {
                top = qrEntity.height - leftBitmap.getHeight();
            } else {
                top = (qrEntity.height - leftBitmap.getHeight()) / 2;
            }
            // 左/居中对齐时留出左侧空白
            if (leftEntity.align != Align.LEFT && leftEntity.align != Align.CENTER) {
                canvas.drawBitmap(leftBitmap, 0.0F, top, null);
            } else {
                canvas.drawBitmap(leftBitmap, leftSpace, top, null);
            }
        }
        if (qrBitmap != null) {
            // A null QR bitmap leaves its area blank rather than failing.
            canvas.drawBitmap(qrBitmap, leftOffset, 0.0F, null);
        }
        if (rightBitmap != null) {
            int top;
            if (align == Align.TOP) {
                top = 0;
            } else if (align == Align.BOTTOM) {
                top = qrEntity.height - rightBitmap.getHeight();
            } else {
                top = (qrEntity.height - rightBitmap.getHeight()) / 2;
            }
            if (rightEntity.align != Align.LEFT && rightEntity.align != Align.CENTER) {
                canvas.drawBitmap(rightBitmap, leftOffset + qrEntity.width, top, null);
            } else {
                canvas.drawBitmap(rightBitmap, leftOffset + qrEntity.width + rightSpace, top, null);
            }
        }
        return appendImage(bitmap);
    }

    /**
     * 同一行打印多个二维码
     *
     * @param list  二维码列表
     * @param align 纵向对齐方式
     * @return 0 成功, -1 无内容, -2 宽度超出
     */
    public int appendQrCodes(List<QrCodeEntity> list, Align align) {
        // Places codes left to right, each leftOffset dots after the previous one's right edge.
        // Two codes with offset 20 and width 160 need 360 dots and land at x 20 and 200. The row
        // is as tall as the tallest height, shorter codes are placed by align, a total over 384
        // returns -2, and an empty or null list returns -1.
        if (list != null && list.size() != 0) {
            List<Bitmap> bitmaps = new ArrayList<>();
            int maxHeight = 0;
            int totalWidth = 0;
            for (QrCodeEntity entity : list) {
                bitmaps.add(GraphicsCodeUtils.Create2DCode(entity.barcode, BarcodeFormat.QR_CODE, entity.width, entity.height,
                        entity.errorCorrectionLevel));
                if (entity.height > maxHeight) {
                    maxHeight = entity.height;
                }
                totalWidth += entity.leftOffset + entity.width;
            }
            if (totalWidth > BITMAP_MAX_WIDTH) {
                return -2;
            }
            Bitmap bitmap = Bitmap.createBitmap(BITMAP_MAX_WIDTH, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRGB(255, 255, 255);
            int xpos = 0;
            for (int i = 0; i < list.size(); i++) {
                QrCodeEntity entity = list.get(i);
                int top;
                if (align == Align.TOP) {
                    top = 0;
                } else if (align == Align.BOTTOM) {
                    top = maxHeight - entity.height;
                } else {
                    top = (maxHeight - entity.height) / 2;
                }
                canvas.drawBitmap(bitmaps.get(i), entity.leftOffset + xpos, top, null);
                xpos += entity.leftOffset + entity.width;
            }
            return appendImage(bitmap);
        }
        return -1;
    }

    /**
     * Affects only text bitmaps rendered after the call.
     */
    public void setInversion(boolean isInversion) {
        this.isInversion = isInversion;
    }

    /**
     * 添加走纸
     *
     * @param mode  FEEDING_PAPER 或 FEEDING_PAPER_DOT_MATRIX
     * @param times 走纸行数, FEEDING_PAPER 模式下 0~50 行
     * @return 结果
     */
    public PrintRespCode appendTakePaper(int mode, int times) {
        // Renders pending same-line text, then pending normal text, before queuing the blank feed,
        // so both print above it. FEEDING_PAPER queues times × 24 rows of one zero byte each, at
        // most 50 × 24 = 1200 rows, and more than 50 returns Printer_Fail.
        // FEEDING_PAPER_DOT_MATRIX queues times rows of 8 zero bytes. The dot counter grows only
        // when startPrint later sends the block.
        if (textInLineEntitys != null && textInLineEntitys.size() > 0) {
            Bitmap bit = getDrawBitmapInLine(textInLineEntitys);
            textInLineEntitys.clear();
            appendImage(bit);
        }

        if (textEntities != null && textEntities.size() > 0) {
            Bitmap bit = getDrawBitmap(parseTextEntities(textEntities));
            textEntities.clear();
            appendImage(bit);
        }

        PrintBuff buff = null;
        if (mode == FEEDING_PAPER) {
            if (times > 50) {
                return PrintRespCode.Printer_Fail;
            }
            int xpos = 1;
            int ypos = times * 24;
            byte[] bitmapData = new byte[1 * times * 24];
            buff = getPrintBuff(xpos, ypos, bitmapData);
        } else if (mode == FEEDING_PAPER_DOT_MATRIX) {
            int xpos = 8;
            int ypos = times;
            byte[] bitmapData = new byte[xpos * ypos];
            buff = getPrintBuff(xpos, ypos, bitmapData);
        }
        buffs.add(buff);

        return PrintRespCode.Print_Success;
    }

    /**
     * 直接走纸
     *
     * @param mode  FEEDING_PAPER 或 FEEDING_PAPER_DOT_MATRIX
     * @param times 走纸行数
     * @return 结果
     */
    public PrintRespCode takePaper(int mode, int times) {
        // Sends the feed block at once, bypassing the queue and the busy flag. The counter grows
        // by times × 24 in both modes, whatever the printer replies.
        PrintBuff buff;
        if (mode == FEEDING_PAPER) {
            if (times > 50) {
                return PrintRespCode.Printer_Fail;
            }
            buff = getPrintBuff(1, times * 24, new byte[times * 1 * 24]);
        } else if (mode == FEEDING_PAPER_DOT_MATRIX) {
            buff = getPrintBuff(8, times, new byte[times * 8]);
        } else {
            buff = null;
        }
        byte[] prnNum = new byte[8];
        Arrays.fill(prnNum, (byte) 0xFF);
        try {
            PrintRespCode respCode = PrinterCommand.getInstance().printImage((byte) 77, (byte) 0xFF, (byte) 0x00,
                    buff.prnMsg, prnNum, buff.prn);
            printHeightPiex += times * 24;
            savePrintHeightPiex(printHeightPiex);
            return respCode;
        } catch (SDKException e) {
            e.printStackTrace();
            return PrintRespCode.print_Unknow;
        }
    }

    /********* 同行打印 START ****************/

    private List<TextEntity> textInLineEntitys = new ArrayList<>();

    /**
     * 添加同行文本
     *
     * @param entity 文本内容及样式
     */
    public void addTextInLine(TextEntity entity) {
        // Same copy and defaults as appendTextEntity2, but into textInLineEntitys, where each
        // entry later becomes its own row in getDrawBitmapInLine. Only startPrintWithTextInLine
        // and appendTakePaper render this list.
        TextEntity TextEntity = new TextEntity();
        TextEntity.chnFontType = entity.chnFontType;
        TextEntity.engFontType = entity.engFontType;
        TextEntity.align = entity.align;
        if (entity.fontsize == null) {
            entity.fontsize = FontLattice.TWENTY_FOUR;
        }
        TextEntity.fontsize = entity.fontsize;
        if (entity.engfontsize == null) {
            entity.engfontsize = entity.fontsize;
        }
        TextEntity.engfontsize = entity.engfontsize;
        TextEntity.isBoldFont = entity.isBoldFont;
        TextEntity.isUnderLined = entity.isUnderLined;
        TextEntity.newline = entity.newline;
        TextEntity.text = entity.text;
        TextEntity.multipleWidth = entity.multipleWidth;
        TextEntity.multipleHeight = entity.multipleHeight;
        TextEntity.engMultipeWidth = entity.engMultipeWidth;
        TextEntity.engMultipeHeight = entity.engMultipeHeight;
        if (entity.engMultipeWidth == -1) {
            TextEntity.engMultipeWidth = entity.multipleWidth;
        }
        if (entity.engMultipeHeight == -1) {
            TextEntity.engMultipeHeight = entity.multipleHeight;
        }
        TextEntity.offset = entity.offset;
        TextEntity.isItalic = entity.isItalic;
        TextEntity.lineThrough = entity.lineThrough;
        TextEntity.chnFontTypeface = entity.chnFontTypeface;
        TextEntity.engFontTypeface = entity.engFontTypeface;
        TextEntity.isLineBreak = entity.isLineBreak;
        textInLineEntitys.add(TextEntity);
    }

    /**
     * 同行打印
     *
     * @return
     */
    public PrintRespCode startPrintWithTextInLine() {
        // Follows startPrint, but renders textInLineEntitys instead of textEntities, adds nothing
        // to the dot counter and reports every SDKException as print_Unknow. Paper-out replay
        // state is shared with startPrint, so either method can replay blocks the other saved.
        if (!checkVolTooLow()) {
            return PrintRespCode.Printer_Vol_TooLow;
        }

        if (!isExistFontLibrary) {
            return PrintRespCode.Printer_NO_TTF;
        }

        if (isBusy) {
            return PrintRespCode.Printer_Busy;
        }

        if (!isBusy) {
            isBusy = true;
        }

        if (textInLineEntitys != null && textInLineEntitys.size() > 0) {
            Bitmap bit = getDrawBitmapInLine(textInLineEntitys);
            textInLineEntitys.clear();
            appendImage(bit);
        }

        List<PrintBuff> printBuffList = new ArrayList<PrintBuff>();
        printBuffList.addAll(buffs);
        buffs.clear();

        byte[] prnNum = new byte[8];
        Arrays.fill(prnNum, (byte) 0xFF);

        PrintRespCode respCode = null;

        try {
            if (printBuffList.size() <= 0) {
                if (!printerNoPaper) { // 不是进入的纸打印
                    return PrintRespCode.Print_NO_CONTENT;
                } else // 缺纸再次打印
                {
                    if (nopaperPrintBuffs == null || nopaperPrintBuffs.size() <= 0) {

                        return PrintRespCode.Print_NO_CONTENT;
                    } else {
                        printBuffList = nopaperPrintBuffs;
                    }
                }
            } else {
                // 正常添加的控制
                printerNoPaper = false;
                if (nopaperPrintBuffs != null) {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                }
            }

            int index = 0;
            for (index = 0; index < printBuffList.size(); index++) {
                respCode = PrinterCommand.getInstance().printImage(
                        (byte) 77, (byte) 0xFF,
                        (byte) 0x00, printBuffList.get(index).prnMsg, prnNum,
                        printBuffList.get(index).prn);
                if (respCode == PrintRespCode.Print_Success) {
                    continue;
                }
                break;
            }

            if (respCode == PrintRespCode.Print_Success) { // 打印成功
                if (printerNoPaper) {
                    nopaperPrintBuffs.clear();
                    nopaperPrintBuffs = null;
                    printerNoPaper = false;
                }
            }

            if (respCode == PrintRespCode.Printer_PaperLack) { // 缺纸,保存当前未打印的数据
                printerNoPaper = true;
                nopaperPrintBuffs = new ArrayList<Printer2.PrintBuff>();
                int defaultPrintBuff = 0; // 缺纸之前预留的打印压缩数据
                if (index > 1) {
                    defaultPrintBuff += 1;
                }
                if (index > 0) {
                    defaultPrintBuff += 1;
                }
                for (int i = (index - defaultPrintBuff); i < printBuffList.size(); i++) {
                    nopaperPrintBuffs.add(printBuffList.get(i));
                }
            }
            return respCode;
        } catch (SDKException e) {
            e.printStackTrace();
            return PrintRespCode.print_Unknow;
        } finally {
            printBuffList.clear();
            buffs.clear();
            isBusy = false;
        }
    }

    /********* 同行打印 END ****************/

    public static void saveBitmap(Bitmap bitmap, String sourceFile2Ugif) throws IOException {
        // Writes a JPEG at quality 90 under the external storage root, replacing any file of that
        // name. Open and write errors are printed rather than thrown.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path + "/" + sourceFile2Ugif);
        Log.i("123", file.getAbsolutePath());
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
