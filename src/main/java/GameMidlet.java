/*
 * Runs the application as a MIDlet and paints the shared widgets for the score screen. startApp
 * creates the menu canvas once and shows it. startGame builds a ScoreCanvas on first use and shows
 * it. showMenu returns to the menu and drops that canvas, so the next startGame builds a fresh
 * one.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements WidgetPainter
{
	public static GameMidlet instance;
	
	public static int highlightColor = 0xF3F5C0;
	private static int borderColor = 0x623400;
	private static int whiteColor = 0xFFFFFF;
	
	static GameCanvas menu = null;
	public static SoundPlayer soundPlayer = null;
	public static ScoreCanvas gameScreen = null;
	private final static String[] soundFiles = {"/menu1.mid", "/win1.mid", "/lost1.mid", "/countdown1.mid", "/countdown-end1.mid", "/death1.wav" };

	/**
	 * Index 0 selects MIDI and index 1 selects WAV in SoundPlayer's type list. The priorities go
	 * in as load's third argument, of which only the length is used.
	 */
	private final static byte[] soundMimeIndexes = { 0, 0, 0, 0, 0, 1 };
	private final static byte[] soundPriorities = { 4, 4, 4, 4, 4, 5 };
	
	private static Font font;
	
	private static int offsetX = -6;
	private static int offsetY = -7;
	
	public GameMidlet()
	{
		GameMidlet.instance = this;
		GameMidlet.soundPlayer = new SoundPlayer(1);
		GameMidlet.soundPlayer.load(soundFiles, soundMimeIndexes, soundPriorities);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	static void exit()
	{
		GameMidlet.instance.destroyApp(true);
		GameMidlet.instance.notifyDestroyed();
	}

	@Override
	public final void showMenu()
	{
		menu.gameState = 4;

		Display.getDisplay(GameMidlet.instance).setCurrent(menu);
		GameMidlet.gameScreen = null;
		System.gc();
	}
	
	@Override
	public final void paintBackground(Graphics g)
	{
		g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		GameCanvas.drawBackground(g);

		int treeHeight = (ScreenSize.height / 2);
		int treeTop = 10;
		int treeMargin = 10;
		int treeButtom = ScreenSize.height - treeMargin - treeHeight;
		int menuItemHeight = GameCanvas.font.getHeight() << 1;
		// This uses the same panel geometry as startGame: on a 320-pixel screen with a 14-pixel
		// font, treeHeight is 160, treeButtom is 150 and top is (150 - 10 - 28) / 2 = 56.
		int top = (treeButtom - treeTop - menuItemHeight)/2;
		// This reads gameScreen, so it only works while a score canvas exists; the panel is drawn
		// only in state 2.
		if (gameScreen.state == 2)
		{
			GameCanvas.drawPanel(treeMargin, top, ScreenSize.width - treeMargin*2, treeHeight, false, g);
		}
	}
	
	@Override
	public final void drawPanel(Graphics g, int left, int top, int width, int height)
	{
		g.setColor(0x000000);
		g.fillRect(left + 1, top + 2, width - 16, height - 3);
		g.setColor(borderColor);
		g.drawRect(left, top + 1, width - 15, height - 2);
		// White is left selected so that text drawn next shows on the black fill.
		g.setColor(whiteColor);
	}
	
	@Override
	public final void drawHighlight(Graphics g, int y, int width, int height, boolean bFocused)
	{
		if (bFocused)
		{
			g.setColor(highlightColor);
			g.fillRect(1, y + 2, width - 1, height - 4);
		}
		// Focused rows get black text over the highlight bar, while unfocused rows use the
		// highlight colour for their text.
		if(bFocused) g.setColor(0x000000);
		else g.setColor(highlightColor);
	}

	@Override
	public final void drawLeftSoftKey(Graphics g, String text)
	{
		GameCanvas.drawSoftKey(text, true, g);
	}
	
	@Override
	public final void drawRightSoftKey(Graphics g, String text)
	{
		GameCanvas.drawSoftKey(text, false, g);
	}

	public final void startGame()
	{
		GameCanvas.cameraY = 0;
		if(gameScreen == null) 
		{
			int treeHeight = (ScreenSize.height / 2);
			int treeTop = 10;
			int treeMargin = 10;
			int xright = ScreenSize.width - treeMargin*2;
			int treeButtom = ScreenSize.height - treeMargin - treeHeight;
			int menuItemHeight = GameCanvas.font.getHeight() << 1;
			int top = (treeButtom - treeTop - menuItemHeight)/2;
			
			int margin = 10;
			
			// The offsets are passed as 6 and 7. The canvas is inset by margin inside the panel,
			// so with top 56 it starts at y 66 and is 140 high.
			gameScreen = new ScoreCanvas("dropplings", this, font,
												Math.abs(offsetX), Math.abs(offsetY), 
												top + margin,
												xright-2*margin,
												treeHeight-2*margin,
												ScreenSize.width, ScreenSize.height);
			gameScreen.setFirstBoxX(37);
			gameScreen.setFirstFieldY(gameScreen.firstFieldY);
			gameScreen.setSecondBoxX(37);
			gameScreen.setSecondFieldY(gameScreen.firstBoxY + 6 + GameCanvas.menuFont.getHeight() + 2);
		}
		// menu is created in startApp, which must have run before this.
		menu.repaint();
		Display.getDisplay(GameMidlet.instance).setCurrent(gameScreen);
		gameScreen.redraw();
	}
	
    @Override
    public void destroyApp(boolean unconditional)
    {
    }

    @Override
    public void pauseApp()
    {

    }

    @Override
    public void startApp()
    {
        if (menu == null)
        {
            menu = new GameCanvas();
        }    
        
        Display.getDisplay(GameMidlet.instance).setCurrent(menu);
    }
}
