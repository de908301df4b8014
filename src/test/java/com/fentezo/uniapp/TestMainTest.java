/*
 * Runs test.main with System.out redirected into a buffer and expects the trimmed output to be
 * exactly 12.021k.
 */
package com.fentezo.uniapp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestMainTest {
    @Test
    public void printsSizeInThousandsWithThreeDigitRemainder() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            test.main(new String[0]);
        } finally {
            // Restoring in finally puts the real stream back even if main throws, so later tests
            // print normally.
            System.setOut(out);
        }
        assertEquals("12.021k", buffer.toString().trim());
    }
}
