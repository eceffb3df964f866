/*
 * Tests DripBoard on boards written as rows of digits, which bottom pads to ten rows and encode
 * turns into the letter string that loadBoard reads. The tests check random fills at each level
 * with an encode and load round trip, the finished check, and shifting and dropping cells.
 */
package com.ixlator.colordrips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DripBoardTest {

	/**
	 * The encoding of a board given as 10 rows of 8 digits, top row first.
	 */
	static String encode(String... rows) {
		StringBuilder sb = new StringBuilder();
		// Columns are written in order, and within each column y = 0 takes the last row given;
		// digit d becomes 'a' + d, so 2 gives c.
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 10; y++) {
				sb.append((char) ('a' + rows[9 - y].charAt(x) - '0'));
			}
		}
		return sb.toString();
	}

	static String[] bottom(String... lowRows) {
		String[] rows = new String[10];
		for (int i = 0; i < 10; i++) {
			// With three rows given, rows 0 to 6 are empty and row 7 takes lowRows[0].
			rows[i] = i < 10 - lowRows.length ? "00000000" : lowRows[i - 10 + lowRows.length];
		}
		return rows;
	}

	static DripBoard board(String... lowRows) {
		DripBoard board = new DripBoard(60, 60);
		board.loadBoard(encode(bottom(lowRows)));
		return board;
	}

	@Test
	public void colorsPerLevelAndEncodingRoundTrip() {
		DripBoard board = new DripBoard(60, 60);
		for (int level = 0; level < 3; level++) {
			board.randomize(level);
			int max = 0;
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 10; y++) {
					assertTrue(board.getCell(x, y) >= 1 && board.getCell(x, y) <= level + 3);
					max = Math.max(max, board.getCell(x, y));
				}
			}
			// Level L uses colors 1 to L + 3 and reaches the top one.
			assertEquals(level + 3, max);

			DripBoard copy = new DripBoard(60, 60);
			copy.loadBoard(board.encodeBoard(new byte[80]));
			assertArrayEquals(board.cells, copy.cells);
		}
	}

	@Test
	public void finishedOnlyWithoutTouchingPair() {
		// Stacked 1s in column 0, then 1s side by side, keep the board unfinished; the
		// checkerboard has no equal neighbours.
		assertFalse(board("10000000", "12000000").checkFinished());
		assertFalse(board("00000000", "21100000").checkFinished());
		assertTrue(board("21000000", "12000000").checkFinished());
		assertTrue(board(new String[0]).isEmpty());
	}

	@Test
	public void shiftsCloseHolesAndEmptyColumns() {
		// Column 0 has a hole under its 2, column 1 is empty, so column 2 moves one left.
		DripBoard board = board("20000000", "00300000", "10300000");
		board.computeShifts();
		assertEquals(1, board.getShiftY(0, 2));
		assertEquals(0, board.getShiftX(0, 2));
		assertEquals(1, board.getShiftX(2, 0));
		assertEquals(1, board.getMaxShiftX());
		assertEquals(1, board.getMaxShiftY());
		board.dropCells();
		assertArrayEquals(board("00000000", "23000000", "13000000").cells, board.cells);
	}
}
