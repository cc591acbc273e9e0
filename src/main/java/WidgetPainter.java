import javax.microedition.lcdui.Graphics;

/**
 * Draws the parts of the score screen that belong to the game's look. GameMidlet implements it.
 */
public interface WidgetPainter
{
	void showMenu();

	void paintOverlay(Graphics g);

	void drawPanel(Graphics g, int left, int top, int width, int height);

	void drawHighlight(Graphics g, int y, int width, int height, boolean bFocused);

	void drawTitle(Graphics g, String text);

	void drawText(Graphics g, String text);
}
