/*
 * Manages the license files that unlock the QR code, ID card, face and plate features. It finds
 * and stores these files, checks them against the device, and caches how long they are valid.
 * Files are looked up in /oem first, then the app's private data directory, then external storage,
 * and saveLicense writes them in the same order of preference. verifyLicenseFile checks the file's
 * signature with the embedded certificate, matches the file's fields against the device and the
 * current time, and on success caches "start,end" in shared preferences. isAuthorized trusts that
 * cached window before re-reading the file, and for QR code it first requires the barcode scanner
 * to report open.
 */
package com.evretec.smartposapi.license;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.evretec.smartposapi.barcode.BarcodeScanner;
import com.evretec.smartposapi.device.TerminalMessage;
import com.evretec.utils.DateUtil;
import com.evretec.utils.FileUtils;
import com.evretec.utils.HexDump;
import com.evretec.utils.Log;
import com.evretec.utils.SPUtiils;
import com.verifylicenselib.VerifyLicenseApi;

import java.io.ByteArrayInputStream;
import java.io.File;

public class AuthorizationManager {
    /**
     * Created by getInstance on its first call and reused on every later call.
     */
    private static AuthorizationManager instance = null;
    private static final String TAG = "AuthorizationManager";
    //SharedPreferences
    public static final String QRCODE_KEY = "KEY_LICENS_ACTIVITE_QRCODE";
    /**
     * Like QRCODE_KEY, these are shared-preferences keys under which verifyLicenseFile caches each
     * type's "start,end" validity window; getLicenseKey maps a type to its key.
     */
    public static final String ID_CARD_KEY = "KEY_LICENS_ACTIVITE_IDCARD";
    public static final String FACE_KEY = "KEY_LICENS_ACTIVITE_FACE";
    public static final String PLATE_KEY = "KEY_LICENS_ACTIVITE_PLATE";

    //Cert Data
    private static final String CERT_DATA = "308202DC308201C4A0030201020202584F300D06092A864886F70D01010B05003027310B3009060355040313024341310B3009060355040A13024341310B300906035504061302434E301E170D3138303631343137343530375A170D3139303431343137343530375A3027310B3009060355040313024341310B3009060355040A13024341310B300906035504061302434E30820122300D06092A864886F70D01010105000382010F003082010A02820101008F37BF8E9F5845168202B785D9B62A16F610FFED4965C9367BB296CD944F379A9F25D999550CC8A36B12813776CD4C90F9726F6B86A0B4179C7DCADF1B9F52684575827056EBAE1775CEF458CB47F62C13952B116DFBDDC28A5D96C43A1C6E77851A491AA57D76920F55F8AE21648548EF02F24E62B2C75E815415810845DBB876A2352ACDBD7A86767513AE6A197C8F00E0161E97456C740ACA8C4A3AD184FD5EDD2D56B148835E9257BEA3D497DAE945202AB90A2C4C5D58443BB4C0AAA9AFB202860BB9AB47CD7FCCC1B52227F0B295518CAD956E103AAB6230ED57EBDA48A9AC797EDD9832FEA01069B051D04DD0A44F4E00373B0BE081B8F361E4393B370203010001A3123010300E0603551D0F0101FF040403020104300D06092A864886F70D01010B050003820101006FAD9C0574335B42D31D66D662C8CDA92862A1857ACE5B950520BE438C11F05386C0DFE0BDBA5F4E9A4C1692CE0AE79829124375FE51D1DA51E23D6A6C73DC737118A404A83ACC68B33D31AD798050EE33C7EF2A744941B1930594594FA60844E747E431BEC234F7CA68E4F653C67E548540AFC891D96203201AF24BC38511EB8B98E7E0F22358C9885D6D4BE76F18E914C929C18A31FD02EEE767D2D962557B71A57382C4D9D2A2D442E4C8AFACEF5070ADA0C13361BF2A0D96C8BAFF8A2C46DFC8E40D620A7C8B8AFBF73630AD8E65690967BEFD5B14322FF70ECE85CD6A0D112D909DA3048D8CBA34748A7B3916B3A8B7A0926EFE7A10CF0A99643CDA5484";

    public static final String QR_LICENSE_FILE_NAME = "QRCode_1.sgn";
    //License File Path
    public static final String QR_LICENSE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "VerifoneSgn" + File.separator + "QRCode.sgn";
    /**
     * Every type's file sits in one shared directory on external storage, with one file name per
     * type; buildLicensePath produces the same layout for any prefix.
     */
    public static final String ID_CARD_LICENSE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "VerifoneSgn" + File.separator + "IdCard.sgn";
    public static final String FACE_LICENSE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "VerifoneSgn" + File.separator + "Face.sgn";
    public static final String PLATE_LICENSE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "VerifoneSgn" + File.separator + "Plate.sgn";
    //oem Path
    public static final String OEM_QR_LICENSE_PATH = File.separator + "oem" + File.separator + "VerifoneSgn" + File.separator + "QRCode.sgn";
    /**
     * These are the /oem counterparts of the paths above; both getLicensePath and saveLicense try
     * the /oem location first.
     */
    public static final String OEM_ID_CARD_LICENSE_PATH = File.separator + "oem" + File.separator + "VerifoneSgn" + File.separator + "IdCard.sgn";
    public static final String OEM_FACE_LICENSE_PATH = File.separator + "oem" + File.separator + "VerifoneSgn" + File.separator + "Face.sgn";
    public static final String OEM_PLATE_LICENSE_PATH = File.separator + "oem" + File.separator + "VerifoneSgn" + File.separator + "Plate.sgn";

    /**
     * Returns the shared instance, creating it if none exists yet.
     */
    public static AuthorizationManager getInstance() {
        if (instance == null) {
            instance = new AuthorizationManager();
        }
        return instance;
    }


    /**
     * Only QRCODE does hardware work: it initializes the barcode scanner and leaves reporting to
     * the scanner's initDevice through the callback. Every other type reports 0 with an empty
     * serial number at once.
     */
    public void prepare(Context context, LicenseType licenseType, DataCallback callback) {
        if (licenseType == LicenseType.QRCODE) {
            BarcodeScanner.getInstance().init(context);
            BarcodeScanner.getInstance().initDevice(callback);
        } else if (licenseType == LicenseType.ID_CARD) {
            callback.onData(0, "");
        } else {
            callback.onData(0, "");
        }

    }

    /**
     * Resolves the file with getLicensePath and verifies it with a fresh VerifyLicenseApi; a
     * failed check reports -9. After a pass, non-QR types report 0 directly, while QRCODE passes
     * the callback to the scanner's activate, which then reports the status.
     */
    public void activate(Context context, LicenseType licenseType, StatusCallback callback) {
        VerifyLicenseApi mVerifyLicenseApi = new VerifyLicenseApi();
        String licensePath = getLicensePath(context,licenseType);
        if (verifyLicenseFile(context, licenseType, licensePath, mVerifyLicenseApi)) {
            if (licenseType == LicenseType.QRCODE) {
                // 16748559
                byte[] b_canUse64Arr = mVerifyLicenseApi.getAuthorizationTlvFileElement(licensePath, 0xFF900F);
                // 16748588
                byte[] ret3Arr = mVerifyLicenseApi.getAuthorizationTlvFileElement(licensePath, 0xFF902C);
                // Defaults to 1 when element 0xFF902C is absent or its text is not an integer,
                // since the NumberFormatException from Integer.valueOf is caught below. For
                // example, the bytes "0" give 0, while "abc" leaves 1.
                int b_canUse = 1;
                if (ret3Arr != null) {
                    try {
                        b_canUse = Integer.valueOf(new String(ret3Arr));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The scanner gets init with the context before activate, as it does in prepare
                // and isAuthorized.
                BarcodeScanner.getInstance().init(context);
                BarcodeScanner.getInstance().activate(b_canUse, licensePath, b_canUse64Arr, callback);
            } else {
                callback.onStatus(0);
            }
        } else {
            callback.onStatus(-9);
        }
    }

    /**
     * For QRCODE, a closed scanner returns false before any license check. If the type has a
     * cached window, the answer is only whether now lies inside it, and the file is not read
     * again. Otherwise the full file check runs, and on success it refreshes the cache.
     */
    public boolean isAuthorized(Context context, LicenseType licenseType) {
        //初始化环境
        long sTime = System.currentTimeMillis();
        VerifyLicenseApi mVerifyLicenseApi = new VerifyLicenseApi();
        String licensePath = getLicensePath(context,licenseType);
        if (licenseType == LicenseType.QRCODE) {
            byte[] ret3Arr = mVerifyLicenseApi.getAuthorizationTlvFileElement(licensePath, 0xFF902C);
            // Parsed with the same default-to-1 rule as in activate.
            int b_canUse = 1;
            if (ret3Arr != null) {
                try {
                    b_canUse = Integer.valueOf(new String(ret3Arr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BarcodeScanner.getInstance().init(context);
            boolean isOpen = BarcodeScanner.getInstance().isOpen(b_canUse);
            if (!isOpen) {
                return false;
            }
        }
        // The empty default means a type never verified, or never cached, goes on to the full file
        // check.
        String str = (String) SPUtiils.getParam(context, getLicenseKey(licenseType), "");
        if (!TextUtils.isEmpty(str)) {
            // The cached text is "start,end" as written by verifyLicenseFile, so element 0 is the
            // start and element 1 is the end.
            String[] licens = str.split(",");
            return isWithinValidity(licens[0], licens[1]);
        }
        Boolean it = verifyLicenseFile(context, licenseType, licensePath, mVerifyLicenseApi);
        long eTime = System.currentTimeMillis();
        // Logs elapsed milliseconds, and only on the file-check path, because the cached path has
        // already returned.
        Log.d(AuthorizationManager.class.getSimpleName(), "time = " + (eTime - sTime));
        return it;
    }

    /**
     * Covers all four LicenseType constants, so with the current enum the "" default is never
     * returned.
     */
    private String getLicenseKey(LicenseType licenseType) {
        String licenseKey = "";
        switch (licenseType) {
            case FACE:
                licenseKey = FACE_KEY;
                break;
            case PLATE:
                licenseKey = PLATE_KEY;
                break;
            case QRCODE:
                licenseKey = QRCODE_KEY;
                break;
            case ID_CARD:
                licenseKey = ID_CARD_KEY;
                break;
            default:
                break;
        }
        return licenseKey;
    }

    /**
     * Any nonzero result from the signature check against CERT_DATA rejects the file before any
     * field is read. CERT_DATA is converted from hex to bytes on each call.
     */
    public boolean verifyLicenseFile(Context context, LicenseType licenseType, String licensePath, VerifyLicenseApi mVerifyLicenseApi) {
        if (mVerifyLicenseApi.VerifyInterfaceAuthorizationDataEx(licensePath, HexDump.hexStringToByteArray(CERT_DATA)) != 0) {
            return false;
        }
        //授权类型
        byte[] licenseTypeByte = mVerifyLicenseApi.getAuthorizationTlvFileElement(licensePath, 0xFF9020);
        //device type romid
        byte[] romIdbyte = mVerifyLicenseApi.getAuthorizationTlvFileElement(licensePath, 0xFF9021);
        //device serial number
        byte[] posSnbyte = mVerifyLicenseApi.getAuthorizationTlvFileElement(licensePath, 0xFF9002);
        //device IMEI
        byte[] imeibyte = mVerifyLicenseApi.getAuthorizationTlvFileElement(licensePath, 0xFF9008);
        // start time
        byte[] strartTime = mVerifyLicenseApi.getAuthorizationTlvFileElement(licensePath, 0xFF9024);
        // end time
        byte[] endTime = mVerifyLicenseApi.getAuthorizationTlvFileElement(licensePath, 0xFF9025);
        // A file lacking any one of the six elements is rejected.
        if (licenseTypeByte == null || romIdbyte == null || posSnbyte == null || imeibyte == null || strartTime == null || endTime == null) {
            Log.i(TAG, "License file params has empty");
            return false;
        }
        TerminalMessage mTerminalMessage = new TerminalMessage();
        String deviceImei = mTerminalMessage.getImei(context);
        String deviceRomID = Build.DISPLAY;
        String deviceSn = mTerminalMessage.getModel_num();
        String startTimeStr = new String(strartTime);
        String endTimeStr = new String(endTime);
        // The type text must equal the enum code exactly, for example "1" for QRCODE. The file's
        // ROM id only has to appear somewhere inside Build.DISPLAY, the serial number and IMEI
        // must match exactly, and now must fall inside the start and end window.
        if (licenseType.getValue().equals(new String(licenseTypeByte)) &&
                deviceRomID.indexOf(new String(romIdbyte)) >= 0 &&
                deviceSn.equals(new String(posSnbyte)) &&
                deviceImei.equals(new String(imeibyte)) &&
                isWithinValidity(startTimeStr, endTimeStr)) {
            // Caching the window lets later isAuthorized calls skip both the file and the
            // signature check until the window lapses.
            SPUtiils.setParam(context, getLicenseKey(licenseType), startTimeStr + "," + endTimeStr);
            Log.i(TAG, "License file params verify Success");
            return true;
        }
        // Logs each file value beside the device value, so a mismatch shows which field failed.
        Log.i(TAG, "License file params verify Failed type:" + licenseType.getValue() + "/" + new String(licenseTypeByte)
                + " romId:" + new String(romIdbyte) + "/" + deviceRomID
                + " sn:" + new String(posSnbyte) + "/" + deviceSn
                + " imei:" + new String(imeibyte) + "/" + deviceImei
                + " startTime:" + startTimeStr + " endTime:" + endTimeStr + " nowTime" + DateUtil.now() + " exprite:" + isWithinValidity(startTimeStr, endTimeStr));
        return false;
    }

    /**
     * Parses both strings with DateUtil.str2Date and asks DateUtil.between whether now lies
     * between them; the accepted date format and whether the ends count both come from DateUtil.
     */
    private boolean isWithinValidity(String startTime, String endTime) {
        return DateUtil.between(DateUtil.str2Date(startTime), DateUtil.str2Date(endTime), DateUtil.now());
    }

    /**
     * Builds the same path that buildLicensePath gives for QRCODE under the app's private data
     * directory, which getLicensePath checks second.
     */
    public String getPrivateQrLicensePath(Context context) {
        return "/data/data/" + context.getPackageName() + File.separator + "VerifoneSgn" + File.separator + "QRCode.sgn";
    }


    /**
     * Decodes the Base64 text and tries to write it to /oem, then to the private data directory,
     * then to external storage, stopping at the first write that succeeds. It returns false only
     * if all three fail. Android's Base64.decode throws IllegalArgumentException on malformed
     * input, and the text is decoded again for each attempt.
     */
    public boolean saveLicense(Context context, LicenseType licenseType, String licenseData) {
        //先存储在oem下
        String licensePath = buildLicensePath(licenseType, File.separator + "oem");
        boolean loadSuccess = FileUtils.writeFileFromIS(new File(licensePath), new ByteArrayInputStream(Base64.decode(licenseData, Base64.DEFAULT)), false);
        Log.d(AuthorizationManager.class.getSimpleName(), "loadSuccess  oem =" + loadSuccess);
        if (!loadSuccess) {
            //存储在data目录下
            licensePath = buildLicensePath(licenseType, "/data/data/" + context.getPackageName());
            loadSuccess = FileUtils.writeFileFromIS(new File(licensePath), new ByteArrayInputStream(Base64.decode(licenseData, Base64.DEFAULT)), false);
            Log.d(AuthorizationManager.class.getSimpleName(), "loadSuccess  packageName =" + loadSuccess);
        }
        if (!loadSuccess) {
            //存储在sdcard目录下
            licensePath = buildLicensePath(licenseType, Environment.getExternalStorageDirectory().getAbsolutePath());
            loadSuccess = FileUtils.writeFileFromIS(new File(licensePath), new ByteArrayInputStream(Base64.decode(licenseData, Base64.DEFAULT)), false);
            Log.d(AuthorizationManager.class.getSimpleName(), "loadSuccess  sdcard=" + loadSuccess);
        }

        return loadSuccess;
    }

    /**
     * Appends the shared license directory and a per-type file name to the prefix; for example,
     * QRCODE with prefix "/oem" gives the /oem copy of QRCode.sgn. A null type returns "".
     */
    private String buildLicensePath(LicenseType licenseType, String pathPrefix) {
        String path = "";
        if (licenseType == LicenseType.QRCODE) {
            path = pathPrefix + File.separator + "VerifoneSgn" + File.separator + "QRCode.sgn";
        } else if (licenseType == LicenseType.ID_CARD) {
            path = pathPrefix + File.separator + "VerifoneSgn" + File.separator + "IdCard.sgn";
        } else if (licenseType == LicenseType.FACE) {
            path = pathPrefix + File.separator + "VerifoneSgn" + File.separator + "Face.sgn";
        } else if (licenseType == LicenseType.PLATE) {
            path = pathPrefix + File.separator + "VerifoneSgn" + File.separator + "Plate.sgn";
        }
        return path;
    }


    /**
     * An existing /oem file wins, then an existing file in the private data directory. Otherwise
     * the external-storage path is returned without checking that it exists.
     */
    public String getLicensePath(Context context,LicenseType licenseType){
        String dataPath = "/data/data/" + context.getPackageName();

        String licensePath = buildLicensePath(licenseType, Environment.getExternalStorageDirectory().getAbsolutePath());

        if (FileUtils.isFileExists(buildLicensePath(licenseType, File.separator + "oem"))) {
            licensePath = buildLicensePath(licenseType, File.separator + "oem");
        } else if (FileUtils.isFileExists(buildLicensePath(licenseType, dataPath))) {
            //路径data/data/包名
            licensePath = buildLicensePath(licenseType, dataPath);
        }
        return licensePath;
    }
}
