/*
 * Checks Square's number codes for item types, which types count as normal or falling, the iced
 * image name, and Match's lookup and middle coordinate.
 */
package com.galravo.jellypop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galravo.jellypop.Square.Type;

import org.junit.Test;

public class SquareMatchTest {
	@Test
	public void codesKindsAndIcedImages() {
		Type[] items = { Type.Gold, Type.Gift, Type.ThunderV, Type.ThunderH, Type.Boom, Type.Axe, Type.Hole };
		// Codes 7 to 13 map in order to the seven item types; each maps back to 0 and falls.
		for (int i = 0; i < items.length; i++) { // the gift slots 0-5 are codes 7-12
			assertEquals(items[i], Square.numToType(7 + i));
			assertEquals(0, Square.typeToNumber(items[i]));
			assertTrue(new Square(items[i]).isFallType());
		}
		// 14 is past the item codes and gives sqEmpty.
		assertEquals(Type.sqEmpty, Square.numToType(14));
		assertEquals(3, Square.typeToNumber(Square.numToType(3)));
		assertTrue(Square.isNormalCell(Type.Type5));
		assertFalse(Square.isNormalCell(Type.Type6));
		assertFalse(new Square(Type.Type1).isFallType());
		assertFalse(new Square(Type.sqEmpty).isFallType());
		Square iced = new Square(Type.Type3);
		assertEquals("Type3", iced.getStringType());
		iced.isIce = true;
		// An iced square adds 2 to its image name.
		assertEquals("Type32", iced.getStringType());
		// equals accepts both a Type and another Square.
		assertTrue(iced.equals(Type.Type3) && iced.equals(new Square(Type.Type3)));
	}

	@Test
	public void matchFindsCoordinatesByValueAndItsMiddle() {
		Match m = new Match();
		assertNull(m.getMidSquare());
		for (int x = 0; x < 4; x++)
			m.add(new Coord(x, 1));
		assertTrue(m.isMatched(new Coord(2, 1)));
		assertFalse(m.isMatched(new Coord(1, 2)));
		// Of four coordinates from x 0 to 3, the middle is the one at x 2.
		assertEquals(new Coord(2, 1), m.getMidSquare());
	}
}
