/*
 * Encodes outgoing command packets into framed byte arrays and converts bytes to and from hex
 * text. Both builders lay out the unframed bytes and append a checksum computed over them. They
 * then wrap the result between a 0xAA start byte and a 0xBB end byte, escaping reserved values
 * with 0xCC. Each builder then calls flush on the shared static controller, so that field must be
 * set first. The static initializer picks buffer sizes from the device model when the class loads.
 */
package com.bbpos.simplyprint;

import java.io.ByteArrayOutputStream;

final class PacketCodec {
	/**
	 * Shared by every call to the two builders; if it is still null when a packet is built, the
	 * flush call throws NullPointerException.
	 */
	protected static SimplyPrintController controller;
	
	static {
		byte[] bytes = new byte[] { 42, -44, -53, -7 };
		ByteArrayOutputStream baosPrefixMiddleBytes = new ByteArrayOutputStream();
		int numPrefix;
		int numMiddle;
		// Branch order settles overlaps: a model in the first two lists keeps those counts even
		// when its manufacturer string contains SAMSUNG, and the later single-model checks are
		// reached only when it does not. Entries checked with contains match anywhere in the
		// upper-cased model, so "sm-n9005x" gives 25 prefix and 16 middle bytes; the rest must
		// equal the model, ignoring case.
		if(android.os.Build.MODEL.equalsIgnoreCase("Q10") || android.os.Build.MODEL.equalsIgnoreCase("GT-I8250") ||
				android.os.Build.MODEL.equalsIgnoreCase("Lenovo P700i") || android.os.Build.MODEL.equalsIgnoreCase("5860E") ||
				android.os.Build.MODEL.equalsIgnoreCase("HYUNDAI H6") || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A798t") || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A690") || 
				android.os.Build.MODEL.equalsIgnoreCase("TOOKY T85") || android.os.Build.MODEL.equalsIgnoreCase("L39H") || android.os.Build.MODEL.equalsIgnoreCase("C6902") || android.os.Build.MODEL.equalsIgnoreCase("C6903")
				|| android.os.Build.MODEL.equalsIgnoreCase("C6906") || android.os.Build.MODEL.equalsIgnoreCase("T-Mobile G2") || android.os.Build.MODEL.equalsIgnoreCase("GHONG W100") || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A65") || android.os.Build.MODEL.equalsIgnoreCase("GT-S7508")) {
			numPrefix = 50;
			numMiddle = 16;
		} else if(android.os.Build.MODEL.equalsIgnoreCase("8150") || android.os.Build.MODEL.equalsIgnoreCase("Lenovo K860") || android.os.Build.MODEL.equalsIgnoreCase("R801") || android.os.Build.MODEL.equalsIgnoreCase("P-07C") || android.os.Build.MODEL.equalsIgnoreCase("SCH-I400") || android.os.Build.MODEL.equalsIgnoreCase("SPH-M910")) {
			numPrefix = 100;
			numMiddle = 16;
		} else if(android.os.Build.MODEL.equalsIgnoreCase("GT-N7005")
				|| android.os.Build.MODEL.equalsIgnoreCase("LG-P769")
				|| android.os.Build.MODEL.equalsIgnoreCase("SAMSUNG-SGH-I717") 
				|| android.os.Build.MODEL.equalsIgnoreCase("SPH-M830") || android.os.Build.MODEL.equalsIgnoreCase("SPH-M950")
				|| android.os.Build.MODEL.equalsIgnoreCase("Lenovo A366t") || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A520") || android.os.Build.MODEL.equalsIgnoreCase("Lenovo A500") || android.os.Build.MODEL.equalsIgnoreCase("MT620") 
				|| android.os.Build.MODEL.toUpperCase().contains("SM-N750")
				|| android.os.Build.MODEL.toUpperCase().contains("SM-N9000") || android.os.Build.MODEL.toUpperCase().contains("SM-N9002") || android.os.Build.MODEL.toUpperCase().contains("SM-N9005") || android.os.Build.MODEL.toUpperCase().contains("SM-N9009") 
				|| android.os.Build.MODEL.toUpperCase().contains("GT-I9500") || android.os.Build.MODEL.toUpperCase().contains("GT-I9502") || android.os.Build.MODEL.toUpperCase().contains("GT-I9505") || android.os.Build.MODEL.toUpperCase().contains("GT-I9506")|| android.os.Build.MODEL.toUpperCase().contains("GT-I9508") 
				|| android.os.Build.MODEL.toUpperCase().contains("SHV-E300") || android.os.Build.MODEL.toUpperCase().contains("SGH-I337") || android.os.Build.MODEL.toUpperCase().contains("SGH-I537") || android.os.Build.MODEL.toUpperCase().contains("SGH-M919") || android.os.Build.MODEL.toUpperCase().contains("SGH-N045")
				|| android.os.Build.MODEL.toUpperCase().contains("SCH-R970") || android.os.Build.MODEL.toUpperCase().contains("SCH-I545") || android.os.Build.MODEL.toUpperCase().contains("SCH-I959") || android.os.Build.MODEL.toUpperCase().contains("SC-04E") || android.os.Build.MODEL.toUpperCase().contains("SPH-L720")
				|| android.os.Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) {
			numPrefix = 25;
			numMiddle = 16;
		} else if(android.os.Build.MODEL.equalsIgnoreCase("M9") || android.os.Build.MODEL.equalsIgnoreCase("R821T") 
				|| android.os.Build.MODEL.equalsIgnoreCase("HTC One") || android.os.Build.MODEL.equalsIgnoreCase("HTC 802d")) {
			numPrefix = 50;
			numMiddle = 50;
		} else if(android.os.Build.MODEL.equalsIgnoreCase("SGH-T769")) {
			numPrefix = 16;
			numMiddle = 25;
		} else if(android.os.Build.MODEL.equalsIgnoreCase("HTC 603e")) {
			numPrefix = 16;
			numMiddle = 50;
		} else {
			numPrefix = 16;
			numMiddle = 16;
		}
		for(int i=0; i<numMiddle; i++) {
			baosPrefixMiddleBytes.write(0);
		}
		baosPrefixMiddleBytes.toByteArray();
		baosPrefixMiddleBytes.reset();
		
		ByteArrayOutputStream baosPrefix = new ByteArrayOutputStream();
		for(int i=0; i<numPrefix; i++) {
			baosPrefix.write(0);
		}
		baosPrefix.toByteArray();
		baosPrefix.reset();
		
		ByteArrayOutputStream baosMiddle = new ByteArrayOutputStream();
		// Writes fourteen 0x05 bytes and then fourteen 0xFA bytes, since write keeps only the low
		// eight bits of -6; after the reset, the next block writes the same pattern in reverse
		// order.
		for(int i=0; i<7; i++) {
			baosMiddle.write(5);
			baosMiddle.write(5);
		}
		for(int i=0; i<7; i++) {
			baosMiddle.write(-6);
			baosMiddle.write(-6);
		}
		baosMiddle.toByteArray();
		baosMiddle.reset();
		
		for(int i=0; i<7; i++) {
			baosMiddle.write(-6);
			baosMiddle.write(-6);
		}
		for(int i=0; i<7; i++) {
			baosMiddle.write(5);
			baosMiddle.write(5);
		}
		baosMiddle.toByteArray();
		baosMiddle.reset();
	}
	
	/**
	 * The unframed layout is cmd, then subCmd with its top bit set, then a two-byte big-endian
	 * payload length, then the payload and the checksum.
	 */
	protected static byte[] buildPacket(byte cmd, byte subCmd, byte[] message) {
		// Sets the top bit, so 0x05 becomes 0x85; a sub-command already at 0x80 or above is
		// unchanged.
		subCmd |= 0x80;
		
		ByteArrayOutputStream baosPacketBytes = new ByteArrayOutputStream();
        baosPacketBytes.write(cmd);
        baosPacketBytes.write(subCmd);
        // Only the low 16 bits of the length survive the byte casts: a 300-byte message gives 0x01
        // 0x2C, and a null message gives 0x00 0x00 with no payload.
        baosPacketBytes.write((message == null) ? 0 : (byte) (message.length >> 8));
        baosPacketBytes.write((message == null) ? 0 : (byte) message.length);
        if (message != null) {
                baosPacketBytes.write(message, 0, message.length);
        }
        
        
        ByteArrayOutputStream baosCRC = new ByteArrayOutputStream();
        baosCRC.write(cmd);
        baosCRC.write(subCmd);
        baosCRC.write((message == null) ? 0 : (byte) (message.length >> 8));
        baosCRC.write((message == null) ? 0 : (byte) message.length);
        if (message != null) {
        	baosCRC.write(message, 0, message.length);
        }

        
        baosPacketBytes.write(Checksum.compute(baosCRC.toByteArray()));

        
        // Holds the unframed bytes plus the checksum for the hex log line, without the 0xAA/0xBB
        // framing or the 0xCC escapes.
        ByteArrayOutputStream baosDebug = new ByteArrayOutputStream();
        baosDebug.write(baosCRC.toByteArray(), 0, baosCRC.size());
        baosDebug.write(Checksum.compute(baosCRC.toByteArray()));
        
        byte[] src = baosPacketBytes.toByteArray();
        baosPacketBytes.reset();
        
        baosPacketBytes.write((byte) 0xaa);
        // Any 0xAA, 0xBB or 0xCC in the body, including one inside the checksum, gets a 0xCC
        // before it, so only the outer bytes mark the frame bounds; 0x10 0xBB becomes 0x10 0xCC
        // 0xBB.
        for (int i = 0; i < src.length; i++) {
            if ((src[i] == (byte) 0xaa) || (src[i] == (byte) 0xbb) || (src[i] == (byte) 0xcc)) {
            	baosPacketBytes.write((byte) 0xcc);
            }
            baosPacketBytes.write(src[i]);
        }
        baosPacketBytes.write((byte) 0xbb);
		
		DebugLog.log("out: " + PacketCodec.toHex(baosDebug.toByteArray()));
		SimplyPrintController currentController = controller;
		String debugMessage = "out: " + PacketCodec.toHex(baosDebug.toByteArray());
		// Runs on every build; a null controller throws here, after the packet bytes are complete
		// but before they are returned.
		currentController.flush();
		
		return baosPacketBytes.toByteArray();
	}
	
	/**
	 * The unframed layout is 0xF1, cmd and subCmd, then the checksum over those three bytes;
	 * unlike buildPacket, subCmd keeps its top bit as given and there is no length field.
	 */
	protected static byte[] buildSimplePacket(byte cmd, byte subCmd) {
		ByteArrayOutputStream baosPacketBytes = new ByteArrayOutputStream();
		baosPacketBytes.write(0xf1);
		baosPacketBytes.write(cmd);
		baosPacketBytes.write(subCmd);
		
		ByteArrayOutputStream baosCRC = new ByteArrayOutputStream();
		baosCRC.write(0xf1);
		baosCRC.write(cmd);
		baosCRC.write(subCmd);
		
		baosPacketBytes.write(Checksum.compute(baosCRC.toByteArray()));
		
		ByteArrayOutputStream baosDebug = new ByteArrayOutputStream();
        baosDebug.write(baosCRC.toByteArray(), 0, baosCRC.size());
        baosDebug.write(Checksum.compute(baosCRC.toByteArray()));
        
        byte[] src = baosPacketBytes.toByteArray();
        baosPacketBytes.reset();
        
        baosPacketBytes.write((byte) 0xaa);
        for (int i = 0; i < src.length; i++) {
            if ((src[i] == (byte) 0xaa) || (src[i] == (byte) 0xbb) || (src[i] == (byte) 0xcc)) {
            	baosPacketBytes.write((byte) 0xcc);
            }
            baosPacketBytes.write(src[i]);
        }
        baosPacketBytes.write((byte) 0xbb);
		
		DebugLog.log("out: " + PacketCodec.toHex(baosDebug.toByteArray()));
		SimplyPrintController currentController = controller;
		String debugMessage = "out: " + PacketCodec.toHex(baosDebug.toByteArray());
		currentController.flush();
		
		return baosPacketBytes.toByteArray();
	}
	
	/**
	 * Produces two lowercase digits per byte: adding 0x100 makes every value three hex digits and
	 * substring drops the first, so 0x0A gives "10a" and then "0a"; a null array gives "null" and
	 * an empty one "".
	 */
	protected static String toHex(byte[] bytes) {
		if (bytes == null) {
			return "null";
		} else {
			String s = "";
			for (int i = 0; i < bytes.length; i++) {
				s += Integer.toString((bytes[i] & 0xff) + 0x100, 16)
						.substring(1);
			}
			return s;
		}
	}
	
	protected static byte[] fromHex(String hexString) {
		if (hexString == null) {
			hexString = "";
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads two characters at a time, so a trailing odd character is ignored ("abc" gives the
		// single byte 0xAB); null reads as empty, and a non-hex pair makes parseInt throw
		// NumberFormatException.
		for (int i = 0; i < hexString.length() - 1; i += 2) {
			baos.write(Integer.parseInt(hexString.substring(i, i + 2), 16));
		}
		return baos.toByteArray();
	}
}
