import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that draws text in two bitmap fonts, holds the localized string table and
 * sets up dialogs.
 */
public final class GameScreen extends BaseCanvas
{
    public boolean isActive;
    public int frameCount;
    private int currentTrack;
    private Sprite[] sprites;
    public Effect leftSoftKey;
    public Effect jumpSprite;
    public Effect beepSprite;
    public Effect backgroundPanel;
    private Effect fxOne;
    private Effect fxTwo;
    private Effect fxThree;
    private int animationStep;
    private int animationLength;
    public boolean needsRedraw;

    private Image smallFont;
    private Image smallFontSheet;
    private byte[] smallGlyphWidths;
    private short[] smallGlyphX;
    private byte smallGlyphHeight;
    private short[] bigGlyphY;
    private byte bigGlyphRows;
    private byte spaceWidthSmall;
    public byte bigMargin;
    private short[] smallGlyphY;
    private Image bigFontImage1;
    private Image bigFontImage2;
    private byte[] bigGlyphWidths;
    private short[] bigGlyphX;
    private byte spaceWidthBig;
    public byte padding;

    private String[] stringTable;
    private String[] hintTexts2;
    private int hintIndex;
    private int defaultLang;
    private ByteReader stringReader;

    private Image logoImage;
    private Image backgroundImage;
    private Image overlayImage;
    private Image panelImage;
    private Image bgLineImage;
    private Image cursorImage;
    public ListMenu listMenu;

    private int[] colors = { 0, 0, 0, 0, 0, 0 };
    public int frameCounter;
    private int frameCounter2;
    public int lineSpacing;
    public int sideMargin;

    private String actionLabel;
    private String altActionLabel;
    private String centerLabel;
    private boolean hasMessage;

    private String[] buttonLabels;
    public int[] actionCodes;

    private int dragX;
    private int dragY;
    private Panel mainPanel;
    private Panel sidePanel;

    private boolean isModal;
    private GameData gameData;

    private String titleText;
    private String bodyText;

    private MIDlet midlet;
    private int scrollX;
    private int scrollY;
    private int gameMode;
    private boolean paused;

    private String appVersion;
    public int score;

    public String[] countryNames;
    public short[][] countryStats;
    public String[] itemNames;
    public short[][] itemData;
    public int maxLevel;
    private int selectedCountry;

    private boolean[] medalFlags = new boolean[3];
    public boolean[] achieved = new boolean[10];
    public short[] bestScores = new short[26];

    private int lastMenu;
    public boolean soundEnabled;
    public boolean vibrationEnabled;
    private int menuIndex;

    public int[] bestScores2;
    public short[] orderIndex;
    private short[] orderScores;
    private boolean[] collected;

    private boolean soundOn;
    private int dialogState;

    public String[] hintTexts;
    public int[] bestTimes;
    public int[] bestScores3;
    public int[] bestFlags;
    public int level;
    private int cursorIndex;
    private int cursorTimer;

    public int[] altValues;
    public int[] highlights = new int[3];
    public int[][] gridCells = new int[50][6];
    public int[] rankCodes = new int[3];
    public int[] localFlags = new int[2];
    private int blinkCounter;

    private boolean cursorVisible;
    public int[] keyCodes = { 0, 0, 0, 0, 0 };

    private int keyRepeat;
    public String defaultName;
    public int difficulty;

    private boolean clearRequested;
    private char[] charBuffer;
    private int charIndex;
    private int charLength;
    private int[] editState = { 0, 0, 0 };

    private static char[] charMap = { '.', '@', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', '\u00c2', '\u00c7', '\u00cc', '\u00c9', 'e', '\u00cb', '\u00ce', 'i', '\u00d4', '\u00b3', 'u',
            '\u00d9', '\u00c4', '\u00d6', '\u00df', '\u00c1', '\u00cd', '\u00d2', '\u00d3', '\u00da', '\u00dc',
            '\u00e2', 'o', '\u00e6', 'n', '\u00a5', '\u00b9', '\u00ca', '\u00a3', '\u00d1', '\u008c', '\u008f',
            '\u00af' };

    public static final int[] rankMap = { 0, 4, 6, 7, 9, 5, 3, 1, 0, 10, 11, 8, 2 };
    private static final int[] colorsDark = { 1059912, 1053205, 12375266, 6488583, 1055304 };
    private static final int[] colorsLight = { 5746940, 4476243, 16777215, 14362681, 5733628 };

    public int tableRows;
    public String[][] tableCells;
    private boolean[][] tableMarks;
    private int[] rowHeights = { 0, 0, 0 };
    private boolean tableVisible;
    public int tableColumns;
    private int[] columnWidths;
    private char[] inputChars;
    public boolean isTouchBased;
    private int focusedColumn;
    private int[] tableBounds = { 0, 0, 0, 0 };
    private int selectedRow;
    private boolean scrollArrows;
    private Panel extraPanel;
    private int scrollOffset;
    private boolean scrolling;

    /**
     * The index is defaultLang. The order must match the property suffixes read in
     * getLocalizedTitle and hasBuyUrl.
     */
    private static String[] langCodes = { "en-GB", "fr-FR", "de-DE", "es-ES", "pt-PT", "it-IT", "pl-PL" };

    protected boolean altLabelVariant;
    public int selection;
    public int menuMode;
    private int[] listOrder;
    private int listCount;
    private String[] valueStrings;
    private int listTop;
    private int listSelection;
    private Image arrowImage;
    public boolean showArrows;
    private int timerStart;
    private int timerValue;
    private int animX;
    private int animY;
    private int animFrame;
    public int selectedItem;
    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;
    private int barValue;
    private int barMax;
    private int barStep;
    private int barColor;
    private int barTimer;
    private int[] pointsX;
    private int[] pointsY;
    private String[] menuLabels;
    private Image logoImage2;
    private Image focusImage;
    private int transitionX;
    private int transitionY;
    private int transitionStep;
    private boolean transitionActive;
    private int cameraX;
    private int cameraY;
    private int targetX;
    private int targetY;
    private int speed = 2;
    private int delay = 50;
    private int[] history;
    private int historyCount;
    private int lastIndex2 = -1;
    private int lastKey;
    private int keyHoldTime;
    public boolean leftSoftPressed;
    public boolean rightSoftPressed;
    private long lastTimeMillis;

    public final void reset2()
    {
        currentTrack = -1;
        setScreen( 1 );
    }

    public final void setMidlet( MIDlet mid )
    {
        this.midlet = mid;
    }

    /**
     * Takes the title from the application property C2M-Label-<language>, cut to 16 characters and
     * upper-cased. It falls back to the string-table title when the property is absent or empty.
     */
    private String getLocalizedTitle()
    {
        String appName;

        if( ( appName = midlet.getAppProperty( "C2M-Label-" + langCodes[defaultLang] ) ) != null
                && appName.length() > 0 )
        {
            // Replace \\uXXXX escapes with the codes the font uses for those characters
            if( appName.indexOf( "\\u" ) != -1 )
            {
                ByteReader reader;
                // "CH" starts with a count byte, followed by three bytes per entry.
                int[] charPairs = new int[ ( reader = loadReader( "CH" ) ).readByte() ];

                for( int i = 0; i < charPairs.length; i++ )
                {
                    int low = reader.data[ reader.position++ ] & 0xff;
                    int mid = reader.data[ reader.position++ ] & 0xff;
                    int high = reader.data[ reader.position++ ] & 0xff;
                    // The bytes are little-endian: the low 16 bits hold the character code and the
                    // top byte holds the code it maps to. For example, bytes 0x34, 0x12, 0x07 give
                    // 0x071234, which maps 0x1234 to 7.
                    charPairs[i] = high << 16 | mid << 8 | low;
                }

                StringBuffer buffer = new StringBuffer( appName );
                int pos = 0;
                char[] hexDigits = new char[4];

                do
                {
                    // The last character is never tested, since an escape needs at least five
                    // more.
                    if( buffer.charAt( pos++ ) == '\\' && buffer.charAt( pos ) == 'u' )
                    {
                        buffer.getChars( pos + 1, pos + 5, hexDigits, 0 );
                        // The code is upper-cased before lookup, so lowercase letters share their
                        // capitals' entries. A code with no entry is kept as it is.
                        int code = Character.toUpperCase( ( char )Integer.parseInt( new String( hexDigits ), 16 ) );

                        for( int i = 0; i < charPairs.length; i++ )
                        {
                            if( code == ( charPairs[i] & 0xffff ) )
                            {
                                code = charPairs[i] >>> 16;
                                break;
                            }
                        }

                        // The backslash slot takes the result and the 'u' plus four digits are
                        // removed, leaving pos on the character after the escape.
                        buffer.setCharAt( pos - 1, ( char )code );
                        buffer.delete( pos, pos + 5 );
                    }
                }
                while( pos < buffer.length() - 1 );

                appName = buffer.toString();
            }

            return ( appName.length() > 16 ? appName.substring( 0, 16 ) : appName ).toUpperCase();
        }

        // The default title holds two variants separated by '*'
        String label;
        int start = ( label = getString( 160 ) ).indexOf( 42 );

        // altLabelVariant picks the part after '*', otherwise the part before it, so the string
        // must contain a '*'.
        return label.substring( altLabelVariant ? start + 1 : 0, altLabelVariant ? label.length() : start );
    }

    /**
     * True only when C2M-BuySetup names the current context and a non-empty C2M-URL-<language>
     * exists. The context is "exit" in state 69, and in state 70 unless menuMode is 8; it is
     * "menu" otherwise.
     */
    private boolean hasBuyUrl()
    {
        String setup;

        if( ( setup = midlet.getAppProperty( "C2M-BuySetup" ) ) != null
                && setup.indexOf( gameState == 70 && menuMode != 8 || gameState == 69 ? "exit" : "menu" ) != -1 )
        {
            String url;

            if( ( url = midlet.getAppProperty( "C2M-URL-" + langCodes[defaultLang] ) ) != null
                    && url.length() > 0 )
            {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * A label index of -1 means an empty label. With no center label and both other indices -1,
     * the labels keep their previous text and hasMessage stays false.
     */
    private void setButtonLabels( int action, int altAction, int center, boolean legal )
    {
        isModal    = legal;
        hasMessage    = false;

        // States from 7 up, except 69, are always modal whatever legal says.
        if( gameState >= 7 && gameState != 69 )
        {
            isModal   = true;
        }

        if( center == -1 )
        {
            if( action != -1 || altAction != -1 )
            {
                centerLabel   = "";
                hasMessage   = true;

                if( action == -1 )
                {
                    actionLabel  = "";
                }
                else
                {
                    actionLabel  = getString( action );
                }

                if( altAction == -1 )
                {
                    altActionLabel  = "";
                }
                else
                {
                    altActionLabel  = getString( altAction );
                }
            }
        }
        else
        {
            centerLabel  = getString( center );

            if( action == -1 )
            {
                actionLabel  = "";
            }
            else
            {
                actionLabel  = getString( action );
            }

            if( altAction == -1 )
            {
                altActionLabel  = "";
            }
            else
            {
                altActionLabel  = getString( altAction );
            }

            hasMessage   = true;
        }
    }

    /**
     * Buttons are packed from slot 0, so if label2 is left out, label3 and code3 take slot 0.
     * actionCodes needs at least two entries.
     */
    private void showDialog( String content, String label2, String label3, int code2,
            int code3, boolean legal )
    {
        reset();
        selectedItem   = 0;
        int count   = 0;

        // This is a reference comparison, so only the "" literal itself leaves a button out.
        if( label2 != "" )
        {
            count++;
        }

        if( label3 != "" )
        {
            count++;
        }

        String[] code = new String[count];
        int pos   = 0;

        if( label2 != "" )
        {
            code[0]  = label2;
            pos++;
            actionCodes[0]  = code2;
        }

        if( label3 != "" )
        {
            code[pos]  = label3;
            actionCodes[pos]  = code3;
        }

        backgroundImage    = loadImage( "BG" );
        panelImage    = loadImage( "P" );
        overlayImage    = null;
        bgLineImage    = loadImage( "BGL" );

        // The height is four big-font rows plus 16; for example, padding 12 gives 64.
        layout( sideMargin, ( margin >> 1 ) + 4,
        screenWidth - ( sideMargin << 1 ),
        ( padding << 2 ) + 16, code, 4, 0, 0, 4, 1, 1, logoImage2,
        focusImage, false, 1, true );

        titleText   = content;
        setButtonLabels( 3, 5, -1, false );

        frameCounter    = 0;
        // The state is set last, once the layout and labels are ready.
        gameState = 30;
    }

    /**
     * "FS" and "FB" each hold a three-byte header, then (code, width) pairs ended by 0xFF, so code
     * 255 cannot have a glyph. Each listed code takes the next cell in the image.
     */
    private void loadFonts()
    {
        smallFont   = loadImage( "FS1" );
        smallFontSheet   = loadImagePair( "FS1", "FS2" );

        ByteReader reader;

        spaceWidthSmall   = ( reader  = loadReader( "FS" ) ).readByte();
        bigMargin    = reader.readByte();
        smallGlyphWidths    = new byte[ 256 ];

        int i  = 0;

        smallGlyphHeight    = reader.readByte();

        smallGlyphX    = new short[ 256 ];
        smallGlyphY   = new short[ 256 ];

        for( int k = 0; k < 256; k++ )
        {
            smallGlyphWidths[k] = 0;
        }

        int glyphIndex = 0;
        int j  = 0;

        byte buf;

        // Glyphs are stacked in columns; wrap to the next column at the image's bottom
        while( glyphIndex != -1 && ( buf = reader.readByte() ) != -1 )
        {
            smallGlyphWidths[ glyphIndex = buf & 0xff ] = reader.readByte();

            smallGlyphY[ glyphIndex ] = ( short )j;
            // bigMargin acts as the small font's cell height and smallGlyphHeight as its cell
            // width, matching the clip in drawText.
            j += bigMargin;

            smallGlyphX[ glyphIndex ] = ( short )i;

            if( j >= smallFont.getHeight() )
            {
                j = 0;
                i += smallGlyphHeight;
            }
        }

        smallGlyphWidths[ 32 ] = spaceWidthSmall;
        // 8000 moves the atlas far outside the clipped cell, so a space draws nothing but still
        // advances by its width.
        smallGlyphY[ 32 ] = ( short )8000;

        bigFontImage1   = loadImage( "FB1" );
        bigFontImage2   = loadImagePair( "FB1", "FB2" );

        spaceWidthBig   = ( reader = loadReader( "FB" ) ).readByte();
        padding    = reader.readByte();

        bigGlyphWidths    = new byte[ 256 ];
        bigGlyphX = new short[ 256 ];

        bigGlyphRows    = reader.readByte();
        bigGlyphY   = new short[ 256 ];
        j   = 0;

        for( int k = 0; k < 256; k++ )
        {
            bigGlyphWidths[k] = 0;
        }

        glyphIndex   = 0;

        int r  = 0;

        while( glyphIndex != -1 && ( buf = reader.readByte() ) != -1 )
        {
            bigGlyphWidths[ glyphIndex = buf & 0xff ] = reader.readByte();

            // Here the "X" table gets the offset within a column and the "Y" table the column
            // offset; drawText reads them crossed to match.
            bigGlyphX[ glyphIndex ] = ( short )r;
            r += padding;
            bigGlyphY[ glyphIndex ] = ( short )j;

            if( r >= bigFontImage1.getHeight() )
            {
                r = 0;
                j += bigGlyphRows;
            }
        }

        bigGlyphWidths[32] = spaceWidthBig;
        bigGlyphX[32] = ( short )8000;
    }

    /**
     * The first call must pass true, since only then is stringTable allocated; later calls refill
     * it in place. Each text file holds 233 strings in a fixed order that getString indices rely
     * on. Only defaultLang values 0, 1, 2, 3 and 5 load a file here.
     */
    private void loadStrings( boolean firstLoad )
    {
        if( firstLoad )
        {
            stringTable  = new String[ 233 ];
            hintTexts2  = new String[ 28 ];

            ByteReader reader;
            int idx   = 0;

            for( idx = 0, reader = loadReader( "L" ); idx < 28; idx++ )
            {
                hintTexts2[idx]  = reader.readString();
            }
        }
        else
        {
            stringReader   = null;
        }

        if( defaultLang == 0 )
        {
            stringReader  = loadReader( "T_EN" );
        }

        if( defaultLang == 1 )
        {
            stringReader  = loadReader( "T_FR" );
        }

        if( defaultLang == 2 )
        {
            stringReader  = loadReader( "T_DE" );
        }

        if( defaultLang == 3 )
        {
           stringReader  = loadReader( "T_ES" );
        }

        if( defaultLang == 5 )
        {
            stringReader  = loadReader( "T_IT" );
        }
        int index;

        for( index = 0; index < 233; index++ )
        {
            stringTable[index]  = stringReader.readString();
        }
    }

    public final String getString( int index )
    {
        return stringTable[index];
    }

    public final void drawText( Graphics g, String text, int x, int y,
            int gapReq, int align, int flags, int maxH )
    {
        Image atlas  = smallFont;
        byte glyphHeight  = bigMargin;
        byte[] widths    = smallGlyphWidths;
        short[] ofsX  = smallGlyphY;

        int len  = text.length();

        if( len <= 0 )
        {
            return;
        }

        byte charWidth  = smallGlyphHeight;
        short[] ofsY   = smallGlyphX;

        // An align above 4 picks the small font, with 12 and 20 using the second small sheet. An
        // align of 4 or below picks the big font, with 0 choosing its first image.
        if(align > 4)
        {
            if( align == 12 || align == 20 )
            {
                atlas = smallFontSheet;
            }
        }
        else
        {
            glyphHeight = padding;
            widths   = bigGlyphWidths;
            ofsX  = bigGlyphX;

            atlas   = align == 0 ? bigFontImage1: bigFontImage2;
            charWidth  = bigGlyphRows;
            ofsY    = bigGlyphY;
        }

        // Positions and gaps are kept in 20.12 fixed point
        int gap = gapReq << 12;

        if( flags == 1 )
        {
            x  += maxH >> 1;
        }
        else if( flags == 2 )
        {
            x  += maxH;
        }
        else if( flags == 3 )
        {
            if( len > 1 )
            {
                // Justify spreads maxH extra pixels over the len - 1 gaps. For example, maxH 10
                // over 6 characters gives (10 << 12) / 5 = 8192, which is two pixels per gap. A
                // negative maxH narrows the gaps, but never below zero.
                gapReq  = ( maxH << 12 )
                        / ( len - 1 );

                if( ( gap  += gapReq ) < 0 )
                {
                    gap   = 0;
                }
            }
        }
        int xx   = x << 12;

        for( int k = 0; k < len; k++ )
        {
            // Only the low byte of each char selects a glyph, so the text must already use the
            // font's own codes.
            int ch  = text.charAt( k ) & 0xff;
            x   = xx >> 12;

            // Each draw is clipped to one glyph cell. The clip stays on the last cell after
            // return, so callers that draw afterwards must reset it.
            g.setClip( x, y, charWidth, glyphHeight );

            // The atlas is shifted so the glyph's cell lands at (x, y); anchor 20 is TOP|LEFT. For
            // the big font the tables are crossed: the "X" table gives the vertical offset and the
            // "Y" table the horizontal one, which matches how loadFonts fills them.
            g.drawImage( atlas, x - ofsY[ ch ],
                    y - ofsX[ ch ]
                    , 20 );

            // Fractions carry over between characters, so justified gaps add up without drift.
            xx  += ( widths[ ch ] << 12 ) + gap;
        }
    }

    /**
     * Splits text into lines no wider than width, breaking only at spaces and at the two-character
     * "\N" marker. Words are never split, so a single word wider than width stays on its own
     * overlong line. Each character's width includes extraGap, and a fontFlag below 8 selects the
     * big font. Both passes must break at the same places: the first sizes the array that the
     * second fills, so any change to one must be made to the other.
     */
    public final String[] wrapLines( String text, int width, int fontFlag,
            int extraGap )
    {
        int gapReq  = extraGap;
        byte[] widths   = smallGlyphWidths;

        if( fontFlag < 8 )
        {
            widths   = bigGlyphWidths;
            gapReq  = extraGap;
        }

        int textLen  = text.length();
        int lineWidth  = 0;
        int lastSpace  = -1;
        int widthAtSpace  = 0;
        int lineCount  = 0;
        boolean explicitBreak   = false;

        // First pass counts the lines; "\N" forces a break
        for( int pos = 0; pos < textLen; pos++ )
        {
            char word = text.charAt( pos );
            byte w  = widths[ word & 0xff ];

            if( word == ' ' )
            {
                if( lastSpace != -1 )
                {
                    if( lineWidth > width )
                    {
                        explicitBreak   = true;
                        // Rewind to the previous space. The loop's increment resumes at the
                        // character after it, so the word that overflowed starts the next line.
                        pos = lastSpace;
                        lineWidth  = widthAtSpace;
                        lastSpace  = -1;
                    }
                    else
                    {
                        lastSpace    = pos;
                        widthAtSpace    = lineWidth;
                    }
                }
                else
                {
                    lastSpace   = pos;
                    widthAtSpace    = lineWidth;
                }
            }
            else if( pos == textLen - 1 )
            {
                if( lastSpace != -1 && lineWidth + w > width )
                {
                    explicitBreak   = true;
                    pos = lastSpace;
                    lineWidth  = widthAtSpace;
                    lastSpace  = -1;
                }
            }
            else if( word == '\\' && pos < textLen - 1
                    && text.charAt( pos + 1 ) == 'N' )
            {
                if( lineWidth > width && lastSpace != -1 )
                {
                    explicitBreak   = true;
                    pos = lastSpace;
                    lineWidth  = widthAtSpace;
                    lastSpace  = -1;
                }
                else
                {
                    explicitBreak  = true;
                    // Skip the 'N' so the marker itself is never measured.
                    pos++;
                    lastSpace  = -1;
                }
            }

            if( !explicitBreak && pos != textLen - 1 )
            {
                lineWidth  += w;
            }
            else
            {
                lineCount++;
                lineWidth  = 0;
                explicitBreak  = false;
            }

            // The gap is also added right after a reset, so each new line starts at extraGap
            // rather than zero.
            lineWidth  += gapReq;
        }

        String[] lines   = new String[lineCount];
        lineWidth  = 0;
        int lineStart  = 0;
        int nextStart  = 0;
        lastSpace  = -1;
        widthAtSpace   = 0;
        lineCount   = 0;
        String temp    = "";
        explicitBreak   = false;

        // Second pass cuts the lines at the same places
        for( int pos = 0; pos < textLen; pos++ )
        {
            char word = text.charAt( pos );
            byte w  = widths[ word & 0xff ];

            if( word == ' ' )
            {
                if( lastSpace != -1 )
                {
                    if( lineWidth > width )
                    {
                        explicitBreak   = true;
                        int lineEnd  = lastSpace - 1;
                        nextStart  = lastSpace + 1;
                        pos  = lastSpace;
                        lineWidth  = widthAtSpace;
                        lastSpace  = -1;
                        // Keep only the text before lastSpace. For "AB CD EF" overflowing at the
                        // second space, lastSpace is 2 and lineStart 0, so lineEnd 1 keeps "AB"
                        // and the next line starts at 3.
                        temp   = temp.
                                substring( 0, lineEnd - lineStart + 1 );
                    }
                    else
                    {
                        lastSpace    = pos;
                        widthAtSpace   = lineWidth;
                    }
                }
                else
                {
                    lastSpace = pos;
                    widthAtSpace   = lineWidth;
                }
            }
            else if( pos == textLen - 1 )
            {
                if( lastSpace != -1 && lineWidth + w > width )
                {
                    explicitBreak   = true;
                    int lineEnd  = lastSpace - 1;
                    nextStart  = lastSpace + 1;
                    pos  = lastSpace;
                    lineWidth   = widthAtSpace;
                    lastSpace  = -1;
                    temp   = temp.
                            substring( 0, lineEnd - lineStart + 1 );
                }
            }
            else if( word == '\\' && pos < textLen - 1
                    && text.charAt( pos + 1 ) == 'N' )
            {
                if( lineWidth > width && lastSpace != -1 )
                {
                    explicitBreak  = true;
                    int lineEnd  = lastSpace - 1;
                    nextStart  = lastSpace + 1;
                    pos  = lastSpace;
                    lineWidth  = widthAtSpace;
                    lastSpace  = -1;
                    temp   = temp.
                            substring( 0, lineEnd - lineStart + 1 );
                }
                else
                {
                    explicitBreak  = true;
                    nextStart   = pos + 2;
                    pos++;
                    lastSpace  = -1;
                }
            }
            if( !explicitBreak && pos != textLen - 1 )
            {
                temp += word;
                lineWidth   += w;
            }
            else
            {
                // On an explicit break the current character is the space or the marker, so it is
                // not copied.
                if( !explicitBreak )
                {
                    temp += word;
                }

                lines[lineCount]  = temp;
                ++lineCount;
                lineWidth   = 0;
                explicitBreak   = false;
                lineStart   = nextStart;
                temp    = "";
            }

            lineWidth  += gapReq;
        }

        return lines;
    }

    /**
     * Returns the sum of glyph widths plus gapReq between characters. For example, widths 5 and 6
     * with gap 1 give 12. An empty string yields -gapReq. A true fontFlag selects the big font.
     */
    public final int measureText( String s, int gapReq, boolean fontFlag )
    {
        int len  = s.length();
        int width  = ( len - 1 ) * gapReq;
        int i  = 0;

        if( fontFlag )
        {
            for( ; i < len; i++ )
            {
                width += bigGlyphWidths[ s.charAt( i ) & 0xff ];
            }

            return width;
        }

        for( ; i < len; i++ )
        {
            width += smallGlyphWidths[ s.charAt( i ) & 0xff ];
        }

        return width;
    }

    /**
     * Characters that start left of zero are dropped whole, not cut. For example, with x = -7,
     * widths 5 and spacing 1, the first starts at -7, the second at -1, and the third, at 5, is
     * the first kept. Returns as soon as the next character would pass maxWidth. A font of 4 or
     * below selects the big font.
     */
    public final String clipText( String s, int x, int spacing, int font, int maxWidth )
    {
        byte[] widths = smallGlyphWidths;

        int charCount = s.length();

        if( charCount <= 0 )
        {
            return "";
        }

        String result = "";

        if( font <= 4 )
        {
            widths = bigGlyphWidths;
        }

        int idx = 0;
		char ch;

        // Characters left of zero are skipped; the rest are kept while they fit
        for(; idx < charCount; idx++ )
        {
            int segWidth = widths[ ( ch = s.charAt( idx ) ) & 0xff ] + spacing;

            if( x >= 0)
            {
                if( ( maxWidth -= segWidth  ) < 0 )
                {
                    return result;
                }

                result += ch;
            }

            x += segWidth;
        }

        return result;
    }

    /**
     * Returns the x of the first character that starts at or right of zero, where clipText begins
     * keeping; the same example gives 5. Returns 0 for an empty string or when no character
     * reaches zero. len is added per character as spacing.
     */
    public final int findCharOffset( String s, int start, int len, int flags  )
    {
        byte[] widths = smallGlyphWidths;
        int charCount = s.length();

        if( charCount <= 0 )
        {
            return 0;
        }

        if( flags <= 4 )
        {
            widths = bigGlyphWidths;
        }

        int i = 0;
		char ch;

        for( ; i < charCount; i++ )
        {
            int segWidth = widths[ ( ch = s.charAt( i ) ) & 0xff ] + len;

            if( start >= 0)
            {
                return start;
            }

            start += segWidth;
        }

        return 0;
    }

    /**
     * num is one-based and out-of-range values give "". With a width of 1000, the lines break only
     * at "\N" unless a line is wider than that.
     */
    public final String getLine( int num, boolean toggle )
    {
        String[] lines   = wrapLines(
                toggle ? getString( 72 )
                : getString( 71 ), 1000, 4, 0 );

        if( num - 1 < lines.length )
        {
            return lines[num - 1];
        }

        return "";
    }

    /**
     * listOrder[i] receives the original index of sorted[i], and arr is left unchanged. The strict
     * > keeps equal strings in their original order. compareTo orders by UTF-16 code, so capitals
     * sort before lowercase.
     */
    private String[] sortWithIndex( String[] arr )
    {
        String[] sorted = new String[arr.length];
        listOrder    = new int[sorted.length];

        int i, j;

        for( i   = 0; i < listOrder.length; i++ )
        {
            listOrder[i]  = i;
            sorted[i]  = arr[i];
        }

        String tmpStr  = null;
        int tmpInt  = 0;

        // Bubble sort that keeps the original indices in listOrder
        for( i   = 0; i < sorted.length - 1; i++ )
        {
            for( j  = 0; j < sorted.length - 1; j++ )
            {
                if( sorted[j].compareTo( sorted[j + 1] ) > 0 )
                {
                    tmpStr  = sorted[j];
                    tmpInt  = listOrder[j];
                    sorted[j]  = sorted[j + 1];
                    listOrder[j]  = listOrder[j + 1];
                    sorted[j + 1]  = tmpStr;
                    listOrder[j + 1]  = tmpInt;
                }
            }
        }

        return sorted;
    }

    /**
     * Paragraphs are joined by "\N" markers that wrapLines turns into breaks; two in a row leave a
     * blank line. Levels other than 37 to 39 give string 228.
     */
    private String buildHelpText( int level )
    {
        String helpText = getString( 228 );

        if( level == 37 )
        {
            helpText  = getString( 35 );
        }
        else if( level == 38 )
        {
            helpText   = getString( 172 );
            helpText  += "\\N\\N";
            helpText  += getString( 168 );
            helpText  += "\\N\\N";
            helpText  += getString( 169 );
            helpText  += "\\N\\N";
            helpText  += getString( 170 );
            helpText  += "\\N\\N";

            if( hasBuyUrl() )
            {
                helpText  += getLocalizedTitle();

                String buyText;
                // This uses the same '*' split as the title, so the string must contain a '*'.
                int start = ( buyText = getString( 161 ) ).indexOf( 42 );
                String buyLabel = buyText.substring( altLabelVariant ? start + 1 : 0,
                        altLabelVariant ? buyText.length() : start );

                helpText  += "\\N";
                helpText  += buyLabel;
                helpText  += "\\N\\N";
            }

            helpText  += getString( 171 );
            helpText  += "\\N\\N";
        }
        else if( level == 39 )
        {
            helpText   = getString( 178 );
        }

        return helpText;
    }
}
