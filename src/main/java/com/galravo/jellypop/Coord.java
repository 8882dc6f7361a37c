package com.galravo.jellypop;

/**
 * Column and row of a board cell, or a point on screen; equal by value.
 */
public class Coord {
	public int x;
	public int y;

	public Coord() {
	}

	public Coord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object other) {
		// A null argument fails the instanceof test and gives false.
		if (!(other instanceof Coord))
			return false;
		return ((Coord) other).x == x && ((Coord) other).y == y;
	}

	@Override
	public int hashCode() {
		// Agrees with equals. Different coords can share a hash, e.g. (1, 0) and (0, 31) both give
		// 31.
		return 31 * x + y;
	}
}
