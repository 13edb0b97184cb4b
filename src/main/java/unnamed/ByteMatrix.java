package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * <p>
 * A class which wraps a 2D array of bytes.
 * </p>
 */
public final class ByteMatrix {

	private final byte[][] bytes;
	private final int width;
	private final int height;

	public ByteMatrix(int width, int height) {
		bytes = (byte[][]) Array.newInstance(byte.class, new int[] { height, width });
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public byte getValue (int x, int y) {
		return bytes[y][x];
	}

	public byte[][] getArray() {
		return bytes;
	}

	/**
	 * @param x
	 *            The horizontal component (i.e. which column)
	 * @param y
	 *            The vertical component (i.e. which row)
	 * @param value
	 *            value
	 */
	public void set(int x, int y, int value) {
		bytes[y][x] = (byte) value;
	}

	public void setBoolean(int x, int y, boolean value) {
		bytes[y][x] = (byte) (value ? 1 : 0);
	}

	public void fill(byte value) {
		for (byte[] aByte : bytes) {
			Arrays.fill(aByte, value);
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(2 * width * height + 2);
		for (int y = 0; y < height; ++y) {
			byte[] bytesY = bytes[y];
			for (int x = 0; x < width; ++x) {
				switch (bytesY[x]) {
					case 0:
						result.append(" 0");
						break;
					case 1:
						result.append(" 1");
						break;
					default:
						result.append("  ");
						break;
				}
			}
			result.append('\n');
		}
		return result.toString();
	}
}
