/**
 * Glyph tables of the bitmap font strips. The small tables describe /font.png and /font2.png, the
 * large ones /font_b.png and /font2_b.png. Codes are in ascending order, as BitmapFont needs them;
 * glyph i starts at the sum of the widths before it, and the strip is as wide as all widths together.
 */
final class FontData
{
	/**
	 * Character codes of the 240x320 strips: printable ASCII without the backslash, then the
	 * other characters the strings use (no-break space, inverted marks, accented letters).
	 */
	static short[] smallChars = {
		32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
		48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63,
		64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
		80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 93, 94, 95, 96,
		97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112,
		113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 160, 161,
		191, 193, 204, 205, 214, 218, 220, 224, 225, 226, 228, 232, 233, 236, 237, 241,
		243, 244, 246, 250, 251, 252
	};

	/** Glyph widths in pixels of the 240x320 strips, one per smallChars entry. */
	static byte[] smallWidths = {
		4, 5, 6, 9, 8, 11, 10, 3, 5, 5, 6, 9, 4, 5, 4, 4,
		8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 4, 4, 9, 9, 9, 6,
		11, 8, 9, 9, 9, 8, 8, 9, 9, 4, 5, 9, 7, 11, 9, 10,
		8, 10, 8, 8, 8, 9, 8, 13, 8, 8, 8, 5, 5, 9, 6, 6,
		8, 8, 7, 8, 8, 5, 8, 8, 4, 4, 8, 4, 11, 8, 8, 8,
		8, 5, 7, 5, 8, 7, 11, 7, 7, 7, 8, 4, 8, 9, 4, 5,
		6, 8, 4, 4, 10, 9, 9, 8, 8, 8, 8, 8, 8, 4, 4, 8,
		8, 8, 8, 8, 8, 8
	};

	/** Character codes of the 480x800 strips, the same set as smallChars. */
	static short[] largeChars = smallChars;

	/** Glyph widths in pixels of the 480x800 strips, one per largeChars entry. */
	static byte[] largeWidths = {
		8, 10, 11, 18, 15, 22, 19, 7, 10, 10, 12, 18, 8, 9, 8, 8,
		15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 9, 9, 18, 18, 18, 13,
		22, 17, 17, 16, 18, 15, 15, 18, 18, 8, 9, 18, 14, 22, 18, 19,
		16, 19, 17, 16, 15, 18, 17, 24, 17, 16, 16, 10, 10, 18, 11, 11,
		15, 16, 13, 16, 15, 10, 16, 16, 8, 9, 15, 8, 23, 16, 15, 16,
		16, 11, 13, 11, 16, 14, 20, 14, 14, 13, 16, 8, 16, 18, 8, 10,
		13, 17, 8, 8, 19, 18, 18, 15, 15, 15, 15, 15, 15, 8, 9, 16,
		15, 15, 15, 16, 16, 16
	};
}
