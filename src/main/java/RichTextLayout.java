/*
 * Wraps text carrying '~' markup into lines and draws them with colour, bold and underline
 * effects. wrapText adds words to a line buffer and measures each line's visible width with
 * GameCanvas.font, minus the width of its tag characters. Each finished line goes into the lines
 * Vector, followed by two strings of per-line space counts and markup widths. drawLines reads that
 * Vector back, centres lines by visible width when centerLines is set, and passes each to
 * drawMarkup, which splits it at each '~' into tagged segments. Call reset before wrapping new
 * text, because wrapText only appends and drawMarkup caches per-line colours.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RichTextLayout
{
	
	/**
	 * Draws the supplied string with the markup tags which make it up.
	 */
	private void drawMarkup(String string, int xPad, int yPad ,int lineNumber, int lineOffset, int paragraphNumber, Graphics g)
	{
		int currentX = 0;
		int currentY = 0;
		int initialColor = g.getColor();
		int opTagPosition = 0;
		int clTagPosition = 0;
		currentText = string;
		char opTag = ' ';
		if(currentText.length() == 0)
		{
			
		} else
		{
			// A segment starts at a '~', whose next character names the tag, and runs to the next
			// '~' or to the end of the string; text before the first '~' is drawn plain.
			opTagPosition = currentText.indexOf("~");
			clTagPosition = currentText.indexOf("~", opTagPosition+1);
			
			
			if(colorStack.size() == 0)
			{
				colorStack.addElement(Integer.toString(initialColor));
				lastColor = initialColor;
			}
			
			if(colorStack.size() == lineOffset)
			{
				colorStack.addElement(Integer.toString(lastColor));
			}
			
			if(colorStack.size() >= lineOffset)
			{
				g.setColor(Integer.parseInt(colorStack.elementAt(lineOffset).toString()));
			}
			
			String theString;
			int stringWidth;
			if(opTagPosition == -1)
				{
				// no markup tags found so just draw the whole text; the loop below then finds no tag.
				theString = currentText;
				drawText(theString,currentX+xPad,currentY+yPad,g);
	
				opTagPosition = 0;
				opTag = ' ';
				clTagPosition = 0;
				
			} else
			{
			// adjust the clTagPosition marker in case it falls off the end of the current String
			if(clTagPosition == -1)
			{
				clTagPosition = currentText.length();
			}
			
			theString = currentText.substring(0,opTagPosition);
			// we've found some markup tags so find out which one it is
			opTag = currentText.charAt(opTagPosition+1);
			
			stringWidth = GameCanvas.font.stringWidth(theString);
			drawText(theString,currentX+xPad,currentY+yPad,g);
			currentX += stringWidth;
			}
			
			while(opTagPosition !=  -1)
			{
				switch(opTag)
				{	
					case 'c':
						int hexColor = 0;
						
						// After '~c', the six characters three to eight places past the '~' are
						// parsed as hex. The text starts ten places past the '~', so a shorter
						// segment makes substring throw.
						hexColor = Integer.parseInt(currentText.substring(opTagPosition+2,clTagPosition).substring(1,7),16);
						theString = currentText.substring(opTagPosition+10,clTagPosition);
						g.setColor(hexColor);
						drawText(theString,currentX+xPad,currentY+yPad,g);
						stringWidth = GameCanvas.font.stringWidth(theString);
						currentX += stringWidth;
						// Recorded so that the next line's colorStack entry starts in this colour.
						lastColor = hexColor;
						break;
					
					case 'd':
						theString = currentText.substring(opTagPosition+2,clTagPosition);
						// ~d returns to the line's initial colour and to this layout's font field,
						// which ends a ~c colour or ~b bold.
						g.setColor(initialColor);
						g.setFont(font);
						drawText(theString,currentX+xPad,currentY+yPad,g);
						stringWidth = GameCanvas.font.stringWidth(theString);
						currentX += stringWidth;
						lastColor = initialColor;
						break;
					
					case 'p':
						// The three characters starting three places past the '~' must parse as an
						// integer, or a NumberFormatException escapes; no text is drawn for ~p.
						String pval = currentText.substring(opTagPosition+3,opTagPosition+6);
						Integer.parseInt(pval);
					break;
					
				
					case 'b':
						theString = currentText.substring(opTagPosition+2,clTagPosition);
						// Bold stays on g until a d tag or the end of drawLines. Widths are still
						// measured with GameCanvas.font.
						boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
						g.setFont(boldFont);
						drawText(theString,currentX+xPad,currentY+yPad,g);
						stringWidth = GameCanvas.font.stringWidth(theString);
						currentX += stringWidth;
						break;
					
					case 'u':
						theString = currentText.substring(opTagPosition+2,clTagPosition);
						// ~u and ~l differ only in the divisor k passed to drawUnderlined.
						drawUnderlined(theString,currentX+xPad,currentY+yPad,1,g);
						stringWidth = GameCanvas.font.stringWidth(theString);
						currentX += stringWidth;
						break;
					
					case 'l':
						theString = currentText.substring(opTagPosition+2,clTagPosition);
						drawUnderlined(theString,currentX+xPad,currentY+yPad,2,g);
						stringWidth = GameCanvas.font.stringWidth(theString);
						currentX += stringWidth;
						break;
			
				}
			// The next '~' is also where the current segment closed. Past the last one, indexOf
			// gives -1, charAt(0) is read, and the loop stops.
			opTagPosition = currentText.indexOf("~",opTagPosition+1);
			opTag = currentText.charAt(opTagPosition+1);
			clTagPosition = currentText.indexOf("~",opTagPosition+1);
			if(clTagPosition == -1)
			{
				clTagPosition = currentText.length();
			}
			}
			
			// The colour returns to the initial one, but a bold font set by ~b is left on g.
			g.setColor(initialColor);
		}
		
		// An empty first line starts in the initial colour, as a drawn one does.
		if(colorStack.size() == 0)
		{
			lastColor = initialColor;
		}
		// Keeps colorStack at one entry per line even when this line's string was empty and the
		// drawing block was skipped.
		if(colorStack.size() == lineOffset)
		{
			colorStack.addElement(Integer.toString(lastColor));
		}
		return;
	}
	
	/**
	 * Draws an underlined String.
	 */
			private void drawUnderlined(String string, int x, int y, int k, Graphics g)
		{
			drawText(string,x,y,g);
			// The line is drawn font height / k below y: k = 1 gives a full height down and k = 2
			// gives half. Its length is GameCanvas.font's width of the string.
			g.drawLine(x,y+font.getHeight()/k,x+GameCanvas.font.stringWidth(string),y+font.getHeight()/k);
		}
	
	/**
	 * Custom drawString() method.
	 */
	private static void drawText(String s,int x, int y,Graphics g)
	{
		// Draws with GameCanvas.font, the same object that every width in this class is measured
		// with.
		GameCanvas.font.drawString(g,x,y,s);
	}
	
	/**
	 * Returns field fieldNumber (counted from zero) of a string of space-led numbers such as " 3 0
	 * 5". For field 1, the passes give 0,2 then 2,4, so substring(3,4) is "0". For the last field,
	 * fieldIndex is -1 and the rest of the string is parsed.
	 */
	private static int getFieldValue(String fields,int fieldNumber)
	{
		int fieldIndex = 0;
		int nextFieldIndex = 0;
		int curIndex = 0;
		
		while(curIndex <= fieldNumber)
		{
			nextFieldIndex = fields.indexOf(" ",fieldIndex);
			fieldIndex = fields.indexOf(" ",nextFieldIndex+1);
			curIndex++;
		}
			if(fieldIndex != -1)
			{
				return Integer.parseInt(fields.substring(nextFieldIndex+1, fieldIndex));
			} else
			{
				return Integer.parseInt(fields.substring(nextFieldIndex+1,fields.length()));
			}
	}
	
	/**
	 * Cuts markedUpString at spaces and newlines into elements that keep their separator, and adds
	 * them to lineBuffer while the visible width fits wrapWidth. On overflow, the line accepted so
	 * far is emitted and scanning restarts after the last accepted element. Results go into the
	 * instance's lines Vector, which is returned and not cleared here.
	 */
	public final Vector wrapText(String markedUpString,int wrapWidth)
	{
		int lineHeight = 0;
		int returnIndex = 0;
		int currentElementStop = 0;
		int currentElementStart = 0;
		int currentLineWidth = 0;
		int markupWidth = 0;
		int breaks = 0;
		int endIndex = markedUpString.length();
		int stringWidth = 0;
		int spaceCounter = 0;
		int endsWithNewline = 0;
		
		int cTagLength = 0;
		int bTagLength = 0;
		int uTagLength = 0;
		int pTagLength = 0;
		int lTagLength = 0;
		int dTagLength = 0;
		

		
		lineHeight = font.getHeight();
		
		// Widths of the two-character tag openers, subtracted later so that tags do not count
		// toward the visible width.
		cTagLength = GameCanvas.font.stringWidth("~c");
		bTagLength = GameCanvas.font.stringWidth("~b");
		uTagLength = GameCanvas.font.stringWidth("~u");
		pTagLength = GameCanvas.font.stringWidth("~p");
		lTagLength = GameCanvas.font.stringWidth("~l");
		dTagLength = GameCanvas.font.stringWidth("~d");
		int tagLengths = 0;
		
		lineBuffer.setLength(0);
		
		// Empty input returns no lines, only the two (empty) summary strings.
		if(endIndex == 0)
		{
			lines.addElement(spaceCounts.toString());
			lines.addElement(lineWidths.toString());
		} else
		{
			while(currentElementStart < endIndex)
			{
				
				// search the remainder of the string for spaces and new line characters, weighing
				// their importance according to their order of occurrence.
				int spaceTemp = markedUpString.indexOf(' ',currentElementStart);
				int newlineTemp = markedUpString.indexOf('\n',currentElementStart);
				if(spaceTemp == -1 && newlineTemp == -1)
				{
					currentElementStop = endIndex;
				} else if(newlineTemp != -1 && spaceTemp != -1)
				{
					// Whichever separator comes first ends the element. Only spaces add to breaks;
					// a newline sets endsWithNewline so the line is closed once the element fits.
					if(newlineTemp < spaceTemp)
					{
						currentElementStop = newlineTemp;
						endsWithNewline = 1;
					}
					if(newlineTemp > spaceTemp)
					{
						currentElementStop = spaceTemp;
						breaks++;
					}
				}
				if(newlineTemp != -1 && spaceTemp == -1)
				{
					currentElementStop = newlineTemp;
					endsWithNewline = 1;
				}
				if(newlineTemp == -1 && spaceTemp != -1)
				{
					currentElementStop = spaceTemp;
					breaks++;
				}
					
				
				// With no separator left, the element runs to the end; otherwise the separator
				// itself stays in the buffer.
				if(newlineTemp == -1 && spaceTemp == -1)
				{
					lineBuffer.append(markedUpString.substring(currentElementStart,currentElementStop));

				} else
				{
					lineBuffer.append(markedUpString.substring(currentElementStart,currentElementStop+1));
				}
				
				markupWidth = 0;
				int scanIndex = 0;
				
				// Each known tag moves scanIndex past its '~', so the scan continues with the
				// next tag.
				while(lineBuffer.toString().indexOf("~",scanIndex) != -1)
				{
					int tagPos = lineBuffer.toString().indexOf("~",scanIndex);
					char opTag = lineBuffer.toString().charAt(tagPos+1);
					
					if(tagPos != -1)
					{
					switch(opTag)
						{
							case 'c':
								// A ~c tag also hides its eight parameter characters, so their
								// width joins markupWidth.
								String lineString = lineBuffer.toString().substring(tagPos+2, tagPos+10);
								tagLengths = cTagLength + GameCanvas.font.stringWidth(lineString);
								markupWidth += tagLengths;
								scanIndex = tagPos+1;
								break;
							case 'b':
								markupWidth += bTagLength;
								scanIndex = tagPos+1;
								break;
							case 'u':
								markupWidth += uTagLength;
								scanIndex = tagPos+1;
								break;
							case 'l':
								markupWidth += lTagLength;
								scanIndex = tagPos+1;
								break;
							case 'd':
								markupWidth += dTagLength;
								scanIndex = tagPos+1;
								break;
							default:
								scanIndex = tagPos+1;
								break;
							case 'p':
								// ~p tags are cut out of lineBuffer, seven characters each, and
								// also cancel a pending newline end. The scan then resumes at
								// tagPos over the shortened text.
								endsWithNewline = 0;
								lineOpen = false;
								Integer.parseInt(lineBuffer.toString().substring(tagPos+3, tagPos+6));
								String completeString = lineBuffer.toString();
								markupBuffer.setLength(0);
								int lastTag, currentTag;
								lastTag = currentTag = 0;
								scanIndex = 0;
								// strip every ~p tag together with its value out of the line
								while(completeString.indexOf('~',scanIndex) != -1)
								{
									int marker = completeString.indexOf('~',scanIndex);
									opTag = completeString.charAt(marker+1);
									currentTag = marker;
									
									scanIndex = marker+1;
									switch(opTag)
									{
										case 'p':
											markupBuffer.append(completeString.substring(lastTag,currentTag));
											lastTag = marker+7;
									}
								}
								
								if(lastTag < completeString.length())
								{
									markupBuffer.append(completeString.substring(lastTag, completeString.length()));
								}
								String cleanLine = markupBuffer.toString();
								
								lineBuffer.setLength(0);
								lineBuffer.append(cleanLine);
								scanIndex = tagPos;
								break;
						}
					}
				}

				String compositeString = lineBuffer.toString();
				// This is the visible width: a raw width of 90 with 20 of markup is tested as 70
				// against wrapWidth.
				stringWidth = GameCanvas.font.stringWidth(compositeString)-markupWidth;

				if(stringWidth > wrapWidth)
				{
					// When breaks is 0, or is 1 only because of the buffer's own trailing space,
					// the buffer is a single word that cannot be split, so it is emitted whole as
					// a line.
					if(breaks != 0 && breaks != 1)
					{

					} else
					{
						if(lineBuffer.toString().charAt(lineBuffer.toString().length()-1) == ' ')
						{
							breaks--;
						}
						
						if(breaks == 0)
						{
							lines.addElement(lineBuffer.toString());
							spaceCounts.append(" ").append(Integer.toString(spaceCounter));
							lineWidths.append(" ").append(Integer.toString(currentLineWidth));
							breakFlags.addElement(Integer.toString(0));
							paragraphFlags.addElement(Integer.toString(0));
							lineBuffer.setLength(0);
							lineOpen = false;
							breaks = 0;
							// The word's own line also ends at a newline after it.
							endsWithNewline = 0;
						}
					}
				}
				// Measured again because the branch above may have emptied lineBuffer; an empty
				// buffer then fits, and the long word counts as consumed.
				stringWidth = GameCanvas.font.stringWidth(lineBuffer.toString())-markupWidth;

				if(stringWidth <= wrapWidth)
				{
					compositeString = lineBuffer.toString();
					currentText = compositeString;
					boolean ignore = false;
					// A leading space left over from the previous line is dropped, as is a
					// trailing one below, so spaceCounter counts only the spaces between words.
					if(currentText.length() > 1)
					{
						if(currentText.charAt(0) == ' ')
						{
							currentText = currentText.substring(1,currentText.length());
							ignore=true;
						}
					}
					if(ignore)
					{
						spaceCounter = breaks-1;
					} else
					{
						spaceCounter = breaks;
					}
					
					if(currentText.length() == 0)
					{
						
					} else
					if(currentText.charAt(currentText.length()-1) == ' ')
					{
						spaceCounter--;
					}
					
					// An element ended by '\n' closes the line at once, with the newline cut off
					// and both space count and markup width recorded as 0. A lone newline becomes
					// an empty line through the single-space step.
					if(endsWithNewline != 0)
					{
						
						if(currentText.length()-1 == 0)
						{
							currentText = " ";
						}
						currentText = currentText.substring(0,currentText.length()-1);

						lines.addElement(currentText);
						breakFlags.addElement(Integer.toString(0));
						paragraphFlags.addElement(Integer.toString(0));
						lineOpen = false;
						spaceCounts.append(" ").append(Integer.toString(0));
						lineWidths.append(" ").append(Integer.toString(0));
						breaks = 0;
						endsWithNewline = 0;
						lineBuffer.setLength(0);
					}
					// Marks the last accepted element for the overflow branch to restart from.
					// currentLineWidth keeps this buffer's markup width for the line that may be
					// emitted next.
					returnIndex = currentElementStop;
					currentElementStart = returnIndex+1;
					currentLineWidth = markupWidth;
					
				} else
				{
					
					// Emits the line as it stood before this element (currentText still holds it)
					// and rescans from returnIndex+1, so the element that overflowed starts the
					// next line.
					lines.addElement(currentText);
					spaceCounts.append(" ").append(Integer.toString(spaceCounter));
					lineWidths.append(" ").append(Integer.toString(currentLineWidth));
					breakFlags.addElement(Integer.toString(0));
					paragraphFlags.addElement(Integer.toString(0));
					lineBuffer.setLength(0);
					lineOpen = false;
					breaks = 0;
					currentElementStart = returnIndex+1;
				}
			}
			// Text left in lineBuffer is the last line; a line ended by a newline was emitted.
			if(lineBuffer.length() > 0)
				{
					lines.addElement(currentText);
					
					breakFlags.addElement(Integer.toString(0));
					paragraphFlags.addElement(Integer.toString(0));
					lineBuffer.setLength(0);
					
					boolean ignore=false;
					
					if(currentText.length() == 0)
					{
						
					} else
					if(currentText.charAt(currentText.length()-1) == ' ')
					{
						ignore=true;
					}
					if(ignore)
					{
						breaks--;
					}
					
					lineOpen = false;
					// breaks, less any trailing space, becomes the final line's space count, and
					// the final buffer's markupWidth becomes its markup width.
					spaceCounts.append(" ").append(Integer.toString(breaks));
					lineWidths.append(" ").append(Integer.toString(markupWidth));
				}
				// As for empty input, the last two elements are the space-count and line-width
				// strings. Each is a run of " n" fields, one per emitted line, and drawLines finds
				// them by position.
				lines.addElement(spaceCounts.toString());
				lines.addElement(lineWidths.toString());
		}
		
		// Returns the instance's own lines Vector, so a later reset empties what the caller holds.
		return(lines);
	}
	
	/**
	 * Empties the buffers and Vectors, including the Vector wrapText returned and the per-line
	 * colour cache; needed before wrapping another text.
	 */
	public final void reset()
	{
		buffer.setLength(0);
		colorStack.setSize(0);
		lines.setSize(0);
		markers.setSize(0);
		lineBuffer.setLength(0);
		spaceCounts.setLength(0);
		lineWidths.setLength(0);
		markupBuffer.setLength(0);
	}
	
	public final void drawLines(Vector theLines, int vertPage, int hOffset, int cY, int wrapWidth, int curPage, Graphics g)
	{
		String theString = "";
		int xPad = hOffset;
		int yPad = cY;
		int lineY = 0;
		int lineHeight = GameCanvas.font.getHeight();
		// Caps the drawn lines at 10000/lineHeight: a 12-pixel font gives 833, and lines beyond
		// that are skipped.
		lineLimit = 10000/lineHeight;
		// The last two elements are the summary strings, not lines.
		int currentLineCount = theLines.size()-2;
		int lIndex = 0;
		int slack = 0;
		
		String lineWidthFields = theLines.elementAt(theLines.size()-1).toString();
				if(currentLineCount >= lineLimit)
				{
					
					while(lIndex < lineLimit)
					{
						if(lIndex < currentLineCount)
						{
							if(centerLines)
							{
								// slack is wrapWidth minus the visible width, and half of it
								// shifts the line to centre it. With wrapWidth 120, raw width 90
								// and markup 20, slack is 50 and the line moves 25 pixels. Without
								// centerLines, slack stays 0.
								slack = wrapWidth - GameCanvas.font.stringWidth(theLines.elementAt(lIndex).toString())+getFieldValue(lineWidthFields,lIndex);
							}
							
							if(leftAligned)
							{
								theString = theLines.elementAt(lIndex).toString();
								// lIndex is passed as lineOffset, which links each line to its
								// colorStack entry.
								drawMarkup(theString,xPad+slack/2,yPad+lineY,lIndex,lIndex,0,g);
							} else
							if(!leftAligned)
							{
								// Without leftAligned, the raw string is drawn with its tags
								// included.
								drawText(theLines.elementAt(lIndex).toString(),slack/2+xPad,yPad+lineY,g);
							}
							lIndex++;
							lineY+=lineHeight;
						}
					}
				} else
				{
					
					while(lIndex < currentLineCount)
					{
						if(centerLines)
						{
							slack = wrapWidth - GameCanvas.font.stringWidth(theLines.elementAt(lIndex).toString())+getFieldValue(lineWidthFields,lIndex);
						}
						
						if(leftAligned)
						{
							theString = theLines.elementAt(lIndex).toString();
							drawMarkup(theString,xPad+slack/2,yPad+lineY,lIndex,lIndex,0,g);
						} else
						if(!leftAligned)
						{
							drawText(theLines.elementAt(lIndex).toString(),slack/2+xPad,yPad+lineY,g);
						}
						lIndex++;
						lineY += lineHeight;
					}
				}
				// Clears any bold font a ~b segment left on g.
				g.setFont(font);
		}
		
	public RichTextLayout()
	{
		leftAligned = true;
		lines = new Vector();
		markers = new Vector();
		colorStack = new Vector();
		paragraphFlags = new Vector();
		breakFlags = new Vector();
		buffer = new StringBuffer();
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}
	
	private static StringBuffer buffer;
	private Vector lines;
	private Vector markers;
	
	/**
	 * Decimal strings of each line's starting colour, indexed by line number and filled by
	 * drawMarkup.
	 */
	private Vector colorStack;
	
	/**
	 * The colour in effect after the last ~c or ~d segment drawn.
	 */
	private int lastColor;
	/**
	 * Scratch text shared by wrapText, where it holds the accepted line without a leading space,
	 * and by drawMarkup.
	 */
	private String currentText;
	private StringBuffer lineBuffer = new StringBuffer();
	/**
	 * One " n" field per emitted line, holding the count of spaces between words; lineWidths holds
	 * markup widths in pixels the same way.
	 */
	private StringBuffer spaceCounts = new StringBuffer();
	private StringBuffer lineWidths = new StringBuffer();
	private StringBuffer markupBuffer = new StringBuffer();
	private boolean leftAligned = true;
	private boolean lineOpen = false;
	public boolean centerLines;
	private Vector paragraphFlags;
	private Vector breakFlags;
	private int lineLimit;
	
	public Font font = null;
	private Font boldFont;
}
