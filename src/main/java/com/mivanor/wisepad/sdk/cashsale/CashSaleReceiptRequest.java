/*
 * Sends a cash-sale receipt over the WebSocket client and turns the reply into a
 * CashSaleReceiptResponseData posted to the listener. submitReceipt checks its inputs, encrypts an
 * inner receipt XML with mode 2, wraps it in an outer request and sends it as text. closeOnError
 * takes the raw reply. There, checkResponse decrypts the reply into responseValues, the map is
 * cleared, parseXmlResponse refills it and sendTimeoutError reads it. These steps share
 * responseValues, so they must run in that order.
 */
package com.mivanor.wisepad.sdk.cashsale;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import common.codec.binary.text.ByteCodec;

import com.mivanor.sdk.network.WebSocketClient;
import com.mivanor.wisepad.sdk.MSWisepadController;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.CashSaleReceiptResponseData;
import com.mivanor.wisepad.sdk.data.SdkConfig;
import com.mivanor.wisepad.sdk.error.ClientException;
import com.mivanor.wisepad.sdk.error.NetworkException;
import com.mivanor.wisepad.sdk.error.SdkException;
import com.mivanor.wisepad.sdk.error.ServerException;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CashSaleReceiptRequest extends WebSocketClient
{
    MSWisepadControllerResponseListener listener = null;
    private Context context = null;
    /**
     * Holds the decrypted reply under "TxMessage" after checkResponse; once cleared, it holds the
     * tag texts that parseXmlResponse stores and sendTimeoutError reads.
     */
    private HashMap<String, String> responseValues = new HashMap<String, String>();

    public CashSaleReceiptRequest(Context context, MSWisepadControllerResponseListener listener)
    {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns an empty string on success after storing the decrypted reply under "TxMessage". A
     * reply starting with "false" in any case throws a ClientException with error number 100
     * carrying the text after the sixth character, e.g. "false:Rejected" gives "Rejected"; a bare
     * "false" uses message 20005. A failed decryption throws a NetworkException with error number
     * 102.
     */
    protected String checkResponse(String response)
            throws Exception
    {
        try
        {
            StringBuffer prefix = new StringBuffer();
            for (int i = 0; (i < 5) && (response.length() >= 5); i++)
                prefix.append(response.charAt(i));
            if (prefix.toString().equalsIgnoreCase("false"))
            {
                String message = response.length() > 6 ? response.substring(6)
                        : WisepadUtils.getErrorMessage(this.context, 20005);
                throw new ClientException(message, 100, WisepadUtils.getErrorMessage(this.context, 20001));
            }
        }
        catch (ClientException clientException)
        {
            clientException.printStackTrace();
            StringWriter writer = new StringWriter();
            clientException.printStackTrace(new PrintWriter(writer));
            clientException.setDetail(writer.toString());
            throw clientException;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw exception;
        }
        try
        {
            String txMessage = WisepadUtils.decryptWithMode2(response, this.context);
            this.responseValues.put("TxMessage", txMessage == null ? "" : txMessage);
            return "";
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            StringWriter writer = new StringWriter();
            exception.printStackTrace(new PrintWriter(writer));
            SdkException networkException = new NetworkException(WisepadUtils.getErrorMessage(this.context, 20003), 102, WisepadUtils.getErrorMessage(this.context, 20001));
            networkException.setDetail(writer.toString());
            networkException.printStackTrace();
            throw networkException;
        }
    }

    /**
     * Stores the text of each direct child of the first "zz" element, keyed by tag name, and adds
     * a "zz" entry; an empty child maps to "". For <zz><ErrMsg>Declined</ErrMsg></zz> the map
     * becomes {zz="", ErrMsg="Declined"}. It returns an empty string whenever parsing does not
     * throw.
     */
    protected String parseXmlResponse(String xml)
            throws Exception
    {
        XmlPullParser parser = Xml.newPullParser();
        try
        {
            parser.setInput(new StringReader(xml));
            // event types: 1 end of document, 2 start tag, 3 end tag, 4 text
            int eventType = 2;
            // nesting level of "zz" elements; values are read from the children of the first one
            int depth = 0;
            while (eventType != 1)
            {
                eventType = parser.next();
                switch (eventType)
                {
                    default:
                        break;
                    case 2:
                        String startName = parser.getName().toString();
                        if (depth == 1)
                        {
                            // The event after a child's start tag is read here, so it does not
                            // pass through the switch; a child whose first content is another tag
                            // gets no entry.
                            eventType = parser.next();
                            if (eventType == 4)
                            {
                                String text = parser.getText();
                                this.responseValues.put(startName, text == null ? "" : text);
                            }
                            else if (eventType == 3)
                                this.responseValues.put(startName, "");
                        }
                        // Checked before the depth-zero case so the first "zz" raises depth only
                        // once; nested "zz" elements push depth above one, which stops their
                        // children being recorded.
                        if ((depth > 0) && (startName.trim().equalsIgnoreCase("zz")))
                            depth++;
                        if ((depth == 0) && (startName.trim().equalsIgnoreCase("zz")))
                        {
                            depth++;
                            this.responseValues.put("zz", "");
                        }
                        break;
                    case 3:
                        String endName = parser.getName().toString();
                        if ((depth == 1) && (endName.trim().equalsIgnoreCase("zz")))
                            depth = -1;
                        if ((depth > 1) && (endName.trim().equalsIgnoreCase("zz")))
                            depth--;
                        break;
                }
            }
            return "";
        }
        catch (IOException ioException)
        {
            ioException.printStackTrace();
            throw ioException;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            throw exception;
        }
    }

    /**
     * Turns the parsed map into the final message: no "zz" entry gives message 20005, a non-empty
     * "ErrMsg" gives that text, an empty "ErrMsg" gives 20005, and no "ErrMsg" gives "", meaning
     * success.
     */
    protected String sendTimeoutError()
            throws Exception
    {
        if (this.responseValues.get("zz") == null)
            return WisepadUtils.getErrorMessage(this.context, 20005);
        String errorMessage = this.responseValues.get("ErrMsg");
        if (errorMessage != null)
            return errorMessage.length() == 0 ? WisepadUtils.getErrorMessage(this.context, 20005) : errorMessage;
        return "";
    }

    /**
     * Checks serial, user id and listener in that order, throwing a ServerException with error
     * number 106, 107 or 101 before anything is sent; a null serial or user id throws
     * NullPointerException instead.
     */
    public void submitReceipt(String userId, String deviceSerial, String receiptReference, String receiptRecipient, byte[] sessionToken, MSWisepadController.NETWORK_SOURCE networkSource)
            throws Exception
    {
        if (deviceSerial.length() == 0)
            throw new ServerException(WisepadUtils.getErrorMessage(this.context, 20007), 106, WisepadUtils.getErrorMessage(this.context, 20001));
        if (userId.length() == 0)
            throw new ServerException(WisepadUtils.getErrorMessage(this.context, 20014), 107, WisepadUtils.getErrorMessage(this.context, 20001));
        if (this.listener == null)
            throw new ServerException(WisepadUtils.getErrorMessage(this.context, 20002), 101, WisepadUtils.getErrorMessage(this.context, 20001));
        WisepadUtils.resolveNetworkSource(this.context, networkSource);
        try
        {
            // SdkConfig.deviceSerial is a shared static that CompositeCipher and RandomizedCipher
            // read, so it is set before any encryption in this block.
            SdkConfig.deviceSerial = deviceSerial;
            // Inner receipt: device model, reference, recipient, a fixed "True" and an empty
            // element inside a "zz" root; it travels encrypted with mode 2 inside the outer
            // request.
            String receiptXml = "<zz>" + "<a>" + SdkConfig.deviceModel + "</a>"
                    + "<b>" + receiptReference + "</b>"
                    + "<c>" + receiptRecipient + "</c>"
                    + "<d>True</d>"
                    + "<e></e>"
                    + "</zz>";
            // The user id, SDK version and serial are each encrypted separately, while the session
            // token is only ByteCodec-encoded and read as UTF-8 text.
            String requestXml = "<d act=\"wm45\">" + "<a>"
                    + "<b>" + WisepadUtils.encrypt(userId) + "</b>"
                    + "<c>" + WisepadUtils.encrypt(AppPreferences.getSdkVersion()) + "</c>"
                    + "<d>" + WisepadUtils.encrypt(deviceSerial) + "</d>"
                    + "<e>" + new String(ByteCodec.encode(sessionToken), "UTF-8") + "</e>"
                    + "</a>"
                    + "<b><c>" + WisepadUtils.encryptWithMode2(receiptXml, this.context) + "</c></b>"
                    + "</d>";
            sendText(requestXml);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            StringWriter writer = new StringWriter();
            exception.printStackTrace(new PrintWriter(writer));
            // Any failure while building or sending becomes a NetworkException with error number
            // 104; the checks above sit outside this try and keep their own numbers.
            SdkException networkException = new NetworkException(WisepadUtils.getErrorMessage(this.context, 20004), 104, WisepadUtils.getErrorMessage(this.context, 20001));
            networkException.setDetail(writer.toString());
            throw networkException;
        }
    }

    /**
     * A non-empty errorMessage from the caller skips all reply parsing and is reported as a
     * failure. A non-empty errorNo sets errorCode to message 20037; otherwise errorNo becomes "0".
     */
    @Override
    public void closeOnError(String response, String errorMessage, String errorNo)
    {
        String errorCode = "";
        if ((errorNo != null) && (errorNo.length() > 0))
            errorCode = WisepadUtils.getErrorMessage(this.context, 20037);
        else
            errorNo = "0";
        if (errorMessage.length() == 0)
            try
            {
                errorMessage = checkResponse(response);
                if (errorMessage.length() == 0)
                {
                    String txMessage = this.responseValues.get("TxMessage");
                    if (txMessage == null)
                    {
                        errorMessage = WisepadUtils.getErrorMessage(this.context, 20005);
                        errorNo = "102";
                        errorCode = WisepadUtils.getErrorMessage(this.context, 20001);
                    }
                    else
                    {
                        // Clears "TxMessage" so that sendTimeoutError sees only tags from the
                        // decrypted XML.
                        this.responseValues.clear();
                        errorMessage = parseXmlResponse(txMessage);
                        // parseXmlResponse returns an empty string whenever it does not throw, so
                        // sendTimeoutError decides the outcome on this path.
                        if (errorMessage.length() == 0)
                            errorMessage = sendTimeoutError();
                    }
                }
            }
            catch (ClientException clientException)
            {
                errorNo = "" + clientException.getErrorNo();
                errorCode = clientException.getErrorCode();
                errorMessage = clientException.getMessage();
            }
            catch (NetworkException networkException)
            {
                errorNo = "" + networkException.getErrorNo();
                errorCode = networkException.getErrorCode();
                errorMessage = networkException.getMessage();
            }
            catch (Exception exception)
            {
                // Any other exception, such as an XML parsing error, maps to error number 101 with
                // messages 20019 and 20020.
                errorNo = "101";
                errorCode = WisepadUtils.getErrorMessage(this.context, 20019);
                errorMessage = WisepadUtils.getErrorMessage(this.context, 20020);
            }
        Handler handler = new Handler(this.context.getMainLooper());
        CashSaleReceiptResponseData data = new CashSaleReceiptResponseData();
        if (errorMessage.length() > 0)
        {
            data.setResponseStatus(false);
            data.setResponseFailureReason(errorMessage);
            if ((errorNo != null) && (errorNo.length() > 0))
                data.setErrorNo(Integer.parseInt(errorNo));
            data.setErrorCode(errorCode);
        }
        else
        {
            data.setResponseStatus(true);
            data.setResponseSuccessMessage(WisepadUtils.getErrorMessage(this.context, 20021));
        }
        handler.post(new CashSaleReceiptDelivery(this, data));
    }
}
