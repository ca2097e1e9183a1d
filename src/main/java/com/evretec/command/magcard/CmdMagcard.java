/*
 * Drives a card reader with two-byte commands: the first byte is always 0xD1 and the second
 * selects the operation. Each command goes through the shared Transfer instance with a parameter
 * array and a wait value, which is 1000 for most commands. Each method builds its request bytes
 * and sends them. It throws SDKException with the response code unless that code matches the first
 * OK code, then decodes the response parameters. Search starts with searchCard and ends with
 * stopSearch. The two track readers walk a cursor through fixed-length fields and fields prefixed
 * by a two-byte length.
 */
package com.evretec.command.magcard;

import android.os.Build;
import android.util.Log;

import com.evretec.command.Transfer;
import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.card.CardTimerTask;
import com.evretec.smartposapi.card.RFSearchResult;
import com.evretec.smartposapi.magcard.CardInfo;
import com.evretec.utils.BinaryUtils;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.StringUtil;

public class CmdMagcard extends CommandBase {
  /**
   * Shared instance, created lazily by getInstance and never reset here.
   */
  private static CmdMagcard instance;

  /**
   * Builds the instance on the first call and returns that same object on later calls.
   */
  public static CmdMagcard getInstance() {

    if (instance == null) {
      instance = new CmdMagcard();
    }
    return instance;
  }

  /**
   * Sends the same D1 07 command as openMagCardReader, but with parameter 1 instead of 0. Success
   * returns nothing; failure throws SDKException.
   */
  public void colsedMagCardReader() throws SDKException {
    byte[] cmd = { (byte) 0xD1, 7 };// 命令码

    byte[] reqParams = { 1 };

    Response2 response = Transfer.getInstance().translate(cmd, reqParams,
        1000, 0);

    if (!response.getRespCode().equals(SDKException.TERMINAL_CMD_RSP_CODE_OK[0])) {
      throw new SDKException(response.getRespCode());
    }
  }

  /**
   * 取插卡状态
   * @throws SDKException 
   * */
  public int getInsertCardStatus() throws SDKException {
    // Command D1 09 takes no parameters. The status is the first response byte widened as a signed
    // byte, so 0x80 comes back as -128.
    byte[] cmd = { (byte) 0xD1, 9 };// 命令码

    Response2 response = Transfer.getInstance().translate(cmd, null,
        1000, 0);

    if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
      throw new SDKException(response.getRespCode());
    }
    // The response must carry at least one parameter byte, or this index throws.
    return response.getParams()[0];
  }

  /**
   * 取感应状态
   * @throws SDKException 
   * */
  public RFSearchResult getRFCardStatus() throws SDKException {
    // Command D1 10 takes no parameters. Only status byte 4 yields a result; any other status, or
    // no parameters, returns null, so callers must check for it.
    byte[] cmd = { (byte) 0xD1, 10 };// 命令码

    Response2 response = Transfer.getInstance().translate(
        cmd, null, 1000, 0);

    if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
      throw new SDKException(response.getRespCode());
    }
    // 返回参数
    byte[] params = response.getParams();
    RFSearchResult RFSearchResult = null;

    if (params == null || params[0] != 4) {
      return RFSearchResult;
    }
    RFSearchResult = new RFSearchResult();
    // After the status byte come one card type byte, then SNR, ATQA and info. Each of the last
    // three is a length-prefixed field read by getLLVARBuffer, which gives back the field bytes
    // and the offset just past them.
    int cursor = 1;
    RFSearchResult.setCaryType(params[cursor++]);
    ParsedBuffer snrBuffer = this.getLLVARBuffer(params, cursor);
    RFSearchResult.setSNR(snrBuffer.data);
    cursor = snrBuffer.offset;
    // ATQA and info are optional, and parsing stops once the offset reaches the end. A response
    // ending right after the SNR therefore gives only card type and SNR.
    if (cursor >= params.length) {
      return RFSearchResult;
    }
    ParsedBuffer atqaBuffer = this.getLLVARBuffer(params, cursor);
    RFSearchResult.setATQA(atqaBuffer.data);
    if (atqaBuffer.offset < params.length) {
      RFSearchResult.setInfo(this.getLLVARBuffer(params, atqaBuffer.offset).data);
    }
    return RFSearchResult;
  }

  /**
   * 取刷卡状态
   * @throws SDKException 
   * */
  public int getSwipingCardStatus() throws SDKException {
    // Command D1 08, decoded the same way as getInsertCardStatus: first byte, signed.
    byte[] cmd = { (byte) 0xD1, 8 };// 命令码

    Response2 response = Transfer.getInstance().translate(cmd, null,
        1000, 0);

    if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
      throw new SDKException(response.getRespCode());
    }
    return response.getParams()[0];
  }

  public void openMagCardReader() throws SDKException {
    byte[] cmd = { (byte) 0xD1, 7 };// 命令码

    // Flag 0 opens the reader; colsedMagCardReader sends 1 on the same command.
    byte[] reqParams = { 0 };

    Response2 response = Transfer.getInstance().translate(cmd, reqParams,
        1000, 0);

    if (!response.getRespCode().equals(SDKException.TERMINAL_CMD_RSP_CODE_OK[0])) {
      throw new SDKException(response.getRespCode());
    }
  }

  /**
   * 获取加密的磁道数据
   * */
  public CardInfo readTrackDataWithEncrypted(byte keyType, byte encryptilgThirdTrackMode, byte[] token, byte desType, byte workingKey, byte[] vendor, 
      byte[] terminalNo, byte searchMode, byte[] tracks, boolean promptRFCard)throws SDKException {
      // Command D1 05. The token must be exactly 10 bytes, vendor 8 and terminalNo 12, or
      // SDK_CMD_ERROR_PARAM is thrown before anything is sent.
      byte[] cmd = { (byte) 0xD1, 5 };
      if (token == null || vendor == null || terminalNo == null) {
          throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        if(token.length != 10 || vendor.length != 8 || terminalNo.length != 12){
            throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
        }
        int reqParamLen = 0;
        if (tracks != null) {
        	reqParamLen += tracks.length;
        }
        reqParamLen += token.length;
        reqParamLen += vendor.length;
        reqParamLen += terminalNo.length;
        // The extra 8 bytes hold six single-byte fields plus the two-byte track length. The six
        // are keyType, the third-track mode, desType, workingKey, searchMode and the prompt flag.
        // The two length bytes match the two zeros written when tracks is null. With no tracks the
        // request is 30 + 8 = 38 bytes; with 5 track bytes it is 43.
        byte[] reqParams = new byte[reqParamLen + 8];
        
        int cursor = 0;
        reqParams[cursor++] = keyType;
        reqParams[cursor++] = encryptilgThirdTrackMode;
        System.arraycopy(token, 0, reqParams, cursor, token.length);
        cursor += token.length;
        reqParams[cursor++] = desType;
        reqParams[cursor++] = workingKey;
        System.arraycopy(vendor, 0, reqParams, cursor, vendor.length);
        cursor += vendor.length;
        System.arraycopy(terminalNo, 0, reqParams, cursor, terminalNo.length);
        cursor += terminalNo.length;
        reqParams[cursor++] = searchMode;
        //磁道数据
        if (tracks != null) {
        	// Tracks are sent as a len2LLVAR prefix followed by the bytes themselves.
        	byte[] trackLengthByte = LengthUtil.len2LLVAR(tracks.length);
			System.arraycopy(trackLengthByte, 0, reqParams, cursor, trackLengthByte.length);
			cursor += trackLengthByte.length;
			System.arraycopy(tracks, 0, reqParams, cursor, tracks.length);
			cursor += tracks.length;
        } else {
        	// Without tracks, two zero bytes go out as an empty length prefix.
        	reqParams[cursor++] = 0;
        	reqParams[cursor++] = 0;
        }
        // Last byte: 1 to prompt for a contactless card, 0 otherwise.
        reqParams[cursor++] = (byte) (promptRFCard ? 0x01 : 0x00);
      
      Response2 response = Transfer.getInstance().translate(cmd, reqParams, 1000, 0);
      //判断返回码
      if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(response.getRespCode())) {
          throw new SDKException(response.getRespCode());
      }
      
      CardInfo cardInfo = new CardInfo();
      byte[] result = response.getParams();
      Log.d("Command", "result length:" + (result == null ? 0 : result.length));
      // Byte 0 of the response is skipped, and bytes 1 to 10 hold the card number. Bytes 11 to 30
      // are copied into sum, and byte 31 is skipped. The first track length is therefore read from
      // bytes 32 and 33.
      cursor = 0;
      byte[] cardNumBytes = new byte[10];
      System.arraycopy(result, ++cursor, cardNumBytes, 0, cardNumBytes.length);
      // The card number is formatted as hex and every F character is removed. Ten bytes give at
      // most 20 digits, and F nibbles after a shorter number are dropped.
      cardInfo.setCardNo(StringUtil.byte2HexStr(cardNumBytes).replace("F", ""));
      cursor += cardNumBytes.length;
      
      byte[] sum = new byte[20];
      System.arraycopy(result, cursor, sum, 0, sum.length);
      cursor += sum.length;
      cursor += 1;
      
      // Each track is a two-byte length followed by that many bytes. The cursor moves past the
      // length even when it is zero, and a zero-length track is left unset on the CardInfo.
      int oneLen = LengthUtil.llvar2Len(result[cursor++], result[cursor++]);
      Log.d("Command", "oneLen:" + oneLen);
      if (oneLen > 0) {
          byte[] trackData = new byte[oneLen];
          System.arraycopy(result, cursor, trackData, 0, oneLen);
          cursor += oneLen;
          cardInfo.setEncryptedTk1(StringUtil.byteToStr(trackData));
      }
      
      int twoLen = LengthUtil.llvar2Len(result[cursor++], result[cursor++]);
      if (twoLen > 0) {
          byte[] trackData = new byte[twoLen];
          System.arraycopy(result, cursor, trackData, 0, twoLen);
          cursor += twoLen;
          cardInfo.setEncryptedTk2(StringUtil.byteToStr(trackData));
      }
      
      int threeLen = LengthUtil.llvar2Len(result[cursor++], result[cursor++]);
      if (threeLen > 0) {
          byte[] trackData = new byte[threeLen];
          System.arraycopy(result, cursor, trackData, 0, threeLen);
          cursor += threeLen;
          cardInfo.setEncryptedTk3(StringUtil.byteToStr(trackData));
      }
      
      // The next 7 bytes split into a 4-byte valid date and a 3-byte service code, and each
      // becomes a string.
      byte[] twoInfo = new byte[7];
      System.arraycopy(result, cursor, twoInfo, 0, twoInfo.length);
      cursor += twoInfo.length;
      byte[] seven = new byte[4];
      System.arraycopy(twoInfo, 0, seven, 0, 4);
      cardInfo.setValidDate(StringUtil.byteToStr(seven));
      byte[] eight = new byte[3];
      System.arraycopy(twoInfo, 4, eight, 0, 3);
      cardInfo.setServiceCode(StringUtil.byteToStr(eight));
      
      // A 10-byte block and one more length-prefixed field are read to finish the walk. Neither is
      // stored in the returned CardInfo.
      byte[] nine = new byte[10];
      System.arraycopy(result, cursor, nine, 0, nine.length);
      cursor += nine.length;
      int llv = LengthUtil.llvar2Len(result[cursor++], result[cursor++]);
      if (llv > 0) {
          byte[] ten = new byte[llv];
          System.arraycopy(result, cursor, ten, 0, llv);
      }
      return cardInfo;
  }

  /**
   * 读磁道不加密
   * */
  public CardInfo readTrackUnEncrypt(boolean promptRFCard) throws SDKException {
    byte[] cmd = { (byte) 0xD1, 4 };
    // Command D1 04 sends 0x07 and then the prompt flag. The response header matches the encrypted
    // read, so track 1's length again sits at bytes 32 and 33.
    byte[] reqParams = { 0x07, (byte) (promptRFCard ? 0x01 : 0x00) };

    Response2 response = Transfer.getInstance().translate(cmd,
        reqParams, 1000, 0);

    if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].endsWith(response.getRespCode())) {
      throw new SDKException(response.getRespCode());
    }

    CardInfo cardInfo = new CardInfo();
    int cursor = 0;
    byte[] result = response.getParams();
    byte[] one = new byte[10];
    System.arraycopy(result, ++cursor, one, 0, one.length);
    cardInfo.setCardNo(StringUtil.byte2HexStr(one)
        .replace("F", ""));
    cursor += one.length;
    
    byte[] sum = new byte[20];
    System.arraycopy(result, cursor, sum, 0, sum.length);
    cursor += sum.length;
    cursor += 1;
    
    
    int oneLen = LengthUtil.llvar2Len(result[cursor++], result[cursor++]);
    if (oneLen > 0) {
      byte[] trackData = new byte[oneLen];
      System.arraycopy(result, cursor, trackData, 0, oneLen);
      cursor += oneLen;
      cardInfo.setTk1(StringUtil.byteToStr(trackData));
    }
    int twoLen = LengthUtil.llvar2Len(result[cursor++], result[cursor++]);
    if (twoLen > 0) {
      byte[] trackData = new byte[twoLen];
      System.arraycopy(result, cursor, trackData, 0, twoLen);
      cursor += twoLen;
      cardInfo.setTk2(StringUtil.byteToStr(trackData));
    }
    int threeLen = LengthUtil.llvar2Len(result[cursor++], result[cursor++]);
    if (threeLen > 0) {
      byte[] trackData = new byte[threeLen];
      System.arraycopy(result, cursor, trackData, 0, threeLen);
      cursor += threeLen;
      cardInfo.setTk3(StringUtil.byteToStr(trackData));
    }
    
    // The byte after track 3 holds the check result. 0xFF sets all three track results to 2, and
    // 0x00 sets all three to 0.
    if (result[cursor] == (byte) 0xFF) {
      cardInfo.setTk1ValidResult(2);
      cardInfo.setTk2ValidResult(2);
      cardInfo.setTk3ValidResult(2);
    } else if (result[cursor] == (byte) 0x00) {
      cardInfo.setTk1ValidResult(0);
      cardInfo.setTk2ValidResult(0);
      cardInfo.setTk3ValidResult(0);
    } else {
      // Any other value becomes a binary string, and all results default to 0. Characters 7, 6 and
      // 5 of that string set tracks 1, 2 and 3 to 1 when they are '1'.
      String trackValidString = BinaryUtils
          .bytes2BinaryStr(new byte[] { result[cursor] });
      cardInfo.setTk1ValidResult(0);
      cardInfo.setTk2ValidResult(0);
      cardInfo.setTk3ValidResult(0);
      if (trackValidString.charAt(7) == '1') {
        cardInfo.setTk1ValidResult(1);
      }
      if (trackValidString.charAt(6) == '1') {
        cardInfo.setTk2ValidResult(1);
      }
      if (trackValidString.charAt(5) == '1') {
        cardInfo.setTk3ValidResult(1);
      }
    }
    return cardInfo;
  }
  
  /**
   * 搜索卡片
   * 
   * @throws SDKException
   * */
  public byte[] searchCard(byte cardTypes, int expireTime)
      throws SDKException {
    // Command D1 01 returns the raw response parameters without decoding them.
    byte[] cmd = { (byte) 0xD1, 1 };// 命令码

    byte[] timeB = StringUtil.intToBytes2(expireTime);
    // Six-byte request: the card types byte sits at index 0, and the timeout is written from index
    // 1.
    int tempSize = 6;
    byte[] reqParams = new byte[tempSize];
    reqParams[0] = cardTypes;
    if ("P990-XD".equals(Build.MODEL) || "P990".equals(Build.MODEL)) {
      // On P990 and P990-XD the timeout is sent as whole seconds in one byte, so 30000 ms becomes
      // 30. The cast keeps only the low eight bits, so 300000 ms would go out as 44.
      reqParams[1] = (byte) (expireTime/1000);
      
    } else {
      // Other models get the intToBytes2 bytes of the full millisecond value copied in at offset
      // 1.
      appandFIXEDBuffer(reqParams, 1, timeB);
    }
    // A zero timeout is rewritten only after the request is built. The device still receives 0,
    // while the wait passed to translate becomes Integer.MAX_VALUE.
    if(0 == expireTime){
      expireTime = Integer.MAX_VALUE;
    }
    Response2 response = Transfer.getInstance().translate(cmd, reqParams,
        expireTime, 0);

    if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
      throw new SDKException(response.getRespCode());
    }
    return response.getParams();
  }

  /**
   * 设置是否检查LRC
   * */
  public void setCheckLrc(boolean isCheck) throws SDKException {
    byte[] cmd = { (byte) 0xD1, 6 };// 命令码
    // Command D1 06 sends 1 to check the LRC and 0 to skip the check.
    byte[] reqParams = { (byte) (isCheck ? 1 : 0) };
    Response2 response = Transfer.getInstance().translate(cmd, reqParams,
        1000, 0);

    if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
      throw new SDKException(response.getRespCode());
    }
  }

  /**
   * 停止寻卡
   * @throws SDKException 
   * */
  public boolean stopSearch() throws SDKException {
    // CardTimerTask is stopped before command D1 02 is sent, so it stays stopped even if the
    // device call then throws.
    CardTimerTask.stop();
    byte[] cmd = { (byte) 0xD1, 2 };// 命令码

    Response2 response = Transfer.getInstance().translate(cmd, null,
        1000, 0);

    if (!SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response.getRespCode())) {
      throw new SDKException(response.getRespCode());
    }
    // Failure is reported only by SDKException, so the result is true whenever this returns.
    return true;
  }

}
