/**
 * Holds the screen's width and height, both zero until set elsewhere.
 */
public final class ScreenSize
{
	static int width = 0;
	static int height = 0;
}
