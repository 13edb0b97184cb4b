/*
 * Scores a 0/1 module matrix for QR masking and tells which cells a given mask pattern covers.
 * Each penalty method reads the ByteMatrix's backing array directly, treats 1 as dark and returns
 * a non-negative score. isMaskCell accepts pattern numbers 0 to 7 and throws for any other.
 */
package unnamed;

/**
 * <p>
 * Utility methods for evaluating masked QR code matrices, and the quality of those matrices.
 * </p>
 */
final class QrMaskUtil {

	static int getRunPenalty(ByteMatrix matrix) {
		return getRunsPenalty(matrix, true) + getRunsPenalty(matrix, false);
	}

	static int getBlockPenalty (ByteMatrix matrix) {
		byte[][] arr = matrix.getArray();
		int width = matrix.getWidth();
		int height = matrix.getHeight();

		// 方块在二维码上存在的个数(这里只管方块，不管方块大小)
		int count = 0;
		for (int y = 0; y < height - 1; y++) {
			byte[] arrY = arr[y];
			for (int x = 0; x < width - 1; x++) {
				// 如果四个方块都相等，就是一个方块
				byte value = arrY[x];
				// Windows overlap, so a 3x3 area of one value holds four 2x2 windows and adds 12.
				if ((value == arrY[x + 1]) &&
						(value == arr[y + 1][x]) &&
 						(value == arr[y + 1][x + 1])) {
					count++;
				}
			}
		}
		return count * 3;
	}

	static int getFinderPatternPenalty(ByteMatrix matrix) {
		byte[][] arr = matrix.getArray();
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int count = 0;

		// 从左上角开始计算
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				byte[] arrY = arr[y];

				// horizontal direction (水平方向)
				if ((x + 6 < width) &&
						(arrY[x] == 1) &&
						(arrY[x + 1] == 0) &&
						(arrY[x + 2] == 1) &&
						(arrY[x + 3] == 1) &&
						(arrY[x + 4] == 1) &&
						(arrY[x + 5] == 0) &&
						(arrY[x + 6] == 1) &&
						(isRowRangeClear(arrY, x - 4, x) // 左半边即[x - 4, x)
								|| isRowRangeClear(arrY, x + 7, x + 11))) {	// [x + 7, x + 11)右半边
					count++;
				}


				// vertical direction（垂直方向）
				if ((y + 6 < height) &&
						(arr[y][x] == 1) &&
						(arr[y + 1][x] == 0) &&
						(arr[y + 2][x] == 1) &&
						(arr[y + 3][x] == 1) &&
						(arr[y + 4][x] == 1) &&
						(arr[y + 5][x] == 0) &&
						(arr[y + 6][x] == 1) &&
						(isColumnRangeClear(arr, x, y - 4, y) ||
								isColumnRangeClear(arr, x, y + 7, y  +11))) {
					count++;
				}
			}

		}
		// 返回定位的惩罚
		return count * 40;
	}

	/**
	 * @return
	 * 		false - 代表存在黑色点
	 * 		true - 代表一个都没有
	 */
	private static boolean isRowRangeClear(byte[] arr, int from, int to) {
		from = Math.max(from, 0);
		to = Math.min(to, arr.length);

		for (int i = from; i < to; i++) {
			if (arr[i] == 1) {
				return false;
			}
		}
		return true;

	}


	/**
	 * 检查列区间内是否没有黑色点
	 */
	private static boolean isColumnRangeClear(byte[][] arr, int column, int from, int to) {

		 from = Math.max(from, 0);
		 to = Math.min(to, arr.length);

		for (int i = from; i < to; i ++) {
			if (arr[i][column] == 1) {
				return false;
			}
		}

		return true;
	}



	static int getBalancePenalty(ByteMatrix matrix) {
		byte[][] arr = matrix.getArray();

		int width = matrix.getWidth();
		int height = matrix.getHeight();

		byte[] arrY;

		int blackCount = 0;
		for (int y = 0; y < height; y++) {
			arrY = arr[y];
			for (int x = 0; x < width; x++) {
				if (arrY[x] == 1) {
					blackCount++;
				}
			}
		}
		int total = matrix.getHeight() * matrix.getWidth();
		// Uses integer steps: for 100 cells with 70 dark, |140 - 100| = 40, times 10 is 400,
		// divided by 100 is 4, and times 10 gives 40. A half-dark matrix scores 0.
		return Math.abs(blackCount * 2 - total) * 10 / total * 10;
	}


	private static int getRunsPenalty(ByteMatrix matrix, boolean isHorizontal) {
		// 行数, 列数
		int iLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
		int jLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();

		byte value;

		byte[][] arr = matrix.getArray();
		int numSameBitCells;
		int numSameBitCellsPenalty;

		int penalty = 0;
		for (int i = 0; i < iLimit; i++) {
			numSameBitCells = 0;
			// -1 matches no 0/1 cell, so the first cell of every line starts a new run.
			value = -1;
			for (int j = 0; j < jLimit; j++) {
				// matrix[x][y], → 代表第[x]横行, → 第[y]竖行
				byte matrixValue = isHorizontal ? arr[i][j] : arr[j][i];
				if (matrixValue == value) {
					numSameBitCells++;
				} else {
					// A run of n >= 5 equal cells costs 3 + (n - 5), so a run of 7 costs 5. The
					// check after the loop scores a run that reaches the end of the line.
					if (numSameBitCells >= 5) {
						numSameBitCellsPenalty = numSameBitCells - 5;

						penalty += 3 + numSameBitCellsPenalty;
					}
					numSameBitCells = 1;
					value = matrixValue;
				}
			}
			if (numSameBitCells >= 5) {
				numSameBitCellsPenalty = numSameBitCells - 5;

				penalty += 3 + numSameBitCellsPenalty;
			}
		}
		return penalty;
	}

	/**
	 * <p>
	 * Returns whether the given mask pattern applies to the cell at (col, row).
	 * </p>
	 */
	static boolean isMaskCell(int maskPattern, int col, int row) {
		int newCol;
		switch (maskPattern) {
			case 0:
				// Each case yields 0 exactly where the mask applies. For example, row 1, col 2
				// gives 1 for pattern 0 (not covered) but 0 for pattern 3 (covered).
				newCol = (row + col) & 0x01;
				break;
			case 1:
				newCol = row & 0x01;
				break;
			case 2:
				newCol = col % 3;
				break;
			case 3:
				newCol = (row + col) % 3;
				break;
			case 4:
				newCol = ((row / 2) + (col / 3)) & 0x1;
				break;
			case 5:
				newCol = ((row * col) & 0x1) + ((row * col) % 3);
				break;
			case 6:
				newCol = (((row * col) & 0x1) + ((row * col) % 3)) & 0x1;
				break;
			case 7:
				newCol = (((row + col) & 0x1) + ((row * col) % 3)) & 0x1;
				break;
			default:
				throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
		}
		return newCol == 0;
	}
}
