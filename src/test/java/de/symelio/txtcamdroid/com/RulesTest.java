/*
 * Tests the rules behind FTCom's control calls, the parsing and comparison of Version, Debug's hex
 * dump, and FTSocketOutputStream after a failed flush, all on the plain JVM. FTCom is set up once
 * for the whole class with null arguments and no connection. The tests therefore share one
 * FTComControl and one ExchangeDataCommand, and values written by one test remain for the next.
 */
package de.symelio.txtcamdroid.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.symelio.txtcamdroid.com.model.ExchangeDataCommand;
import de.symelio.txtcamdroid.com.model.Version;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the control jobs rest on; plain JVM, FTCom without a connection. */
public class RulesTest {
    private static FTComControl control;

    @BeforeClass
    public static void init() throws Exception {
        FTCom.initOnce(null, null);
        control = FTCom.get().getControl();
    }

    @Test
    public void setOutputSplitsEachValueIntoTwoPwmValues() {
        ExchangeDataCommand data = FTCom.get().getDataOutput();
        short id = data.m_motor_command_id[2];
        // A positive value goes to the first PWM value of the pair and a negative one to the
        // second, scaled by 512: output 2 uses indices 4 and 5, so 0.5 gives 256 there and -1
        // gives 512.
        control.setOutput(2, 0.5f);
        assertEquals(256, data.m_pwmOutputValues[4]);
        assertEquals(0, data.m_pwmOutputValues[5]);
        control.setOutput(2, -1f);
        assertEquals(0, data.m_pwmOutputValues[4]);
        assertEquals(512, data.m_pwmOutputValues[5]);
        control.setOutput(2, 0f);
        assertEquals(0, data.m_pwmOutputValues[4]);
        assertEquals(0, data.m_pwmOutputValues[5]);
        // Each of the three setOutput calls raises the command id at index 2 by one.
        assertEquals(id + 3, data.m_motor_command_id[2]);
    }

    @Test
    public void outOfRangeControlCallsAreRefused() {
        // Valid outputs are 0 to 3 and valid values are -1 to 1. A negative distance, a camera
        // motor value of 10 and sensor index 8 are refused too, and the last check shows that a
        // refused call does not change output 0.
        assertThrows(IndexOutOfBoundsException.class, () -> control.setOutput(-1, 0f));
        assertThrows(IndexOutOfBoundsException.class, () -> control.setOutput(4, 0f));
        assertThrows(RuntimeException.class, () -> control.setOutput(0, 1.01f));
        assertThrows(RuntimeException.class, () -> control.setOutput(0, -1.01f));
        assertThrows(RuntimeException.class, () -> control.setOutput(0, 0.5f, -1));
        assertThrows(RuntimeException.class, () -> control.moveCameraMotor(10));
        assertThrows(IndexOutOfBoundsException.class, () -> control.getSensorValue(8));
        assertEquals(0, FTCom.get().getDataOutput().m_pwmOutputValues[0]);
    }

    @Test
    public void versionIsParsedHighestByteFirstAndCompared() {
        // The int is read highest byte first, and 0xFF gives 255, so each byte is taken as
        // unsigned.
        assertEquals("4.6.6.0", new Version(0x04060600).toString());
        assertEquals("255.1.2.3", new Version(0xFF010203).toString());
        Version v = new Version(4, 6, 6, 0);
        // isOlderThan is strict and compares from the first part onward: an equal version is not
        // older, and a lower later part is outweighed by a higher earlier one.
        assertFalse(v.isOlderThan(new Version(4, 6, 6, 0)));
        assertTrue(v.isOlderThan(new Version(4, 6, 6, 1)));
        assertTrue(v.isOlderThan(new Version(4, 7, 0, 0)));
        assertFalse(v.isOlderThan(new Version(3, 9, 9, 9)));
        assertFalse(v.isOlderThan(new Version(4, 6, 5, 9)));
    }

    @Test
    public void hexDumpsTheGivenBytes() {
        byte[] data = {(byte) 0xA5, 0x0B, 0};
        // Each byte becomes two upper-case hex digits and a space, all inside parentheses; the
        // second call dumps bytes 1 and 2, and an empty array gives "()".
        assertEquals("(A5 0B 00 )", Debug.getHex(data));
        assertEquals("(0B 00 )", Debug.getHex(data, 1, 2));
        assertEquals("()", Debug.getHex(new byte[0]));
    }

    @Test
    public void aFailedFlushLeavesNothingBeforeTheNextCommand() throws Exception {
        FTSocketOutputStream out = new FTSocketOutputStream();
        // A stream that throws on every byte acts as a dropped connection.
        out.setOutputStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("connection dropped");
            }
        });
        out.writeInt(7);
        assertThrows(IOException.class, out::flush);
        ByteArrayOutputStream reconnected = new ByteArrayOutputStream();
        out.setOutputStream(reconnected);
        out.writeInt(1);
        out.flush();
        // Only the int written after switching streams arrives, little-endian, so the 7 buffered
        // before the failed flush was discarded.
        assertArrayEquals(new byte[] {1, 0, 0, 0}, reconnected.toByteArray());
    }
}
