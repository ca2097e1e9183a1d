/*
 * Wraps a set of terminal commands, mostly under command group 0x2a, for the SM1/SM2/SM3/SM4 and
 * RSA operations, random bytes, a version query and an init call. Each method follows the same
 * steps: check the required arguments, build a payload (fixed bytes plus fields written with
 * appendLLVARBuffer, each sized as a 2-byte prefix plus data), send it through the Transfer
 * singleton with a two-byte command code and a timeout, then unpack the response params. When the
 * response code is not OK, every method throws it as an SDKException. Bad or short params mostly
 * produce null, or false for the check methods. The only shared state is the lazily created
 * singleton.
 */
package com.evretec.command.gmalgorithm;

import com.evretec.command.CommandBase;
import com.evretec.command.Response2;
import com.evretec.command.Transfer;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.gmalgorithm.GMInfo;
import com.evretec.smartposapi.gmalgorithm.RSAKeyPair;
import com.evretec.smartposapi.gmalgorithm.SM2KeyPair;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.StringUtil;

/**
 * Stateless apart from the static instance, so every call builds its own buffers and can be issued
 * in any order once obtained through getInstance.
 */
public class CmdStateSecret extends CommandBase {
	private CmdStateSecret() {
	}

	// state secrecy
	private static CmdStateSecret self;

	/**
	 * Creates the single instance on the first call and returns that same object afterwards; the
	 * constructor is private so this is the only way in.
	 */
	public static CmdStateSecret getInstance() {
		if (self == null) {
			self = new CmdStateSecret();
		}
		return self;
	}

	// state secrecy SM1
	public byte[] SM1(byte mode, byte keyid, byte[] Iv, byte[] in)
			throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x02;
		if (Iv == null || in == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Two raw bytes for mode and key id, then two length-prefixed fields; for a 16-byte Iv and
		// 32-byte input this is 2+2+16+2+32 = 54 bytes.
		send = new byte[2 + 2 + Iv.length + 2 + in.length];
		send[0] = mode;
		send[1] = keyid;
		// appendLLVARBuffer returns the offset just past the field it wrote, which is where the
		// next field must start.
		int offset = appendLLVARBuffer(send, 2, Iv);
		appendLLVARBuffer(send, offset, in);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			// params[0] is a status byte that must be zero, and at least three bytes are needed
			// before the two length bytes at indexes 1 and 2 can be read.
			if (params == null || params.length <= 0 || params[0] != '\0'
					|| params.length <= 2) {
				return null;
			}
			int mLen = LengthUtil.llvar2Len(params[1], params[2]);
			// Guards the copy below; if the decoded length is 16, params must hold at least 19
			// bytes, and the result is taken from index 3.
			if (params.length < 2 + 1 + mLen) {
				return null;
			}
			byte[] ret = new byte[mLen];
			System.arraycopy(params, 2 + 1, ret, 0, ret.length);
			return ret;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy SM2
	public byte[] SM2(byte mode, byte id, byte[] ivData, byte[] in)
			throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x04;
		if (ivData == null || in == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Same layout as SM1: mode and id bytes, then the IV and input as length-prefixed fields.
		send = new byte[2 + 2 + ivData.length + 2 + in.length];
		send[0] = mode;
		send[1] = id;
		int offset = appendLLVARBuffer(send, 2, ivData);
		appendLLVARBuffer(send, offset, in);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			if (params == null || params.length <= 0 || params[0] != '\0'
					|| params.length <= 2) {
				return null;
			}
			int mLen = LengthUtil.llvar2Len(params[1], params[2]);
			if (params.length < 2 + 1 + mLen) {
				return null;
			}
			byte[] ret = new byte[mLen];
			System.arraycopy(params, 2 + 1, ret, 0, ret.length);
			return ret;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public SM2KeyPair SM2CreateKeyPair() throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x03;
		// No payload is sent (send stays null), and this call uses a shorter timeout value than
		// the other crypto commands.
		response = Transfer.getInstance().translate(cmd, send, 5000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			// Empty params give null, but unlike most methods here a non-zero status byte throws
			// ERR_OTHER instead of returning null.
			if (params == null || params.length <= 0) {
				return null;
			} else if (params[0] != 0) {
				throw new SDKException(
						SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
			}
			// Expects status + 64-byte public key + 32-byte private key = 97 bytes; shorter
			// responses give null.
			if (params.length < 1 + 64 + 32) {
				return null;
			}
			byte[] PubKey = new byte[64];
			byte[] priKey = new byte[32];
			int offset = 1;
			// The public key is read first, from index 1 to 64, and the private key follows at
			// index 65, so this copy order matches the response layout.
			System.arraycopy(params, offset, PubKey, 0, PubKey.length);
			offset += PubKey.length;
			System.arraycopy(params, offset, priKey, 0, priKey.length);
			SM2KeyPair key = new SM2KeyPair();
			key.setPrivateKey(priKey);
			key.setPublicKey(PubKey);
			return key;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public byte[] SM2GetSignAbstract(byte[] x, byte[] y, byte[] nickN)
			throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x09;
		if (nickN == null || y == null || x == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Three length-prefixed fields starting at offset 0, with no leading mode byte, in the
		// order x, y, nickN.
		send = new byte[2 + x.length + 2 + y.length + 2 + nickN.length];
		int offset = appendLLVARBuffer(send, 0, x);
		offset = appendLLVARBuffer(send, offset, y);
		appendLLVARBuffer(send, offset, nickN);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			if (params == null || params.length <= 0 || params[0] != '\0'
					|| params.length <= 2) {
				return null;
			}
			int mLen = LengthUtil.llvar2Len(params[1], params[2]);
			if (params.length < 2 + 1 + mLen) {
				return null;
			}
			byte[] ret = new byte[mLen];
			System.arraycopy(params, 2 + 1, ret, 0, ret.length);
			return ret;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public byte[] SM2Sign(byte[] nRA, byte[] nRB, byte[] nSA, byte[] in)
			throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x05;
		if (in == null || nSA == null || nRB == null || nRA == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Four length-prefixed fields, each costing two prefix bytes plus its data, written in
		// argument order.
		send = new byte[2 + nRA.length + 2 + nRB.length + 2 + nSA.length + 2
				+ in.length];
		int offset = appendLLVARBuffer(send, 0, nRA);
		offset = appendLLVARBuffer(send, offset, nRB);
		offset = appendLLVARBuffer(send, offset, nSA);
		appendLLVARBuffer(send, offset, in);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			// This reply has no length prefix: after the status byte the code takes a fixed 64
			// bytes, so params must be at least 65 bytes long.
			if (params == null || params.length <= 0 || params[0] != '\0'
					|| params.length <= 64) {
				return null;
			}
			byte[] ret = new byte[64];
			System.arraycopy(params, 1, ret, 0, ret.length);
			return ret;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public byte[] SM2SignPre(byte[] nRA, byte[] in) throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x06;
		if (in == null || nRA == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Two length-prefixed fields, nRA then in.
		send = new byte[2 + nRA.length + 2 + in.length];
		int offset = appendLLVARBuffer(send, 0, nRA);
		appendLLVARBuffer(send, offset, in);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			// Same fixed 64-byte result as SM2Sign, read from index 1 with no length prefix.
			if (params == null || params.length <= 0 || params[0] != '\0'
					|| params.length <= 64) {
				return null;
			}
			byte[] ret = new byte[64];
			System.arraycopy(params, 1, ret, 0, ret.length);
			return ret;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public boolean SM2CheckSign(byte[] nXA, byte[] nYA, byte[] in, byte[] nRA,
			byte[] nSA) throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x07;
		if (nSA == null || in == null || nRA == null || nYA == null
				|| nXA == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Five length-prefixed fields, written in the order nXA, nYA, in, nRA, nSA; the receiver
		// reads them by position, so this order must not change.
		send = new byte[2 + nXA.length + 2 + nYA.length + 2 + in.length
				+ 2 + nRA.length + 2 + nSA.length];
		int offset = appendLLVARBuffer(send, 0, nXA);
		offset = appendLLVARBuffer(send, offset, nYA);
		offset = appendLLVARBuffer(send, offset, in);
		offset = appendLLVARBuffer(send, offset, nRA);
		appendLLVARBuffer(send, offset, nSA);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			// The verdict comes only from the status byte: a zero first byte means true, and any
			// bytes after it are ignored.
			if (params == null || params.length <= 0 || params[0] != '\0') {
				return false;
			}
			return true;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public boolean SM2CheckSignPre(byte[] in, byte[] nRA, byte[] nSA)
			throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x08;
		if (nSA == null || nRA == null || in == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// The size adds the same three fields that are then written in the order in, nRA, nSA; the
		// total is unaffected by the order.
		send = new byte[2 + nSA.length + 2 + nRA.length + 2 + in.length];
		int offset = appendLLVARBuffer(send, 0, in);
		offset = appendLLVARBuffer(send, offset, nRA);
		appendLLVARBuffer(send, offset, nSA);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			// Same status-byte-only verdict as SM2CheckSign.
			if (params == null || params.length <= 0 || params[0] != '\0') {
				return false;
			}
			return true;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public byte[] SM3GetAbstract(byte[] in) throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x0a;
		if (in == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// A single length-prefixed field carrying the data to digest.
		send = new byte[2 + in.length];
		appendLLVARBuffer(send, 0, in);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			if (params == null || params.length <= 0 || params[0] != '\0'
					|| params.length <= 2) {
				return null;
			}
			int mLen = LengthUtil.llvar2Len(params[1], params[2]);
			if (params.length < 2 + 1 + mLen) {
				return null;
			}
			byte[] ret = new byte[mLen];
			System.arraycopy(params, 2 + 1, ret, 0, ret.length);
			return ret;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public byte[] SM4(byte model, byte id, byte[] ivData, byte[] key, byte[] in)
			throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x0b;
		if (in == null || ivData == null || key == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Mode and id bytes, then the IV, key and input as three length-prefixed fields.
		send = new byte[2 + 2 + ivData.length + 2 + key.length + 2 + in.length];
		send[0] = model;
		send[1] = id;
		int offset = appendLLVARBuffer(send, 2, ivData);
		offset = appendLLVARBuffer(send, offset, key);
		appendLLVARBuffer(send, offset, in);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			if (params == null || params.length <= 0 || params[0] != '\0'
					|| params.length <= 2) {
				return null;
			}
			int mLen = LengthUtil.llvar2Len(params[1], params[2]);
			if (params.length < 2 + 1 + mLen) {
				return null;
			}
			byte[] ret = new byte[mLen];
			System.arraycopy(params, 2 + 1, ret, 0, ret.length);
			return ret;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public byte[] SM4CalculateMAC(byte[] ivData, byte[] key, byte[] in)
			throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x0c;
		if (in == null || ivData == null || key == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// Like SM4 but without the mode and id bytes, so the first field starts at offset 0.
		send = new byte[2 + ivData.length + 2 + key.length + 2 + in.length];
		int offset = appendLLVARBuffer(send, 0, ivData);
		offset = appendLLVARBuffer(send, offset, key);
		appendLLVARBuffer(send, offset, in);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			if (params == null || params.length <= 0 || params[0] != '\0'
					|| params.length <= 2) {
				return null;
			}
			int mLen = LengthUtil.llvar2Len(params[1], params[2]);
			if (params.length < 2 + 1 + mLen) {
				return null;
			}
			byte[] ret = new byte[mLen];
			System.arraycopy(params, 2 + 1, ret, 0, ret.length);
			return ret;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public RSAKeyPair SMCreateRSAKeyPair(byte[] n) throws SDKException {
		byte[] cmd = new byte[2];
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x0d;
		if (n == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// The caller's array is sent unchanged as the payload, with the largest timeout value in
		// this class.
		response = Transfer.getInstance().translate(cmd, n, 120000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			// Needs the status byte plus the 3-byte exponent that starts at index 1.
			if (params == null || params.length <= 0 || params[0] != '\0'
					|| params.length <= 3) {
				return null;
			}
			int offset = 1;
			byte[] exp = new byte[3];
			System.arraycopy(params, offset, exp, 0, exp.length);
			offset += exp.length;
			// After the exponent, offset is 4; at least two more bytes must exist before the first
			// length-prefixed field can be read.
			if (params.length <= 5) {
				return null;
			}
			// Seven length-prefixed fields follow one another. Each getLLVARBuffer call returns
			// the data and the offset of the next field, so these reads must stay in this order.
			ParsedBuffer pb = getLLVARBuffer(params, offset);
			offset = pb.offset;
			byte[] N = pb.data;
			ParsedBuffer pbE = getLLVARBuffer(params, offset);
			offset = pbE.offset;
			byte[] E = pbE.data;
			ParsedBuffer pbP = getLLVARBuffer(params, offset);
			offset = pbP.offset;
			byte[] P = pbP.data;
			ParsedBuffer pbQ = getLLVARBuffer(params, offset);
			offset = pbQ.offset;
			byte[] Q = pbQ.data;
			ParsedBuffer pbDP = getLLVARBuffer(params, offset);
			offset = pbDP.offset;
			byte[] dP = pbDP.data;
			ParsedBuffer pbDQ = getLLVARBuffer(params, offset);
			offset = pbDQ.offset;
			byte[] dQ = pbDQ.data;
			ParsedBuffer pbQINV = getLLVARBuffer(params, offset);
			offset = pbQINV.offset;
			byte[] qINV = pbQINV.data;
			// The setters take the fields by variable. Reordering the reads above would change
			// which field each setter gets, even if these calls stay the same.
			RSAKeyPair keyPair = new RSAKeyPair();
			keyPair.setCRTCoefficient(qINV);
			keyPair.setPublicKeyExponent(exp);
			keyPair.setPublicKey(N);
			keyPair.setPrivateKey(E);
			keyPair.setPrivateKeyFactor1(P);
			keyPair.setPrivateKeyFactor2(Q);
			keyPair.setPrivateKeyExponent1(dP);
			keyPair.setPrivateKeyExponent2(dQ);
			return keyPair;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public byte[] SMRSAPrivateKeyComputation(byte padMode, byte[] exp,
			byte[] mod, byte[] msgIn, byte[] Q, byte[] DP, byte[] DQ,
			byte[] QINV, byte[] NULL, byte[] de, byte[] extraData)
			throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x0f;
		if (msgIn == null || extraData == null || de == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// exp and mod are written as fixed-width fields without a prefix, so their lengths are
		// checked exactly: 3 and 4 bytes.
		if (exp == null || exp.length != 3) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (mod == null || mod.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}

		int qLen = 0;
		int dpLen = 0;
		int dqLen = 0;
		int qinvLen = 0;
		int nullLen = 0;
		// Absent CRT parts are counted as zero data bytes, but each still gets its 2-byte prefix
		// slot in the size below.
		qLen = (Q == null) ? 0 : Q.length;
		dpLen = (DP == null) ? 0 : DP.length;
		dqLen = (DQ == null) ? 0 : DQ.length;
		qinvLen = (QINV == null) ? 0 : QINV.length;
		nullLen = (NULL == null) ? 0 : NULL.length;
		// One pad byte, the fixed exp and mod, eight 2-byte prefixes and the data. For example, a
		// 128-byte msgIn, a 4-byte de, an empty extraData and the rest null give 1+3+4+128+16+4 =
		// 156 bytes.
		send = new byte[1 + exp.length + de.length + extraData.length + mod.length + msgIn.length
				+ 2 * 8 + qLen + dpLen + dqLen + qinvLen + nullLen];
		send[0] = padMode;
		// The pad mode sits at index 0, so exp fills indexes 1-3 and mod 4-7, and the first
		// prefixed field starts at 8.
		int offset = appandFIXEDBuffer(send, 1, exp);
		offset = appandFIXEDBuffer(send, offset, mod);
		// The eight prefixed fields follow in a fixed order that the size calculation above
		// counts, two prefix bytes each.
		offset = appendLLVARBuffer(send, offset, msgIn);
		offset = appendLLVARBuffer(send, offset, Q);
		offset = appendLLVARBuffer(send, offset, DP);
		offset = appendLLVARBuffer(send, offset, DQ);
		offset = appendLLVARBuffer(send, offset, QINV);
		offset = appendLLVARBuffer(send, offset, NULL);
		offset = appendLLVARBuffer(send, offset, de);
		appendLLVARBuffer(send, offset, extraData);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			if (params == null || params.length <= 0 || params[0] != '\0'
					|| params.length <= 2) {
				return null;
			}
			int mLen = LengthUtil.llvar2Len(params[1], params[2]);
			if (params.length < 2 + 1 + mLen) {
				return null;
			}
			byte[] ret = new byte[mLen];
			System.arraycopy(params, 2 + 1, ret, 0, ret.length);
			return ret;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public byte[] SMRSAPublicKeyComputation(byte[] exp, byte[] mod,
			byte[] msgIn, byte[] de) throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x0e;
		if (de == null || msgIn == null || mod == null) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (exp == null || exp.length != 3) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		if (mod == null || mod.length != 4) {
			throw new SDKException(SDKException.SDK_CMD_ERROR_PARAM);
		}
		// No pad byte here: 3 + 4 fixed bytes, then msgIn and de with a 2-byte prefix each.
		send = new byte[exp.length + mod.length + msgIn.length + 2 * 2 + de.length];
		int offset = appandFIXEDBuffer(send, 0, exp);
		offset = appandFIXEDBuffer(send, offset, mod);
		offset = appendLLVARBuffer(send, offset, msgIn);
		appendLLVARBuffer(send, offset, de);
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			if (params == null || params.length <= 0 || params[0] != '\0'
					|| params.length <= 2) {
				return null;
			}
			int mLen = LengthUtil.llvar2Len(params[1], params[2]);
			if (params.length < 2 + 1 + mLen) {
				return null;
			}
			byte[] ret = new byte[mLen];
			System.arraycopy(params, 2 + 1, ret, 0, ret.length);
			return ret;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public GMInfo getGMVersion() throws SDKException {
		byte[] cmd = new byte[2];
		Response2 response = null;
		byte[] params = null;
		// Uses a different command group from the crypto calls in this class.
		cmd[0] = 0x1d;
		cmd[1] = 0x1a;
		response = Transfer.getInstance().translate(cmd, null, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			GMInfo info = new GMInfo();
			params = response.getParams();
			// A zero status byte is required before parsing; any other value throws ERR_OTHER.
			if (params[0] == 0) {
				int offset = 0;
				byte[] len = new byte[2];
				int versionLen;
				byte[] versionValue;
				int serialNumLen;
				byte[] serialNumValue;

				offset += 1;
				len[0] = params[offset];
				offset += 1;
				len[1] = params[offset];
				offset += 1;
				// The two length bytes are turned into hex text and parsed by Integer.valueOf as a
				// decimal number. A pair whose hex digits read 0012 therefore gives 12, not 18.
				versionLen = Integer.valueOf(StringUtil.byte2HexStr(len));

				// A zero length leaves the version unset on the returned info.
				if (versionLen > 0) {
					versionValue = new byte[versionLen];
					System.arraycopy(params, offset, versionValue, 0,
							versionValue.length);
					offset += versionValue.length;
					info.setGmVersion(StringUtil.byteToStr(versionValue));
				}

				// The serial-number length pair follows straight after the version bytes, so
				// offset must already include the version length.
				len = new byte[2];
				len[0] = params[offset];
				offset += 1;
				len[1] = params[offset];
				offset += 1;
				serialNumLen = Integer.valueOf(StringUtil.byte2HexStr(len));

				if (serialNumLen > 0) {
					serialNumValue = new byte[serialNumLen];
					System.arraycopy(params, offset, serialNumValue, 0,
							serialNumValue.length);
					offset += serialNumValue.length;
					// Unlike the version, which is decoded as text, the serial number is kept as a
					// hex string of its raw bytes.
					info.setGmSN(StringUtil.bytesToHexString(serialNumValue));
				}

				return info;
			} else {
				throw new SDKException(
						SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
			}
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// state secrecy
	public byte[] getRandom(byte len) throws SDKException {
		byte[] cmd = new byte[2];
		byte[] send = null;
		Response2 response = null;
		byte[] params;
		cmd[0] = 0x2a;
		cmd[1] = 0x10;
		send = new byte[1];
		// The requested count travels as one byte in the payload.
		send[0] = len;
		response = Transfer.getInstance().translate(cmd, send, 10000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			params = response.getParams();
			if (params == null || params.length <= 0) {
				return null;
			} else if (params[0] != 0) {
				throw new SDKException(
						SDKException.TERMINAL_CMD_RSP_CODE_ERR_OTHER);
			}
			if (params.length <= 2) {
				return null;
			}
			int l = LengthUtil.llvar2Len(params[1], params[2]);
			// The decoded length plus the status and two length bytes must fit; for l = 8, params
			// needs at least 11 bytes.
			if (params.length < l + 3) {
				return null;
			}
			byte random[] = new byte[l];
			System.arraycopy(params, 3, random, 0, random.length);
			return random;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}

	// SDK Init, public function
	public boolean init() throws SDKException {
		byte[] cmd = new byte[2];
		Response2 response = null;
		cmd[0] = (byte) 0x2a;
		cmd[1] = (byte) 0x01;
		// Sends no payload with a short timeout value. It returns true on an OK code and otherwise
		// throws, so it never returns false.
		response = Transfer.getInstance().translate(cmd, null, 2000, 0);
		if (SDKException.TERMINAL_CMD_RSP_CODE_OK[0].equals(response
				.getRespCode())) {
			return true;
		} else {
			throw new SDKException(response.getRespCode());
		}
	}
}
