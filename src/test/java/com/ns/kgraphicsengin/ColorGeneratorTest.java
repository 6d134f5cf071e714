/*
 * Checks that ColorGenerator moves each channel of the base colour towards 0xFF over steps 0 to 10
 * and leaves the alpha at 0x80; at step 5, 0x37 becomes 0x9B.
 */
package com.ns.kgraphicsengin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ColorGeneratorTest {

	@Test
	public void shadesTowardsWhiteKeepingAlpha() {
		ColorGenerator generator = new ColorGenerator(0x80375A00);
		assertEquals(0x80375A00, generator.getColor(0));
		assertEquals(0x809BAC7F, generator.getColor(5));
		assertEquals(0x80FFFFFF, generator.getColor(10));
	}
}
