/*
 * Pins the exact output of Utils.encryptChatRule for several ids: empty and null both give an
 * empty string, and a one-character id still gives ten letters. It also checks that Utils.unescape
 * turns only escaped line breaks into real ones.
 */
package com.evladex.smartpush.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void chatPasswordIsTenLettersCyclingOverTheId() {
		assertEquals("trbqbhezpa", Utils.encryptChatRule("abc"));
		assertEquals("qvwglpfvck", Utils.encryptChatRule("020000000000"));
		assertEquals("iblztkqpem", Utils.encryptChatRule("A1"));
		assertEquals("ltqeavygjn", Utils.encryptChatRule("x"));
		assertEquals("", Utils.encryptChatRule(""));
		assertEquals("", Utils.encryptChatRule(null));
	}

	@Test
	public void unescapeTurnsEscapedLineBreaksIntoRealOnes() {
		assertEquals("one\ntwo\n", Utils.unescape("one\\ntwo\\n"));
		assertEquals("no breaks", Utils.unescape("no breaks"));
		// A backslash not followed by n is left unchanged.
		assertEquals("back\\slash", Utils.unescape("back\\slash"));
	}
}
