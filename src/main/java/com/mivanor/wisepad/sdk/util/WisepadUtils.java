/*
 * Static helpers for the SDK: resolving a device network address into SdkConfig.deviceModel,
 * formatting amount strings, hashing and cipher-based pack/unpack, error text by numeric code,
 * view ID generation, dialog building from SDK layouts, card brand detection and date
 * reformatting. resolveNetworkSource drives getNetworkAddress and reads SdkConfig.distributionType
 * to decide whether an empty address falls back from SIM to WIFI to Ethernet or fails.
 * formatAmountSafe parses and rounds first, then hands the text to formatAmount, which uses
 * removeChar. The dialog builders read typefaces from SdkConfig.getInstance(), so that instance
 * must be set up before any dialog is built. The only state owned here is the counter behind
 * generateViewId.
 */
package com.mivanor.wisepad.sdk.util;

import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.R;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.core.cipher.Cipher;
import com.mivanor.wisepad.sdk.core.cipher.CipherFactory;
import com.mivanor.wisepad.sdk.core.cipher.impl.CompositeCipher;
import com.mivanor.wisepad.sdk.core.cipher.impl.RandomizedCipher;
import com.mivanor.wisepad.sdk.core.cipher.impl.SimpleCipher;
import com.mivanor.wisepad.sdk.view.CardType;

import common.codec.text.TextEncoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All members are static; the class itself holds only the view ID counter.
 */
public class WisepadUtils {

    /**
     * Next ID to hand out on old API levels; starts at 1 and stays in 1..0x00FFFFFF because
     * nextIdValue wraps it.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

	/**
	 * Picks a reader per source: WIFI and SIM use the context, Ethernet reads the interface named
	 * eth0. A source matching none of the three leaves the address null, which the check below
	 * turns into an empty string, so the result is never null.
	 */
	public static String getNetworkAddress(Context context, MSWisepadController.NETWORK_SOURCE networkSource)
			throws Exception {
		String networkAddress = null;
		try {
			if(networkSource == MSWisepadController.NETWORK_SOURCE.WIFI) {
				networkAddress = NetworkAddressReader.readWifiAddress(context);
			}
			else if(networkSource == MSWisepadController.NETWORK_SOURCE.SIM){
				networkAddress = NetworkAddressReader.readSimAddress(context);
			}
			else if(networkSource == MSWisepadController.NETWORK_SOURCE.EHTERNET){
				networkAddress = NetworkAddressReader.readInterfaceAddress("eth0");
			}
		} catch (Exception e) {
			throw e;
		}

		// An address that starts with thirteen zeros is treated as unreadable, exactly like null,
		// so callers only need to test for length zero.
		if( networkAddress == null  || networkAddress.startsWith("0000000000000") )
			networkAddress = "";

		return networkAddress;
	}

	/**
	 * Identify the network source for using GPRS, WIFI, and ethernet.
	 * order of resolution:
	 * GPRS - WIFI - ETHERNET
     */
	public static void resolveNetworkSource(Context context, MSWisepadController.NETWORK_SOURCE networkSource) throws NetworkErrorException {
		// A non-empty address is stored in SdkConfig.deviceModel and the method returns. An empty
		// one either retries with the next source through recursion or throws, depending on the
		// distribution type. Fallback only moves forward, SIM to WIFI to Ethernet, so a call that
		// starts at WIFI never tries SIM, and Ethernet is the last step in every chain.
		try {
			String networkAddress = getNetworkAddress(context, networkSource);
			if (networkAddress.length() == 0) {
				if(networkSource == MSWisepadController.NETWORK_SOURCE.SIM) {
					// APP and APK_KIT builds fall back quietly to WIFI. Every other distribution
					// type stops here with an error.
					if(SdkConfig.distributionType == SdkConfig.DistributionType.APP || SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT)
						resolveNetworkSource(context, MSWisepadController.NETWORK_SOURCE.WIFI);
					else
						throw new NetworkErrorException("unknown network source identified, please make sure to add the proper permissions in  android manifest file.");

				}
				else if(networkSource == MSWisepadController.NETWORK_SOURCE.WIFI) {
					// Same split as for SIM: APP and APK_KIT go on to Ethernet, and other builds
					// get an error whose wording depends on the Wi-Fi state.
					if(SdkConfig.distributionType == SdkConfig.DistributionType.APP || SdkConfig.distributionType == SdkConfig.DistributionType.APK_KIT)
						resolveNetworkSource(context, MSWisepadController.NETWORK_SOURCE.EHTERNET);
					else {
						// The Wi-Fi state only picks the message. If Wi-Fi is enabled but no
						// address was read, the message points to manifest permissions; otherwise
						// it says Wi-Fi is missing or off.
						WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						if (wifiMgr.isWifiEnabled())
							throw new NetworkErrorException("error identifying WIFI soruce, please use the proper permission in manifest file.");
						else
							throw new NetworkErrorException("error identifying WIFI soruce, please make sure if WIFI exists or turned on mobile device.");
					}
				} else if(networkSource == MSWisepadController.NETWORK_SOURCE.EHTERNET) {
					throw new NetworkErrorException("error identifying Ethernet source, please make sure if ethernet adapter exists on mobile device or use the proper permission in manifest file.");
				}
				else
					throw new NetworkErrorException("unknown network source identified, please make sure to add the proper permissions in  android manifest file.");
			} else
				SdkConfig.deviceModel = networkAddress;

		} catch (Exception e) {
			// Every failure, including a NetworkErrorException thrown by a nested recursive call,
			// is caught here and thrown again as a new NetworkErrorException built only from the
			// message. The text therefore survives each level of recursion, but the original
			// exception is not attached as a cause.
			e.printStackTrace();
			throw new NetworkErrorException(e.getMessage());
		}
	}
	
	/**
	 * Turns a digit string with an implied two-decimal scale into grouped text. Dots, commas and
	 * minus signs are removed first, so the sign is dropped. Trace: "1234567.89" becomes
	 * "123456789", then "1234567.89" once the decimal point is inserted, then "1234,567.89", then
	 * "1,234,567.89".
	 */
	public static String formatAmount(String amount) {

		String formattedAmount = amount;
		formattedAmount = removeChar(formattedAmount, '.');
		formattedAmount = removeChar(formattedAmount, ',');
		formattedAmount = removeChar(formattedAmount, '-');

		// Strip a single leading 0
		int idx0 = formattedAmount.indexOf("0");
		// Only one leading zero is stripped, except that the exact string "00000" loses two.
		// Trace: "0.05" becomes "005", then "05", then "0.05"; "000.00" becomes "00000", then
		// "000", then "0.00".
		if (idx0 == 0) {
			if (formattedAmount.equals("0")) {
				formattedAmount = formattedAmount.substring(0);
			} else if (formattedAmount.equals("00000")) {
				formattedAmount = formattedAmount.substring(2);
			} else {
				formattedAmount = formattedAmount.substring(1);
			}
		}

		// One or two remaining digits become a fraction with a "0." prefix, for example "5"
		// becomes "0.5". With three or more digits, a point is placed before the last two.
		int amountLen = formattedAmount.length();
		if (amountLen == 2 || amountLen == 1) {
			formattedAmount = "0." + formattedAmount;
		} else {
			if (amountLen > 2) {
				formattedAmount = formattedAmount.substring(0, amountLen - 2) + "."
						+ formattedAmount.substring(amountLen - 2, amountLen);
			}
		}

		// Separators are placed by counting from the end of the string, which already holds the
		// point and two decimals: one goes before the last six characters and, in the next step,
		// one before the last nine. At most two separators are therefore added.
		amountLen = formattedAmount.length();
		if (amountLen > 6) {
			formattedAmount = formattedAmount.substring(0, amountLen - 6) + ","
					+ formattedAmount.substring(amountLen - 6, amountLen);

		}

		amountLen = formattedAmount.length();
		if (amountLen > 9) {
			formattedAmount = formattedAmount.substring(0, amountLen - 9) + ","
					+ formattedAmount.substring(amountLen - 9, amountLen);

		}

		if (!formattedAmount.equals(amount)) {

		}
		return formattedAmount;

	}

	/**
	 * Null or empty input, and any value that parses to zero or less, gives "0.00". Text that is
	 * not a number makes Double.parseDouble throw NumberFormatException out of this method.
	 */
	public static String formatAmountSafe(String amount) {

		String formattedAmount = "0.00";
		if (amount != null && amount.length() > 0) {

			double dbl_number = Double.parseDouble(amount);
			// Rounds to exactly two decimals before formatting, so formatAmount always receives a
			// two-decimal form. For example, 1234.5 becomes "1234.50" and then "1,234.50".
			if (dbl_number > 0) {
				formattedAmount = String.format("%.2f", dbl_number);
				formattedAmount = formatAmount(formattedAmount);
				if (formattedAmount == null) {
					formattedAmount = "0.00";
				}
			}
		}
		return formattedAmount;
	}

	/**
	 * Hashes the string's bytes with SHA-256, using the platform default charset. The 32-byte
	 * digest is then passed through the two TextEncoder steps below, and their output is the
	 * return value.
	 */
	public static String sha256Hex(String val) throws NoSuchAlgorithmException {

		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] hash = md.digest(val.getBytes());

		String hashStr = TextEncoder.encodeBytes(hash);

		return TextEncoder.encodeText(hashStr);
	}

	/**
	 * Replaces X, F, x and f with '0', so masked card digits still match the numeric checks in
	 * detectCardBrand. A null input throws inside the try, and the null is returned unchanged.
	 */
	private static String maskFillerChars(String input) {
		try {
			input = input.replace("X", "0").replace("F", "0").replace("x", "0").replace("f", "0");
		} catch (Exception _ex) {
			// can do nothing
		}

		return input;
	}

	/**
	 * simple & complex crypt implementations.
	 * Schema 1 is simple, 2 randomized, 3 composite; mode 1 packs, any other mode unpacks.
	 */
	public static String cryptWithMode(String _data, int _encryptSchemaSelect, int _encryptCipherModeSelect) throws Exception {

		// The schema number picks the cipher implementation handed to CipherFactory's select.
		// Callers must pass 1, 2 or 3, because any other value leaves no cipher to use.
		Cipher cipher = null;
		if (_encryptSchemaSelect == 1)
			cipher = CipherFactory.getInstance().select(new SimpleCipher());

		else if(_encryptSchemaSelect == 2)
			cipher = CipherFactory.getInstance().select(new RandomizedCipher());
		else if(_encryptSchemaSelect == 3)
			cipher = CipherFactory.getInstance().select(new CompositeCipher());

		String data;
		// Mode 1 calls pack. Every other mode value calls unpack with a fresh one-byte array as
		// its second argument.
		if (_encryptCipherModeSelect == 1)
			data = cipher.pack(_data);
		else
			data = cipher.unpack(_data, new byte[1]);

		return data;
	}
	/**
	 * encrypt/decrypt use schema 1 with modes 1 and 0, and the WithMode2 pair use schema 2, so
	 * data packed by one pair must be unpacked by the same pair.
	 */
	public static String encrypt(String input) throws Exception {
		return cryptWithMode(input, 1, 1);
	}

	public static String encryptWithMode2(String _data, Context _applicationContext) throws Exception {


		return cryptWithMode(_data, 2, 1);
	}

	/**
	 * View.generateViewId() replacement.
	 *
	 * @return a generated value for api level < 17.
	 */
	public static int generateViewId() {
		// View.generateViewId exists from API 17. Older devices use the local counter instead.
		if (Build.VERSION.SDK_INT < 17) {
			return nextIdValue();
		}
		return View.generateViewId();
	}
	/**
	 * Looks up the user-facing text for an SDK error code in English or the alternate language.
	 * The language comes from the private shared preferences file named in the call, under the key
	 * "language". If reading it fails, for example with a null context, "en" is kept.
	 */
	public static String getErrorMessage(Context _applicationContext, int code){
			String language = "en";
			try {
				SharedPreferences prefs = _applicationContext.getSharedPreferences("mswipeprefrences", Context.MODE_PRIVATE);
				language = prefs.getString("language", "en");
			}
			catch (Exception ex){

			}

			// An unknown code leaves this empty, so the method returns "" rather than null. Any
			// stored language value other than "en", compared without case, selects the second
			// branch of each case.
			String errmsg = "";
		try {
			switch (code) {
				case 20001:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "msgw";
					}
					else
						errmsg = "MSGW";
					break;
				case 20002:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "invalid mswipe listener handler.";
					}
					else
						errmsg = "अवैध कड़ी चोट श्रोता हैंडलर।";
					break;
				case 20003:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "data decryption error.";
					}
					else
						errmsg = "डेटा डिक्रिप्शन गलती";
					break;
				case 20004:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "data encryption error.";
					}
					else
						errmsg = "डेटा एन्क्रिप्शन गलती";
					break;
				case 20005:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "invalid response from the mswipe server, please try " +
								" again.";
					}
					else
						errmsg = "mswipe सर्वर से अमान्य प्रतिक्रिया, पुन: प्रयास करें।";
					break;
				case 20006:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "multiple request exceeds.";
					}
					else
						errmsg = "कई अनुरोध से अधिक";
					break;
				case 20007:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "invalid session tokenizer.";
					} else
						errmsg = "अवैध सत्र tokenizer।";
					break;
				case 20008:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "duplicate transactions exceeds, please execute the " +
								"transaction by using the card again.";
					}
					else
						errmsg = "डुप्लीकेट लेनदेन से अधिक है, तो कृपया कार्ड का उपयोग करके फिर से लेनदेन निष्पादित।";
					break;
				case 20009:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "msln";
					}else
						errmsg = "MSLN";
					break;
				case 20010:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "unable to login, please try again.";
					}
					else
						errmsg = "लॉग इन करने में असमर्थ, कृपया पुनः प्रयास करें";
					break;
				case 20011:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "error processing your change password request.";
					}
					else
						errmsg = "आपके पासवर्ड बदलें अनुरोध संसाधित करने में त्रुटि।";
					break;
				case 20012:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "mscs";
					}
					else
						errmsg = "MSCS";
					break;
				case 20013:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "Invalid Invoice No.";
					}
					else
						errmsg = "अवैध चालान नं";
					break;
				case 20014:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "invalid reference id.";
					}
					else
						errmsg = "अवैध संदर्भ आईडी।";
					break;
				case 20015:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "transaction has been auto reversed.";
					}
					else
						errmsg = "लेनदेन ऑटो उलट दिया गया है।";
					break;
				case 20016:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "error in processing card sale.";
					}
					else
						errmsg = "प्रसंस्करण कार्ड बिक्री में त्रुटि।";
					break;
				case 20017:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "invalid mswipe device controller handler.";
					}
					else
						errmsg = "अवैध mswipe डिवाइस नियंत्रक हैंडलर";
					break;
				case 20018:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "invalid mswipe controller handler.";
					}
					else
						errmsg = "अवैध mswipe नियंत्रक हैंडलर";
					break;
				case 20019:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "mscssg";
					}
					else
						errmsg = "mscssg";
					break;
				case 20020:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "error in uploading the receipt to mswipe server.";
					}
					else
						errmsg = "सर्वर mswipe को प्राप्ति अपलोड करने में त्रुटि";
					break;
				case 20021:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "receipt successfully uploaded.";
					}
					else
						errmsg = "रसीद सफलतापूर्वक अपलोड";
					break;
				case 20022:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "unable to uploaded receipt to mswipe server.";
					}
					else
						errmsg = "mswipe सर्वर से रसीद अपलोड करने में असमर्थ है।";
					break;
				case 20023:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "error in processing the void sale request.";
					}
					else
						errmsg = "शून्य बिक्री अनुरोध संसाधित करने में त्रुटि।";
					break;
				case 20024:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "error in processing the preAuth sale request.";
					}
					else
						errmsg = "पूर्वप्राधिकार बिक्री अनुरोध संसाधित करने में त्रुटि।";
					break;
				case 20025:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "error in processing the refund sale request.";
					}
					else
						errmsg = "वापसी बिक्री अनुरोध संसाधित करने में त्रुटि।";
					break;
				case 20026:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "mslt";
					}
					else
						errmsg = "mslt";
					break;
				case 20027:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "error in processing the last transaction request.";
					}
					else
						errmsg = "पिछले लेनदेन अनुरोध संसाधित करने में त्रुटि।";
					break;
				case 20028:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "msvt";
					}
					else
						errmsg = "msvt";
					break;
				case 20029:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "unable to validate the order id, please try gain.";
					}
					else
						errmsg = "आदेश आईडी को मान्य करने में असमर्थ है, पुन: प्रयास करें।";
					break;
				case 20030:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "no preauth sale data found on the mswipe's server.";
					}
					else
						errmsg = "कोई पूर्वप्राधिकार बिक्री डेटा mswipe's सर्वर पर पाया";
					break;
				case 20031:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "the cash sale history was not processed successfully." +
								" please try again.";
					}
					else
						errmsg = "नकद बिक्री इतिहास सफलतापूर्वक क्रियान्वित नहीं किया गया था। कृपया पुन: प्रयास करें।";
					break;
				case 20032:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "error in processing the cash sale request.";
					}
					else
						errmsg = "नकद बिक्री अनुरोध संसाधित करने में त्रुटि ।";
					break;
				case 20033:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "the history was not processed successfully, please " +
								"try again.";
					}
					else
						errmsg = "इतिहास सफलतापूर्वक क्रियान्वित नहीं किया गया था, पुन: प्रयास करें ।";
					break;
				case 20034:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "the summary was not processed successfully, please " +
								"try again.";
					}
					else
						errmsg = "सारांश सफलतापूर्वक क्रियान्वित नहीं किया गया था, पुन: प्रयास करें ।";
					break;
				case 20035:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "no data found.";
					}
					else
						errmsg = "कोई डेटा नहीं मिला।";
					break;
				case 20036:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "No Cash sale history found on the Mswipe server.";
					}
					else
						errmsg = "कोई नकद बिक्री इतिहास Mswipe सर्वर पर पाया";
					break;
				case 20037:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "MSNW";

					}
					else
						errmsg = "MSNW";

					break;
				case 20038:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "error in processing the emi sale request.";
					}
					else
						errmsg = "शून्य बिक्री अनुरोध संसाधित करने में त्रुटि।";

					break;
				case 20039:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "the receipt was successfully resent.";
					}
					else
						errmsg = "the receipt was successfully resent.";

					break;
				case 20040:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "error in processing the resend receipt request.";
					}else
						errmsg = "error in processing the emi sale request.";

					break;
				case 804:
					if (language.equalsIgnoreCase("en")) {
						// Codes 804 and 803 return text with a %s placeholder, which the caller
						// must fill, for example with String.format(msg, code).
						errmsg = "no response received after transaction post to mswipe / read timeout, please check last tx status (error code %s).";
					}
					else
						errmsg = "लेन-देन के पद mswipe करने के लिए / पढ़ मध्यांतर के बाद प्राप्त कोई जवाब नहीं है, पिछले TX स्थिति की जाँच कृपया (एरर कोड %s)";
					break;
				case 803:
					if (language.equalsIgnoreCase("en")) {
						errmsg = "internet connection reset during a transaction, please check last tx status (error code %s).";
					}
					else
						errmsg = "एक सौदे के दौरान इंटरनेट कनेक्शन रीसेट, पिछले TX स्थिति की जाँच कृपया (एरर कोड %s)";
					break;

				default:
					break;
			}
		}
		catch (Exception ex){

		}
		return errmsg;
	}
	/**
	 * Inverse of encryptWithMode2: schema 2, mode 0.
	 */
	public static String decryptWithMode2(String _data, Context _applicationContext) throws Exception {

		return cryptWithMode(_data, 2, 0);

	}
	/**
	 * Inverse of encrypt: schema 1, mode 0.
	 */
	public static String decrypt(String data) throws Exception {
		return cryptWithMode(data, 1, 0);
	}

	/**
	 * Generate a value suitable for use in setId(int) This value will not collide with ID values generated at build time
	 * by aapt for R.id.
	 *
	 * @return a generated ID value that is different from R.id and View.NO_ID
	 */
	private static int nextIdValue() {
		// Lock-free compare-and-set loop. If another thread moves the counter between the read and
		// the update, compareAndSet fails and the loop rereads it, so each caller gets a distinct
		// value.
		for (;;) {
		    int result = idCounter.get();
		    int newValue = result + 1;
		    if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
		    // Returns the value read before the increment. With the counter at 0x00FFFFFF, that
		    // value is returned and 1 is stored.
		    if (idCounter.compareAndSet(result, newValue)) return result;
		}
    }
	/**
	 * Shows an info dialog with the given title and message.
	 */
	public static void showInfoDialog(Context context, String title, String message) {
		// createDialogWithButtons already shows the dialog. This method then adds the back-key
		// listener and calls show again.
		Dialog d = createDialogWithButtons(context, title, message,
				DialogType.CUSTOM_DLG_TYPE_SHOW_DLG_INFO,
				context.getString(R.string.ok),
				context.getString(R.string.cancel));

		d.setOnKeyListener(new BackKeyDismissListener());
		d.show();
	}

	/**
	 * Selects which parts of ms_customdlg are visible and which click listeners
	 * createDialogWithButtons attaches.
	 */
	public enum DialogType{
		CUSTOM_DLG_TYPE_SHOW_DLG_INFO,
		CUSTOM_DLG_TYPE_RETURN_DLG_INFO,
		CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION,
		CUSTOM_DLG_TYPE_RETURN_DLG_WITH_ACTIONS
	}

	/**
	 * Uses the localized OK and Cancel strings as button labels.
	 */
	public static Dialog createDialog(Context context, String title,
			String message, DialogType dialogType) {
		return createDialogWithButtons(context,title,message,dialogType,context.getString(R.string.ok),context.getString(R.string.cancel));
	}

	public static Dialog createDialogWithButtons(Context context, String title, String message, DialogType dialogType,
			String okButtonText, String cancelButtonText) {
        // Builds the dialog from ms_customdlg, styles its title and message with SdkConfig
        // typefaces, sets the button labels, and then applies the dialogType settings below.
        Dialog dlg = new Dialog(context, R.style.StyleCustomDlg_white);
		dlg.setContentView(R.layout.ms_customdlg);
		// Touching outside and the back key cannot close this dialog, so it closes only through
		// the click listeners attached below or through the caller.
		dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);

		SdkConfig config = SdkConfig.getInstance();
		TextView txtHeading = (TextView)dlg.findViewById(R.id.customdlg_sdk_TXT_title);
		txtHeading.setText(title);
		txtHeading.setTypeface(config.robotoRegular);

		TextView txtInfo = (TextView)dlg.findViewById(R.id.customdlg_sdk_TXT_Info);
		txtInfo.setText(message);
		txtInfo.setTypeface(config.robotoRegular);
		RelativeLayout ok_dlg = (RelativeLayout)dlg.findViewById(R.id.customdlg_sdk_RLT_yes);
		RelativeLayout cancel_dlg = (RelativeLayout)dlg.findViewById(R.id.customdlg_sdk_RLT_no);

		Button okButton = (Button)dlg.findViewById(R.id.customdlg_sdk_BTN_yes);
		okButton.setText(okButtonText);

		Button cancelButton = (Button)dlg.findViewById(R.id.customdlg_sdk_BTN_no);
		cancelButton.setText(cancelButtonText);

		// An info dialog hides the cancel area and the divider view, and clicking the OK area runs
		// DialogDismissClickListener.
		if (dialogType == DialogType.CUSTOM_DLG_TYPE_SHOW_DLG_INFO) {

			RelativeLayout cancelRLRT = (RelativeLayout)dlg.findViewById(R.id.customdlg_sdk_RLT_no);
			cancelRLRT.setVisibility(View.GONE);

			View view = dlg.findViewById(R.id.customdlg_sdk_view);
			view.setVisibility(View.GONE);

			okButton = (Button)dlg.findViewById(R.id.customdlg_sdk_BTN_yes);
			okButton.setText(okButtonText);

			ok_dlg.setOnClickListener(new DialogDismissClickListener(dlg));
		} else if (dialogType == DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_INFO) {

			// Hidden like the info case, but no listener is attached to the OK area, so the caller
			// must add one to close the dialog.
			RelativeLayout cancelRLRT = (RelativeLayout)dlg.findViewById(R.id.customdlg_sdk_RLT_no);
			cancelRLRT.setVisibility(View.GONE);
			
			View view = dlg.findViewById(R.id.customdlg_sdk_view);
			view.setVisibility(View.GONE);
		} else if (dialogType == DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_CONFIRMATION) {
			// A confirmation shows the cancel area and attaches DialogCloseClickListener to it.
			// The OK area still needs a listener from the caller.
			RelativeLayout cancelRLRT = (RelativeLayout)dlg.findViewById(R.id.customdlg_sdk_RLT_no);
			cancelRLRT.setVisibility(View.VISIBLE);

			

			cancel_dlg.setOnClickListener(new DialogCloseClickListener(dlg));
			
		} else if (dialogType == DialogType.CUSTOM_DLG_TYPE_RETURN_DLG_WITH_ACTIONS) {
			// Clears the compound drawables on both buttons and sets the No label to 20 scaled
			// pixels, the default unit of setTextSize(float). Its cancel area gets
			// DialogDismissOnClickListener.
			Button btnOk = (Button)dlg.findViewById(R.id.customdlg_sdk_BTN_yes);
            btnOk.setCompoundDrawables(null, null, null, null);

            Button btnNo = (Button)dlg.findViewById(R.id.customdlg_sdk_BTN_no);
            btnNo.setCompoundDrawables(null, null, null, null);
            btnNo.setTextSize(20);
			
			RelativeLayout cancelRLRT = (RelativeLayout)dlg.findViewById(R.id.customdlg_sdk_RLT_no);
			cancelRLRT.setVisibility(View.VISIBLE);

            cancel_dlg.setOnClickListener(new DialogDismissOnClickListener(dlg));
		}

		// Stretches the window to full width and fits the height to the content. It must run after
		// setContentView, so the window already holds the layout.
		dlg.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// The dialog is already visible when it is returned. Callers that add listeners do so
		// while it is on screen.
		dlg.show();
	    
		return dlg;
	}

	/**
	 * Builds a message-only dialog from ms_customsdkdlg. It is not shown here, so the caller must
	 * call show().
	 */
	public static Dialog createSdkDialog(Context context, String message) {

        Dialog sdkdlg = new Dialog(context, R.style.styleCustDlg);
        sdkdlg.setContentView(R.layout.ms_customsdkdlg);
        sdkdlg.setCanceledOnTouchOutside(false);
		// The dialog is cancelable, but back-key events first reach BackKeyListener.
		sdkdlg.setOnKeyListener(new BackKeyListener());
        sdkdlg.setCancelable(true);

		TextView txtHeading = (TextView)sdkdlg.findViewById(R.id.ms_customapplicationdlg_TXT_title);
        txtHeading.setText(message);

        return sdkdlg;
	}
	/**
	 * Create an application dialog.
	 */
	public static  Dialog createApplicationDialog(Context context, String message, String leftMessage, String rightMessage) {

        // Builds a two-button dialog whose message uses the bold typeface and whose buttons use
        // the regular one. leftMessage labels the yes button and rightMessage the no button.
        Dialog appdialog = new Dialog(context, R.style.StyleCustomDlg_white);
        appdialog.setContentView(R.layout.ms_application_cust_dialog);
        appdialog.setCanceledOnTouchOutside(false);
		// Back-key events go to BackKeyCheckListener before the cancelable setting applies.
		appdialog.setOnKeyListener(new BackKeyCheckListener());
        appdialog.setCancelable(true);

		SdkConfig config = SdkConfig.getInstance();

		TextView txtInfo = (TextView)appdialog.findViewById(R.id.application_customdlg_TXT_Info);
		txtInfo.setText(message);
		txtInfo.setTypeface(config.robotoBold);
		
		Button okButton = (Button)appdialog.findViewById(R.id.application_customdlg_BTN_yes);
		okButton.setText(leftMessage);
		okButton.setTypeface(config.robotoRegular);

		Button cancelButton = (Button)appdialog.findViewById(R.id.application_customdlg_BTN_no);
		cancelButton.setText(rightMessage);
		cancelButton.setTypeface(config.robotoRegular);
		
		appdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Returned unshown and with no button listeners. The caller finds the buttons by their
		// IDs, attaches handlers and calls show().
		return appdialog;
	}

    /**
     * Detect the card brand using card number & bin range.
     */
    public static CardType detectCardBrand(String cardNumber, String binRange) {

        // Masking runs first so that a number such as "4111XXXXXXXX1111" is checked as
        // "4111000000001111", which the Visa pattern accepts.
        cardNumber = maskFillerChars(cardNumber);
        binRange = maskFillerChars(binRange);

        // check bin range.
        try {
            // A BIN from 222100 to 272099 is the Mastercard 2-series range, and that result wins
            // over every prefix check. For example, "2221XX" becomes "222100" and returns MASTER.
            // A null or non-numeric BIN throws NumberFormatException, which is caught, so the card
            // number alone decides.
            int bin = Integer.parseInt(binRange);
            if(bin >= 222100 && bin <= 272099)
                return CardType.MASTER;
        }
        catch (Exception ex){

        }

        // These prefixes are tested before every pattern below, so numbers starting 36, 60, 64 or
        // 65 return RUPAY and never reach the Diners, Discover or Maestro patterns. For example,
        // "6011..." returns RUPAY.
        if (cardNumber.startsWith("11") || cardNumber.startsWith("22")
                || cardNumber.startsWith("36") || cardNumber.startsWith("50")
                || cardNumber.startsWith("60") || cardNumber.startsWith("64")
                || cardNumber.startsWith("65"))
            return CardType.RUPAY;

        // Each pattern needs a minimum count of digits after its prefix and only digits
        // throughout. Visa needs a 4 followed by at least six digits, so a short or non-digit
        // string falls through.
        if(cardNumber.matches("^4[0-9]{6,}$"))
            return CardType.VISA;
        if(cardNumber.matches("^5[1-5][0-9]{5,}$"))
            return CardType.MASTER;
        if(cardNumber.matches("^3[47][0-9]{5,}$"))
            return CardType.EXPRESS;
        if(cardNumber.matches("^3(?:0[0-5]|[68][0-9])[0-9]{4,}$"))
            return CardType.DINERS;
        if(cardNumber.matches("^6(?:011|5[0-9]{2})[0-9]{3,}$"))
            return CardType.DISCOVER;
        if(cardNumber.matches("^(?:2131|1800|35[0-9]{3})[0-9]{3,}$"))
            return CardType.JCB;
        // Maestro needs a listed four-digit prefix followed by 8 to 15 digits, 12 to 19 characters
        // in all.
        if (cardNumber.matches("^(5018|5020|5038|5612|5893|6304|6759|6761|6762|6763|0604|6390|6220)[0-9]{8,15}$"))
            return CardType.MAESTRO;

        // Returned when no BIN range, prefix or pattern matched.
        return CardType.UNKNOWN;
    }

    /**
     * Builds a new string that keeps every character except each occurrence of c. For example,
     * removing '.' from "12.50" gives "1250".
     */
    public static String removeChar(String s, char c) {

        String r = "";

        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != c)
                r += s.charAt(i);
        }
        return r;
    }

    /**
     * Parses with fromFormat and formats with toFormat, both in Locale.ENGLISH, so month and day
     * names are English whatever the device locale is.
     */
    public static String reformatDate(String date, String fromFormat, String toFormat) {

        try {

            SimpleDateFormat fromDateFormat = new SimpleDateFormat(fromFormat, Locale.ENGLISH);
            Date fromDate = fromDateFormat.parse(date);

            SimpleDateFormat toDateFormat = new SimpleDateFormat(toFormat, Locale.ENGLISH);
            date = toDateFormat.format(fromDate);
        } catch (Exception ex) {
            // On a parse failure the input string is kept as it is, and it is still lowercased
            // below.
            ex.printStackTrace();
        }
        // The result is lowercased in every case, so a month name such as "Mar" comes back as
        // "mar".
        return date.toLowerCase();
    }
}
