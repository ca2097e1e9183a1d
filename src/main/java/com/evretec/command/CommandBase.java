/*
 * Builds and parses byte buffers made of fixed-length fields and of fields preceded by a two-byte
 * length, which LengthUtil encodes and decodes. Each writer returns the offset just past what it
 * wrote. Each reader returns a ParsedBuffer holding the field and the next offset, so calls chain
 * along a single buffer.
 */
package com.evretec.command;

import com.evretec.utils.LengthUtil;

public abstract class CommandBase {
    protected final String TAG = "Command";

    protected CommandBase() {
    }

    /**
     * Copies target into dest at sourceLength and returns the offset after it. A null target
     * leaves the offset unchanged, and dest must already have room for the copy.
     */
    protected int appandFIXEDBuffer(byte[] dest, int sourceLength, byte[] target) {
        if (target == null) return sourceLength;
        System.arraycopy(target, 0, dest, sourceLength, target.length);
        sourceLength += target.length;
        return sourceLength;
    }

    /**
     * Writes a two-byte length prefix and then the data. For example, a 3-byte target at offset 5
     * puts the prefix in bytes 5–6 and the data in bytes 7–9, and returns 10. A null target writes
     * two zero bytes instead.
     */
    protected int appendLLVARBuffer(byte[] dest, int sourceLength, byte[] target) {
        if (target != null) {
            byte[] data = LengthUtil.len2LLVAR(target.length);
            dest[sourceLength++] = data[0];
            dest[sourceLength++] = data[1];

            System.arraycopy(target, 0, dest, sourceLength, target.length);
            sourceLength += target.length;
        } else {
            dest[sourceLength++] = 0;
            dest[sourceLength++] = 0;
        }
        return sourceLength;
    }


    /**
     * Drops the two leading length bytes and returns the number of bytes they encode, read from
     * index 2 on. Null input returns null.
     */
    public byte[] cutOffLLVARLength(byte[] sources) {
        byte[] result;
        if (sources != null) {
            result = new byte[LengthUtil.llvar2Len(sources[0], sources[1])];
            System.arraycopy(sources, 2, result, 0, result.length);
            return result;
        }
        return null;

    }

    /**
     * Copies respBufferLength bytes starting at offset and returns them with offset advanced by
     * that length.
     */
    protected FIXBuffer getFIXBuffer(byte[] sources, int respBufferLength, int offset) {
        FIXBuffer parsedBuffer = new FIXBuffer();
        byte[] result = new byte[respBufferLength];
        System.arraycopy(sources, offset, result, 0, result.length);
        offset += result.length;
        parsedBuffer.offset = offset;
        parsedBuffer.data = result;
        return parsedBuffer;
    }

    /**
     * Reads the two-byte prefix at offset and then that many bytes. With offset 4 and a decoded
     * length of 3, the data is bytes 6–8 and the returned offset is 9.
     */
    protected LLVARBuffer getLLVARBuffer(byte[] sources, int offset) {
        byte[] length = new byte[2];
        System.arraycopy(sources, offset, length, 0, length.length);
        offset += length.length;

        int lenValue = LengthUtil.llvar2Len(length[0], length[1]);
        LLVARBuffer parsedBuffer = new LLVARBuffer();
        byte[] result = new byte[lenValue];
        System.arraycopy(sources, offset, result, 0, result.length);
        offset += result.length;

        parsedBuffer.offset = offset;
        parsedBuffer.data = result;
        return parsedBuffer;
    }

    /**
     * This is an inner class, so each instance belongs to a CommandBase, as in the get methods
     * above. A fresh instance has offset 0 and an empty array.
     */
    public class ParsedBuffer {
        public int offset = 0;
        public byte[] data = new byte[0];

        protected ParsedBuffer() {
        }
    }

    public class LLVARBuffer extends ParsedBuffer {
    }

    public class FIXBuffer extends ParsedBuffer {
    }
}
