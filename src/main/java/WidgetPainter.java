import javax.microedition.lcdui.Graphics;

/**
 * Draws the parts of the score screen that belong to the game's look. GameMidlet implements it.
 */
public interface WidgetPainter
{
	void showMenu();

	void paintBackground(Graphics g);

	void drawPanel(Graphics g, int left, int top, int width, int height);

	void drawHighlight(Graphics g, int y, int width, int height, boolean bFocused);

	void drawLeftSoftKey(Graphics g, String text);

	void drawRightSoftKey(Graphics g, String text);
}
