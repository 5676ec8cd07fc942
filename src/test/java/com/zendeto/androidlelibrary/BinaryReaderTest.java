/*
 * Checks the binary helpers in both directions. Written values are little-endian and strings carry
 * a length prefix. Each reader method takes a fixed number of bytes and moves past them.
 */
package com.zendeto.androidlelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The number forms of the upload payloads and of the replies read back. */
public class BinaryReaderTest {

    @Test
    public void writesUInt16AndStringLengthLittleEndian() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryReader.writeUInt16(out, 0x1234);
        BinaryReader.writeString(out, "ab");
        BinaryReader.writeString(out, null);
        // 0x1234 goes out low byte first as 0x34, 0x12. "ab" gets a two-byte length of 2, 0 before
        // its bytes, and null writes only a zero length.
        assertArrayEquals(new byte[]{0x34, 0x12, 2, 0, 'a', 'b', 0, 0}, out.toByteArray());
    }

    @Test
    public void writeDoubleIsWhatReadDoubleReads() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryReader.writeDouble(out, 51.5);
        byte[] bytes = out.toByteArray();
        assertEquals(8, bytes.length);
        // The sign and exponent byte of 51.5 comes last, so doubles are written little-endian too.
        assertEquals(0x40, bytes[7]);
        assertEquals(51.5, new BinaryReader(bytes).readDouble(), 0);
    }

    @Test
    public void readShortGivesTheSignedTemperatureByte() {
        BinaryReader reader = new BinaryReader(new byte[]{(byte) 0xD2, 25});
        // 0xD2 is 210 unsigned; read as a signed byte it is 210 - 256 = -46, and each call takes
        // one byte.
        assertEquals(-46, reader.readShort());
        assertEquals(25, reader.readShort());
    }

    @Test
    public void unsignedReadersKeepTheHighBit() {
        BinaryReader reader = new BinaryReader(new byte[]{(byte) 0xC8, 0x34, 0x12, 0, 0, 0, (byte) 0x80});
        assertEquals(200, reader.readUnsignedByte());
        assertEquals(0x1234, reader.readWordLittleIndian());
        // 0x80000000 is past the int range, so readUInt returns a long.
        assertEquals(0x80000000L, reader.readUInt());
    }

    @Test
    public void readHexGivesUpperCaseMacWithoutSeparators() {
        BinaryReader reader = new BinaryReader(new byte[]{0x1C, (byte) 0xCA, (byte) 0xE3, 0x20, 0x00, 0x0F, 7});
        assertEquals("1CCAE320000F", reader.readHex(6));
        // readHex consumed exactly six bytes, so the next read gets the 7.
        assertEquals(7, reader.read());
    }
}
