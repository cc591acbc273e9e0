/*
 * Draws and measures text with a proportional bitmap font whose glyphs sit side by side in one
 * strip image. The constructor sorts the character codes and reorders the glyph offsets and
 * advances to match, so indexOf can binary-search them. stringWidth and drawString walk a string
 * the same way: a backslash is skipped together with the character after it, and characters not in
 * the table are ignored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    private Image image;
    private int cellHeight;
    private int spacing;
    private short[] charCodes;
    private short[] glyphX;
    private byte[] advances;
    private int maxLetterWidth;
    private int maxDigitWidth;

    public BitmapFont(Image img, short[] _charCodes, short[] _glyphX, byte[] _advances, int padding, boolean leftAlign)
    {
        this.image = img;
        this.cellHeight = img.getHeight();
        this.spacing = 1;
        this.charCodes = _charCodes;
        this.glyphX = _glyphX;
        this.advances = _advances;
        
        this.maxLetterWidth = 0;
        this.maxDigitWidth = 0;
        
        // sortByCode sorts _charCodes in place, and this.charCodes shares that array; it returns
        // the old index for each new position. The glyph arrays are then rewritten in place from
        // copies, so the caller's three arrays end up reordered, and glyphX and advances must be
        // at least as long as the codes.
        short[] newOrder = sortByCode(_charCodes, true);
        
        // Reorder all data!
        short[] oldGlyphX = new short[newOrder.length];
        byte[] oldAdvances = new byte[newOrder.length];
        System.arraycopy(_glyphX, 0, oldGlyphX, 0, oldGlyphX.length);
        System.arraycopy(_advances, 0, oldAdvances, 0, oldAdvances.length);
        for (int i = newOrder.length; i-- != 0;)
        {
        	this.glyphX[i] = oldGlyphX[newOrder[i]];
        	this.advances[i] = oldAdvances[newOrder[i]];
        }
        
        // Calculates the maximum character potential width!
        for (int i = this.charCodes.length; i-- != 0;)
        {
        	int advance = this.advances[i];
        	short charCode = this.charCodes[i];
        	// Digit?
        	if(charCode >= '0' && charCode<='9')
        	{
            	if(advance > this.maxDigitWidth)
            		this.maxDigitWidth = advance;
        	}
        	else
        	{
        		if(advance > this.maxLetterWidth) 
        			this.maxLetterWidth = advance;
        	}
        }
    }

    /**
     * Binary search that needs ascending codes. It returns the index of the match, or
     * -(insertionPoint + 1) when the code is absent: in {32, 65, 66}, 65 gives 1, while 67 pushes
     * min to 3 and gives -4.
     */
    private static final int indexOf(short[] codes, short code)
    {
    	int min = 0;
        for (int max = codes.length - 1; min <= max;)
        {
            int mid = (max + min) >>> 1;
            short midCode = codes[mid];

            if (midCode < code)
            {
                min = mid + 1;
            }
            else if (midCode > code)
            {
                max = mid - 1;
            }
            else
            {
                return mid;
            }
        }

        return -(min + 1);
    }
    
    /**
     * Selection sort, ascending by signed short value. The result maps each sorted position to its
     * original index: {66, 32} becomes {32, 66} with indices {1, 0}.
     */
    private static short[] sortByCode(short[] _charCodes, boolean bWithIndices)
    {
    	short[] origIndices = new short[_charCodes.length];
    	for (int i = origIndices.length; i-- != 0;)
    		origIndices[i] = (short) i;
    	
    	for (int i = 0; i < _charCodes.length - 1; i++) 
    	{
    		// find index of smallest remaining value
    		int smallest = i;
    		for (int j = i + 1; j < _charCodes.length; j++)
    		{
    			if (_charCodes[j] < _charCodes[smallest])
    			{
    				smallest = j;
    			}
    		}
    		// swap
    		short smallValue = _charCodes[smallest];
    		_charCodes[smallest] = _charCodes[i];
    		_charCodes[i] = smallValue;
    		// we also swap the original indices...
    		short smallIndex = origIndices[smallest];
    		origIndices[smallest] = origIndices[i];
    		origIndices[i] = smallIndex;
    	}
    	
    	return origIndices;
    }
    
    public final int getHeight()
    {
        return this.cellHeight;
    }

    public final int stringWidth(String str)
    {
        int width = 0;
        int charIndex = 0;
        for (int index = str.length(); index-- > 0;)
        {
            short charCode = (short) str.charAt(charIndex++);

            // A backslash uses up itself and the next character, and neither adds width.
            if (charCode ==  '\\')
            {
            	++charIndex;
            	index--;
			}
            else
			{
				int glyphIndex;
	
				if ((glyphIndex = indexOf(this.charCodes, charCode)) >= 0)
				{
					width += this.advances[glyphIndex] + this.spacing;
				}
			}
        }
       
        // Each known glyph added its advance plus one spacing, so one spacing is taken off for the
        // gap after the last glyph. For advances 5 and 6 this gives 6 + 7 - 1 = 12; an empty
        // string gives -1.
        return width - this.spacing;
    }

    public final int drawString(Graphics g, int x, int y, String str)
    {
        int charIndex = 0;

        for (int index = str.length(); index-- > 0;)
        {
            short charCode = (short) str.charAt(charIndex++);

            if (charCode ==  '\\')
            {
            	++charIndex;
            	index--;
			}
            else
			{
				int glyphIndex;
				
				if ((glyphIndex = indexOf(this.charCodes, charCode)) >= 0)
				{
					byte advance = this.advances[glyphIndex];
					
					if (charCode != ' ')
					{
						Image charImage = this.image;

						// The clipping region is limited by the origin glyph only.
						short charXOffset = this.glyphX[glyphIndex];

						int clipY = g.getClipY();
						int clipH = g.getClipHeight();
						int clipX = g.getClipX();
						int clipW = g.getClipWidth();

						// Set the clipping.
						g.clipRect(x, y, advance, this.cellHeight);
						g.drawImage(charImage, x - charXOffset, y, Graphics.LEFT | Graphics.TOP);
						// Untranform region back to the original.
						g.setClip(clipX, clipY, clipW, clipH);
					}
					
					x += this.spacing + advance;
				}
			}
			
        }
        // Returns the pen position after the last glyph, with its trailing spacing included: x =
        // 10 with advances 5 and 6 gives 23.
        return x;
    }
    
}
