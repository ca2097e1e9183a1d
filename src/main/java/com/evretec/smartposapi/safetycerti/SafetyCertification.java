/*
 * Wraps the device's certificate and private-key commands: each public method forwards to the
 * ExtendedCommand singleton and turns the returned byte buffer into a result object, a boolean or
 * an RSA key spec. Parsed replies share one layout, a status byte at index 0 where 0x00 means
 * success, followed by fields that each start with a two-byte length decoded by
 * LengthUtil.llvar2Len. Every key method names its key by the caller's keyIndex, which is handed
 * to the command layer as given. The class holds no state besides its single instance.
 */
package com.evretec.smartposapi.safetycerti;

import com.evretec.command.f.ExtendedCommand;
import com.evretec.exception.SDKException;
import com.evretec.smartposapi.terminal.AccessResult;
import com.evretec.smartposapi.terminal.OperationResult;
import com.evretec.smartposapi.terminal.PbpvKeyPair;
import com.evretec.utils.ByteUtil;
import com.evretec.utils.LengthUtil;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * <p>类 名: SafetyCertification</p>
 */
public class SafetyCertification {
	//私钥运算 的 算法标识
	public static final byte ALGORITHM_IDENTIFIER_SM2 = 0x01;//SM2算法标识
	public static final byte ALGORITHM_IDENTIFIER_RSA = 0x02;//RSA算法标识

	//私钥运算 的 计算模式
	public static final byte CALCULATIONMODE_CRT = 0x00;//采用中国剩余定理算法加速
	public static final byte CALCULATIONMODE_STD = 0x01;//采用标准算法

	//查询IC卡参数 的 访问方式
	public static final byte ACCESSMODE_SET = 0x00;//设置
	public static final byte ACCESSMODE_GET = 0x01;//读取

	/**
	 * Single shared instance, created on the first getInstance call and reused after that.
	 */
	private static SafetyCertification self;

	private SafetyCertification(){}

	/**
	 * Checks self both before and after taking the class lock, so the lock is taken only while no
	 * instance exists, and racing first calls create just one instance inside it.
	 */
	public static SafetyCertification getInstance(){
		if ( self == null ){
			synchronized (SafetyCertification.class){
				if ( self == null ){
					self = new SafetyCertification();
				}
			}
		}
		return self;
	}

	/**
	 * 查询、设置IC卡参数
	 * @param mode 查询/设置模式值
	 * @param paramCode 设备安全证书参数代码
	 * @param value 设备安全证书参数属性值
	 * @return 设备安全证书参数默认信息
	 * @throws SDKException
	 */
	public AccessResult certificateAccess(byte mode, byte[] paramCode, byte[] value)throws SDKException{
		// Reply layout: status at index 0, data length in bytes 1 and 2, data from index 3.
		byte [] buf	= ExtendedCommand.getInstance().certificateAccess(mode, paramCode, value);
		AccessResult result = new AccessResult();

		// A null reply, or one of three bytes or fewer, returns the freshly constructed result
		// with neither status nor data set.
		if(buf!=null&& buf.length>3){
			result.setStatus( buf[0]);

			// The decoded length is used as is to size and copy the data; for example, a length of
			// 5 copies bytes 3 to 7.
			int length =(int) LengthUtil.llvar2Len(buf[1], buf[2]);
			byte[] data = new byte[length];
			System.arraycopy(buf, 3, data, 0, length);
			result.setData(data);
		}

		return result;
	}

	/**
	 * 产生密钥对
	 * @param algorithmIndentifier  算法标识
	 * @param bitSize               密钥模数长度
	 * @param keyIndex              密钥索引号
	 * @throws SDKException
	 */
	public boolean createKeyPair(byte algorithmIndentifier,int bitSize, byte[] keyIndex)throws SDKException{
		boolean ret=false;
		// bitSize is cast to short before it becomes two bytes, so 1024 or 2048 pass unchanged but
		// values above 32767 wrap.
		byte [] keySize = StringUtil.shortToByteArrayTwo((short)bitSize);
		byte[] buf = ExtendedCommand.getInstance().createKeyPair(algorithmIndentifier,keySize,keyIndex);
		// Only a reply whose first byte is 0x00 counts as success; a null reply, an empty reply or
		// any other status gives false.
		if(buf !=null && buf.length>0 && buf[0]==0x00){
			ret=true;
		}
		return ret;
	}

	/**
	 * 删除私钥
	 * @param keyIndex 密钥索引号
	 * @throws SDKException
	 */
	public boolean deletePrivateKey(byte[] keyIndex)throws SDKException{
		return ExtendedCommand.getInstance().deletePrivateKey(keyIndex);
	}

	/**
	 * 获得公钥
	 * @param algorithmIndentifier  算法标识
	 * @param keyIndex          密钥索引号
	 * @throws SDKException
	 */
	public PbpvKeyPair getKeyPair(byte algorithmIndentifier, byte[] keyIndex)throws SDKException{
		byte[] buf = ExtendedCommand.getInstance().getKeyPair(algorithmIndentifier,keyIndex);
		PbpvKeyPair pbpk = new PbpvKeyPair();

		// offset starts just past the status byte.
		int offset =1;
		if(buf !=null && buf.length>3){
			// A non-zero status is stored and returned at once with no key fields set; on success
			// the status is not set here.
			if(buf[0] != (byte)0x00){
				pbpk.setStatus(buf[0]);
				return pbpk;
			}else{
				// The public exponent is a fixed three bytes at indexes 1 to 3, so offset becomes
				// 4 before the first length prefix is read.
				byte exponentAry[] = new byte[3];
				System.arraycopy(buf, 1, exponentAry, 0, exponentAry.length);
				offset+=exponentAry.length;

				pbpk.setPublicKeyExponent(exponentAry);
				// Each length read moves offset forward by two, past both prefix bytes.
				int l= LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
				if(l>0){
					byte modelLengthAry[] = new byte[l];
					System.arraycopy(buf, offset, modelLengthAry, 0, modelLengthAry.length);
					offset+=modelLengthAry.length;

					 // The modulus length comes as text: it is decoded as GBK and parsed with
					 // Integer.valueOf, so the text "2048" gives 2048, while non-numeric text
					 // throws NumberFormatException.
					 pbpk.setPublicKeyModelLength(Integer.valueOf(StringUtil.byteToGBK(modelLengthAry)));
				}

				// A zero length leaves the public key unset.
				l= LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
				if(l>0){
					byte publicKey[] = new byte[l];
					System.arraycopy(buf, offset, publicKey, 0, l);

					pbpk.setPublicKey(publicKey);
				}
			}
		}

		return pbpk;
	}

	/**
	 * Delegates straight to ExtendedCommand with no parsing of its own.
	 */
	public int getPrivateKeyModelLength(byte[] keyIndex)throws SDKException{
		return ExtendedCommand.getInstance().getPrivateKeyModelLength(keyIndex);
	}

	/**
	 * 获得RSA私钥
	 * @param keyIndex      密钥索引号
	 * @throws SDKException
	 */
	public RSAPrivateCrtKeySpec getRsaPrivateCrtKey(byte[] keyIndex)throws SDKException{
		// Always requests the key under the RSA algorithm identifier.
		byte[] buf = ExtendedCommand.getInstance().getPrivateKey(SafetyCertification.ALGORITHM_IDENTIFIER_RSA,keyIndex);
		RSAPrivateCrtKeySpec spec;

		BigInteger publicKeyExponent;
		BigInteger modulus;
		BigInteger privateExponent;

		BigInteger primeP;
		BigInteger primeQ;

		BigInteger primeExponentP;
		BigInteger primeExponentQ;
		BigInteger crtCoefficient;

		int len=0;
		int offset =0;

		// A null or short reply returns null, and so does a non-zero status after it is logged.
		if(buf != null && buf.length>3){
			if(buf[0] != (byte)0x00){
				Log.d("SafetyCertification", "getStdRsaPrivateKey fail code:"+buf[0]);
				return null;
			}
			// Fields follow in this order: private exponent, an unused field, modulus, public
			// exponent, p, q, the two CRT exponents and the CRT coefficient, each behind a
			// two-byte length.
			offset =1;
			len = LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
			// One extra leading zero byte stops BigInteger from reading the bytes as negative: the
			// single byte 0x80 alone gives -128, but {0x00, 0x80} gives 128.
			byte[] tmpbuf = new byte[len+1];

			System.arraycopy( buf, offset, tmpbuf, 1, len);//私钥指数
			privateExponent = new BigInteger(tmpbuf );
			offset+=len;

			len = LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
			tmpbuf = new byte[len];
			System.arraycopy( buf, offset, tmpbuf, 0, len);//此字段不使用
			// The unused field is still stepped over, so that offset reaches the modulus.
			offset+=len;

			len = LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
			tmpbuf = new byte[len+1];
			System.arraycopy( buf, offset, tmpbuf, 1, len);//模数
			modulus = new BigInteger( tmpbuf);
			offset+=len;

			len = LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
			tmpbuf = new byte[len+1];
			System.arraycopy( buf, offset, tmpbuf, 1, len);//公钥指数
			publicKeyExponent =  new BigInteger(tmpbuf );
			offset+=len;

			len = LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
			tmpbuf = new byte[len+1];
			System.arraycopy( buf, offset, tmpbuf, 1, len);//质数p
			primeP =  new BigInteger(tmpbuf );
			offset+=len;

			len = LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
			tmpbuf = new byte[len+1];
			System.arraycopy( buf, offset, tmpbuf, 1, len);//质数q
			primeQ =  new BigInteger(tmpbuf );
			offset+=len;

			len = LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
			tmpbuf = new byte[len+1];
			System.arraycopy( buf, offset, tmpbuf, 1, len);//p的CRT指数
			primeExponentP = new BigInteger(tmpbuf );
			offset+=len;

			len = LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
			tmpbuf = new byte[len+1];
			System.arraycopy( buf, offset, tmpbuf, 1, len);//q的CRT指数
			primeExponentQ =  new BigInteger(tmpbuf );
			offset+=len;

			len = LengthUtil.llvar2Len(buf[offset++], buf[offset++]);
			tmpbuf = new byte[len+1];
			System.arraycopy( buf, offset, tmpbuf, 1, len);//CRT系数
			crtCoefficient =  new BigInteger(tmpbuf );

			// The constructor takes the modulus first and then the public and private exponents,
			// which is not the order the reply uses.
			spec=new RSAPrivateCrtKeySpec(modulus ,publicKeyExponent, privateExponent, primeP, primeQ,
											primeExponentP, primeExponentQ, crtCoefficient);
			return spec;
		}

		return null;
	}

	/**
	 * 加载RSA密钥信息
	 * @param keyIndex          密钥索引号
	 * @param rsaPrivateCrtKey 私钥信息
	 * @throws SDKException
	 */
	public int loadRsaPrivateCrtKey(byte[] keyIndex,RSAPrivateCrtKeySpec rsaPrivateCrtKey )throws SDKException{
		// BigInteger.toByteArray gives two's-complement bytes and adds a leading 0x00 when the top
		// bit of the magnitude is set, so a 2048-bit modulus becomes 257 bytes; a null spec throws
		// NullPointerException here.
		byte [] privateKeyExponentAry = rsaPrivateCrtKey.getPrivateExponent().toByteArray();
		byte [] modulusAry = rsaPrivateCrtKey.getModulus().toByteArray();
		byte [] publicKeyExponentAry = rsaPrivateCrtKey.getPublicExponent().toByteArray();

		byte [] primePAry = rsaPrivateCrtKey.getPrimeP().toByteArray();
		byte [] primeQAry = rsaPrivateCrtKey.getPrimeQ().toByteArray();

		byte [] primeExponentPAry = rsaPrivateCrtKey.getPrimeExponentP().toByteArray();
		byte [] primeExponentQAry = rsaPrivateCrtKey.getPrimeExponentQ().toByteArray();

		byte [] crtCoefficientAry = rsaPrivateCrtKey.getCrtCoefficient().toByteArray();

		// For each value whose first byte is zero, start 1 and length minus one are passed so the
		// sign byte is left out, and the 2048-bit modulus goes as 256 bytes; the arguments follow
		// the same order that getRsaPrivateCrtKey reads, without its unused field.
		return ExtendedCommand.getInstance().loadPrivateKey(SafetyCertification.ALGORITHM_IDENTIFIER_RSA, keyIndex,
										ByteUtil.subBytes(privateKeyExponentAry, privateKeyExponentAry[0]==0?1:0, privateKeyExponentAry[0]==0?privateKeyExponentAry.length-1:privateKeyExponentAry.length),
										ByteUtil.subBytes(modulusAry, modulusAry[0]==0?1:0, modulusAry[0]==0?modulusAry.length-1:modulusAry.length),
										ByteUtil.subBytes(publicKeyExponentAry, publicKeyExponentAry[0]==0?1:0, publicKeyExponentAry[0]==0?publicKeyExponentAry.length-1:publicKeyExponentAry.length),
										ByteUtil.subBytes(primePAry, primePAry[0]==0?1:0, primePAry[0]==0?primePAry.length-1:primePAry.length),
										ByteUtil.subBytes(primeQAry, primeQAry[0]==0?1:0, primeQAry[0]==0?primeQAry.length-1:primeQAry.length),
										ByteUtil.subBytes(primeExponentPAry, primeExponentPAry[0]==0?1:0, primeExponentPAry[0]==0?primeExponentPAry.length-1:primeExponentPAry.length),
										ByteUtil.subBytes(primeExponentQAry, primeExponentQAry[0]==0?1:0, primeExponentQAry[0]==0?primeExponentQAry.length-1:primeExponentQAry.length),
										ByteUtil.subBytes(crtCoefficientAry, crtCoefficientAry[0]==0?1:0, crtCoefficientAry[0]==0?crtCoefficientAry.length-1:crtCoefficientAry.length)
										);
	}


	/**
	 *私钥运算，用户可以使用SM2算法和RSA算法，对数据进行签名，或解密
	 * @param  algorithmIndentifier  算法标识
	 * @param  modeIndentifier       私钥运算模式
	 * @param  keyIndex              密钥索引号
	 * @param  data					 待运算的数据
	 * @return data                  运算后的数据
	 * @throws SDKException
	 */
	public OperationResult privateKeyOperation(byte algorithmIndentifier,
                                               byte modeIndentifier, byte[] keyIndex, byte[] data)throws SDKException{
		// Uses the same reply layout and short-reply handling as certificateAccess: status at
		// index 0, length in bytes 1 and 2, result bytes from index 3.
		byte[] buf = ExtendedCommand.getInstance().privateKeyOperation(algorithmIndentifier, modeIndentifier, keyIndex, data);
		OperationResult result = new OperationResult();

		if(buf!=null&& buf.length>3){
			result.setStatus(buf[0]);

			int length =(int) LengthUtil.llvar2Len(buf[1], buf[2]);
			byte[] da = new byte[length];
			System.arraycopy(buf, 3, da, 0, length);
			result.setData(da);

		}

		return result;

	}

}
