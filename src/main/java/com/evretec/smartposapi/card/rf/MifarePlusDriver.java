/*
 * Singleton wrapper around MifarePlusCommand for Mifare Plus cards: card polling, activation,
 * authentication, block read and write, value increase and decrease, and key writing. A background
 * MifarePlusSearchThread repeatedly asks for the card identity until respCode is 0, the timeout
 * passes or an SDKException occurs. It reports at most once per search through SearchCardCallback.
 * innerSearchThread and isSearching are shared between caller and thread, and endSearch(thread)
 * decides which thread may report. The remaining methods are direct calls that propagate
 * SDKException.
 */
package com.evretec.smartposapi.card.rf;

import com.evretec.command.card.MifarePlusCommand;
import com.evretec.exception.SDKException;

public class MifarePlusDriver {
	public static final byte AUTH_TYPE_FIRST = 1;
	public static final byte AUTH_TYPE_FOLLOWING = 0;
	public static final byte CARD_TYPE_S_2K = 2;
	public static final byte CARD_TYPE_S_4K = 4;
	public static final byte CARD_TYPE_X_2K = 0;
	public static final byte CARD_TYPE_X_4K = 1;
	/**
	 * FAILED, SUCCESS and OVERTIME are search callback states; RESP_CODE_SUCCESS equals the
	 * respCode 0 the search thread waits for.
	 */
	public static final int FAILED = -1;
	public static final byte NEED_MAC_COMMAND_NO = 0;
	public static final byte NEED_MAC_COMMAND_YES = 1;
	public static final byte NEED_MAC_RESP_NO = 0;
	public static final byte NEED_MAC_RESP_YES = 1;
	/**
	 * readBlock, writeBlock, increaseData and reduceData pass the literals 0 and 1, which match
	 * these OPERATE_ values.
	 */
	public static final byte OPERATE_BLOCK_READ = 0;
	public static final byte OPERATE_BLOCK_WRITE = 1;
	private static final byte OPERATE_DATA_INCREASE = 0;
	private static final byte OPERATE_DATA_REDUCE = 1;
	public static final byte OPREATE_EYCRYPT_CIPHERTEXT = 1;
	public static final byte OPREATE_EYCRYPT_PLAINTEXT = 0;
	public static final int OVERTIME = 1;
	public static final byte PROTO_ISO14443_3 = 0;
	public static final byte PROTO_ISO14443_4 = 1;
	public static final byte RESP_CODE_FAILED = 1;
	public static final byte RESP_CODE_SUCCESS = 0;
	public static final byte SECURITY_LEVEL_0 = 0;
	public static final byte SECURITY_LEVEL_1 = 1;
	public static final byte SECURITY_LEVEL_2 = 2;
	public static final byte SECURITY_LEVEL_3 = 3;
	public static final int SUCCESS = 0;// 0
	private static MifarePlusDriver self;
	private volatile MifarePlusSearchThread innerSearchThread;

	private volatile boolean isSearching = false;

	/**
	 * Sent as the data argument of every readBlock; the constructor sets its bytes to 0 and 1.
	 */
	private final byte[] doubleZero = new byte[2];

	private MifarePlusDriver() {
		this.doubleZero[0] = 0;
		this.doubleZero[1] = 1;
	}

	/**
	 * The returned respCode tells the search thread whether a card answered.
	 */
	private MifarePlusCommInfo checkCard() throws SDKException {
		return MifarePlusCommand.getInstance().getCardIdentity();
	}

	public static MifarePlusDriver getInstance() {
		if (self == null) {
			synchronized (MifarePlusDriver.class) {
				if (self == null) {
					self = new MifarePlusDriver();
				}
			}
		}
		return self;
	}

	/**
	 * Shared path for block reads and writes: operation selects the direction, and every other
	 * argument goes unchanged to MifarePlusCommand.readData.
	 */
	private MifarePlusCommInfo operateBlock(byte operation, byte encryptMode, byte commandMac, byte responseMac,
			byte[] blockNo, byte blockCount, byte[] data) throws SDKException {
		return MifarePlusCommand.getInstance().readData(operation, encryptMode, commandMac, responseMac, blockNo,
				blockCount, data);
	}

	/**
	 * Shared path for value changes: increaseData passes 0 and reduceData 1, forwarded with the
	 * block number and value to MifarePlusCommand.authenticate.
	 */
	private byte operateData(byte operation, byte encryptMode, byte[] blockNo, byte[] value) throws SDKException {
		return MifarePlusCommand.getInstance().authenticate(operation, encryptMode, blockNo,
				value);
	}

	public MifarePlusCommInfo activeCard() throws SDKException {
		return MifarePlusCommand.getInstance().getAts();
	}

	public MifarePlusCommInfo authMifarePlus(byte authType, byte protocol, byte cardType, byte[] keyBlock,
			byte[] key, byte[] pcdCaps1, byte[] pcdCaps2) throws SDKException {
		return MifarePlusCommand.getInstance().getCapabilities(authType, protocol,
				cardType, keyBlock, key, pcdCaps1, pcdCaps2);

	}

	/**
	 * Public and unsynchronized: it clears the search state directly, so the running thread exits
	 * at its next loop check without a callback.
	 */
	public void endSearch() {
		this.isSearching = false;
		this.innerSearchThread = null;
	}

	/**
	 * Returns true only for the registered thread, so a superseded or stopped thread never reports
	 * and cannot clear a newer search.
	 */
	private synchronized boolean endSearch(MifarePlusSearchThread thread) {
		if (this.innerSearchThread != thread)
			return false;
		endSearch();
		return true;
	}

	public byte finishWriteKey(byte level) throws SDKException {
		return MifarePlusCommand.getInstance().setState(level);
	}

	public MifarePlusCommInfo getCardState() throws SDKException {
		return MifarePlusCommand.getInstance().getCardTypeAndLevel();
	}

	public byte increaseData(byte encryptMode, byte[] blockNo, byte[] value) throws SDKException {
		return operateData((byte) 0, encryptMode, blockNo,
				value);
	}

	public byte init() throws SDKException {
		return MifarePlusCommand.getInstance().queryStatus();
	}

	public byte powerOff() throws SDKException {
		return MifarePlusCommand.getInstance().queryMode();
	}

	public MifarePlusCommInfo readBlock(byte encryptMode, byte commandMac, byte responseMac, byte[] blockNo,
			byte blockCount) throws SDKException {
		return operateBlock((byte) 0, encryptMode,
				commandMac, responseMac, blockNo, blockCount, this.doubleZero);
	}

	public byte reduceData(byte encryptMode, byte[] blockNo, byte[] value) throws SDKException {
		return operateData((byte) 1, encryptMode, blockNo,
				value);
	}

	/**
	 * Starts a search only when none is active; calls made during a search are ignored. time is
	 * the timeout in milliseconds, counted from this call.
	 */
	public synchronized void searchCard(MifarePlusDriver.SearchCardCallback callback,
			long time) {
		if (this.innerSearchThread == null) {
			this.isSearching = true;
			this.innerSearchThread = new MifarePlusSearchThread(callback, time);
			this.innerSearchThread.start();
		}
	}

	public MifarePlusCommInfo writeBlock(byte encryptMode, byte commandMac, byte responseMac, byte[] blockNo,
			byte blockCount, byte[] data) throws SDKException {
		return operateBlock((byte) 1, encryptMode,
				commandMac, responseMac, blockNo, blockCount, data);
	}

	public byte writeKey(byte encryptMode, byte[] keyBlock, byte[] key) throws SDKException {
		return MifarePlusCommand.getInstance().writeData(encryptMode, keyBlock, key);
	}

	public static abstract interface SearchCardCallback {
		public abstract void onSearchResult(int state, MifarePlusCommInfo info);
	}

	private class MifarePlusSearchThread extends Thread {
		private MifarePlusDriver.SearchCardCallback callback;
		private long startTime;
		private long timeout;

		public MifarePlusSearchThread(MifarePlusDriver.SearchCardCallback callback, long timeout) {
			this.callback = callback;
			this.timeout = timeout;
			this.startTime = System.currentTimeMillis();
		}

		public void run() {
			// Seeding respCode with -1 means a timeout before any poll completes reports an object
			// that signals no card, rather than null.
			MifarePlusCommInfo info = new MifarePlusCommInfo();
			info.setRespCode((byte) -1);// -1
			while (isSearching && innerSearchThread == this) {
				// Strict comparison: with timeout 2000, OVERTIME is reported at 2001 ms elapsed or
				// later. The info sent is the last one checkCard returned, or the -1 seed.
				if (System.currentTimeMillis() - this.startTime > this.timeout) {
					if (endSearch(this) && this.callback != null)
						callback.onSearchResult(OVERTIME, info);// 1
					break;
				}
				try {
					info = checkCard();
					// A non-zero respCode means no card yet, and the loop keeps polling.
					if (info.getRespCode() == 0) {
						if (endSearch(this) && this.callback != null) {
							callback.onSearchResult(SUCCESS, info);
						}
					}
				} catch (SDKException e) {
					e.printStackTrace();
					if (endSearch(this) && this.callback != null) {
						callback.onSearchResult(FAILED, info);
					}
				}
				// Waits 100 ms between polls; after a success the loop ends because endSearch has
				// cleared innerSearchThread.
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
