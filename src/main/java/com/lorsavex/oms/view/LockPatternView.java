package com.lorsavex.oms.view;

/**
 * The lock pattern's grid: a pattern is a list of cells on a 3x3 grid.
 */
public class LockPatternView {

	public static class Cell {
		private final int row;
		private final int column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}
	}
}
