/*
 * Decodes and encodes fixed-width binary fields over an in-memory byte array. Instance methods
 * pull bytes through the inherited read() and assemble them into numbers, hex text or strings, all
 * advancing one shared cursor, so fields must be read in the order they were written. Static
 * helpers do the reverse, appending encodings to a ByteArrayOutputStream, and test single bits.
 * readWordReverse, readTwoByteShortBig, readShortValue and writeUnInt16 put the high byte first,
 * while readWord, readUInt, readDouble, readLong, writeUInt16, writeUInt32 and writeDouble put the
 * low byte first.
 */
package com.zendeto.androidlelibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public  class BinaryReader extends ByteArrayInputStream {

    public BinaryReader(byte[] bytes) {
        super(bytes);
    }

    /**
     * Unsigned 24-bit value, low byte first: bytes 0x01, 0x02, 0x03 give 0x030201 = 197121. At end
     * of data read() returns -1, which enters the sum unchanged.
     */
    public int readThreeByteReverse() {
        return read() + read() * 0x100 + read() * 0x100 * 0x100;
    }

    /**
     * Signed 16-bit little-endian: getShort sign-extends, so bytes 0xFF, 0xFF give -1 and 0x34,
     * 0x12 give 4660.
     */
    public int readTwoByteShort() {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) read());
        bb.put((byte) read());
        int shortVal = bb.getShort(0);
        return shortVal;
    }

    public int readTwoByteShortBig() {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put((byte) read());
        bb.put((byte) read());
        int shortVal = bb.getShort(0);
        return shortVal;
    }

    public int readShort() {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) read());
        int shortVal = bb.get(0);
        return shortVal;

    }

    /**
     * Signed 16-bit big-endian: the (short) cast keeps the sign, so bytes 0x80, 0x00 give -32768.
     */
    public int readShortValue() {

        return (short) (read() << 8 | read());
    }

    /**
     * Masking with 0xFF maps the signed byte back to 0..255, so 0xF0 gives 240 rather than -16.
     */
    public int readUnsignedByte() {
        ByteBuffer bb = ByteBuffer.allocate(1);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) read());
        return bb.get(0) & 0xFF;

    }

    public float readTwoByteFloat() {
        return read() + read() * 0x100;
    }

    /**
     * Unsigned 16-bit little-endian with no sign extension: bytes 0x34, 0x12 give 4660, and 0xFF,
     * 0xFF give 65535.
     */
    public int readWord() {
        return read() + read() * 0x100;
    }

    /**
     * The two zero bytes fill the upper half of the int, so the result is the same unsigned 16-bit
     * little-endian value as readWord.
     */
    public int readWordLittleIndian() {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) read());
        bb.put((byte) read());
        bb.put((byte) 0);
        bb.put((byte) 0);
        return bb.getInt(0);
    }

    /**
     * Read Word Reverse (high byte first)
     */
    public int readWordReverse() {
        // High byte first: bytes 0x07, 0xE8 give 7 * 256 + 232 = 2024.
        int year =  read() * 0x100 + read();
        return year;
    }

    /**
     * Produces two uppercase hex digits per byte, so 3 bytes give 6 characters.
     */
    public String readHex(int numBytes) {
        byte[] dataArr = new byte[numBytes];
        // If fewer than numBytes remain, the unfilled slots stay zero and appear as "00" in the
        // result.
        read(dataArr, 0, numBytes);
        StringBuffer builder = new StringBuffer();
        for (byte b : dataArr) builder.append(String.format("%02X", b));
        return builder.toString();
    }

    /**
     * A single leading byte, 0..255, gives the length of the string that follows.
     */
    public String readByteSizedString() throws java.io.IOException {
        int length = read();
        return readString(length);
    }

    public String readString(int length) throws java.io.IOException {
        byte[] bytes = new byte[length];
        this.read(bytes);

        // Decodes with the platform default charset.
        return new String(bytes);
    }

    public byte[] readByteArray(int length) throws java.io.IOException {
        byte[] bytes = new byte[length];
        this.read(bytes);

        return bytes;
    }

    public long readUInt() {
        // The 0x100L literal makes the top-byte product a long, so values at or above 2^31 do not
        // overflow: four 0xFF bytes give 4294967295.
        long val = read() + read() * 0x100 + read() * 0x100 * 0x100 + read() * 0x100L * 0x100 * 0x100;
        return val;
    }

    public double readDouble() throws java.io.IOException {

        byte[] bytes = new byte[8];
        this.read(bytes);
        // ByteBuffer reads big-endian by default, so reversing the eight bytes makes it decode
        // little-endian data; writeDouble emits this layout.
        byte[] reversedBytes = new byte[8];
        int i = 0;
        for (; i <= 7; i++) {
            reversedBytes[i] = bytes[bytes.length - (i + 1)];
        }

        return ByteBuffer.wrap(reversedBytes).getDouble();
    }


    public long readLong() throws java.io.IOException {

        byte[] bytes = new byte[8];
        this.read(bytes);
        byte[] reversedBytes = new byte[8];
        int i = 0;
        for (; i <= 7; i++) {
            reversedBytes[i] = bytes[bytes.length - (i + 1)];
        }

        return ByteBuffer.wrap(reversedBytes).getLong();
    }

    public int readInt32LE() {
        return (read() & 0xFF) << 24
                | (read() & 0xFF) << 16
                | (read() & 0xFF) << 8
                | (read() & 0xFF);
    }

    public int readInt32BE() {
        return (read() & 0xFF)
                | (read() & 0xFF) << 8
                | (read() & 0xFF) << 16
                | (read() & 0xFF) << 24;
    }

    /**
     * pos is the protected cursor inherited from ByteArrayInputStream, the index of the next byte
     * read() will return.
     */
    public long getPosition() {
        return pos;
    }

    /**
     * To check is a perticular bit  is set or not
     *
     * @param data byte
     * @param pos n'th position to check
     * @return boolean
     */
    public static Boolean isBitSet(byte data, int pos) {
        // Bit 0 is the least significant: data 0x05 has bits 0 and 2 set, so pos 2 gives true and
        // pos 1 gives false.
        return (((data) & (1 << (pos))) != 0);
    }

    /**
     * To check is a bit set of error code
     */
    public static Boolean errorInfoBitSet(int data,int pos){
        // Shifts the wanted bit into the lowest place and tests it: data 6, pos 1 gives 3 % 2 = 1,
        // so true. For negative data % 2 yields -1, which is also non-zero.
        return (((data >> pos) % 2) != 0);
    }

    /**
     * Writes the low 16 bits high byte first: 0x1234 becomes 0x12, 0x34.
     */
    public static void writeUnInt16(ByteArrayOutputStream writer, int value) throws IOException {
        byte[] buffer = new byte[2];
        buffer[1] = (byte) (value & 0xff);
        buffer[0] = (byte) ((value >> 8) & 0xff);
        writer.write(buffer);
    }

    public static void writeUInt16(ByteArrayOutputStream writer, int value) throws IOException {
        writer.write(toUshortLe(value));
    }

    /**
     * Low byte first: 0x1234 becomes 0x34, 0x12; bits above 16 are dropped.
     */
    public static byte[] toUshortLe(int val) {
        return new byte[]{(byte) (0xff & val), (byte) (0xff & (val >> 8))};
    }

    /**
     * Each int becomes four bytes in ByteBuffer's default big-endian order, so {1} gives 00 00 00
     * 01.
     */
    public static byte[] writeIntArray(int[] arr) {
        ByteBuffer bb = ByteBuffer.allocate(arr.length * 4);
        bb.asIntBuffer().put(arr);
        return bb.array();
    }
    public static void writeUInt32(ByteArrayOutputStream writer, long value) throws IOException {
        // Low 32 bits, low byte first: 1 becomes 01 00 00 00.
        writer.write(new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) });
    }

    public static void writeString(ByteArrayOutputStream writer, String str) throws IOException {

        // null is written as an empty string, so the output is just a zero length prefix.
        byte[] byteData = str == null ? new byte[0] : str.getBytes();

        // The prefix counts encoded bytes in the default charset, not characters, as a 16-bit
        // little-endian value.
        writeUInt16(writer, byteData.length);

        if (byteData.length > 0)
            writer.write(byteData);
    }

    public static void writeDouble(ByteArrayOutputStream writer,Double value) throws IOException {

        // Uses the IEEE 754 bit pattern, then writes it low byte first to match readDouble.
        long l = Double.doubleToLongBits(value);

        writer.write(new byte[]{ (byte) l, (byte) (l >>> 8), (byte) (l >>> 16), (byte) (l >>> 24),
                (byte) (l >>> 32), (byte) (l >>> 40), (byte) (l >>> 48), (byte) (l >>> 56) });
    }

}
