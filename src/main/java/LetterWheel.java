/*
 * Keeps a scrolling A–Z letter wheel in static state, centred on ScreenSize.width. init sizes the
 * ring of slots and must run before the other methods, since it allocates letterIndices. scroll
 * slides the strip three pixels per call and shifts every slot one letter once a cell's width is
 * passed. draw paints the strip, and currentLetter reads the letter picked. With snap enabled, the
 * first whole-letter step sets settled, which freezes scrolling until disableSnap.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LetterWheel
{
	
	public static String currentLetter()
	{
		textBuffer.setLength(0);
		// Takes the middle slot and steps back one letter, wrapping below A to Z (index 25). For
		// example, a wheelWidth of 100 gives visibleCount 8; slot 4 starts at 4, so index 3 gives
		// 'D'.
		int index = letterIndices[visibleCount >> 1]-1 < 0 ? 25 : letterIndices[visibleCount >> 1]-1;
		return textBuffer.append(letters[index]).toString();
	}
	
	public static void setY(int y)
	{
		wheelY = y;
	}
	
	public static void init(int wheelWidth, Font wheelFont)
	{
		LetterWheel.wheelWidth = wheelWidth;
		// visibleCount is the number of whole 25-pixel cells that fit, plus four, so a width of
		// 100 gives 8.
		letterIndices = new int[visibleCount = (wheelWidth/cellWidth)+4];
		
		int halfWidth = wheelWidth >> 1;
		
		int offsetAdjustment = (halfWidth/cellWidth);
		
		textXOffset = (ScreenSize.width>>1)-(offsetAdjustment*(cellWidth));
		textYOffset = (cellHeight-wheelFont.getHeight())>>1;
		baseline = wheelFont.getHeight() >> 1;
		
		for(int i = 0; i < visibleCount; i++)
		{
			letterIndices[i] = i;
		}
		wheelX = (ScreenSize.width-wheelWidth)>>1;
	}
	
	public static void draw(Graphics g)
	{
		g.setClip(0,0,ScreenSize.width,ScreenSize.height);		
		
		g.setColor(0x00ff0000);
		g.fillTriangle(wheelX,baseline+wheelY,wheelX+25,wheelY,wheelX+25,wheelY+(baseline << 1));
		g.fillTriangle(wheelWidth+wheelX,baseline+wheelY,wheelX+wheelWidth-25,wheelY,wheelX+wheelWidth-25,wheelY+(baseline << 1));
		
		// Letters are clipped to the band between the two 25-pixel arrow triangles, leaving one
		// spare pixel on each side.
		g.setClip(wheelX+26,0,wheelWidth-52,ScreenSize.height);

		g.setColor(0x00000000);
		for(int idx = 0; idx < visibleCount; idx++)
		{
			g.drawString(letters[letterIndices[idx]]+"",(idx-1)*cellWidth+scrollOffset+textXOffset,wheelY,0);
		}
		
		g.setColor(0x00ff0000);

		g.drawRect((wheelX+((wheelWidth>>1))-((cellWidth-1)>>1)),wheelY-textYOffset,cellWidth-1,cellHeight-1);
		g.drawRect((wheelX+(wheelWidth>>1))-((cellWidth+1)>>1),wheelY-textYOffset-1,cellWidth+1,cellHeight+1);
	}
	
	public static void scroll(boolean leftHeld, boolean rightHeld)
	{
		if(!settled)
		{
			if(leftHeld)
			{
				scrollOffset+=3;
			}
			if(rightHeld)
			{
				scrollOffset-=3;
			}
			
			// At 24 pixels (cellWidth-1) of drift, every slot shifts one letter, wrapping within
			// 0..25, and the offset restarts at zero. A negative offset (right held) advances the
			// letters; a positive one steps them back.
			if(Math.abs(scrollOffset) >= cellWidth-1)
			{	
				if(scrollOffset < 0)
				{
					for(int i = 0; i < visibleCount; i++)
					{
						letterIndices[i] = letterIndices[i]+1 > 25 ? 0 : letterIndices[i]+1;
					}
				}
				
				if(scrollOffset > 0)
				{
					for(int i = 0; i < visibleCount; i++)
					{
						letterIndices[i] = letterIndices[i]-1 < 0 ? 25 : letterIndices[i]-1;
					}
				}
				scrollOffset = 0;
				if(stopOnSettle)
				{
					settled = true;
				}
			}
		}
	}
	
	public static void enableSnap()
	{
		stopOnSettle = true;
	}
	
	public static void disableSnap()
	{
		stopOnSettle = false;
		settled = false;
	}
	private static int[] letterIndices;
	private static int visibleCount;
	private static char[] letters = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
	private static int wheelY = 0;
	private static int scrollOffset = 0;
	private static int textYOffset;
	private static int wheelWidth;
	private static int wheelX = 0;
	private static int cellWidth = 25;
	private static int cellHeight = 25;
	private static int textXOffset = 0;
	private static boolean stopOnSettle = false;
	private static boolean settled = false;
	private static StringBuffer textBuffer = new StringBuffer();
	private static int baseline = 0;
	
	
	
}
