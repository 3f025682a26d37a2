import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that draws text in two bitmap fonts, holds the localized string table and
 * sets up dialogs.
 */
public final class GameScreen extends BaseCanvas
{

    private static final int PAUSE_MENU   = 10;
    public boolean soundEnabled;
    public int soundMode;
    private int currentTrack;
    private MenuItem[] tracks;
    public Effect publicSound;
    public Effect jumpSound;
    public Effect beepSound;
    public Effect landingSound;
    private Effect fxOne;
    private Effect fxTwo;
    private Effect fxThree;
    private int lastEffect;
    private int pendingScreen;
    public boolean splashPending;

    private Image smallFont;
    private Image smallFontSheet;
    private byte[] smallGlyphWidths;
    private short[] smallGlyphX;
    private byte smallCellWidth;
    private short[] bigGlyphX;
    private byte bigCellWidth;
    private byte spaceWidthSmall;
    public byte smallFontHeight;
    private short[] smallGlyphY;
    private Image bigFontImage1;
    private Image bigFontImage2;
    private byte[] bigGlyphWidths;
    private short[] bigGlyphY;
    private byte spaceWidthBig;
    public byte bigFontHeight;

    private String[] stringTable;
    private String[] languageLabels;
    private int previousLanguage;
    private int languageIndex;
    private ByteReader stringReader;

    private Image logoImage;
    private Image backgroundImage;
    private Image overlayImage;
    private Image panelImage;
    private Image headerImage;
    private Image bannerImage;
    public BarPainter flagsLayer;

    /**
     * Six UI colours read from "C": fills for the bottom bar, the pause box, the table and the
     * focus box gradient.
     */
    private int[] colors = { 0, 0, 0, 0, 0, 0 };
    public int frameCounter;
    private int loadStep;
    public int bottomBarHeight;
    public int sideMargin;

    private String actionLabel;
    private String altActionLabel;
    private String centerLabel;
    private boolean softKeysShown;

    private String[] dialogLines;
    public int[] menuActions;

    private int menuSelection;
    private int infoHeight;
    private Menu bodyText;
    private Menu dialogPanel;

    private boolean isModal;
    private Match game;

    private String titleText;
    private String nameTemplate;

    private MIDlet midlet;
    private int gameMode;
    private int playMode;
    private int headerHeight;
    private boolean confirmActive;

    private String rewardText;
    public int buttonHeight;

    public String[] courseNames;
    public short[][] courseData;
    public String[] playerNames;
    public short[][] playerData;
    public int courseIndex;
    private int unlockedJumps;

    private boolean[] trophies = new boolean[3];
    public boolean[] achievements = new boolean[10];
    /**
     * Best distance per course in half metres; -1 means none.
     */
    public short[] records = new short[26];

    private int achievementIndex;
    public boolean newRewards;
    public boolean bonusUnlocked;
    private int playerRank;

    public int[] results;
    public short[] tourCourses;
    private short[] tourDates;
    private boolean[] cupFlags;

    private boolean courseFlag;
    private int finalPlace;

    public String[] teamNames;
    public int[] teamJumpers;
    public int[] teamFlags;
    public int[] teamValues;
    public int playerCount;
    private int editPlayer;
    private int stateAfterEdit;

    public int[] teamResults;
    public int[] highlights = new int[3];
    /**
     * Jump scores in tenths, six per competitor. Row 49 is the player and -1 marks no jump.
     */
    public int[][] jumpScores = new int[50][6];
    public int[] podiumThree = new int[3];
    public int[] podiumTwo = new int[2];
    private int animFrame;

    private boolean altView;
    /**
     * Slots 0, 1 and 4 are saved in settings 40, 41 and 44, slot 2 in 42 and slot 3 in 43.
     */
    public int[] skillLevels = { 0, 0, 0, 0, 0 };

    private int previousSkill;
    public String playerName;
    public int countryIndex;

    private boolean clearOnEdit;
    private char[] nameChars;
    private int cursor;
    private int currentChar;
    /**
     * Index 0 is the focused field (0 name, 1 flag, 2 colour, as the highlights show). Index 1 is
     * the colour choice and index 2 the flag choice.
     */
    private int[] editState = { 0, 0, 0 };

    private static char[] charMap = { '.', '@', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', '\u00c2', '\u00c7', '\u00cc', '\u00c9', 'e', '\u00cb', '\u00ce', 'i', '\u00d4', '\u00b3', 'u',
            '\u00d9', '\u00c4', '\u00d6', '\u00df', '\u00c1', '\u00cd', '\u00d2', '\u00d3', '\u00da', '\u00dc',
            '\u00e2', 'o', '\u00e6', 'n', '\u00a5', '\u00b9', '\u00ca', '\u00a3', '\u00d1', '\u008c', '\u008f',
            '\u00af' };

    /**
     * Thirteen entries: maps a country index 0 to 12 to a flag frame index. Values 0 and 8 share
     * frame 0. Ranking tables show this value before "+" in their names.
     */
    public static final int[] FLAG_FRAME = { 0, 4, 6, 7, 9, 5, 3, 1, 0, 10, 11, 8, 2 };
    /**
     * Dark half of each of the five selectable bar colours, paired by index with barColorLight.
     */
    private static final int[] barColorDark = { 1059912, 1053205, 12375266, 6488583, 1055304 };
    private static final int[] barColorLight = { 5746940, 4476243, 16777215, 14362681, 5733628 };

    public int playerPosition;
    public String[][] tableCells;
    private boolean[][] multiline;
    private int[] scrollState = { 0, 0, 0 };
    private boolean canScrollRight;
    public int tableRowHeight;
    private int[] columnWidths;
    private char[] alignments;
    public boolean needsLayout;
    private int drawCount;
    private int[] bounds = { 0, 0, 0, 0 };
    private int dragStartY;
    private boolean dragging;
    private Menu suspendBox;
    private int savedFrameCounter;
    private boolean needsRefresh;

    /**
     * The index is languageIndex. The order must match the property suffixes read in
     * getLinkLabel and hasBuyUrl. Entries are set to null at startup for languages that are not
     * offered.
     */
    private static String[] LANG_CODES = { "en-GB", "fr-FR", "de-DE", "es-ES", "pt-PT", "it-IT", "pl-PL" };

    protected boolean demo;
    public int demoTicks;
    public int demoReturnState;
    private int[] listOrder;
    private int listCount;
    private String[] titleLines;
    private int bodyTop;
    private int bodyHeight;
    private Image popupImage;
    public boolean hasContent;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    private int visibleCount;
    public int selectedIndex;
    private int firstVisible;
    private int listTop;
    private int rowHeight;
    private int letterSpacing;
    private int selectedStyle;
    private int normalStyle;
    private int rowSpacing;
    private int alignment;
    private int lineHeight;
    private int[] textWidths;
    private int[] textX;
    private String[] items;
    private Image menuButton;
    private Image menuButtonActive;
    private int rowX;
    private int textYOffset;
    private int tileWidth;
    private boolean tiled;
    private int marqueeTimer;
    private int marqueeStart;
    private int marqueeSpeed;
    private int marqueeOffset;
    private int marqueeStep = 2;
    private int marqueeDelay = 50;
    private int[] slideOffsets;
    private int layoutMode;
    private int arrowAreaWidth = -1;
    private int pressX;
    private int pressY;
    public boolean wasPointerDown;
    public boolean armed;
    private long touchTime;

    public final void startGame()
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
    private String getLinkLabel()
    {
        String appName;

        if( ( appName = midlet.getAppProperty( "C2M-Label-" + LANG_CODES[languageIndex] ) ) != null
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

        // demo picks the part after '*', otherwise the part before it, so the string
        // must contain a '*'.
        return label.substring( demo ? start + 1 : 0, demo ? label.length() : start );
    }

    /**
     * True only when C2M-BuySetup names the current context and a non-empty C2M-URL-<language>
     * exists. The context is "exit" in state 69, and in state 70 unless demoReturnState is 8; it is
     * "menu" otherwise.
     */
    private boolean hasBuyUrl()
    {
        String setup;

        if( ( setup = midlet.getAppProperty( "C2M-BuySetup" ) ) != null
                && setup.indexOf( state == 70 && demoReturnState != 8 || state == 69 ? "exit" : "menu" ) != -1 )
        {
            String url;

            if( ( url = midlet.getAppProperty( "C2M-URL-" + LANG_CODES[languageIndex] ) ) != null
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
     * the labels keep their previous text and softKeysShown stays false.
     */
    private void setSoftKeys( int action, int altAction, int center, boolean modal )
    {
        isModal    = modal;
        softKeysShown    = false;

        // States from 7 up, except 69, are always modal, whatever the caller passes.
        if( state >= 7 && state != 69 )
        {
            isModal   = true;
        }

        if( center == -1 )
        {
            if( action != -1 || altAction != -1 )
            {
                centerLabel   = "";
                softKeysShown   = true;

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

            softKeysShown   = true;
        }
    }

    /**
     * Buttons are packed from slot 0, so if firstLabel is left out, secondLabel and secondAction
     * take slot 0.
     * menuActions needs at least two entries.
     */
    private void showDialog( String content, String firstLabel, String secondLabel, int firstAction,
            int secondAction, boolean modal )
    {
        reset();
        selectedIndex   = 0;
        int count   = 0;

        // This is a reference comparison, so only the "" literal itself leaves a button out.
        if( firstLabel != "" )
        {
            count++;
        }

        if( secondLabel != "" )
        {
            count++;
        }

        String[] labels = new String[count];
        int pos   = 0;

        if( firstLabel != "" )
        {
            labels[0]  = firstLabel;
            pos++;
            menuActions[0]  = firstAction;
        }

        if( secondLabel != "" )
        {
            labels[pos]  = secondLabel;
            menuActions[pos]  = secondAction;
        }

        backgroundImage    = loadImage( "BG" );
        panelImage    = loadImage( "P" );
        overlayImage    = null;
        headerImage    = loadImage( "BGL" );

        // The height is four big-font rows plus 16; for example, bigFontHeight 12 gives 64.
        setupListMenu( sideMargin, ( height >> 1 ) + 4,
        width - ( sideMargin << 1 ),
        ( bigFontHeight << 2 ) + 16, labels, 4, 0, 0, 4, 1, 1, menuButton,
        menuButtonActive, false, 1, true );

        titleText   = content;
        setSoftKeys( 3, 5, -1, false );

        frameCounter    = 0;
        // The state is set last, once the layout and labels are ready.
        state = 30;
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
        smallFontHeight    = reader.readByte();
        smallGlyphWidths    = new byte[ 256 ];

        int i  = 0;

        smallCellWidth    = reader.readByte();

        smallGlyphX    = new short[ 256 ];
        smallGlyphY   = new short[ 256 ];

        for( int k = 0; k < 256; k++ )
        {
            smallGlyphWidths[k] = 0;
        }

        int glyphIndex = 0;
        int j  = 0;

        byte code;

        // Glyphs are stacked in columns; wrap to the next column at the image's bottom
        while( glyphIndex != -1 && ( code = reader.readByte() ) != -1 )
        {
            smallGlyphWidths[ glyphIndex = code & 0xff ] = reader.readByte();

            smallGlyphY[ glyphIndex ] = ( short )j;
            // smallFontHeight is the small font's cell height and smallCellWidth its cell width,
            // matching the clip in drawText.
            j += smallFontHeight;

            smallGlyphX[ glyphIndex ] = ( short )i;

            if( j >= smallFont.getHeight() )
            {
                j = 0;
                i += smallCellWidth;
            }
        }

        smallGlyphWidths[ 32 ] = spaceWidthSmall;
        // 8000 moves the atlas far outside the clipped cell, so a space draws nothing but still
        // advances by its width.
        smallGlyphY[ 32 ] = 8000;

        bigFontImage1   = loadImage( "FB1" );
        bigFontImage2   = loadImagePair( "FB1", "FB2" );

        spaceWidthBig   = ( reader = loadReader( "FB" ) ).readByte();
        bigFontHeight    = reader.readByte();

        bigGlyphWidths    = new byte[ 256 ];
        bigGlyphY = new short[ 256 ];

        bigCellWidth    = reader.readByte();
        bigGlyphX   = new short[ 256 ];
        j   = 0;

        for( int k = 0; k < 256; k++ )
        {
            bigGlyphWidths[k] = 0;
        }

        glyphIndex   = 0;

        int r  = 0;

        while( glyphIndex != -1 && ( code = reader.readByte() ) != -1 )
        {
            bigGlyphWidths[ glyphIndex = code & 0xff ] = reader.readByte();

            bigGlyphY[ glyphIndex ] = ( short )r;
            r += bigFontHeight;
            bigGlyphX[ glyphIndex ] = ( short )j;

            if( r >= bigFontImage1.getHeight() )
            {
                r = 0;
                j += bigCellWidth;
            }
        }

        bigGlyphWidths[32] = spaceWidthBig;
        bigGlyphY[32] = 8000;
    }

    /**
     * The first call must pass true, since only then is stringTable allocated; later calls refill
     * it in place. Each text file holds 233 strings in a fixed order that getString indices rely
     * on. Only languageIndex values 0, 1, 2, 3 and 5 load a file here.
     */
    private void loadStrings( boolean firstLoad )
    {
        if( firstLoad )
        {
            stringTable  = new String[ 233 ];
            languageLabels  = new String[ 28 ];

            ByteReader reader;
            int idx   = 0;

            for( idx = 0, reader = loadReader( "L" ); idx < 28; idx++ )
            {
                languageLabels[idx]  = reader.readString();
            }
        }
        else
        {
            stringReader   = null;
        }

        if( languageIndex == 0 )
        {
            stringReader  = loadReader( "T_EN" );
        }

        if( languageIndex == 1 )
        {
            stringReader  = loadReader( "T_FR" );
        }

        if( languageIndex == 2 )
        {
            stringReader  = loadReader( "T_DE" );
        }

        if( languageIndex == 3 )
        {
           stringReader  = loadReader( "T_ES" );
        }

        if( languageIndex == 5 )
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
            int gapReq, int font, int align, int spare )
    {
        Image atlas  = smallFont;
        byte glyphHeight  = smallFontHeight;
        byte[] widths    = smallGlyphWidths;
        short[] glyphY  = smallGlyphY;

        int len  = text.length();

        if( len <= 0 )
        {
            return;
        }

        byte charWidth  = smallCellWidth;
        short[] glyphX   = smallGlyphX;

        // A font above 4 picks the small font, with 12 and 20 using the second small sheet. A
        // font of 4 or below picks the big font, with 0 choosing its first image.
        if(font > 4)
        {
            if( font == 12 || font == 20 )
            {
                atlas = smallFontSheet;
            }
        }
        else
        {
            glyphHeight = bigFontHeight;
            widths   = bigGlyphWidths;
            glyphY  = bigGlyphY;

            atlas   = font == 0 ? bigFontImage1: bigFontImage2;
            charWidth  = bigCellWidth;
            glyphX    = bigGlyphX;
        }

        // Positions and gaps are kept in 20.12 fixed point
        int gap = gapReq << 12;

        if( align == 1 )
        {
            x  += spare >> 1;
        }
        else if( align == 2 )
        {
            x  += spare;
        }
        else if( align == 3 )
        {
            if( len > 1 )
            {
                // Justify spreads spare extra pixels over the len - 1 gaps. For example, spare 10
                // over 6 characters gives (10 << 12) / 5 = 8192, which is two pixels per gap. A
                // negative spare narrows the gaps, but never below zero.
                if( ( gap  += ( spare << 12 ) / ( len - 1 ) ) < 0 )
                {
                    gap   = 0;
                }
            }
        }
        int fixedX   = x << 12;

        for( int k = 0; k < len; k++ )
        {
            // Only the low byte of each char selects a glyph, so the text must already use the
            // font's own codes.
            int ch  = text.charAt( k ) & 0xff;
            x   = fixedX >> 12;

            // Each draw is clipped to one glyph cell. The clip stays on the last cell after
            // return, so callers that draw afterwards must reset it.
            g.setClip( x, y, charWidth, glyphHeight );

            // The atlas is shifted so the glyph's cell lands at (x, y).
            g.drawImage( atlas, x - glyphX[ ch ],
                    y - glyphY[ ch ]
                    , Graphics.TOP | Graphics.LEFT );

            // Fractions carry over between characters, so justified gaps add up without drift.
            fixedX  += ( widths[ ch ] << 12 ) + gap;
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
        byte[] widths   = smallGlyphWidths;

        if( fontFlag < 8 )
        {
            widths   = bigGlyphWidths;
        }

        int textLen  = text.length();
        int lineWidth  = 0;
        int lastSpace  = -1;
        int widthAtSpace  = 0;
        int lineCount  = 0;
        boolean lineBreak   = false;

        // First pass counts the lines; "\N" forces a break
        for( int pos = 0; pos < textLen; pos++ )
        {
            char ch = text.charAt( pos );
            byte w  = widths[ ch & 0xff ];

            if( ch == ' ' )
            {
                if( lastSpace != -1 )
                {
                    if( lineWidth > width )
                    {
                        lineBreak   = true;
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
                    lineBreak   = true;
                    pos = lastSpace;
                    lineWidth  = widthAtSpace;
                    lastSpace  = -1;
                }
            }
            else if( ch == '\\' && pos < textLen - 1
                    && text.charAt( pos + 1 ) == 'N' )
            {
                if( lineWidth > width && lastSpace != -1 )
                {
                    lineBreak   = true;
                    pos = lastSpace;
                    lineWidth  = widthAtSpace;
                    lastSpace  = -1;
                }
                else
                {
                    lineBreak  = true;
                    // Skip the 'N' so the marker itself is never measured.
                    pos++;
                    lastSpace  = -1;
                }
            }

            if( !lineBreak && pos != textLen - 1 )
            {
                lineWidth  += w;
            }
            else
            {
                lineCount++;
                lineWidth  = 0;
                lineBreak  = false;
            }

            // The gap is also added right after a reset, so each new line starts at extraGap
            // rather than zero.
            lineWidth  += extraGap;
        }

        String[] lines   = new String[lineCount];
        lineWidth  = 0;
        int lineStart  = 0;
        int nextStart  = 0;
        lastSpace  = -1;
        widthAtSpace   = 0;
        lineCount   = 0;
        String line    = "";
        lineBreak   = false;

        // Second pass cuts the lines at the same places
        for( int pos = 0; pos < textLen; pos++ )
        {
            char ch = text.charAt( pos );
            byte w  = widths[ ch & 0xff ];

            if( ch == ' ' )
            {
                if( lastSpace != -1 )
                {
                    if( lineWidth > width )
                    {
                        lineBreak   = true;
                        int lineEnd  = lastSpace - 1;
                        nextStart  = lastSpace + 1;
                        pos  = lastSpace;
                        lineWidth  = widthAtSpace;
                        lastSpace  = -1;
                        // Keep only the text before lastSpace. For "AB CD EF" overflowing at the
                        // second space, lastSpace is 2 and lineStart 0, so lineEnd 1 keeps "AB"
                        // and the next line starts at 3.
                        line   = line.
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
                    lineBreak   = true;
                    int lineEnd  = lastSpace - 1;
                    nextStart  = lastSpace + 1;
                    pos  = lastSpace;
                    lineWidth   = widthAtSpace;
                    lastSpace  = -1;
                    line   = line.
                            substring( 0, lineEnd - lineStart + 1 );
                }
            }
            else if( ch == '\\' && pos < textLen - 1
                    && text.charAt( pos + 1 ) == 'N' )
            {
                if( lineWidth > width && lastSpace != -1 )
                {
                    lineBreak  = true;
                    int lineEnd  = lastSpace - 1;
                    nextStart  = lastSpace + 1;
                    pos  = lastSpace;
                    lineWidth  = widthAtSpace;
                    lastSpace  = -1;
                    line   = line.
                            substring( 0, lineEnd - lineStart + 1 );
                }
                else
                {
                    lineBreak  = true;
                    nextStart   = pos + 2;
                    pos++;
                    lastSpace  = -1;
                }
            }
            if( !lineBreak && pos != textLen - 1 )
            {
                line += ch;
                lineWidth   += w;
            }
            else
            {
                // On an explicit break the current character is the space or the marker, so it is
                // not copied.
                if( !lineBreak )
                {
                    line += ch;
                }

                lines[lineCount]  = line;
                ++lineCount;
                lineWidth   = 0;
                lineBreak   = false;
                lineStart   = nextStart;
                line    = "";
            }

            lineWidth  += extraGap;
        }

        return lines;
    }

    /**
     * Returns the sum of glyph widths plus gapReq between characters. For example, widths 5 and 6
     * with gap 1 give 12. An empty string yields -gapReq. A true bigFont selects the big font.
     */
    public final int measureText( String s, int gapReq, boolean bigFont )
    {
        int len  = s.length();
        int width  = ( len - 1 ) * gapReq;
        int i  = 0;

        if( bigFont )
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
     * reaches zero. spacing is added per character.
     */
    public final int findCharOffset( String s, int x, int spacing, int font  )
    {
        byte[] widths = smallGlyphWidths;
        int charCount = s.length();

        if( charCount <= 0 )
        {
            return 0;
        }

        if( font <= 4 )
        {
            widths = bigGlyphWidths;
        }

        int i = 0;

        for( ; i < charCount; i++ )
        {
            int segWidth = widths[ s.charAt( i ) & 0xff ] + spacing;

            if( x >= 0)
            {
                return x;
            }

            x += segWidth;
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
    private String[] sortNames( String[] arr )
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
     * blank line. Topics other than 37 to 39 give string 228.
     */
    private String buildHelpText( int topic )
    {
        String helpText = getString( 228 );

        if( topic == 37 )
        {
            helpText  = getString( 35 );
        }
        else if( topic == 38 )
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
                helpText  += getLinkLabel();

                String buyText;
                // This uses the same '*' split as the title, so the string must contain a '*'.
                int start = ( buyText = getString( 161 ) ).indexOf( 42 );
                String buyLabel = buyText.substring( demo ? start + 1 : 0,
                        demo ? buyText.length() : start );

                helpText  += "\\N";
                helpText  += buyLabel;
                helpText  += "\\N\\N";
            }

            helpText  += getString( 171 );
            helpText  += "\\N\\N";
        }
        else if( topic == 39 )
        {
            helpText   = getString( 178 );
        }

        return helpText;
    }

	private void buildMenu()

	{

		reset();

		panelImage = loadImage("P");

		confirmActive = false;

		infoHeight = 0;

		stopTrack();

		if (activePopup != null)

		{

			activePopup.close();

		}

		// Four buttons always; gameMode 1 or 3 adds one, so the array is sized exactly for the
		// labels filled below, and menuActions must hold at least five entries.
		int count = 3 + 1;

		if (gameMode == 3 || gameMode == 1)

		{

			count++;

		}

		// Reset so the running maximum below starts from zero instead of an earlier menu's value.
		buttonHeight = 0;

		String[] buttons = new String[count];

		int i = 0;

		buttons[i] = getString(7);

		menuActions[i++] = 43;

		if (gameMode == 1)

		{

			buttons[i] = getString(210);

			menuActions[i++] = 47;

		}

		else if (gameMode == 3)

		{

			buttons[i] = getString(110);

			menuActions[i++] = 46;

		}

		buttons[i] = getString(15);

		menuActions[i++] = 14;

		if (!soundEnabled)

		{

			buttons[i] = getString(10) + " " + getString(14);

		}

		else

		{

			String soundLabel = getString(11);

			// Any soundMode other than 2 or 3 keeps the label from string 11.
			if (soundMode == 2)

			{

				soundLabel = getString(12);

			}

			if (soundMode == 3)

			{

				soundLabel = getString(149);

			}

			buttons[i] = soundLabel;

		}

		menuActions[i++] = 6;

		// widest label over every variant the menu can show

		int labelWidth = measureText(getString(10) + " " + getString(14), 0, true);

		buttonHeight = labelWidth > buttonHeight ? labelWidth : buttonHeight;

		labelWidth = measureText(getString(11), 0, true);

		buttonHeight = labelWidth > buttonHeight ? labelWidth : buttonHeight;

		labelWidth = measureText(getString(12), 0, true);

		buttonHeight = labelWidth > buttonHeight ? labelWidth : buttonHeight;

		buttons[i] = getString(106);

		menuActions[i] = 44;

		labelWidth = measureText(getString(210), 0, true);

		buttonHeight = labelWidth > buttonHeight ? labelWidth : buttonHeight;

		labelWidth = measureText(getString(110), 0, true);

		buttonHeight = labelWidth > buttonHeight ? labelWidth : buttonHeight;

		labelWidth = measureText(getString(7), 0, true);

		buttonHeight = labelWidth > buttonHeight ? labelWidth : buttonHeight;

		labelWidth = measureText(getString(106), 0, true);

		buttonHeight = labelWidth > buttonHeight ? labelWidth : buttonHeight;

		labelWidth = measureText(getString(6), 0, true);

		buttonHeight = labelWidth > buttonHeight ? labelWidth : buttonHeight;

		// Caps the shared width at the screen less both margins, e.g. screen 240 and margin 20
		// give 200.
		int maxButtonWidth = this.width - (sideMargin << 1);

		if (buttonHeight > maxButtonWidth)

		{

			buttonHeight = maxButtonWidth;

		}

		prepareMenu(menuSelection);

		// Centres the column horizontally, e.g. (240 - 200) >> 1 = 20.
		setupMenu((this.width - buttonHeight) >> 1, 0, buttonHeight, height, buttons, 4, 0, 0, 4, 1, 0, 0, null, null, false, 1);

		setSoftKeys(3, 5, -1, false);

		state = PAUSE_MENU;

	}

    /**
     * Builds screen nextScreen from scratch. It drops per-screen images and the flag painter,
     * resets, frees memory, then loads what the screen needs. Screens 12, 80 and 3 with one
     * language re-enter setScreen and return through that call.
     */
    public final void setScreen(int nextScreen) {
        // ready stays false while the screen is being built. The last line of this method sets it
        // back to true.
        ready = false;
        state = nextScreen;
        logoImage = null;
        dialogLines = null;
        bannerImage = null;
        if (flagsLayer != null) {
            flagsLayer.release();
            flagsLayer = null;
        }
        if (state == 11) {
            // Only the match screen reloads its background and panel, in the screen 11 branch
            // below, which loads them only when they are null.
            backgroundImage = null;
            panelImage = null;
        }
        overlayImage = null;
        headerImage = null;
        reset();
        // Collecting, pausing 100 ms and collecting again gives the dropped images a chance to be
        // reclaimed before the new ones load.
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (Exception e) {}
        System.gc();
        // Screens 10 and 11 keep their scroll position across re-entry.
        if (state != PAUSE_MENU && state != 11) {
            frameCounter = 0;
        }
        loadStep = 0;
        setSoftKeys(-1, -1, -1, false);
        // The splash screen is shown first; the requested screen follows it.
        if (splashPending) {
            panelImage = loadImage("P");
            splashPending = false;
            // The requested screen is remembered while splash screen 7 is shown. Clearing
            // splashPending means this happens only once.
            pendingScreen = nextScreen;
            state = 7;
            setSoftKeys(-1, -1, 8, true);
            ready = true;
            return;
        }
        hasContent = false;
        // Menu and table screens (3, 6, 8, 9, 13, 14 and every screen above 30) share these
        // images. Screen 8 always reloads the background, and screen 64 gets no header image.
        if (state == 3 || state == 6 || state == 8 || state == 9 || state == 13 || state == 14 || state > 30) {
            arrowAreaWidth = -1;
            for (int i = 0; i < highlights.length; i++) {
                // -1 marks a selection slot as empty.
                highlights[i] = -1;
            }
            tableCells = null;
            multiline = null;
            if (backgroundImage == null || state == 8) {
                backgroundImage = loadImage("BG");
            }
            if (panelImage == null) {
                panelImage = loadImage("P");
            }
            if (state != 11 && state != PAUSE_MENU) {
                menuButton = loadImage("MENUB");
                menuButtonActive = loadImage("MENUBA");
            }
            if (state != 64) {
                headerImage = loadImage("BGL");
            }
            System.gc();
        }
        if (state >= 8) {
            // Setting 60 is zero while no name has been entered: use the default name.
            if (readSetting(60) == 0) {
                // The default name fills nameChars up to 10 characters and the rest are padded
                // with spaces. playerName keeps the full text even when it is longer than 10.
                // nameChars must already exist; screen 4 allocates it.
                playerName = getString(133);
                int i;
                for (i = 0; i < playerName.length(); i++) {
                    if (i >= 0 && i < 10) {
                        nameChars[i] = playerName.charAt(i);
                    }
                }
                for (; i < 10; i++) {
                    if (i >= 0 && i < 10) {
                        nameChars[i] = ' ';
                    }
                }
            } else {
                playerName = "";
                for (int i = 0; i < 10; i++) {
                    if (i >= 0 && i < 10) {
                        // Settings 50 to 59 hold the saved name, one character each.
                        nameChars[i] = (char) readSetting(i + 50);
                        // Every space and NUL is dropped from playerName, including inner ones.
                        // Stored "A B" becomes "AB", while nameChars keeps the space.
                        if (' ' != nameChars[i] && '\0' != nameChars[i]) {
                            playerName = playerName + nameChars[i];
                        }
                    }
                }
            }
        }
        if (state != PAUSE_MENU) {
            // The reward flag set on screen 64 survives only when the next screen is 10.
            newRewards = false;
        }
        if (state == 11) {
            loadStep = 0;
            // One Match is created and then reused for every later match.
            if (game == null) {
                game = new Match(this);
            }
            skillLevels[1] = readSetting(41);
            skillLevels[0] = readSetting(40);
            skillLevels[4] = readSetting(44);
            System.gc();
            if (panelImage == null) {
                panelImage = loadImage("P");
            }
            if (backgroundImage == null) {
                backgroundImage = loadImage("BG");
            }
            headerImage = loadImage("BGL");
            String flagsName = "FLAGSS";
            flagsLayer = new BarPainter(this);
            flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
            int bottom = height - bottomBarHeight - (bigFontHeight >> 1);
            // The low two bits select one of four banners, SPON1 to SPON4.
            bannerImage = loadImage("SPON" + (1 + (pseudoRandom(345 + courseIndex) & 3)));
            // Space for the banner plus 4 px is kept above the bottom bar. loadImage must return
            // the banner here, or getHeight fails.
            int textBottom = bottom - (bannerImage.getHeight() + 4);
            // For a non-negative pseudoRandom result this gives tips 0 to 6. Modes 7 and 8 always
            // show tips 0 and 1.
            int tip = pseudoRandom(567 + courseIndex) % 7;
            if (gameMode == 7) {
                tip = 0;
            }
            if (gameMode == 8) {
                tip = 1;
            }
            // Tips 2 to 4 use texts 194 to 196. The others use 186 + tip, so tip 6 reads 192.
            String tipText = getString(tip + 186);
            if (tip == 2) {
                tipText = getString(194);
            } else if (tip == 3) {
                tipText = getString(195);
            } else if (tip == 4) {
                tipText = getString(196);
            }
            // One line of text needs smallFontHeight + 5 px, plus smallFontHeight above and below.
            // For example, 3 lines with smallFontHeight 10 give 3*15 + 20 = 65. The value is capped
            // to the text box height minus 10.
            buttonHeight = wrapLines(tipText, width - (sideMargin << 1) - sideMargin, 16, 1).length * (smallFontHeight + 5)
                    + (smallFontHeight << 1);
            if (buttonHeight + 10 > textBottom - (height - textBottom)) {
                buttonHeight = textBottom - (height - textBottom) - 10;
            }
            // The box starts at height - textBottom and ends at textBottom, so its top and bottom
            // gaps match. For example, height 320 and textBottom 250 give top 70 and height 180.
            // The x of 1.5 side margins with width less three margins centres it.
            bodyText.setText(tipText, sideMargin + (sideMargin >> 1), height - textBottom,
                    width - (sideMargin << 1) - sideMargin, textBottom - (height - textBottom), 16, 1, 1, 0);
            if (gameMode == 1) {
                skillLevels[1] = 3;
                skillLevels[0] = 3;
                skillLevels[4] = 3;
                // Mode 1 ignores the course table: all three skills become 3 and fixed values are
                // passed. The flag argument is true for 3 of the 8 possible values of
                // (pseudoRandom & 7).
                game.start(gameMode, 120, 135, 1, (pseudoRandom(123) & 7) > 4, -1, 930, 135);
            } else if (gameMode != 4 && gameMode != 9 && gameMode != 10) {
                game.start(gameMode, courseData[courseIndex][0], courseData[courseIndex][1],
                        courseData[courseIndex][2], (pseudoRandom(123) & 7) > 4, playerPosition - 1,
                        courseData[courseIndex][4], courseData[courseIndex][5]);
            } else {
                // Modes 4, 9 and 10 use the stored courseFlag in place of a random one. Course
                // column 3 is never passed because it holds the country used for flags.
                game.start(gameMode, courseData[courseIndex][0], courseData[courseIndex][1],
                        courseData[courseIndex][2], courseFlag, playerPosition - 1, courseData[courseIndex][4],
                        courseData[courseIndex][5]);
            }
        } else if (state == 12) {
            setScreen(11);
        } else if (state == 4) {
            nameChars = new char[10];
            playerName = "";
            cursor = 0;
            currentChar = 0;
            bodyText = new Menu(this);
            backgroundImage = loadImage("BGP");
            headerImage = loadImage("BGL");
            if (headerImage != null) {
                // Without a header image, a fixed 30 px height is used.
                headerHeight = headerImage.getHeight() + 10;
            } else {
                headerHeight = 30;
            }
        } else if (state == 3) {
            // Only indexes 0, 1, 2, 3 and 5 are counted, because 4 and 6 are always cleared on
            // screen 2.
            int count = 0;
            if (LANG_CODES[0] != null) {
                count++;
            }
            if (LANG_CODES[1] != null) {
                count++;
            }
            if (LANG_CODES[2] != null) {
                count++;
            }
            if (LANG_CODES[3] != null) {
                count++;
            }
            if (LANG_CODES[5] != null) {
                count++;
            }
            // With a single language there is nothing to choose.
            if (count < 2) {
                languageIndex = 0;
                // The last remaining code wins. When every code is null, index 0 is used. The
                // choice is saved to settings 1 and 2 and the options step is skipped.
                for (int k = 0; k < LANG_CODES.length; k++) {
                    if (LANG_CODES[k] != null) {
                        languageIndex = k;
                    }
                }
                previousLanguage = languageIndex;
                writeSetting(1, 1);
                writeSetting(2, languageIndex);
                saveSettings();
                loadStrings(false);
                setScreen(6);
                return;
            }
            String[] items = new String[count];
            int n = 0;
            if (LANG_CODES[0] != null) {
                this.menuActions[0] = 0;
                n++;
                // languageLabels holds four entries per language. Entry lang*4 is the name shown
                // in this list and lang*4+1 is used as the prompt and options label. menuActions
                // keeps the language index for each row.
                items[0] = languageLabels[0];
            }
            if (LANG_CODES[1] != null) {
                this.menuActions[n] = 1;
                items[n++] = languageLabels[4];
            }
            if (LANG_CODES[2] != null) {
                this.menuActions[n] = 2;
                items[n++] = languageLabels[8];
            }
            if (LANG_CODES[3] != null) {
                this.menuActions[n] = 3;
                items[n++] = languageLabels[12];
            }
            if (LANG_CODES[5] != null) {
                this.menuActions[n] = 5;
                items[n] = languageLabels[20];
            }
            prepareMenu(languageIndex);
            // When previousLanguage is -1, the list sits lower with the prompt text above it and
            // there is no back key.
            if (previousLanguage != -1) {
                setupMenu(sideMargin, headerHeight + bigFontHeight + (smallFontHeight >> 1), width - (sideMargin << 1),
                        height - (headerHeight + bigFontHeight + (smallFontHeight >> 1)) - bottomBarHeight, items, 4, 0, 0, 4, 1,
                        menuSelection, 0, menuButton, menuButtonActive, false, 1);
                setSoftKeys(3, 5, -1, true);
            } else {
                setupMenu(sideMargin, 10 + (bigFontHeight << 1) + bigFontHeight, width - (sideMargin << 1),
                        height - 10 - (bigFontHeight << 1) - bigFontHeight - bottomBarHeight, items, 4, 0, 0, 4, 1, menuSelection, 0,
                        menuButton, menuButtonActive, false, 1);
                bodyText.setText(languageLabels[(this.menuActions[selectedIndex] << 2) + 1], 0, 10, width, bigFontHeight * 3,
                        16, 1, 1, 0);
                setSoftKeys(3, -1, -1, false);
            }
        } else if (state == 1) {
            logoImage = loadImage("LC2M");
            if (logoImage == null) {
                loadFonts();
            }
        } else if (state == 2) {
            softKeysShown = false;
            frameCounter = 0;
            bodyText = new Menu(this);
            dialogPanel = new Menu(this);
            // Drop the languages that the descriptor does not list.
            String languageList;
            if ((languageList = midlet.getAppProperty("C2M-LangList")) != null && languageList.length() != 0) {
                for (int i = 0; i < LANG_CODES.length; i++) {
                    // A code stays only if the descriptor list names it. English at index 0 is
                    // also kept when "en-US" is listed.
                    if (languageList.indexOf(LANG_CODES[i]) == -1 && (i > 0 || languageList.indexOf("en-US") == -1)) {
                        LANG_CODES[i] = null;
                    }
                }
            }
            String defaultUrl;
            // When the descriptor has no link for the first code, it becomes "en-US". LANG_CODES
            // is static, so these changes last for the life of the class, not just this instance.
            if (LANG_CODES[0] != null && ((defaultUrl = midlet.getAppProperty("C2M-URL-" + LANG_CODES[0])) == null
                    || defaultUrl.length() == 0)) {
                LANG_CODES[0] = "en-US";
            }
            LANG_CODES[4] = null;
            LANG_CODES[6] = null;
            languageIndex = 0;
            // Every menu below writes into menuActions, so this screen must run before any of
            // them. Sixteen rows is the limit.
            this.menuActions = new int[16];
            loadFonts();
            loadStrings(true);
            // Side margin and bottom bar height are set here and used by every later layout.
            sideMargin = 24;
            bottomBarHeight = 30;
            logoImage = loadImage("L1");
        } else if (state == 33) {
            editState[0] = 0;
            editState[1] = 0;
            editState[2] = 1;
            // This reads the second wrapped line, so text 71 must wrap to at least two lines at
            // the screen width.
            buttonHeight = measureText(wrapLines(getString(71), width, 16, 1)[1], 1, false);
            cursor = 0;
            clearOnEdit = true;
            String flagsName = "FLAGS";
            flagsLayer = new BarPainter(this);
            flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
            playerName = getString(133);
            for (int i = 0; i < nameChars.length; i++) {
                nameChars[i] = ' ';
            }
            for (int i = 0; i < playerName.length(); i++) {
                if (i >= 0 && i < 10) {
                    nameChars[i] = playerName.charAt(i);
                }
            }
            setSoftKeys(3, 5, -1, false);
        } else if (state == 6) {
            // Setting 3 at 0 means no sound choice has been made, and it defaults to 1 (music).
            // The value is only set here, not saved.
            if (readSetting(3) == 0) {
                soundMode = 1;
                writeSetting(3, soundMode);
            } else {
                soundMode = readSetting(3);
            }
            String[] items = new String[2];
            items[0] = getString(0);
            this.menuActions[0] = 0;
            items[1] = getString(2);
            this.menuActions[1] = 2;
            setupListMenu(sideMargin, 0, width - (sideMargin << 1), height, items, 4, 0, 0, 4, 1, 1, menuButton,
                    menuButtonActive, false, 1, true);
            bodyText.setText(getString(1), sideMargin >> 1, -(bigFontHeight * 3), width - sideMargin, height, 16, 1, 1, 0);
            setSoftKeys(3, -1, -1, false);
        } else if (state == 5) {
            bodyText = new Menu(this);
            if (backgroundImage == null) {
                setScreen(8);
            }
            selectMidi(0);
        } else if (state == 8) {
            achievementIndex = -1;
            selectMidi(0);
            if (readSetting(60) == 0) {
                // Until a name is stored, the country follows the language: 4, 6 or 12 for
                // languages 1, 2 and 5, otherwise 8. It indexes FLAG_FRAME, so it must be 0 to 12.
                countryIndex = 8;
                if (languageIndex == 1) {
                    countryIndex = 4;
                } else if (languageIndex == 2) {
                    countryIndex = 6;
                } else if (languageIndex == 5) {
                    countryIndex = 12;
                }
            }
            // Seven fixed rows, plus one when a link exists.
            int count = 1;
            count++;
            count++;
            count++;
            count += 3;
            boolean showLink;
            if (showLink = hasBuyUrl()) {
                count++;
            }
            String[] items = new String[count];
            int n = 0;
            items[n] = getString(22);
            // Each row's action sits in menuActions at the same index as its label.
            this.menuActions[n++] = 60;
            items[n] = getString(27);
            this.menuActions[n++] = 54;
            items[n] = getString(28);
            this.menuActions[n++] = 50;
            items[n] = getString(9);
            this.menuActions[n++] = 9;
            items[n] = getString(15);
            this.menuActions[n++] = 14;
            items[n] = getString(16);
            this.menuActions[n++] = 13;
            if (showLink) {
                items[n] = getLinkLabel();
                this.menuActions[n++] = 71;
            }
            items[n] = getString(4);
            this.menuActions[n] = 22;
            bodyText.setText(getString(32), 0, 0, width, height, 16, 1, 1, 0);
            prepareMenu(menuSelection);
            setupListMenu(sideMargin, headerHeight + bigFontHeight + (smallFontHeight >> 1), width - (sideMargin << 1),
                    height - (headerHeight + bigFontHeight + (smallFontHeight >> 1)) - bottomBarHeight - (bigFontHeight >> 2), items, 4,
                    0, 0, 4, 1, menuSelection, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 4, -1, false);
        } else if (state == 9) {
            int count = 0;
            count++;
            count++;
            count++;
            int languages = 0;
            for (int k = 0; k < LANG_CODES.length; k++) {
                if (LANG_CODES[k] != null) {
                    languages++;
                }
            }
            if (languages > 1) {
                count++;
            }
            if (!demo) {
                count++;
            }
            count++;
            String[] items = new String[count];
            int n = 0;
            items[n] = getString(181);
            this.menuActions[n++] = 72;
            items[n] = getString(226);
            this.menuActions[n++] = 73;
            if (!soundEnabled) {
                // Fixed indexes 2 and 3 rely on exactly two rows coming before sound, and one more
                // before language.
                items[2] = getString(10) + " " + getString(14);
            } else {
                String label = getString(11);
                // Sound mode 1 shows text 11, mode 2 text 12 and mode 3 text 149.
                if (soundMode == 2) {
                    label = getString(12);
                }
                if (soundMode == 3) {
                    label = getString(149);
                }
                items[2] = label;
            }
            this.menuActions[n++] = 6;
            if (languages > 1) {
                languageIndex = readSetting(2);
                items[3] = languageLabels[(languageIndex << 2) + 1];
                this.menuActions[n++] = 3;
            }
            if (!demo) {
                items[n] = getString(111);
                this.menuActions[n++] = 31;
            }
            items[n] = getString(136);
            this.menuActions[n] = 80;
            prepareMenu(menuSelection);
            setupListMenu(sideMargin, headerHeight + bigFontHeight + (smallFontHeight >> 1), width - (sideMargin << 1),
                    height - (headerHeight + bigFontHeight + (smallFontHeight >> 1)) - bottomBarHeight - (bigFontHeight >> 2), items, 4,
                    0, 0, 4, 1, menuSelection, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else if (state == 13) {
            String about = midlet.getAppProperty("MIDlet-Name").toUpperCase() + "\\N" + getString(116) + " "
                    + midlet.getAppProperty("MIDlet-Version").toUpperCase() + "\\N" + "\\N";
            String[] lines = wrapLines(getString(29), width, 16, 1);
            boolean tooWide = false;
            for (int k = 0; k < lines.length; k++) {
                if (measureText(lines[k], 1, false) > width - (sideMargin << 1)) {
                    tooWide = true;
                }
            }
            // Lines that do not fit are broken after each '@'.
            if (tooWide) {
                String credits = getString(29);
                for (int k = 0; k < credits.length(); k++) {
                    if (credits.charAt(k) == '@') {
                        about = about + "@\\N";
                    } else {
                        about = about + credits.charAt(k);
                    }
                }
            } else {
                about = about + getString(29);
            }
            String shown = replaceText(about, "<V>", midlet.getAppProperty("MIDlet-Vendor").toUpperCase(), false);
            int top = headerHeight;
            // Screens under 160 px tall drop the header gap.
            if (height < 160) {
                top = 8;
            }
            setSoftKeys(-1, 5, -1, false);
            bodyText.setText(shown, sideMargin, top + (bigFontHeight << 1), width - (sideMargin << 1),
                    height - (top + (bigFontHeight << 1) + (bigFontHeight >> 1)) - bottomBarHeight, 16, 1, 1, 0);
        } else if (state == 14) {
            String[] items = new String[5];
            items[0] = getString(18);
            this.menuActions[0] = 36;
            items[1] = getString(34);
            this.menuActions[1] = 37;
            items[2] = getString(167);
            this.menuActions[2] = 38;
            items[3] = getString(177);
            this.menuActions[3] = 39;
            items[4] = getString(23);
            this.menuActions[4] = 57;
            prepareMenu(menuSelection);
            setupListMenu(sideMargin, headerHeight + bigFontHeight + (smallFontHeight >> 1), width - (sideMargin << 1),
                    height - (headerHeight + bigFontHeight + (smallFontHeight >> 1)) - bottomBarHeight - (bigFontHeight >> 2), items, 4,
                    0, 0, 4, 1, menuSelection, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else if (state >= 36 && state <= 39) {
            setSoftKeys(-1, 5, -1, false);
            String text = buildHelpText(state);
            int top = headerHeight;
            if (height < 160) {
                top = 8;
            }
            bodyText.setText(text, sideMargin, top + (bigFontHeight << 1), width - (sideMargin << 1),
                    height - (top + (bigFontHeight << 1) + (bigFontHeight >> 1)) - bottomBarHeight, 16, 1, 1, 0);
        } else if (state == 15) {
            setSoftKeys(-1, 5, -1, false);
            bodyText.setText(getString(18), width / 10, headerHeight + bottomBarHeight, width - width / 5,
                    height - headerHeight - (bottomBarHeight << 1), 16, 1, 1, 0);
        } else if (state == 70) {
            // The text holds two alternatives, separated by '*' and '#'.
            String text = getString(164);
            int star = text.indexOf('*');
            int hash = text.indexOf('#');
            boolean showLink = hasBuyUrl();
            // Worked example: "A*B#C" gives "AB" when there is a link and "AC" when there is none.
            // The text must contain '*' before '#'.
            String shown = text.substring(0, star)
                    + text.substring((showLink ? star : hash) + 1, showLink ? hash : text.length());
            bodyText.setText(shown, sideMargin, bottomBarHeight, width - (sideMargin << 1),
                    height - (bottomBarHeight << 1), 16, 1, 1, 0);
            nameTemplate = shown;
            // The left key appears only when a link exists. When demoReturnState is 8, the right
            // key gets 5 instead of 4.
            setSoftKeys(showLink ? 166 : -1, demoReturnState == 8 ? 5 : 4, -1, false);
            stopTrack();
        } else if (state == 69) {
            stopTrack();
            logoImage = loadImage("LC2M");
            bodyText.setText("c 2010 EXAMPLE GAMES, INC\\NWWW.GAMES.EXAMPLE", 1, logoImage.getHeight() + 1,
                    width - 2, height - logoImage.getHeight() - bottomBarHeight - 2, 8, 1, 1, 0);
            softKeysShown = false;
            if (!demo && hasBuyUrl()) {
                setSoftKeys(-1, 4, -1, false);
                String[] items = new String[1];
                items[0] = getLinkLabel();
                setupMenu(4 - measureText("< ", 1, false), height - bottomBarHeight + ((bottomBarHeight - smallFontHeight) >> 1),
                        width - 20 - measureText(getString(4), 1, false) + measureText("< ", 1, false), smallFontHeight, items,
                        0, 1, 8, 12, 0, menuSelection, 0, null, null, false, 0);
            }
        } else if (state == 71) {
            stopTrack();
            // The app exits whether or not the platform request succeeds.
            try {
                midlet.platformRequest(midlet.getAppProperty("C2M-URL-" + LANG_CODES[languageIndex]));
                exitApp();
            } catch (Throwable e) {
                exitApp();
            }
        } else if (state == 54) {
            selectMidi(0);
            String[] items = new String[4];
            items[0] = getString(89);
            this.menuActions[0] = 61;
            items[1] = getString(213);
            this.menuActions[1] = 83;
            items[2] = getString(212);
            this.menuActions[2] = 85;
            items[3] = getString(138);
            this.menuActions[3] = 78;
            prepareMenu(menuSelection);
            setupListMenu(sideMargin, headerHeight + bigFontHeight + (smallFontHeight >> 1), width - (sideMargin << 1),
                    height - (headerHeight + bigFontHeight + (smallFontHeight >> 1)) - bottomBarHeight - (bigFontHeight >> 2), items, 4,
                    0, 0, 4, 1, menuSelection, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else if (state == 55) {
            selectMidi(0);
            int count = 3;
            if (playMode == 4) {
                count++;
            }
            String[] items = new String[count];
            int n = 0;
            items[n] = getString(21);
            this.menuActions[n++] = 11;
            items[n] = getString(179);
            this.menuActions[n++] = 65;
            if (playMode == 4) {
                items[n] = getString(180);
                this.menuActions[n++] = 35;
            }
            items[n] = getString(20);
            this.menuActions[n] = 59;
            prepareMenu(menuSelection);
            setupListMenu(sideMargin, headerHeight + bigFontHeight + (smallFontHeight >> 1), width - (sideMargin << 1),
                    height - (headerHeight + bigFontHeight + (smallFontHeight >> 1)) - bottomBarHeight - (bigFontHeight >> 2), items, 4,
                    0, 0, 4, 1, menuSelection, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else if (state == 50) {
            String[] items = new String[3];
            items[0] = getString(24);
            this.menuActions[0] = 51;
            items[1] = getString(25);
            this.menuActions[1] = 52;
            items[2] = getString(26);
            this.menuActions[2] = 53;
            prepareMenu(menuSelection);
            setupListMenu(sideMargin, headerHeight + bigFontHeight + (smallFontHeight >> 1), width - (sideMargin << 1),
                    height - (headerHeight + bigFontHeight + (smallFontHeight >> 1)) - bottomBarHeight - (bigFontHeight >> 2), items, 4,
                    0, 0, 4, 1, menuSelection, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else if (state == 65) {
            selectedIndex = 0;
            String[] title = new String[1];
            title[0] = getString(134);
            setupMenu(sideMargin >> 1, bigFontHeight + (bigFontHeight >> 1) + 2, width - sideMargin, bigFontHeight, title, 4, 0, 0, 0, 1,
                    0, 0, null, null, true, 0);
            String flagsName = "FLAGS";
            flagsLayer = new BarPainter(this);
            flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
            int rows = 0;
            // Only tour modes 4 and 9 fill the table. In any other mode it has zero rows.
            if (state == 65 && playMode == 4) {
                rows = tourCourses.length;
                playerPosition = readSetting(69);
            } else if (playMode == 9) {
                rows = tourCourses.length;
                playerPosition = readSetting(189);
            }
            tableCells = new String[3][rows];
            short course = 0;
            short date = 0;
            for (int k = 0; k < tableCells[0].length; k++) {
                tableCells[0][k] = "" + (k + 1);
                if (state == 65 && playMode == 4) {
                    course = tourCourses[k];
                    date = tourDates[k];
                } else if (playMode == 9) {
                    course = tourCourses[k];
                    date = tourDates[k];
                }
                tableCells[1][k] = courseNames[course];
                // Long course names are cut to 14 characters.
                if (tableCells[1][k].length() > 14) {
                    String fullName = tableCells[1][k];
                    tableCells[1][k] = "";
                    for (int ch = 0; ch < 14; ch++) {
                        tableCells[1][k] = tableCells[1][k] + fullName.charAt(ch);
                    }
                    tableCells[1][k] = tableCells[1][k] + ".";
                }
                // Dates are stored as first part * 100 + second part. For example, 1503 prints as
                // "15.3." and then one of the two years; a second part below 5 selects the later
                // year.
                tableCells[1][k] = tableCells[1][k] + "\\N" + date / 100 + "." + date % 100 + "."
                        + (date % 100 < 5 ? "2011" : "2010");
                tableCells[2][k] = "" + FLAG_FRAME[courseData[course][3]];
            }
            layoutTable();
            setSoftKeys(3, 5, -1, false);
        } else if (state == 64) {
            selectedIndex = 0;
            String[] title = new String[1];
            title[0] = getString(134);
            setupMenu(sideMargin >> 2, bigFontHeight + (bigFontHeight >> 1) + 2, width - (sideMargin >> 1), bigFontHeight, title, 4, 0, 0,
                    0, 1, 0, 0, null, null, true, 0);
            selectMidi(0);
            String flagsName = "FLAGSS";
            flagsLayer = new BarPainter(this);
            flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
            for (int k = 0; k < results.length; k++) {
                writeSetting(k + 70, results[k]);
            }
            writeSetting(46, bonusUnlocked ? 1 : 0);
            writeSetting(43, skillLevels[3]);
            writeSetting(42, skillLevels[2]);
            // Setting 69 counts the tour courses already played and starts at 1 for the first, so
            // index setting-1 is the course just finished. It must be between 1 and
            // tourCourses.length.
            short course = tourCourses[readSetting(69) - 1];
            if ((unlockedJumps & 1 << course) == 0) {
                // unlockedJumps keeps one bit per course index, so course 3 adds 8. The bit is
                // added with += rather than set with |=, so this test is what stops a second
                // addition from carrying into the next course's bit.
                unlockedJumps += 1 << course;
            }
            writeSetting(47, unlockedJumps);
            int oldRank = playerRank;
            updateRanking();
            // After updateRanking, rank 0 means first place. Moving into first shows one notice
            // and dropping out of first shows the other. When the rank does not change, no notice
            // is shown.
            if (oldRank > 0 && playerRank == 0) {
                setContent(getString(204), getString(205), "ICON6");
                confirmActive = true;
            }
            if (oldRank == 0 && playerRank > 0) {
                // The leader's name and score are read from row 0 of tableCells. tableCells was
                // cleared on entry (this screen is above 30), so updateRanking must refill it
                // before this line runs.
                // Table cells join flag and name with '+'. Here every '+' becomes '-' before the
                // name is put into the message.
                String dashedLeader = replaceText(tableCells[1][0] + "-", "+", "-", true);
                String message = replaceText(replaceText(getString(207), "<N>", dashedLeader, false), "<P>",
                        tableCells[2][0], false);
                setContent(getString(206), message, "ICON7");
                confirmActive = true;
            }
            newRewards = false;
            rewardText = "";
            String unlockPrefix = "\\N\\N" + getString(219) + " ";
            if (playerPosition == 0) {
                // Achievement 9 is tested before achievement 7 is granted below, so a first tour
                // win can never also grant 9 in the same call. Both need the player to lead
                // (position 0) after the last tour course.
                if (achievements[7] && !achievements[9] && readSetting(69) == tourCourses.length) {
                    rewardText = rewardText + "\\N" + getString(93);
                    newRewards = true;
                    achievements[9] = true;
                }
                if (!achievements[7] && readSetting(69) == tourCourses.length) {
                    rewardText = rewardText + "\\N" + getString(89);
                    newRewards = true;
                    achievements[7] = true;
                    if (skillLevels[0] < 3) {
                        skillLevels[0] = 3;
                        rewardText = rewardText + unlockPrefix + getString(125) + " " + getString(132);
                    }
                }
            }
            // The player's score cell is parsed as a plain integer, so updateRanking must leave
            // digits only in tableCells[2]. The thresholds are 500, 800 and 1000. Each one grants
            // its achievement once and raises a skill only if the skill is lower.
            if (!achievements[3] && Integer.parseInt(tableCells[2][playerPosition]) >= 500) {
                rewardText = rewardText + "\\N" + getString(81);
                newRewards = true;
                achievements[3] = true;
                if (skillLevels[1] < 2) {
                    skillLevels[1] = 2;
                    rewardText = rewardText + unlockPrefix + getString(124) + " " + getString(131);
                }
            }
            if (!achievements[4] && Integer.parseInt(tableCells[2][playerPosition]) >= 800) {
                rewardText = rewardText + "\\N" + getString(83);
                newRewards = true;
                achievements[4] = true;
                if (skillLevels[0] < 2) {
                    skillLevels[0] = 2;
                    rewardText = rewardText + unlockPrefix + getString(125) + " " + getString(131);
                }
            }
            if (!achievements[5] && Integer.parseInt(tableCells[2][playerPosition]) >= 1000) {
                rewardText = rewardText + "\\N" + getString(85);
                newRewards = true;
                achievements[5] = true;
                if (skillLevels[4] < 2) {
                    skillLevels[4] = 2;
                    rewardText = rewardText + unlockPrefix + getString(126) + " " + getString(131);
                }
            }
            if (newRewards) {
                int mask = 0;
                for (int k = 0; k < achievements.length; k++) {
                    // Bit k of the mask is achievements[k]. With achievements 3 and 7 the mask is
                    // 8 + 128 = 136, which is stored in setting 12.
                    mask += achievements[k] ? 1 << k : 0;
                }
                writeSetting(12, mask);
                writeSetting(40, skillLevels[0]);
                writeSetting(41, skillLevels[1]);
                writeSetting(44, skillLevels[4]);
                saveSettings();
            }
            layoutTable();
            saveSettings();
            setSoftKeys(3, -1, -1, false);
        } else if (state == 81) {
            selectedIndex = 0;
            String[] title = new String[1];
            title[0] = getString(134);
            setupMenu(sideMargin >> 1, bigFontHeight + (bigFontHeight >> 1) + 2, width - sideMargin, bigFontHeight, title, 4, 0, 0, 0, 1,
                    0, 0, null, null, true, 0);
            selectMidi(0);
            String flagsName = "FLAGSS";
            flagsLayer = new BarPainter(this);
            flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
            for (int k = 0; k < teamResults.length; k++) {
                writeSetting(k + 190, teamResults[k]);
            }
            short course = tourCourses[readSetting(189) - 1];
            if ((unlockedJumps & 1 << course) == 0) {
                unlockedJumps += 1 << course;
            }
            writeSetting(47, unlockedJumps);
            saveSettings();
            updateRanking();
            layoutTable();
            setSoftKeys(3, -1, -1, false);
        } else if (state == 78) {
            String[] items = new String[2];
            items[0] = getString(22);
            this.menuActions[0] = 60;
            items[1] = getString(89);
            this.menuActions[1] = 61;
            prepareMenu(menuSelection);
            setupListMenu(sideMargin, headerHeight + bigFontHeight + (smallFontHeight >> 1), width - (sideMargin << 1),
                    height - (headerHeight + bigFontHeight + (smallFontHeight >> 1)) - bottomBarHeight - (bigFontHeight >> 2), items, 4,
                    0, 0, 4, 1, menuSelection, menuButton, menuButtonActive, false, 1, true);
            setSoftKeys(3, 5, -1, false);
        } else {
            if (state == 80) {
                // Clears the stored records, then returns to the options menu.
                for (int k = 0; k < 4; k++) {
                    writeSetting(k + 132, 0);
                    writeSetting(k + 136, 1);
                    writeSetting(k + 245, 85);
                }
                writeSetting(140, 0);
                writeSetting(189, 0);
                for (int k = 0; k < teamResults.length; k++) {
                    writeSetting(k + 190, 0);
                }
                saveSettings();
                setScreen(9);
                return;
            }
            if (state == 67) {
                selectedIndex = 0;
                String[] title = new String[1];
                title[0] = getString(89);
                setupMenu(sideMargin >> 1, bigFontHeight + (bigFontHeight >> 1) + 2, width - sideMargin, bigFontHeight, title, 4, 0, 0, 0,
                        1, 0, 0, null, null, true, 0);
                editState[0] = 0;
                confirmActive = false;
                String flagsName = "FLAGSS";
                flagsLayer = new BarPainter(this);
                flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
                bannerImage = loadImage("MTRO1");
                // -10 marks "not yet placed" before updateRanking runs. If it is still negative
                // afterwards, finalPlace is 0; otherwise finalPlace is the place counted from 1.
                playerPosition = -10;
                updateRanking();
                layoutTable();
                if (playerPosition > -1) {
                    finalPlace = playerPosition + 1;
                } else {
                    finalPlace = 0;
                }
                writeSetting(42, skillLevels[2]);
                if (finalPlace == 1) {
                    trophies[0] = true;
                }
                int mask = 0;
                for (int k = 0; k < trophies.length; k++) {
                    mask += trophies[k] ? 1 << k : 0;
                }
                writeSetting(45, mask);
                // Finishing clears the progress of the mode just played, either the cup or the
                // tour, so the next run starts from course one.
                if (playMode == 9) {
                    for (int k = 0; k < teamResults.length; k++) {
                        writeSetting(k + 190, 0);
                        teamResults[k] = 0;
                    }
                    writeSetting(189, 0);
                } else {
                    for (int k = 0; k < results.length; k++) {
                        writeSetting(k + 70, 0);
                        results[k] = 0;
                    }
                    writeSetting(69, 0);
                }
                saveSettings();
                setSoftKeys(3, -1, -1, false);
            } else if (state == 86 || state == 84) {
                selectedIndex = 0;
                String[] title = new String[1];
                title[0] = getString(212);
                if (state == 84) {
                    title[0] = getString(213);
                }
                setupMenu(sideMargin >> 1, bigFontHeight + (bigFontHeight >> 1) + 2, width - sideMargin, bigFontHeight, title, 4, 0, 0, 0,
                        1, 0, 0, null, null, true, 0);
                String flagsName = "FLAGSS";
                flagsLayer = new BarPainter(this);
                flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
                editState[0] = 0;
                confirmActive = false;
                playerPosition = -1;
                finalPlace = 0;
                // Slot 49 holds the player's own jumps.
                if (state == 86) {
                    bannerImage = loadImage("MTRO3");
                    tableCells = new String[3][3];
                    for (int k = 0; k < tableCells[0].length; k++) {
                        tableCells[0][k] = "" + (k + 1);
                        // A podium entry of 49 means the player. Any other value indexes
                        // playerNames and playerData, so it must be below their length.
                        if (podiumThree[k] == 49) {
                            playerRank = k;
                            tableCells[1][k] = FLAG_FRAME[countryIndex] + "\\N" + playerName;
                            playerPosition = k;
                            if (k == 0) {
                                // Winning this three-place podium sets trophy 2. Winning the
                                // two-place podium below sets trophy 1. The tour final sets trophy
                                // 0.
                                trophies[2] = true;
                            }
                            int total = 0;
                            String jumps = "";
                            // Row 49 of jumpScores holds the player's jumps. Scores are in tenths
                            // and -1 marks a jump not taken. With jumps 1205 and 1180 the total is
                            // 2385, shown as "238.5", and each jump is shown the same way.
                            for (int j = 0; j < jumpScores[49].length; j++) {
                                int score;
                                if ((score = jumpScores[49][j]) > -1) {
                                    total += score;
                                    jumps = jumps + score / 10 + "." + score % 10 + " ";
                                }
                            }
                            tableCells[2][k] = "" + total / 10 + "." + total % 10;
                            tableCells[2][k] = tableCells[2][k] + "\\N" + jumps;
                        } else {
                            tableCells[1][k] = FLAG_FRAME[playerData[podiumThree[k]][1]] + "\\N" + playerNames[podiumThree[k]];
                            int total = 0;
                            String jumps = "";
                            for (int j = 0; j < jumpScores[podiumThree[k]].length; j++) {
                                int score;
                                if ((score = jumpScores[podiumThree[k]][j]) > -1) {
                                    total += score;
                                    jumps = jumps + score / 10 + "." + score % 10 + " ";
                                }
                            }
                            tableCells[2][k] = "" + total / 10 + "." + total % 10;
                            tableCells[2][k] = tableCells[2][k] + "\\N" + jumps;
                        }
                    }
                }
                if (state == 84) {
                    bannerImage = loadImage("MTRO2");
                    tableCells = new String[3][2];
                    for (int k = 0; k < tableCells[0].length; k++) {
                        tableCells[0][k] = "" + (k + 1);
                        if (podiumTwo[k] == 49) {
                            playerRank = k;
                            tableCells[1][k] = FLAG_FRAME[countryIndex] + "\\N" + playerName;
                            playerPosition = k;
                            if (k == 0) {
                                trophies[1] = true;
                            }
                            int total = 0;
                            String jumps = "";
                            for (int j = 0; j < jumpScores[49].length; j++) {
                                int score;
                                if ((score = jumpScores[49][j]) > -1) {
                                    total += score;
                                    jumps = jumps + score / 10 + "." + score % 10 + " ";
                                }
                            }
                            tableCells[2][k] = "" + total / 10 + "." + total % 10;
                            tableCells[2][k] = tableCells[2][k] + "\\N" + jumps;
                        } else {
                            tableCells[1][k] = FLAG_FRAME[playerData[podiumTwo[k]][1]] + "\\N" + playerNames[podiumTwo[k]];
                            int total = 0;
                            String jumps = "";
                            for (int j = 0; j < jumpScores[podiumTwo[k]].length; j++) {
                                int score;
                                if ((score = jumpScores[podiumTwo[k]][j]) > -1) {
                                    total += score;
                                    jumps = jumps + score / 10 + "." + score % 10 + " ";
                                }
                            }
                            tableCells[2][k] = "" + total / 10 + "." + total % 10;
                            tableCells[2][k] = tableCells[2][k] + "\\N" + jumps;
                        }
                    }
                }
                if (playerPosition > -1) {
                    finalPlace = playerPosition + 1;
                }
                layoutTable();
                int mask = 0;
                // Trophy k is stored as bit k of setting 45, so trophies 0 and 2 give 1 + 4 = 5.
                for (int k = 0; k < trophies.length; k++) {
                    mask += trophies[k] ? 1 << k : 0;
                }
                writeSetting(45, mask);
                saveSettings();
                setSoftKeys(3, -1, -1, false);
            } else if (state == 35) {
                // The banner pairs MJUM1 with the image chosen by setting 61 plus 1.
                bannerImage = loadImagePair("MJUM1", "MJUM" + (readSetting(61) + 1));
                loadImage("MJS");
                String flagsName = "FLAGS";
                flagsLayer = new BarPainter(this);
                flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
                altView = true;
                animFrame = 1;
                editState[0] = -1;
                skillLevels[0] = readSetting(40);
                skillLevels[1] = readSetting(41);
                skillLevels[4] = readSetting(44);
                previousSkill = skillLevels[0];
                setSoftKeys(-1, 5, -1, false);
            } else if (state == 79) {
                buttonHeight = measureText(wrapLines(getString(71), width, 16, 1)[1], 1, false);
                editState[0] = 0;
                editState[1] = 0;
                editState[2] = 1;
                cursor = 0;
                clearOnEdit = true;
                String flagsName = "FLAGS";
                flagsLayer = new BarPainter(this);
                flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
                // The first player allocates four slots and a team of two. From player 2 on,
                // an unnamed slot gets the default name followed by its number.
                if (editPlayer == 0) {
                    teamNames = new String[4];
                    teamValues = new int[4];
                    teamFlags = new int[4];
                    teamJumpers = new int[4];
                    teamNames = new String[4];
                    playerCount = 2;
                }
                if (editPlayer > 0) {
                    cursor = 0;
                    if (editPlayer > 1) {
                        if (teamNames[editPlayer - 1] == null) {
                            playerName = getString(133) + editPlayer;
                        } else {
                            playerName = teamNames[editPlayer - 1];
                        }
                    }
                    for (int k = 0; k < nameChars.length; k++) {
                        nameChars[k] = ' ';
                    }
                    for (int k = 0; k < playerName.length(); k++) {
                        if (k >= 0 && k < 10) {
                            nameChars[k] = playerName.charAt(k);
                        }
                    }
                }
                setSoftKeys(3, 5, -1, false);
            }
        }
        // Screens 58 and 66 share the course detail layout in the else branch.
        if (state != 58 && state != 66) {
            if (state == 53) {
                String flagsName = "FLAGS";
                flagsLayer = new BarPainter(this);
                flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
                tableCells = new String[3][courseNames.length];
                for (int k = 0; k < tableCells[0].length; k++) {
                    tableCells[0][k] = FLAG_FRAME[courseData[k][3]] + "\\N" + courseNames[k];
                    tableCells[1][k] = getString(63) + "\\N" + courseData[k][1] + "M";
                    tableCells[2][k] = getString(117) + "\\N"
                            + (records[k] == -1 ? " "
                            : " " + (records[k] >> 1) + ((records[k] & 1) == 1 ? ".5" : ".0") + "M");
                }
                layoutTable();
                setSoftKeys(-1, 5, -1, false);
            } else if (state == 52 || state == 51) {
                int top = 5 + (bigFontHeight << 1);
                int titleGap = bigFontHeight << 1;
                int textHeight = 0;
                String[] items;
                String text;
                if (state == 52) {
                    bannerImage = loadImage("MACH");
                    if (achievementIndex == -1) {
                        items = new String[achievements.length];
                        for (int k = 0; k < items.length; k++) {
                            items[k] = getString(75 + (k << 1));
                            this.menuActions[k] = 52;
                        }
                        text = getString(76);
                        for (int k = 0; k < items.length; k++) {
                            int needed = wrapLines(getString(76 + (k << 1)), width - (sideMargin << 1), 16, 1).length
                                    * (smallFontHeight + 5) + smallFontHeight;
                            // The box is sized for the tallest description, so moving between
                            // entries never changes the layout. Titles use text ids 75+2k and
                            // descriptions 76+2k; trophies use 118+2k and 119+2k.
                            textHeight = textHeight < needed ? needed : textHeight;
                        }
                    } else {
                        items = new String[1];
                        items[0] = getString(75 + (achievementIndex << 1));
                        text = getString(76 + (achievementIndex << 1));
                    }
                } else {
                    bannerImage = loadImage("MTRO1");
                    items = new String[3];
                    for (int k = 0; k < items.length; k++) {
                        items[k] = getString(118 + (k << 1));
                        this.menuActions[k] = 52;
                    }
                    text = getString(119);
                    for (int k = 0; k < items.length; k++) {
                        int needed = wrapLines(getString(119 + (k << 1)), width - (sideMargin << 1), 16, 1).length
                                * (smallFontHeight + 5) + smallFontHeight;
                        textHeight = textHeight < needed ? needed : textHeight;
                    }
                }
                int bannerHeight;
                if (bannerImage != null) {
                    bannerHeight = bannerImage.getHeight() + (bigFontHeight >> 1);
                } else {
                    bannerHeight = bigFontHeight >> 1;
                }
                // When more than 10 px are spare, the block is centred with half the spare space.
                // For example, height 320, top 25, gap 20, text 90, banner 45, bar 30 and 5 leaves
                // 105, so the offset is 52. Otherwise the text box shrinks to fit.
                if (height - top - titleGap - textHeight - bannerHeight - bottomBarHeight - (bigFontHeight >> 1) > 10) {
                    buttonHeight = (height - top - titleGap - textHeight - bannerHeight - bottomBarHeight
                            - (bigFontHeight >> 1)) >> 1;
                } else {
                    buttonHeight = 0;
                    textHeight = height - top - titleGap - bannerHeight - bottomBarHeight - (bigFontHeight >> 1);
                }
                prepareMenu(menuSelection);
                setupMenu(sideMargin, top + buttonHeight + (bigFontHeight >> 1), width - (sideMargin << 1), bigFontHeight, items, 4,
                        0, 0, 0, 1, 0, 0, null, null, true, 0);
                bodyText.setText(text, sideMargin, top + buttonHeight + titleGap + bannerHeight,
                        width - (sideMargin << 1), textHeight, 16, 1, 4, 0);
                setSoftKeys(-1, 5, -1, false);
            }
        } else {
            confirmActive = false;
            bannerImage = loadImage("MLOCK");
            int top = bigFontHeight + (bigFontHeight >> 1) + (bigFontHeight << 1);
            if (state == 58) {
                selectedIndex = 0;
                courseIndex = selectedIndex;
                // Entering the course list always starts at course 0.
                prepareMenu(menuSelection);
                setupMenu((sideMargin >> 1) + 2, bigFontHeight + (bigFontHeight >> 1), width - sideMargin - 4, bigFontHeight, courseNames,
                        4, 0, 0, 0, 1, 0, 0, null, null, true, 0);
            } else {
                if (state == 66 && playMode == 4) {
                    // Here setting 69 is used without the -1, so it indexes the next course to
                    // play. It must be below tourCourses.length. The course's flag comes from
                    // cupFlags at the same index.
                    selectedIndex = tourCourses[readSetting(69)];
                    courseFlag = cupFlags[readSetting(69)];
                }
                courseIndex = selectedIndex;
                String[] title = new String[1];
                title[0] = courseNames[selectedIndex];
                setupMenu(sideMargin >> 1, bigFontHeight + (bigFontHeight >> 1), width - sideMargin, bigFontHeight, title, 4, 0, 0, 0, 1,
                        0, 0, null, null, true, 0);
            }
            int flagsTop = top + bigFontHeight;
            String flagsName = "FLAGS";
            flagsLayer = new BarPainter(this);
            flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
            if (flagsLayer != null) {
                flagsTop += flagsLayer.getFrameHeight(0);
            }
            int textTop = flagsTop + (bigFontHeight << 1);
            // Stat text ids count down from 61 by course index, so course 0 reads 61 and course 2
            // reads 59. The 500 px wrap is meant to keep one stat per line, and at least five
            // lines are indexed.
            String[] stats = wrapLines(getString(61 - courseIndex), 500, 16, 1);
            String info = getString(62) + " " + courseData[courseIndex][0] + "M" + "\\N"
                    + getString(65) + " " + stats[0] + "M" + "\\N"
                    + getString(66) + " " + stats[1] + "M" + "\\N"
                    + getString(68) + " " + stats[2] + "\\N"
                    + "\\N"
                    + getString(69) + " " + stats[3] + "\\N"
                    + getString(70) + " " + stats[4] + "\\N"
                    // Speed is held in tenths, so 905 shows as "90.5KM/H".
                    + getString(67) + " " + courseData[courseIndex][4] / 10 + "."
                    + courseData[courseIndex][4] % 10 + "KM/H" + "\\N"
                    + getString(63) + " " + courseData[courseIndex][1] + "M" + "\\N";
            int textHeight = wrapLines(info, width - (sideMargin << 1), 16, 1).length * (smallFontHeight + 5);
            // This is the free height below the text. Anything under -4 counts as 0. The text is
            // then moved down by three quarters of it, so 40 px free moves it 30 px.
            buttonHeight = height - bottomBarHeight - (bigFontHeight >> 1) - textTop - textHeight;
            if (buttonHeight < -4) {
                buttonHeight = 0;
            }
            bodyText.setText(info, sideMargin, textTop + (buttonHeight * 3 >> 2), width - (sideMargin << 1),
                    height - bottomBarHeight - (bigFontHeight >> 1) - (textTop + (buttonHeight * 3 >> 2)) + (smallFontHeight >> 1),
                    16, 1, 3, 0);
            // A locked course on the course list offers no confirm key.
            if ((unlockedJumps & 1 << courseIndex) <= 0 && state == 58) {
                setSoftKeys(-1, 5, -1, false);
            } else {
                setSoftKeys(3, 5, -1, false);
            }
        }
        if (state == 72) {
            String flagsName = "FLAGSS";
            flagsLayer = new BarPainter(this);
            flagsLayer.load(flagsName, loadImagePair(flagsName, flagsName));
            playerPosition = 0;
            String[] names = sortNames(playerNames);
            tableCells = new String[3][playerNames.length];
            for (int k = 0; k < tableCells[0].length; k++) {
                // Row k shows rival listOrder[k], which has to line up with the k-th name returned
                // by sortNames.
                int rival = listOrder[k];
                tableCells[0][k] = "" + (k + 1);
                tableCells[1][k] = "";
                tableCells[1][k] = FLAG_FRAME[playerData[rival][1]] + "+";
                tableCells[1][k] = tableCells[1][k] + names[k];
                tableCells[2][k] = getLine(playerData[rival][1], true);
            }
            layoutTable();
            setSoftKeys(3, 5, -1, false);
        } else if (state == 22) {
            exitApp();
        }
        ready = true;
    }

    /**
     * A currentTrack of -1 means no music is playing.
     */
    private void stopTrack() {
        if (currentTrack != -1) {
            tracks[currentTrack].stop();
            currentTrack = -1;
        }
    }

    /**
     * Asking for the track already playing does nothing. Music starts only in sound mode 1 with
     * audio available, and track -1 just stops playback. Tracks 0 and 3 are started with -1 and
     * all others with 1.
     */
    public final void selectMidi(int track) {
        if (track == this.currentTrack && track != -1) {
            return;
        }
        stopTrack();
        if (this.currentTrack == -1 && soundMode == 1 && track != -1 && soundEnabled) {
            tracks[track].play(track != 0 && track != 3 ? 1 : -1);
            this.currentTrack = track;
        }
    }

    /**
     * First the effect recorded by the previous call is played again, whatever the sound mode. The
     * new effect then plays only in modes 2 and 3. Effects 8, 9 and 10 map to the three players;
     * other numbers play nothing but are still recorded. Errors from the players are ignored.
     */
    private void playSound(int effect) {
        if (this.lastEffect > -1) {
            try {
                if (this.lastEffect == 8) {
                    fxThree.play(1);
                }
                if (this.lastEffect == 9) {
                    fxTwo.play(1);
                }
                if (this.lastEffect == 10) {
                    fxOne.play(1);
                }
            } catch (Throwable e) {}
        }
        try {
            if ((soundMode == 3 || soundMode == 2) && soundEnabled) {
                if (effect == 8) {
                    fxThree.play(1);
                }
                if (effect == 9) {
                    fxTwo.play(1);
                }
                if (effect == 10) {
                    fxOne.play(1);
                }
                this.lastEffect = effect;
                return;
            }
            this.lastEffect = -1;
            return;
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * When the canvas is shown again, a match that has finished loading (load step 10), and screen
     * 10, stop the music and suspend the game. Any other screen, including a match still loading,
     * falls back to track 0.
     */
    public final void onShow() {
        reset();
        if (state == 11 && loadStep >= 10 || state == PAUSE_MENU) {
            stopTrack();
            suspendGame();
            return;
        }
        selectMidi(0);
    }

    /**
     * When the canvas is hidden, only the match screen stops its music.
     */
    public final void onLeave() {
        if (state == 11) {
            stopTrack();
        }
    }

    /**
     * Runs one frame of the front end: touch-to-key translation, suspend handling, then the
     * handler for the current state, then the shared tap rules. States are screen ids passed to
     * setScreen. Many handlers clear the key flags they consume, so a press is acted on only once.
     */
    public final void processFrame() {
        // The counter stands still in the in-game menu (state 10), so timers tied to it do not run
        // while that menu is open.
        if (state != PAUSE_MENU) {
            frameCounter++;
        }
        if (needsRefresh) {
            buildMenu();
            needsRefresh = false;
        }
        // while suspended only the suspend text is shown
        if (suspended && state >= 2) {
            if (suspendBox == null) {
                suspendBox = new Menu(this);
                String suspendText = "";
                needsRefresh = false;
                // The resource holds one string per language, read in sequence. Every string must
                // be read to move the reader forward, but only the chosen language is kept. All
                // seven are kept if no language has been chosen yet (setting 1 is 0).
                ByteReader reader = loadReader("SSC");
                for (int i = 0; i < 7; i++) {
                    String languageText = reader.readString();
                    if (i == readSetting(2) || readSetting(1) == 0) {
                        suspendText = new StringBuffer().append(suspendText).append(languageText).append("\\N").toString();
                    }
                }
                // Each kept string ends with the two-character \N line marker. The substring drops
                // the final one, so "A\NB\N" becomes "A\NB".
                suspendBox.setText(suspendText.substring(0, suspendText.length() - 2), 0, 0, width, height, 8, 1, 1, 0);
                // The counter is saved here and put back on resume, so timed screens do not count
                // the suspended frames.
                savedFrameCounter = frameCounter;
                // The first suspended frame only builds the box. Later suspended frames just
                // update it.
                return;
            }
            suspendBox.update();
            return;
        }
        if (suspendBox != null) {
            frameCounter = savedFrameCounter;
            suspendBox = null;
            // On resume inside a loaded game, the pause menu is rebuilt and needsRefresh is set,
            // so it is built again at the start of the next frame.
            if (state == 11 && loadStep >= 10) {
                needsRefresh = true;
                buildMenu();
            }
        }
        int px = this.pointerX;
        int py = this.pointerY;
        // a short tap near the press position counts as a click
        if (!wasPointerDown && pointerDown) {
            pressX = px;
            pressY = py;
            touchTime = System.currentTimeMillis();
        }
        // A tap is a release that lands less than 10 px from the press point on both axes. For
        // example, a press at (100, 200) and release at (109, 191) counts, but a release at (110,
        // 200) does not. touchTime then becomes press time minus release time, which is the
        // negative hold duration.
        if (wasPointerDown && !pointerDown && px < pressX + 10 && px > pressX - 10 && py < pressY + 10
                && py > pressY - 10) {
            armed = true;
            touchTime -= System.currentTimeMillis();
        }
        // A tap in the bottom band (three font heights tall) acts as a soft key. The left third of
        // the width is the left key and the right third is the right key. pointerDown is cleared
        // so the same touch is not reused this frame.
        if (this.pointerX < width / 3 && this.pointerY > height - smallFontHeight * 3 && armed) {
            leftSoftKey = true;
            pointerDown = false;
            armed = false;
        }
        if (this.pointerX > (width << 1) / 3 && this.pointerY > height - smallFontHeight * 3 && armed) {
            rightSoftKey = true;
            pointerDown = false;
            armed = false;
        }
        // touchTime holds minus the hold duration here, so a press held longer than 2000 ms is not
        // treated as a tap.
        if (armed && touchTime < -2000L) {
            armed = false;
        }
        // Key sounds play on states from 8 up, except 10, 11 and 69, and on the language screen
        // once a language is set. They only play when the soft-key labels are shown and the
        // matching label is not empty.
        if ((leftSoftKey || rightSoftKey || firePressed || key5Pressed)
                && (state >= 8 && state != 11 && state != PAUSE_MENU && state != 69 || state == 3 && readSetting(1) == 1)) {
            if (rightSoftKey && softKeysShown && altActionLabel != "") {
                playSound(10);
            }
            if ((leftSoftKey || firePressed || key5Pressed) && softKeysShown && actionLabel != "") {
                playSound(9);
            }
        }
        // State 11 loads the game one part per frame for loadStep 0–9, so the screen keeps
        // updating. Step 10 drops the front-end images once. After that the game runs every frame.
        if (state == 11) {
            if (game != null) {
                if (loadStep < 10) {
                    game.loadPart(loadStep);
                    loadStep++;
                    bodyText.update();
                } else {
                    // This runs once: loadStep moves to 11, and later frames only call
                    // game.update().
                    if (loadStep == 10) {
                        panelImage = null;
                        backgroundImage = null;
                        headerImage = null;
                        bannerImage = null;
                        System.gc();
                        loadStep++;
                    }
                    game.update();
                }
            }
            // The pause menu is available only after loading has finished, and not while the game
            // is in mode 117.
            if (rightSoftKey && loadStep >= 10 && game.mode != 117) {
                rightSoftKey = false;
                buildMenu();
                return;
            }
        } else if (state == PAUSE_MENU) {
            // Navigation is only handled while no help text is open. The help box does its own
            // scrolling.
            if (infoHeight < 10) {
                handleInput();
            }
            // This branch handles the main menu and an open help text. The else branch handles the
            // confirmation list and the help topic list.
            if (!confirmActive && infoHeight != 1) {
                if (infoHeight > 10) {
                    dialogPanel.update();
                    if (rightSoftKey) {
                        rightSoftKey = false;
                        // Closing a help text goes back to the four help topics. Topic ids 36–39
                        // are picked up in the else branch below.
                        confirmActive = false;
                        infoHeight = 1;
                        String[] topics = new String[4];
                        topics[0] = getString(18);
                        menuActions[0] = 36;
                        topics[1] = getString(34);
                        menuActions[1] = 37;
                        topics[2] = getString(167);
                        menuActions[2] = 38;
                        topics[3] = getString(177);
                        menuActions[3] = 39;
                        setupMenu(width - buttonHeight - sideMargin >> 1, bigFontHeight << 1, buttonHeight + sideMargin,
                                height - bottomBarHeight - bigFontHeight, topics, 4, 0, 0, 4, 1, 0, 0, null, null, false, 1);
                        setSoftKeys(3, 5, -1, false);
                    }
                } else if (!leftSoftKey && !firePressed && !key5Pressed) {
                    // The right key in the main in-game menu resumes play. loadStep 11 skips the
                    // load and cleanup steps. Mode 117 is set again if the game is in it.
                    if (rightSoftKey) {
                        rightSoftKey = false;
                        softKeysShown = false;
                        state = 11;
                        loadStep = 11;
                        if (game.mode == 117) {
                            game.setMode(117);
                        }
                        selectMidi(3);
                    }
                } else {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    switch (menuActions[this.selectedIndex]) {
                        case 6:
                            {
                                // The sound option cycles: off, then mode 1, then mode 2 (music
                                // stopped), then off again. Mode 3 goes to mode 1. Turning sound
                                // off also resets the mode to 1, so the stored value is 1 in that
                                // case.
                                if (!soundEnabled) {
                                    soundEnabled = true;
                                    soundMode = 1;
                                    selectMidi(3);
                                } else if (soundMode == 3) {
                                    if (soundPlayer != null) {
                                        soundPlayer.release();
                                    }
                                    soundMode = 1;
                                } else if (soundMode == 1) {
                                    stopTrack();
                                    soundMode = 2;
                                } else if (soundMode == 2) {
                                    stopTrack();
                                    if (soundPlayer != null) {
                                        soundPlayer.release();
                                    }
                                    soundMode = 1;
                                    soundEnabled = false;
                                }
                                // Setting 3 keeps the sound mode across runs.
                                writeSetting(3, soundMode);
                                saveSettings();
                                String soundLabel;
                                if (!soundEnabled) {
                                    soundLabel = new StringBuffer().append(getString(10)).append(" ").append(getString(14))
                                            .toString();
                                } else {
                                    soundLabel = getString(11);
                                    if (soundMode == 2) {
                                        soundLabel = getString(12);
                                    }
                                    if (soundMode == 3) {
                                        soundLabel = getString(149);
                                    }
                                }
                                setMenuLabel(this.selectedIndex, soundLabel);
                                break;
                            }
                        case 14:
                            {
                                infoHeight = 1;
                                String[] topics = new String[4];
                                topics[0] = getString(18);
                                menuActions[0] = 36;
                                topics[1] = getString(34);
                                menuActions[1] = 37;
                                topics[2] = getString(167);
                                menuActions[2] = 38;
                                topics[3] = getString(177);
                                menuActions[3] = 39;
                                setupMenu(width - buttonHeight - sideMargin >> 1, bigFontHeight << 1, buttonHeight + sideMargin,
                                        height - bottomBarHeight - bigFontHeight, topics, 4, 0, 0, 4, 1, 0, 0, null, null,
                                        false, 1);
                                break;
                            }
                        // Ids 43 and 46 both resume the game. Id 46 also switches the game to mode
                        // 100.
                        case 43:
                        case 46:
                            rightSoftKey = false;
                            softKeysShown = false;
                            state = 11;
                            selectMidi(3);
                            loadStep = 11;
                            if (menuActions[this.selectedIndex] == 46) {
                                game.setMode(100);
                                break;
                            }
                            if (game.mode == 117) {
                                game.setMode(117);
                            }
                            break;
                        // Id 44 opens a two-item yes/no list. The reply is handled in the
                        // confirmActive branch below.
                        case 44:
                            {
                                confirmActive = true;
                                String[] choices = new String[2];
                                choices[0] = getString(0);
                                choices[1] = getString(2);
                                setupMenu(width - buttonHeight - sideMargin >> 1, bigFontHeight << 1, buttonHeight + sideMargin,
                                        height - bottomBarHeight, choices, 4, 0, 0, 4, 1, 1, 0, null, null, false, 1);
                                break;
                            }
                        // Setting 64 is 1 only during the first game started from name entry.
                        // Leaving that game marks it as done (2) and goes to menu 54. Otherwise it
                        // returns to screen 14.
                        case 47:
                            splashPending = true;
                            game.stop();
                            if (soundPlayer != null) {
                                soundPlayer.release();
                            }
                            if (readSetting(64) == 1) {
                                writeSetting(64, 2);
                                saveSettings();
                                setScreen(54);
                                break;
                            }
                            setScreen(14);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    if (confirmActive) {
                        // Item 0 of the confirmation list stops the game and returns to the main
                        // menu (8). Item 1 rebuilds the in-game menu.
                        if (this.selectedIndex == 0) {
                            splashPending = true;
                            confirmActive = false;
                            game.stop();
                            if (soundPlayer != null) {
                                soundPlayer.release();
                            }
                            setScreen(8);
                        } else if (this.selectedIndex == 1) {
                            confirmActive = false;
                            buildMenu();
                        }
                    } else {
                        setSoftKeys(-1, 5, -1, false);
                        // The title string follows the topic id: 36 uses string 18, 37 uses 34, 38
                        // uses 167, and 39 uses 177.
                        int titleId = 34;
                        if (menuActions[this.selectedIndex] == 36) {
                            titleId = 18;
                        } else if (menuActions[this.selectedIndex] == 38) {
                            titleId = 167;
                        } else if (menuActions[this.selectedIndex] == 39) {
                            titleId = 177;
                        }
                        rewardText = getString(titleId);
                        String helpText = buildHelpText(menuActions[this.selectedIndex]);
                        // The height is lines × (smallFontHeight + 5) + smallFontHeight. With 4
                        // lines and smallFontHeight 12, that is 4 × 17 + 12 = 80. It is capped so
                        // the box fits between the two soft-key bars.
                        infoHeight = wrapLines(helpText, width - (sideMargin << 1), 16, 1).length * (smallFontHeight + 5) + smallFontHeight;
                        if (infoHeight > height - (bottomBarHeight << 1) - 2) {
                            infoHeight = height - (bottomBarHeight << 1) - 2;
                        }
                        dialogPanel.setText(helpText, sideMargin, bottomBarHeight, width - (sideMargin << 1), height - (bottomBarHeight << 1),
                                16, 1, 1, 0);
                    }
                }
                // The right key closes whichever layer is open and returns to the main in-game
                // menu (infoHeight 0).
                if (rightSoftKey) {
                    rightSoftKey = false;
                    confirmActive = false;
                    infoHeight = 0;
                    buildMenu();
                    setSoftKeys(3, 5, -1, false);
                }
            }
        } else if (state != 16 && state != 17) {
            // State 4 runs one load step each time the frame counter passes 2, which is every
            // third frame. It waits 60 frames before step 12. Steps 1, 10 and 11 do no work. Step
            // 12 moves to the main menu.
            if (state == 4) {
                // loading runs one step every few frames
                int delay = 2;
                if (loadStep == 11) {
                    delay = 60;
                }
                if (frameCounter > delay) {
                    frameCounter = 0;
                    if (loadStep == 0) {
                        demo = false;
                        demoTicks = 0;
                        try {
                            // Demo mode is on unless the application property matches the expected
                            // string exactly. If the lookup throws, demo stays false as set just
                            // above.
                            String appProperty = midlet.getAppProperty("C2M-Demo");
                            demo = appProperty == null || appProperty.compareTo("YOUR_UNLOCK_CODE") != 0;
                        } catch (Throwable e1) {}
                        menuSelection = 0;
                        // The template is "A" followed by four underscores, five characters in
                        // total.
                        nameTemplate = "A";
                        for (int i1 = 1; i1 < 5; i1++) {
                            nameTemplate = new StringBuffer().append(nameTemplate).append("_").toString();
                        }
                        // Setting 0 is the first-start flag. While it is 0, every stored slot is
                        // given its default. Otherwise, the in-memory copies are read back from
                        // the stored slots.
                        if (readSetting(0) == 0) {
                            // first start: write default settings
                            writeSetting(0, 1);
                            // Eight default scores are seeded into each of the two tables (index 0
                            // and 1).
                            for (int i1 = 0; i1 < 2; i1++) {
                                addHighScore(10000, "ALPHA", i1);
                                addHighScore(9000, "BRAVO", i1);
                                addHighScore(8000, "CEDAR", i1);
                                addHighScore(7000, "DELTA", i1);
                                addHighScore(6000, "EMBER", i1);
                                addHighScore(5000, "FROST", i1);
                                addHighScore(4000, "GROVE", i1);
                                addHighScore(3000, "HAVEN", i1);
                            }
                            writeSetting(4, 1);
                            writeSetting(5, 0);
                            writeSetting(11, 0);
                            writeSetting(60, 0);
                            for (int i1 = 0; i1 < 4; i1++) {
                                writeSetting(i1 + 132, 0);
                                writeSetting(i1 + 136, 1);
                                writeSetting(i1 + 245, 85);
                            }
                            writeSetting(12, 0);
                            for (int i1 = 0; i1 < achievements.length; i1++) {
                                achievements[i1] = false;
                            }
                            writeSetting(48, 0);
                            writeSetting(49, 0);
                            // Records use slots 13–38, one per entry of records (26). A value of
                            // -1 means no record.
                            for (int i1 = 0; i1 < records.length; i1++) {
                                records[i1] = -1;
                                writeSetting(i1 + 13, -1);
                            }
                            writeSetting(45, 0);
                            for (int i1 = 0; i1 < trophies.length; i1++) {
                                trophies[i1] = false;
                            }
                            writeSetting(46, 0);
                            bonusUnlocked = false;
                            writeSetting(64, 0);
                            skillLevels[2] = 0;
                            writeSetting(42, 0);
                            skillLevels[0] = 0;
                            skillLevels[1] = 0;
                            skillLevels[3] = 85;
                            writeSetting(40, skillLevels[0]);
                            writeSetting(41, skillLevels[1]);
                            writeSetting(43, skillLevels[3]);
                            results = new int[50];
                            // Results use slots 70–119 and team results use slots 190–239, 50
                            // each.
                            for (int i1 = 0; i1 < results.length; i1++) {
                                results[i1] = 0;
                                writeSetting(i1 + 70, 0);
                            }
                            writeSetting(69, 0);
                            teamResults = new int[50];
                            for (int i1 = 0; i1 < teamResults.length; i1++) {
                                teamResults[i1] = 0;
                                writeSetting(i1 + 190, 0);
                            }
                            teamFlags = new int[4];
                            teamJumpers = new int[4];
                            // Team jumper choices use slots 132–135 and team flags use 136–139,
                            // one per team member.
                            for (int i1 = 0; i1 < teamFlags.length; i1++) {
                                teamJumpers[i1] = 0;
                                writeSetting(i1 + 132, 0);
                                teamFlags[i1] = 1;
                                writeSetting(i1 + 136, 1);
                            }
                            this.teamNames = new String[4];
                            writeSetting(47, 0);
                            unlockedJumps = 0;
                            // Slots 250–739 hold 49 player names of 10 characters each. -1 means
                            // the default name is used.
                            for (int i1 = 0; i1 < 490; i1++) {
                                writeSetting(i1 + 250, -1);
                            }
                            countryIndex = 1;
                            writeSetting(62, 1);
                        } else {
                            int achievementBits = readSetting(12);
                            for (int i1 = 0; i1 < achievements.length; i1++) {
                                // Setting 12 is a bit set, and achievement i is bit i. For
                                // example, a stored 5 sets achievements 0 and 2.
                                achievements[i1] = (achievementBits & 1 << i1) != 0;
                            }
                            int trophyBits = readSetting(45);
                            // Setting 45 is read the same way for trophies, with bit i for trophy
                            // i.
                            for (int i1 = 0; i1 < trophies.length; i1++) {
                                trophies[i1] = (trophyBits & 1 << i1) != 0;
                            }
                            for (int i1 = 0; i1 < records.length; i1++) {
                                records[i1] = (short) readSetting(i1 + 13);
                            }
                            bonusUnlocked = readSetting(46) == 1;
                            skillLevels[2] = readSetting(42);
                            skillLevels[1] = readSetting(41);
                            skillLevels[0] = readSetting(40);
                            skillLevels[3] = readSetting(43);
                            results = new int[50];
                            for (int i1 = 0; i1 < results.length; i1++) {
                                results[i1] = readSetting(i1 + 70);
                            }
                            // Setting 47 is the unlocked-jump bit mask, with bit i for jump index
                            // i. 0 means it has not been built yet, and step 3 then builds it.
                            unlockedJumps = readSetting(47);
                            teamResults = new int[50];
                            for (int i1 = 0; i1 < teamResults.length; i1++) {
                                teamResults[i1] = readSetting(i1 + 190);
                            }
                            playerCount = readSetting(249);
                            teamFlags = new int[4];
                            teamJumpers = new int[4];
                            teamValues = new int[4];
                            for (int i1 = 0; i1 < teamFlags.length; i1++) {
                                teamFlags[i1] = readSetting(i1 + 136);
                                teamJumpers[i1] = readSetting(i1 + 132);
                                teamValues[i1] = readSetting(i1 + 245);
                            }
                            this.teamNames = new String[4];
                            // Team member i has name slots 145 + i × 10 to 154 + i × 10. For
                            // example, member 2 uses 165–174. Spaces and NUL characters are left
                            // out of the name.
                            for (int i1 = 0; i1 < 4; i1++) {
                                this.teamNames[i1] = "";
                                for (int i2 = 0; i2 < 10; i2++) {
                                    if (i2 >= 0 && i2 < 10) {
                                        nameChars[i2] = (char) readSetting(145 + i1 * 10 + i2);
                                        if (' ' != nameChars[i2] && '\0' != nameChars[i2]) {
                                            this.teamNames[i1] = this.teamNames[i1] + nameChars[i2];
                                        }
                                    }
                                }
                            }
                            countryIndex = readSetting(62);
                        }
                        saveSettings();
                    }
                    // Step 2 must run before step 3, because step 3 builds the unlocked mask from
                    // courseNames.
                    if (loadStep == 2) {
                        ByteReader colorReader = loadReader("C");
                        colors[0] = colorReader.readInt();
                        colors[1] = colorReader.readInt();
                        colors[2] = colorReader.readInt();
                        colors[3] = colorReader.readInt();
                        colors[4] = colorReader.readInt();
                        colors[5] = colorReader.readInt();
                        setSoftKeys(-1, -1, -1, true);
                        ByteReader courseReader = loadReader("JI");
                        short count = courseReader.readShort();
                        courseNames = new String[count];
                        courseData = new short[count][6];
                        // Records are filled from the last index down, so the first record in the
                        // resource goes to the highest jump index.
                        for (int i1 = count - 1; i1 >= 0; i1--) {
                            courseNames[i1] = courseReader.readString();
                            courseData[i1][0] = courseReader.readShort();
                            courseData[i1][1] = courseReader.readShort();
                            courseData[i1][2] = courseReader.readShort();
                            courseData[i1][3] = courseReader.readShort();
                            courseData[i1][4] = courseReader.readShort();
                            courseData[i1][5] = courseReader.readShort();
                        }
                    }
                    if (loadStep == 3) {
                        ByteReader playerReader = loadReader("PI");
                        short count = playerReader.readShort();
                        this.playerNames = new String[count];
                        playerData = new short[count][2];
                        for (int i1 = 0; i1 < count; i1++) {
                            this.playerNames[i1] = playerReader.readString();
                            playerData[i1][0] = playerReader.readShort();
                            playerData[i1][1] = playerReader.readShort();
                        }
                        // stored names replace the default ones
                        int storedCount = this.playerNames.length < 49 ? this.playerNames.length : 49;
                        for (int i2 = 0; i2 < storedCount; i2++) {
                            if (readSetting(250 + i2 * 10) != -1) {
                                this.playerNames[i2] = "";
                                for (int i4 = 0; i4 < 10; i4++) {
                                    int code;
                                    // Only codes above 31 are kept, so -1 and control values in
                                    // unused slots add nothing.
                                    if ((code = readSetting(250 + i2 * 10 + i4)) > 31) {
                                        this.playerNames[i2] = this.playerNames[i2] + (char) code;
                                    }
                                }
                            }
                        }
                        ByteReader cupReader = loadReader("WCI");
                        short cupCount = cupReader.readShort();
                        tourCourses = new short[cupCount];
                        cupFlags = new boolean[cupCount];
                        tourDates = new short[cupCount];
                        for (int i2 = 0; i2 < cupCount; i2++) {
                            tourCourses[i2] = cupReader.readShort();
                            tourDates[i2] = cupReader.readShort();
                            cupFlags[i2] = cupReader.readByte() == 1;
                        }
                        // The first build unlocks every jump, then clears the bit of each cup
                        // jump. With 3 jumps the mask is 7. If jump 1 is a cup jump, the stored
                        // mask becomes 5.
                        if (unlockedJumps == 0) {
                            for (int i2 = 0; i2 < courseNames.length; i2++) {
                                unlockedJumps += 1 << i2;
                            }
                            for (int i2 = 0; i2 < tourCourses.length; i2++) {
                                if ((unlockedJumps & 1 << tourCourses[i2]) > 0) {
                                    unlockedJumps -= 1 << tourCourses[i2];
                                }
                            }
                            writeSetting(47, unlockedJumps);
                            saveSettings();
                        }
                    }
                    if (loadStep == 4) {
                        // Setting 60 is 0 until a name has been entered. Until then, the default
                        // name (string 133) is used, padded with spaces to 10 characters or cut to
                        // 10.
                        if (readSetting(60) == 0) {
                            playerName = getString(133);
                            int i1;
                            for (i1 = 0; i1 < playerName.length(); i1++) {
                                if (i1 >= 0 && i1 < 10) {
                                    nameChars[i1] = playerName.charAt(i1);
                                }
                            }
                            for (; i1 < 10; i1++) {
                                if (i1 >= 0 && i1 < 10) {
                                    nameChars[i1] = ' ';
                                }
                            }
                        } else {
                            // The player name uses slots 50–59. Spaces and NUL characters are left
                            // out when building playerName.
                            for (int i1 = 0; i1 < 10; i1++) {
                                if (i1 >= 0 && i1 < 10) {
                                    nameChars[i1] = (char) readSetting(i1 + 50);
                                    if (' ' != nameChars[i1] && '\0' != nameChars[i1]) {
                                        playerName = new StringBuffer().append(playerName)
                                                .append(nameChars[i1]).toString();
                                    }
                                }
                            }
                        }
                    }
                    if (loadStep == 5) {
                        // Only entries 0 and 3 are loaded in this step.
                        tracks = new MenuItem[4];
                        tracks[0] = loadMenuItem("MMENU");
                        tracks[3] = loadMenuItem("MINGAME");
                    }
                    if (loadStep == 6) {
                        publicSound = loadSound("WPUBLIC", 0);
                    }
                    if (loadStep == 7) {
                        beepSound = loadSound("WBEEP", 0);
                        jumpSound = loadSound("WJUMP", 0);
                    }
                    if (loadStep == 8) {
                        landingSound = loadSound("WLANDING", 0);
                    }
                    if (loadStep == 9) {
                        fxOne = loadSound("WMB", 0);
                        fxTwo = loadSound("WMA", 0);
                        fxThree = loadSound("WMS", 0);
                    }
                    if (loadStep == 12) {
                        setScreen(8);
                    }
                    loadStep++;
                }
            } else if (state == 3) {
                handleInput();
                if (previousLanguage != -1) {
                    // Each language has four labels. Entry (id × 4) + 3 is used as the right-key
                    // text in the highlighted language. It applies only after a language has been
                    // chosen once.
                    altActionLabel = languageLabels[(menuActions[this.selectedIndex] << 2) + 3];
                }
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    splashPending = true;
                    languageIndex = menuActions[this.selectedIndex];
                    writeSetting(1, 1);
                    writeSetting(2, languageIndex);
                    saveSettings();
                    // On the first choice there is no previous screen, so the flow continues to
                    // the sound question (6). Later choices return to settings (9).
                    if (previousLanguage == -1) {
                        previousLanguage = languageIndex;
                        loadStrings(false);
                        splashPending = false;
                        setScreen(6);
                    } else {
                        previousLanguage = languageIndex;
                        loadStrings(false);
                        menuSelection = 3;
                        setScreen(9);
                    }
                }
                // The right key only backs out if a language is already set. On the first run, a
                // language must be picked.
                if (rightSoftKey) {
                    rightSoftKey = false;
                    if (previousLanguage != -1) {
                        languageIndex = previousLanguage;
                        menuSelection = 3;
                        setScreen(9);
                    }
                }
            } else if (state == 1) {
                // States 1 and 2 each stay on screen for 80 frames.
                if (frameCounter > 80) {
                    setScreen(2);
                }
            } else if (state == 2) {
                if (frameCounter > 80) {
                    // Setting 1 records whether a language has been chosen, and setting 2 holds
                    // its index.
                    if (readSetting(1) == 0) {
                        previousLanguage = -1;
                        if (LANG_CODES[languageIndex] == null) {
                            languageIndex = 0;
                            while (languageIndex < LANG_CODES.length && LANG_CODES[languageIndex] == null) {
                                languageIndex++;
                            }
                        }
                        setScreen(3);
                        return;
                    }
                    languageIndex = readSetting(2);
                    previousLanguage = languageIndex;
                    loadStrings(false);
                    setScreen(6);
                }
            } else if (state == 33 || state == 79) {
                // State 79 with editPlayer 0 picks the number of players, from 2 to 4. After that,
                // editPlayer counts through the players starting at 1.
                if (state == 79 && editPlayer == 0) {
                    // number of players
                    if (leftPressed || key4Pressed) {
                        key4Pressed = false;
                        leftPressed = false;
                        playerCount--;
                        if (playerCount < 2) {
                            playerCount = 2;
                        }
                    }
                    if (rightPressed || key6Pressed) {
                        key6Pressed = false;
                        rightPressed = false;
                        playerCount++;
                        if (playerCount > 4) {
                            playerCount = 4;
                        }
                    }
                    if (leftSoftKey || firePressed) {
                        firePressed = false;
                        leftSoftKey = false;
                        editPlayer = 1;
                        setScreen(79);
                    }
                } else if (editState[0] == 0) {
                    // name entry: left/right moves the cursor, up/down changes the character
                    if (leftPressed || key4Pressed) {
                        key4Pressed = false;
                        leftPressed = false;
                        cursor--;
                    }
                    if (rightPressed || key6Pressed) {
                        key6Pressed = false;
                        rightPressed = false;
                        cursor++;
                    }
                    if (cursor > 9) {
                        cursor = 9;
                    } else if (cursor < 0) {
                        cursor = 0;
                    }
                    // Code 64 stands for a blank position while editing. A space is shown and
                    // stored as 64 here and written back as a space.
                    currentChar = nameChars[cursor];
                    if (32 == currentChar) {
                        currentChar = 64;
                    }
                    if (!upPressed && !key2Pressed) {
                        if (downPressed || key8Pressed) {
                            key8Pressed = false;
                            downPressed = false;
                            // The first up or down press after entering the screen clears the
                            // whole name instead of changing a character.
                            if (clearOnEdit) {
                                clearOnEdit = false;
                                for (int i = 0; i < nameChars.length; i++) {
                                    nameChars[i] = ' ';
                                }
                            } else {
                                // Down steps through the codes in the order 0–9, blank, then A–Z,
                                // and wraps to 0 after Z. For example, '9' (57) becomes 58, which
                                // jumps to 64 (blank). Blank becomes 'A' (65).
                                currentChar++;
                            }
                            if (currentChar > 90) {
                                currentChar = 48;
                            }
                            if (currentChar > 57 && currentChar < 64) {
                                currentChar = 64;
                            }
                        }
                    } else {
                        key2Pressed = false;
                        upPressed = false;
                        if (clearOnEdit) {
                            clearOnEdit = false;
                            for (int i = 0; i < nameChars.length; i++) {
                                nameChars[i] = ' ';
                            }
                        } else {
                            // Up runs the same cycle in reverse. Blank (64) becomes 63 and jumps
                            // to '9'. Below '0' it wraps to 'Z'.
                            currentChar--;
                        }
                        if (currentChar < 48) {
                            currentChar = 90;
                        }
                        if (currentChar > 57 && currentChar < 64) {
                            currentChar = 57;
                        }
                    }
                    if (currentChar != 64) {
                        nameChars[cursor] = (char) currentChar;
                    } else {
                        nameChars[cursor] = ' ';
                    }
                    if (leftSoftKey || firePressed || key5Pressed) {
                        key5Pressed = false;
                        firePressed = false;
                        leftSoftKey = false;
                        editState[0] = 1;
                    }
                } else if (editState[0] == 1) {
                    if (leftPressed || key4Pressed) {
                        key4Pressed = false;
                        leftPressed = false;
                        // Flags run from 1 to 12 and wrap at both ends.
                        if (editState[2] > 1) {
                            editState[2]--;
                        } else {
                            editState[2] = 12;
                        }
                    }
                    if (rightPressed || key6Pressed) {
                        key6Pressed = false;
                        rightPressed = false;
                        if (editState[2] < 12) {
                            editState[2]++;
                        } else {
                            editState[2] = 1;
                        }
                    }
                    if (leftSoftKey || firePressed || key5Pressed) {
                        key5Pressed = false;
                        firePressed = false;
                        leftSoftKey = false;
                        editState[0] = 2;
                    }
                } else if (editState[0] == 2) {
                    if (leftPressed || key4Pressed) {
                        key4Pressed = false;
                        leftPressed = false;
                        // Jumpers run from 0 to 4 and wrap at both ends. The preview loads image
                        // "MJUM" + (n + 1), so jumper 2 shows MJUM3, with MJUM1 as the fallback.
                        if (editState[1] > 0) {
                            editState[1]--;
                        } else {
                            editState[1] = 4;
                        }
                        bannerImage = loadImagePair("MJUM1",
                                new StringBuffer().append("MJUM").append(editState[1] + 1).toString());
                    }
                    if (rightPressed || key6Pressed) {
                        key6Pressed = false;
                        rightPressed = false;
                        if (editState[1] < 4) {
                            editState[1]++;
                        } else {
                            editState[1] = 0;
                        }
                        bannerImage = loadImagePair("MJUM1",
                                new StringBuffer().append("MJUM").append(editState[1] + 1).toString());
                    }
                    if (leftSoftKey || firePressed || key5Pressed) {
                        key5Pressed = false;
                        firePressed = false;
                        leftSoftKey = false;
                        if (state == 33) {
                            writeSetting(61, editState[1]);
                            writeSetting(62, editState[2]);
                            countryIndex = editState[2];
                            writeSetting(60, 1);
                            playerName = "";
                            int i;
                            // i stops at the first non-space character. If it reaches 10, the name
                            // is all blank and the default name is used.
                            for (i = 0; i < 10 && ' ' == nameChars[i]; i++) {}
                            if (i != 10) {
                                for (int i1 = 0; i1 < 10; i1++) {
                                    writeSetting(i1 + 50, nameChars[i1]);
                                    if (' ' != nameChars[i1] && '\0' != nameChars[i1]) {
                                        playerName = new StringBuffer().append(playerName)
                                                .append(nameChars[i1]).toString();
                                    }
                                }
                            } else {
                                // empty name: use the default one
                                playerName = getString(133);
                                int i1;
                                for (i1 = 0; i1 < playerName.length(); i1++) {
                                    // The default name is written from slot 50 on, without a
                                    // length check. It must be at most 10 characters, or it spills
                                    // into slot 60 and beyond.
                                    writeSetting(i1 + 50, playerName.charAt(i1));
                                }
                                for (; i1 < 10; i1++) {
                                    writeSetting(i1 + 50, 32);
                                }
                            }
                            saveSettings();
                            // Setting 64 at 0 means no game has been played yet. The first
                            // confirmed name then starts a game directly in mode 1.
                            if (readSetting(64) == 0) {
                                gameMode = 1;
                                writeSetting(64, 1);
                                setScreen(11);
                            } else {
                                setScreen(54);
                            }
                        } else if (state == 79) {
                            this.teamNames[editPlayer - 1] = "";
                            // Only play mode 9 stores team members in the settings. Other team
                            // modes keep them in memory only.
                            if (playMode == 9) {
                                writeSetting(249, playerCount);
                                writeSetting(132 + (editPlayer - 1), editState[1]);
                                writeSetting(136 + (editPlayer - 1), editState[2]);
                                // 85 is the default team value, the same as the default of
                                // skillLevels[3].
                                writeSetting(245 + (editPlayer - 1), 85);
                            }
                            teamJumpers[editPlayer - 1] = editState[1];
                            teamFlags[editPlayer - 1] = editState[2];
                            teamValues[editPlayer - 1] = 85;
                            playerName = "";
                            int i;
                            for (i = 0; i < 10 && ' ' == nameChars[i]; i++) {}
                            if (i != 10) {
                                for (int i1 = 0; i1 < 10; i1++) {
                                    if (playMode == 9) {
                                        writeSetting(145 + 10 * (editPlayer - 1) + i1, nameChars[i1]);
                                    }
                                    if (' ' != nameChars[i1] && '\0' != nameChars[i1]) {
                                        this.teamNames[editPlayer - 1] = this.teamNames[editPlayer - 1] + nameChars[i1];
                                    }
                                }
                            } else {
                                playerName = getString(133);
                                if (playMode == 9) {
                                    int i1;
                                    for (i1 = 0; i1 < playerName.length(); i1++) {
                                        writeSetting(145 + 10 * (editPlayer - 1) + i1, playerName.charAt(i1));
                                    }
                                    for (; i1 < 10; i1++) {
                                        writeSetting(145 + 10 * (editPlayer - 1) + i1, 32);
                                    }
                                }
                            }
                            saveSettings();
                            editPlayer++;
                            // Team arrays have four entries, so editing stops after member 4 or
                            // after the chosen player count.
                            if (editPlayer < 5 && editPlayer <= playerCount) {
                                setScreen(79);
                            } else {
                                // playerName is rebuilt from slots 50–59, because team editing
                                // reused it.
                                playerName = "";
                                for (int i1 = 0; i1 < 10; i1++) {
                                    if (i1 >= 0 && i1 < 10) {
                                        nameChars[i1] = (char) readSetting(i1 + 50);
                                        if (' ' != nameChars[i1] && '\0' != nameChars[i1]) {
                                            playerName = new StringBuffer().append(playerName)
                                                    .append(nameChars[i1]).toString();
                                        }
                                    }
                                }
                                if (playMode == 9) {
                                    // Setting 140 marks a stored team. Menu 78 then loads the team
                                    // instead of asking for names again.
                                    writeSetting(140, 1);
                                }
                                saveSettings();
                                setScreen(stateAfterEdit);
                            }
                            saveSettings();
                        }
                    }
                }
                if (rightSoftKey) {
                    rightSoftKey = false;
                    if (editState[0] > 0) {
                        editState[0]--;
                    } else if (state == 79) {
                        if (editPlayer > 0) {
                            editPlayer--;
                            setScreen(79);
                        } else {
                            menuSelection = 78;
                            setScreen(54);
                        }
                    } else {
                        menuSelection = 54;
                        setScreen(8);
                    }
                }
            }
        }
        if (state == 78) {
            handleInput();
            if (leftSoftKey || firePressed || key5Pressed) {
                key5Pressed = false;
                firePressed = false;
                leftSoftKey = false;
                splashPending = true;
                switch (menuActions[this.selectedIndex]) {
                    case 60:
                        playMode = 10;
                        gameMode = 10;
                        editPlayer = 0;
                        stateAfterEdit = 58;
                        setScreen(79);
                        break;
                    case 61:
                        splashPending = true;
                        gameMode = 9;
                        playMode = 9;
                        // The stored team is used only if setting 140 shows one was saved.
                        // Otherwise, the team members are entered first.
                        if (readSetting(140) == 0) {
                            editPlayer = 0;
                            stateAfterEdit = 55;
                            setScreen(79);
                            break;
                        }
                        playerCount = readSetting(249);
                        for (int i = 0; i < teamFlags.length; i++) {
                            teamFlags[i] = readSetting(i + 136);
                            teamJumpers[i] = readSetting(i + 132);
                            teamValues[i] = readSetting(i + 245);
                        }
                        this.teamNames = new String[4];
                        for (int i = 0; i < 4; i++) {
                            this.teamNames[i] = "";
                            for (int i1 = 0; i1 < 10; i1++) {
                                if (i1 >= 0 && i1 < 10) {
                                    nameChars[i1] = (char) readSetting(145 + i * 10 + i1);
                                    if (' ' != nameChars[i1] && '\0' != nameChars[i1]) {
                                        this.teamNames[i] = this.teamNames[i] + nameChars[i1];
                                    }
                                }
                            }
                        }
                        setScreen(55);
                        break;
                    default:
                        break;
                }
            }
            if (rightSoftKey) {
                rightSoftKey = false;
                splashPending = true;
                menuSelection = state;
                setScreen(54);
            }
        } else if (state == 6) {
            handleInput();
            bodyText.update();
            if (leftSoftKey || firePressed || key5Pressed) {
                key5Pressed = false;
                firePressed = false;
                leftSoftKey = false;
                switch (menuActions[this.selectedIndex]) {
                    case 0:
                        soundEnabled = true;
                        break;
                    case 2:
                        soundEnabled = false;
                        break;
                    default:
                        break;
                }
                setScreen(4);
            }
        } else if (state == 5) {
            // The splash screen leaves on fire or 5, or after 100 frames.
            if (key5Pressed || firePressed || frameCounter > 100) {
                setScreen(8);
            }
        } else if (state == 7) {
            // State 7 is a short pause of 4 frames before moving to pendingScreen.
            if (frameCounter > 4) {
                setScreen(pendingScreen);
            }
        } else if (state == 8) {
            handleInput();
            if (leftSoftKey || firePressed || key5Pressed) {
                key5Pressed = false;
                firePressed = false;
                leftSoftKey = false;
                switch (menuActions[this.selectedIndex]) {
                    case 9:
                        splashPending = true;
                        setScreen(menuActions[this.selectedIndex]);
                        break;
                    case 13:
                    case 14:
                    case 37:
                    case 50:
                        splashPending = true;
                        setScreen(menuActions[this.selectedIndex]);
                        break;
                    case 22:
                        demoReturnState = 22;
                        // Exit goes through a yes/no dialog. Its yes screen is 70 (buy prompt) in
                        // demo mode, otherwise 69.
                        showDialog(getString(32), getString(0), getString(2), demo ? 70 : 69, state, false);
                        menuSelection = 22;
                        break;
                    case 54:
                        splashPending = true;
                        if (readSetting(60) == 0) {
                            setScreen(33);
                            break;
                        }
                        setScreen(54);
                        break;
                    case 60:
                        splashPending = true;
                        gameMode = 3;
                        setScreen(58);
                        break;
                    case 71:
                        if (demo) {
                            splashPending = true;
                            demoReturnState = 8;
                            setScreen(70);
                            break;
                        }
                        showDialog(getString(163), getString(0), getString(2), 71, 8, false);
                        menuSelection = 71;
                        break;
                    default:
                        break;
                }
            }
            if (rightSoftKey) {
                rightSoftKey = false;
                showDialog(getString(32), getString(0), getString(2), demo ? 70 : 69, state, false);
                menuSelection = 22;
            }
        } else {
            if (state == 31) {
                // reset all progress
                key5Pressed = false;
                firePressed = false;
                leftPressed = false;
                writeSetting(40, 0);
                skillLevels[0] = 0;
                writeSetting(41, 0);
                skillLevels[1] = 0;
                writeSetting(42, 0);
                skillLevels[2] = 0;
                writeSetting(43, 85);
                skillLevels[3] = 85;
                writeSetting(44, 0);
                skillLevels[4] = 0;
                for (int i = 0; i < records.length; i++) {
                    records[i] = -1;
                    writeSetting(i + 13, -1);
                }
                for (int i = 0; i < achievements.length; i++) {
                    achievements[i] = false;
                }
                writeSetting(12, 0);
                for (int i = 0; i < trophies.length; i++) {
                    trophies[i] = false;
                }
                writeSetting(45, 0);
                writeSetting(60, 0);
                writeSetting(64, 0);
                writeSetting(69, 0);
                for (int i = 0; i < results.length; i++) {
                    writeSetting(i + 70, 0);
                    results[i] = 0;
                }
                writeSetting(48, 0);
                writeSetting(49, 0);
                saveSettings();
                setScreen(9);
                return;
            }
            if (state == 73) {
                // restore the default player names
                for (int i = 0; i < 490; i++) {
                    writeSetting(i + 250, -1);
                }
                ByteReader reader = loadReader("PI");
                short count = reader.readShort();
                this.playerNames = new String[count];
                playerData = new short[count][2];
                for (int i = 0; i < count; i++) {
                    this.playerNames[i] = reader.readString();
                    playerData[i][0] = reader.readShort();
                    playerData[i][1] = reader.readShort();
                }
                saveSettings();
                setScreen(9);
                return;
            }
            if (state == 9) {
                handleInput();
                if (rightSoftKey) {
                    splashPending = true;
                    menuSelection = 9;
                    setScreen(8);
                }
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    switch (menuActions[this.selectedIndex]) {
                        case 3:
                            splashPending = true;
                            setScreen(3);
                            break;
                        case 6:
                            {
                                if (!soundEnabled) {
                                    soundEnabled = true;
                                    soundMode = 1;
                                    selectMidi(3);
                                } else if (soundMode == 3) {
                                    if (soundPlayer != null) {
                                        soundPlayer.release();
                                    }
                                    soundMode = 1;
                                } else if (soundMode == 1) {
                                    stopTrack();
                                    soundMode = 2;
                                } else if (soundMode == 2) {
                                    stopTrack();
                                    if (soundPlayer != null) {
                                        soundPlayer.release();
                                    }
                                    soundMode = 1;
                                    soundEnabled = false;
                                }
                                writeSetting(3, soundMode);
                                saveSettings();
                                String soundLabel;
                                if (!soundEnabled) {
                                    soundLabel = new StringBuffer().append(getString(10)).append(" ").append(getString(14))
                                            .toString();
                                } else {
                                    soundLabel = getString(11);
                                    if (soundMode == 2) {
                                        soundLabel = getString(12);
                                    }
                                    if (soundMode == 3) {
                                        soundLabel = getString(149);
                                    }
                                }
                                setMenuLabel(this.selectedIndex, soundLabel);
                                break;
                            }
                        case 31:
                            showDialog(getString(112), getString(0), getString(2), 31, state, false);
                            break;
                        case 72:
                            splashPending = true;
                            setScreen(72);
                            break;
                        case 73:
                            showDialog(getString(227), getString(0), getString(2), 73, state, false);
                            break;
                        case 80:
                            showDialog(getString(137), getString(0), getString(2), 80, state, false);
                            break;
                        default:
                            break;
                    }
                }
            } else if (state == 13) {
                bodyText.update();
                if (rightSoftKey) {
                    splashPending = true;
                    menuSelection = state;
                    loadFonts();
                    setScreen(8);
                }
            } else if (state == 14) {
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    splashPending = true;
                    // Id 57 starts the tutorial game (mode 1) and marks the first game as done in
                    // setting 64.
                    if (menuActions[this.selectedIndex] == 57) {
                        gameMode = 1;
                        writeSetting(64, 2);
                        setScreen(11);
                    } else {
                        setScreen(menuActions[this.selectedIndex]);
                    }
                }
                handleInput();
                if (rightSoftKey) {
                    splashPending = true;
                    menuSelection = state;
                    setScreen(8);
                }
            } else if (state >= 36 && state <= 39) {
                bodyText.update();
                if (rightSoftKey) {
                    splashPending = true;
                    menuSelection = state;
                    setScreen(14);
                }
            } else if (state == 15) {
                bodyText.update();
                if (rightSoftKey) {
                    splashPending = true;
                    menuSelection = state;
                    setScreen(8);
                }
            } else if (state == 70) {
                bodyText.update();
                // The buy screen stays open until the right key is pressed. If it was not opened
                // from the main menu, it also closes after 140 frames.
                if (!rightSoftKey && (demoReturnState == 8 || frameCounter <= 140)) {
                    if (leftSoftKey) {
                        reset();
                        if (hasBuyUrl()) {
                            setScreen(71);
                        }
                    }
                } else {
                    menuSelection = 71;
                    splashPending = true;
                    setScreen(demoReturnState == 8 ? 8 : 69);
                }
            } else if (state == 69) {
                bodyText.update();
                handleInput();
                // In demo mode, the exit screen ignores input for its first 80 frames. It then
                // quits on the right key (if there is a buy link) or after the timeout: 80 frames
                // in demo mode, 70 otherwise.
                if (!demo || frameCounter > 80) {
                    if (rightSoftKey && hasBuyUrl() || frameCounter > (demo ? 80 : 70)) {
                        stopTrack();
                        exitApp();
                    } else if (leftSoftKey) {
                        reset();
                        if (hasBuyUrl()) {
                            setScreen(71);
                        }
                    }
                }
            } else if (state == 54) {
                handleInput();
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    switch (menuActions[this.selectedIndex]) {
                        case 61:
                            splashPending = true;
                            playMode = 4;
                            if (readSetting(60) == 0) {
                                setScreen(33);
                                break;
                            }
                            setScreen(55);
                            break;
                        case 78:
                            splashPending = true;
                            setScreen(78);
                            break;
                        case 83:
                            splashPending = true;
                            playMode = 7;
                            // menuSelection is set to the id of the menu item that started the
                            // mode (83 or 85). Backing out of screen 66 relies on this.
                            this.selectedIndex = 4;
                            setScreen(66);
                            break;
                        case 85:
                            splashPending = true;
                            playMode = 8;
                            // random unlocked jump
                            this.selectedIndex = pseudoRandom(435) % 25;
                            while ((unlockedJumps & 1 << this.selectedIndex) == 0) {
                                this.selectedIndex++;
                                if (this.selectedIndex > 24) {
                                    this.selectedIndex = 0;
                                }
                            }
                            setScreen(66);
                            break;
                        default:
                            break;
                    }
                }
                if (rightSoftKey) {
                    splashPending = true;
                    menuSelection = state;
                    setScreen(8);
                }
            } else if (state == 55) {
                handleInput();
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    switch (menuActions[this.selectedIndex]) {
                        case 11:
                        case 59:
                            {
                                // Setting 69 is the index of the next cup jump in solo play. Team
                                // mode 9 uses setting 189 instead.
                                int eventIndex = readSetting(69);
                                if (playMode == 9) {
                                    eventIndex = readSetting(189);
                                }
                                courseIndex = tourCourses[eventIndex];
                                courseFlag = cupFlags[eventIndex];
                                // Id 11 plays the cup jump in the current play mode. Id 59 plays
                                // it in mode 2.
                                if (menuActions[this.selectedIndex] == 11) {
                                    gameMode = playMode;
                                } else {
                                    gameMode = 2;
                                }
                                setScreen(11);
                                break;
                            }
                        case 35:
                            splashPending = true;
                            setScreen(menuActions[this.selectedIndex]);
                            break;
                        case 65:
                            splashPending = true;
                            setScreen(65);
                            break;
                        default:
                            break;
                    }
                }
                if (rightSoftKey) {
                    splashPending = true;
                    menuSelection = state;
                    // Team modes 9 and 10 go back to the team menu (78). Other modes go back to
                    // menu 54.
                    if (playMode != 9 && playMode != 10) {
                        setScreen(54);
                    } else {
                        menuSelection = 61;
                        setScreen(78);
                    }
                }
            } else if (state == 50) {
                handleInput();
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    splashPending = true;
                    setScreen(menuActions[this.selectedIndex]);
                }
                if (rightSoftKey) {
                    splashPending = true;
                    menuSelection = state;
                    setScreen(8);
                }
            } else if (state == 58) {
                // jump selection
                int previousIndex = this.selectedIndex;
                // Any left or right movement closes the locked-jump notice.
                if (confirmActive && (key4Pressed || key6Pressed || leftPressed || rightPressed)) {
                    confirmActive = false;
                }
                // A tap in the band just below the header acts as left or right. The left third of
                // the width counts as left and the right third as right.
                if (armed && this.pointerY > bigFontHeight && this.pointerY < bigFontHeight + (bigFontHeight << 1)) {
                    if (this.pointerX < width / 3) {
                        key4Pressed = true;
                        armed = false;
                    }
                    if (this.pointerX > width - width / 3) {
                        key6Pressed = true;
                        armed = false;
                    }
                }
                handleSwipe(sideMargin, bigFontHeight, width - sideMargin, height - bottomBarHeight - bigFontHeight);
                handleInput();
                if (this.selectedIndex != previousIndex) {
                    // The wrapped text must give at least five lines, because infoLines[0] to
                    // infoLines[4] are used below.
                    String[] infoLines = wrapLines(getString(61 - this.selectedIndex), 500, 16, 1);
                    bodyText.setText(new StringBuffer().append(getString(62)).append(" ")
                            .append(courseData[this.selectedIndex][0]).append("M").append("\\N")
                            .append(getString(65)).append(" ").append(infoLines[0]).append("M").append("\\N")
                            .append(getString(66)).append(" ").append(infoLines[1]).append("M").append("\\N")
                            .append(getString(68)).append(" ").append(infoLines[2]).append("\\N")
                            .append("\\N")
                            .append(getString(69)).append(" ").append(infoLines[3]).append("\\N")
                            .append(getString(70)).append(" ").append(infoLines[4]).append("\\N")
                            // Speed is stored in tenths, so a stored 925 shows as "92.5KM/H".
                            .append(getString(67)).append(" ")
                            .append(courseData[this.selectedIndex][4] / 10).append(".")
                            .append(courseData[this.selectedIndex][4] % 10).append("KM/H").append("\\N")
                            .append(getString(63)).append(" ")
                            .append(courseData[this.selectedIndex][1]).append("M").append("\\N").toString());
                    // Locked jumps show no select label. Selecting one opens a notice instead of
                    // starting it.
                    if ((unlockedJumps & 1 << this.selectedIndex) > 0) {
                        setSoftKeys(3, 5, -1, false);
                    } else {
                        setSoftKeys(-1, 5, -1, false);
                    }
                }
                bodyText.update();
                if (leftSoftKey || firePressed) {
                    firePressed = false;
                    leftSoftKey = false;
                    splashPending = true;
                    courseIndex = this.selectedIndex;
                    if (confirmActive) {
                        confirmActive = false;
                    } else if ((unlockedJumps & 1 << this.selectedIndex) > 0) {
                        setScreen(11);
                    } else {
                        confirmActive = true;
                    }
                }
                if (rightSoftKey) {
                    splashPending = true;
                    menuSelection = state;
                    if (gameMode == 3) {
                        setScreen(8);
                    } else if (gameMode == 10) {
                        setScreen(78);
                    } else {
                        setScreen(54);
                    }
                }
            } else if (state != 64 && state != 65 && state != 81) {
                if (state != 67 && state != 86 && state != 84) {
                    if (state == 66) {
                        bodyText.update();
                        handleInput();
                        if (leftSoftKey || firePressed) {
                            firePressed = false;
                            leftSoftKey = false;
                            splashPending = true;
                            if (state == 66) {
                                gameMode = playMode;
                            }
                            setScreen(11);
                        }
                        if (rightSoftKey) {
                            splashPending = true;
                            menuSelection = state;
                            if (playMode != 7 && playMode != 8) {
                                if (state == 66) {
                                    setScreen(65);
                                }
                            } else {
                                if (playMode == 7) {
                                    menuSelection = 83;
                                }
                                if (playMode == 8) {
                                    menuSelection = 85;
                                }
                                setScreen(54);
                            }
                        }
                    } else if (state == 53) {
                        handlePress();
                        updateScroll();
                        if (rightSoftKey) {
                            splashPending = true;
                            menuSelection = state;
                            setScreen(50);
                        }
                    } else if (state != 52 && state != 51) {
                        if (state == 35) {
                            // The animation frame moves every fourth frame and cycles from 1 to 5.
                            if ((frameCounter & 3) == 1) {
                                animFrame++;
                                if (animFrame > 5) {
                                    animFrame = 1;
                                }
                            }
                            if (key2Pressed || upPressed) {
                                upPressed = false;
                                key2Pressed = false;
                                if (!altView) {
                                    altView = true;
                                }
                            }
                            if (key8Pressed || downPressed) {
                                downPressed = false;
                                key8Pressed = false;
                                if (altView) {
                                    altView = false;
                                }
                            }
                            if (key4Pressed || leftPressed) {
                                leftPressed = false;
                                key4Pressed = false;
                                // Selection stays between previousSkill + 1 and 3.
                                if (this.selectedIndex > previousSkill + 1) {
                                    this.selectedIndex--;
                                }
                            }
                            if (key6Pressed || rightPressed) {
                                rightPressed = false;
                                key6Pressed = false;
                                if (this.selectedIndex < 3) {
                                    this.selectedIndex++;
                                }
                            }
                            if (rightSoftKey || key5Pressed || firePressed) {
                                firePressed = false;
                                key5Pressed = false;
                                rightSoftKey = false;
                                splashPending = true;
                                menuSelection = state;
                                setScreen(55);
                            }
                            if (leftSoftKey) {
                                leftSoftKey = false;
                            }
                        }
                    } else {
                        int previousIndex = this.selectedIndex;
                        handleSwipe(sideMargin, headerHeight, width - (sideMargin << 1), height - headerHeight - bottomBarHeight);
                        handleInput();
                        if (this.selectedIndex != previousIndex) {
                            // Screen 52 shows string 76 + 2 × index. The other list shows image
                            // "MTRO" + (index + 1) with string 119 + 2 × index. For example, index
                            // 2 uses string 80 or 123.
                            if (state == 52) {
                                bodyText.setText(getString(76 + (this.selectedIndex << 1)));
                            } else {
                                bannerImage = loadImage(
                                        new StringBuffer().append("MTRO").append(1 + this.selectedIndex).toString());
                                bodyText.setText(getString(119 + (this.selectedIndex << 1)));
                            }
                        }
                        bodyText.update();
                        if (rightSoftKey) {
                            splashPending = true;
                            menuSelection = state;
                            setScreen(50);
                        }
                    }
                } else {
                    handleInput();
                    handlePress();
                    updateScroll();
                    if (leftSoftKey || firePressed || key5Pressed) {
                        key5Pressed = false;
                        firePressed = false;
                        leftSoftKey = false;
                        // In this branch, the first select press with a notice open only moves
                        // editState[0] to 1.
                        if (confirmActive && editState[0] == 0) {
                            editState[0] = 1;
                        } else {
                            splashPending = true;
                            setScreen(54);
                        }
                    }
                }
            } else {
                handlePress();
                updateScroll();
                handleInput();
                if (leftSoftKey || firePressed || key5Pressed) {
                    key5Pressed = false;
                    firePressed = false;
                    leftSoftKey = false;
                    if (state != 64 && state != 81) {
                        if (state == 65) {
                            splashPending = true;
                            if (state == 65) {
                                setScreen(66);
                            }
                        }
                    } else if (confirmActive) {
                        confirmActive = false;
                        hasContent = false;
                    } else if (newRewards) {
                        newRewards = false;
                    } else {
                        splashPending = true;
                        // When cup progress reaches the number of cup jumps, the cup is over and
                        // the flow goes to screen 67. Otherwise it goes back to the cup menu.
                        if (playMode == 4 && readSetting(69) >= tourCourses.length) {
                            setScreen(67);
                        } else if (playMode == 9 && readSetting(189) >= tourCourses.length) {
                            setScreen(67);
                        } else {
                            setScreen(55);
                        }
                    }
                }
                if (state == 65 && rightSoftKey) {
                    rightSoftKey = false;
                    splashPending = true;
                    setScreen(55);
                }
            }
        }
        if (state == 72) {
            // player name list: row 0 scrolls, row 1 edits the selected name
            if (this.selectedIndex == 0) {
                key2Pressed = false;
                key8Pressed = false;
                // Touching the header-height band just above the list acts as up, and the band
                // just below it acts as down. The list rectangle is x, y, width, height.
                if (pointerDown && this.pointerX > bounds[0] - bigFontHeight
                        && this.pointerX < bounds[0] + bounds[2] + bigFontHeight) {
                    if (this.pointerY > bounds[1] - (bigFontHeight << 1) && this.pointerY < bounds[1] + bigFontHeight) {
                        key2Pressed = true;
                    }
                    if (this.pointerY > bounds[1] + bounds[3] - bigFontHeight
                            && this.pointerY < bounds[1] + bounds[3] + (bigFontHeight << 1)) {
                        key8Pressed = true;
                    }
                }
                if (pointerDown && !wasPointerDown) {
                    dragging = true;
                }
                if (!pointerDown && wasPointerDown) {
                    dragging = false;
                }
                if (pointerDown && this.pointerX > bounds[0] && this.pointerX < bounds[0] + bounds[2]
                        && this.pointerY > bounds[1] && this.pointerY < bounds[1] + bounds[3]) {
                    // The drag anchor is set on a new press, and again on the first in-list frame
                    // while dragging is set.
                    if (pointerDown && (!wasPointerDown || dragging)) {
                        dragStartY = this.pointerY;
                        dragging = false;
                    }
                    int diff;
                    // Scrolling moves in whole rows once the finger has moved more than one row
                    // from the anchor. With tableRowHeight 20 and a drag of 45 px upward, diff /
                    // tableRowHeight gives 2 rows forward. The anchor then resets, so the leftover
                    // 5 px is dropped.
                    if (pointerDown && wasPointerDown && ((diff = dragStartY - this.pointerY) > tableRowHeight || diff < -tableRowHeight)) {
                        int step = diff / tableRowHeight;
                        dragStartY = this.pointerY;
                        scrollState[2] += step;
                        if (scrollState[2] < 0) {
                            scrollState[2] = 0;
                        }
                        playerPosition += step;
                        if (playerPosition > this.tableCells[0].length - 1) {
                            playerPosition = this.tableCells[0].length - 1;
                        }
                        if (playerPosition < 0) {
                            playerPosition = 0;
                        }
                    }
                }
                // Key moves happen at most once per 4 frames while inside the visible rows. At the
                // window edge the counter is not reset, so later moves are not held back.
                if (frameCounter > 3 && (downPressed || key8Pressed)) {
                    if (playerPosition < scrollState[2] + scrollState[0] - 1) {
                        frameCounter = 0;
                    }
                    if (playerPosition < this.tableCells[0].length - 1) {
                        playerPosition++;
                    }
                }
                if (frameCounter > 3 && (upPressed || key2Pressed)) {
                    if (playerPosition > scrollState[2] + 1) {
                        frameCounter = 0;
                    }
                    if (playerPosition > 0) {
                        playerPosition--;
                    }
                }
                updateScroll();
            }
            if (this.selectedIndex == 1) {
                if (leftPressed || key4Pressed) {
                    key4Pressed = false;
                    leftPressed = false;
                    cursor--;
                }
                if (rightPressed || key6Pressed) {
                    key6Pressed = false;
                    rightPressed = false;
                    cursor++;
                }
                if (cursor > 9) {
                    cursor = 9;
                } else if (cursor < 0) {
                    cursor = 0;
                }
                currentChar = nameChars[cursor];
                if (32 == currentChar) {
                    currentChar = 64;
                }
                int mapIndex = 0;
                // The index in charMap of the current character. A character not in charMap starts
                // from index 0.
                for (int i1 = 0; i1 < charMap.length; i1++) {
                    if (currentChar == charMap[i1]) {
                        mapIndex = i1;
                    }
                }
                if (upPressed || key2Pressed) {
                    key2Pressed = false;
                    upPressed = false;
                    if (--mapIndex < 0) {
                        mapIndex = charMap.length - 1;
                    }
                }
                if (downPressed || key8Pressed) {
                    key8Pressed = false;
                    downPressed = false;
                    mapIndex++;
                    if (mapIndex > charMap.length - 1) {
                        mapIndex = 0;
                    }
                }
                currentChar = charMap[mapIndex];
                if (currentChar != 64) {
                    nameChars[cursor] = (char) currentChar;
                } else {
                    nameChars[cursor] = ' ';
                }
            }
            if (leftSoftKey || firePressed) {
                firePressed = false;
                leftSoftKey = false;
                splashPending = true;
                if (this.selectedIndex == 0) {
                    this.selectedIndex = 1;
                    String name = this.playerNames[listOrder[playerPosition]];
                    // listOrder maps a list row to its player index. The name is copied into the
                    // editor, cut to 10 characters or padded with spaces.
                    int length = name.length();
                    int copyLength = nameChars.length < length ? nameChars.length : length;
                    for (int i1 = 0; i1 < nameChars.length; i1++) {
                        if (i1 < copyLength) {
                            nameChars[i1] = name.charAt(i1);
                        } else {
                            nameChars[i1] = ' ';
                        }
                    }
                } else {
                    this.selectedIndex = 0;
                    int playerIndex = listOrder[playerPosition];
                    String name = "";
                    int nameLength = 0;
                    // length of the name without trailing spaces
                    for (int i2 = nameChars.length - 1; i2 >= 0; i2--) {
                        if (nameChars[i2] != ' ' && nameLength == 0) {
                            nameLength = i2 + 1;
                        }
                    }
                    for (int i2 = 0; i2 < nameLength; i2++) {
                        name = new StringBuffer().append(name).append(nameChars[i2]).toString();
                    }
                    // All 10 slots are cleared to -1 first, so a shorter name leaves no old
                    // characters behind.
                    for (int i3 = 0; i3 < 10; i3++) {
                        writeSetting(250 + playerIndex * 10 + i3, -1);
                    }
                    int storedLength = name.length() < 10 ? name.length() : 10;
                    for (int i4 = 0; i4 < storedLength; i4++) {
                        writeSetting(250 + playerIndex * 10 + i4, nameChars[i4]);
                    }
                    this.playerNames[playerIndex] = name;
                    String rowText = this.tableCells[1][playerPosition];
                    String flagPrefix = "";
                    for (int i4 = 0; i4 < rowText.length() && rowText.charAt(i4) != '+'; i4++) {
                        flagPrefix = new StringBuffer().append(flagPrefix).append(rowText.charAt(i4)).toString();
                    }
                    // The row text keeps everything before '+' and replaces what follows. For
                    // example, "12+OLD" becomes "12+NEW".
                    this.tableCells[1][playerPosition] = new StringBuffer().append(flagPrefix).append("+").append(name).toString();
                    saveSettings();
                }
            }
            if (rightSoftKey) {
                rightSoftKey = false;
                if (this.selectedIndex == 1) {
                    this.selectedIndex = 0;
                } else {
                    firePressed = false;
                    leftSoftKey = false;
                    splashPending = true;
                    setScreen(9);
                }
            }
        }
        if (state == 30) {
            handleInput();
            if (leftSoftKey || firePressed || key5Pressed) {
                key5Pressed = false;
                firePressed = false;
                leftSoftKey = false;
                splashPending = true;
                setScreen(menuActions[this.selectedIndex]);
            }
            if (rightSoftKey) {
                rightSoftKey = false;
                // The right key goes to the second item's screen.
                setScreen(menuActions[1]);
            }
        }
        // on these screens a tap acts as the select key
        if (armed && (state == 64 || state == 66 || state == 58 || state == 65 || state == 67 || state == 84
                || state == 86)) {
            key5Pressed = true;
            leftSoftKey = true;
            armed = false;
        }
        // A tap not used by the end of the frame is dropped. States 33, 72, 79 and 35 are left out
        // of this clearing.
        if (state != 33 && state != 72 && state != 79 && state != 35) {
            armed = false;
        }
        // Stores this frame's touch state. Press and release are detected next frame by comparing
        // with it.
        wasPointerDown = pointerDown;
    }

    public final void updateRanking() {
        int[][] entries = new int[results.length][2];
        if (playMode == 9) {
            entries = new int[teamResults.length][2];
        }
        for (int i = 0; i < entries.length; i++) {
            entries[i][0] = results[i];
            if (playMode == 9) {
                entries[i][0] = teamResults[i];
            }
            entries[i][1] = i;
        }
        // 49 marks the player's own entry, 150 and up the group entries
        entries[entries.length - 1][1] = 49;
        if (playMode == 9) {
            entries[entries.length - 1][1] = 150;
            entries[entries.length - 2][1] = 151;
            if (playerCount > 2) {
                entries[entries.length - 3][1] = 152;
            }
            if (playerCount > 3) {
                entries[entries.length - 4][1] = 153;
            }
        }
        // bubble sort: higher score first, equal scores ordered by name
        for (int pass = 0; pass < entries.length - 1; pass++) {
            for (int k = 0; k < entries.length - 1; k++) {
                boolean nameFirst = false;
                if (entries[k + 1][0] == entries[k][0]) {
                    String nextName;
                    // Ids above 100 only occur in mode 9, where 150 to 153 index teamNames from 0
                    // to 3.
                    if (playMode == 9 && entries[k + 1][1] > 100) {
                        nextName = teamNames[entries[k + 1][1] - 150];
                    } else if (entries[k + 1][1] == 49) {
                        nextName = playerName;
                    } else {
                        nextName = playerNames[entries[k + 1][1]];
                    }
                    String name;
                    if (playMode == 9 && entries[k][1] > 100) {
                        name = teamNames[entries[k][1] - 150];
                    } else if (entries[k][1] == 49) {
                        name = playerName;
                    } else {
                        name = playerNames[entries[k][1]];
                    }
                    // On equal scores the alphabetically earlier name moves up, so ties end in
                    // ascending name order.
                    if (nextName.compareTo(name) < 0) {
                        nameFirst = true;
                    }
                }
                // Swaps both score and id together so each id stays attached to its score.
                if (entries[k + 1][0] > entries[k][0] || nameFirst) {
                    int score = entries[k + 1][0];
                    entries[k + 1][0] = entries[k][0];
                    entries[k][0] = score;
                    int id = entries[k + 1][1];
                    entries[k + 1][1] = entries[k][1];
                    entries[k][1] = id;
                }
            }
        }
        int groupsSeen = 0;
        if (state == 67) {
            // This screen lists only the top three entries.
            tableCells = new String[3][3];
        } else {
            tableCells = new String[3][entries.length];
        }
        for (int row = 0; row < tableCells[0].length; row++) {
            // Column 0 holds the 1-based place, so row 0 shows "1".
            tableCells[0][row] = new StringBuffer().append(row + 1).toString();
            // The first group row found becomes the selected row; later group rows fill highlights
            // in order, up to three of them.
            if (playMode == 9 && entries[row][1] > 100) {
                if (groupsSeen == 0) {
                    playerRank = row;
                    playerPosition = row;
                    groupsSeen++;
                } else {
                    highlights[groupsSeen - 1] = row;
                    groupsSeen++;
                }
                tableCells[1][row] = new StringBuffer().append(FLAG_FRAME[teamFlags[entries[row][1] - 150]]).append("+")
                        .append(teamNames[entries[row][1] - 150]).toString();
            } else if (entries[row][1] == 49) {
                playerRank = row;
                tableCells[1][row] = new StringBuffer().append(FLAG_FRAME[countryIndex]).append("+")
                        .append(playerName).toString();
                playerPosition = row;
            } else {
                // The second column is the FLAG_FRAME value, "+", then the name. Each rank index
                // used here must be in 0 to 12.
                tableCells[1][row] = new StringBuffer().append(FLAG_FRAME[playerData[entries[row][1]][1]]).append("+")
                        .append(playerNames[entries[row][1]]).toString();
            }
            tableCells[2][row] = new StringBuffer().append(entries[row][0]).toString();
        }
    }

    private void drawTitle(Graphics graphics, String title) {
        drawTitleBar(graphics, title, true);
    }

    private void drawTitleBar(Graphics graphics, String title, boolean showHeaderImage) {
        graphics.setClip(0, 0, width, height);
        graphics.setColor(13488617);
        graphics.fillRect(0, 0, width, height);
        if (backgroundImage != null) {
            // The image's bottom edge sits on the screen's bottom edge.
            graphics.drawImage(backgroundImage, 0, height - backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        int lineY = headerHeight;
        if (state == 52 || state == 51 || state == 53) {
            lineY = 5;
        }
        if (state == 35 || state == 33 || state == 79 || state == 72) {
            lineY = 5;
        }
        if (height < 160 && (state == 13 || state == 36 || state == 37 || state == 38 || state == 39)) {
            lineY = 5;
        }
        // The line image is drawn only when it fits above the title baseline.
        if (headerImage != null && showHeaderImage && lineY > headerImage.getHeight()) {
            // Subtraction binds tighter than the shift, so this centers the image. Width 240 with
            // an image 100 wide gives x 70.
            graphics.drawImage(headerImage, width - headerImage.getWidth() >> 1, 5, Graphics.TOP | Graphics.LEFT);
        }
        if (title == "") {
            return;
        }
        int textWidth;
        if ((textWidth = measureText(title, 0, true)) > width) {
            // Only the first two wrapped lines are drawn; any further lines are dropped.
            String[] parts = wrapLines(title, width - (sideMargin >> 1), 4, 0);
            drawText(graphics, parts[0], width - measureText(parts[0], 0, true) >> 1, lineY - 2, 0, 4, 0, 0);
            drawText(graphics, parts[1], width - measureText(parts[1], 0, true) >> 1, lineY + bigFontHeight - 1, 0, 4, 0, 0);
            return;
        }
        drawText(graphics, title, width - textWidth >> 1, lineY, 0, 4, 0, 0);
    }

    public final void drawFocusBox(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(colors[4]);
        graphics.setClip(0, 0, width, height);
        graphics.setClip(x, y, w, h);
        graphics.setClip(0, 0, width, height);
        graphics.setColor(65793);
        // The outline sits one pixel outside the box, and the two edge colors below set top/left
        // apart from right/bottom.
        graphics.drawRect(x - 1, y - 1, w + 2, h + 2);
        BarPainter.fillGradient(graphics, x, y, w, h, colors[4], colors[5], true);
        graphics.setClip(0, 0, width, height);
        graphics.setColor(3165785);
        graphics.drawLine(x, y, x + w, y);
        graphics.drawLine(x, y, x, y + h);
        graphics.setColor(16711422);
        graphics.drawLine(x + w, y, x + w, y + h);
        graphics.drawLine(x, y + h, x + w, y + h);
    }

    /**
     * With keepBetween, returns the text between the first start and the first end, or the text
     * unchanged if end is missing or comes first; for example "x[ab]y" with "[" and "]" gives
     * "ab". Without it, only the first start is replaced by end, so "a%Sb" with "%S" and "X" gives
     * "aXb".
     */
    protected static String replaceText(String text, String start, String end, boolean keepBetween) {
        int startIndex;
        if ((startIndex = text.indexOf(start)) != -1) {
            if (keepBetween) {
                int endIndex;
                if ((endIndex = text.indexOf(end)) != -1 && endIndex > startIndex) {
                    return text.substring(startIndex + start.length(), endIndex);
                }
                return text;
            }
            String result = new StringBuffer().append(text.substring(0, startIndex)).append(end).toString();
            int afterStart;
            if ((afterStart = startIndex + start.length()) < text.length()) {
                result = new StringBuffer().append(result).append(text.substring(afterStart)).toString();
            }
            return result;
        }
        return text;
    }

    private void handleSwipe(int x, int y, int w, int h) {
        if (pointerDown && !wasPointerDown) {
            dragging = true;
        }
        if (!pointerDown && wasPointerDown) {
            dragging = false;
        }
        if (pointerDown && pointerX > x && pointerX < x + w && pointerY > y && pointerY < y + h) {
            // Records the anchor X on the first in-bounds frame of a press, so a press that starts
            // outside the rectangle anchors when it enters it.
            if (pointerDown && (!wasPointerDown || dragging)) {
                pressX = pointerX;
                dragging = false;
            }
            if (pointerDown && wasPointerDown) {
                int diff;
                // Moving left by more than a quarter of the width fires a right swipe and
                // re-anchors. With w 200, that takes over 50 px per step.
                if ((diff = pressX - pointerX) > w >> 2) {
                    rightPressed = true;
                    key6Pressed = true;
                    pressX = pointerX;
                }
                if (diff < -(w >> 2)) {
                    leftPressed = true;
                    key4Pressed = true;
                    pressX = pointerX;
                }
            }
        }
    }

    public final void layoutTable() {
        // Index 1 is moved by swipes and index 2 by up/down input.
        scrollState[1] = 0;
        scrollState[2] = 0;
        scrollState[0] = 0;
        canScrollRight = false;
        tableRowHeight = 0;
        needsLayout = true;
        frameCounter = 0;
    }

    public final void handlePress() {
        key2Pressed = false;
        key8Pressed = false;
        if (pointerX > bounds[0] - bigFontHeight && pointerX < bounds[0] + bounds[2] + bigFontHeight) {
            // A tap near the top edge counts only if both pointerY and pressY fall within
            // 2*bigFontHeight above to bigFontHeight below bounds[1]. It consumes armed and clears
            // pointerDown, so the same press does not also start a drag.
            if (armed && pointerY > bounds[1] - (bigFontHeight << 1) && pointerY < bounds[1] + bigFontHeight && pressY > bounds[1] - (bigFontHeight << 1) && pressY < bounds[1] + bigFontHeight) {
                key2Pressed = true;
                armed = false;
                pointerDown = false;
            }
            if (armed && pointerY > bounds[1] + bounds[3] - (bigFontHeight << 1) && pointerY < bounds[1] + bounds[3] + bigFontHeight && pressY > bounds[1] + bounds[3] - (bigFontHeight << 1) && pressY < bounds[1] + bounds[3] + bigFontHeight) {
                key8Pressed = true;
                armed = false;
                pointerDown = false;
            }
        }
        if (pointerDown && !wasPointerDown) {
            dragging = true;
        }
        if (!pointerDown && wasPointerDown) {
            dragging = false;
        }
        if (pointerDown && pointerX > bounds[0] && pointerX < bounds[0] + bounds[2] && pointerY > bounds[1] && pointerY < bounds[1] + bounds[3]) {
            if (pointerDown && (!wasPointerDown || dragging)) {
                dragStartY = pointerY;
                dragging = false;
            }
            int diff;
            if (pointerDown && wasPointerDown && ((diff = dragStartY - pointerY) > tableRowHeight || diff < -tableRowHeight)) {
                // The step is the drag distance in whole thresholds, so with tableRowHeight 10 a 25
                // px upward drag gives diff 25 and step 2; the leftover 5 px is lost because the
                // anchor moves to the current pointer.
                int step = diff / tableRowHeight;
                dragStartY = pointerY;
                scrollState[2] += step;
                if (scrollState[2] < 0) {
                    scrollState[2] = 0;
                }
            }
        }
    }

    public final void updateScroll() {
        if (leftPressed || key4Pressed) {
            scrollState[1]--;
            key4Pressed = false;
            leftPressed = false;
        }
        if (rightPressed || key6Pressed) {
            // Without canScrollRight the right-swipe flags stay set, so the step is taken on a
            // later frame once scrolling is allowed.
            if (canScrollRight) {
                scrollState[1]++;
                key6Pressed = false;
                rightPressed = false;
            }
        }
        if (upPressed || key2Pressed) {
            // Key and tap steps wait until frameCounter passes 3, which throttles a held key to
            // one row per four or more frames.
            if (frameCounter > 3) {
                scrollState[2]--;
                frameCounter = 0;
            }
        }
        if (downPressed || key8Pressed) {
            if (frameCounter > 3) {
                scrollState[2]++;
                frameCounter = 0;
            }
        }
        // Only the lower bound is clamped here; any upper limit is left to the caller.
        if (scrollState[1] < 0) {
            scrollState[1] = 0;
        }
        if (scrollState[2] < 0) {
            scrollState[2] = 0;
        }
    }

    /** Splits text at each literal "\N" marker. */
    private static String[] splitByNewline(String text) {
        int length = text.length();
        int i = 0;
        int count = 1;
        while (i < length) {
            // Counts two-character backslash-N markers. "a\Nb" gives {"a","b"}, a trailing marker
            // gives an empty last part, and empty text gives {""}.
            if (text.charAt(i) == '\\' && i < length - 1 && text.charAt(i + 1) == 'N') {
                count++;
                i += 2;
            } else {
                i++;
            }
        }
        String[] result = new String[count];
        for (int k = 0; k < result.length; k++) {
            result[k] = "";
        }
        int idx = 0;
        int j = 0;
        while (j < length) {
            char ch;
            // The idx bound keeps a marker from stepping past the last slot.
            if ((ch = text.charAt(j)) == '\\' && j < length - 1 && text.charAt(j + 1) == 'N' && idx < result.length - 1) {
                idx++;
                j += 2;
            } else {
                result[idx] = new StringBuffer().append(result[idx]).append(ch).toString();
                j++;
            }
        }
        return result;
    }

    public final void drawTable(Graphics graphics, String[][] rows, int panelX, int panelY, int panelW, int panelH,

                                boolean minimal, boolean alt, int startRow, int count) {
        drawTable(graphics, rows, panelX, panelY, panelW, panelH, alt, startRow, count, null);
    }

	// ---------------------------------------------------------------------------
	// drawTable(): draws a scrollable table of columns. While needsLayout is set the
	// column widths and the row height are computed first; layout (0 to 4)
	// selects the column layout and the cell format.
	// ---------------------------------------------------------------------------
	public final void drawTable(final Graphics g, final String[][] cells, final int left, final int y, int pageWidth, final int pageHeight, final boolean isSelected, final int selected,

			final int layout, final int[] columnFormats) {
		this.bounds[0] = left;
		this.bounds[1] = y;
		this.bounds[2] = pageWidth;
		this.bounds[3] = pageHeight;
		g.setColor(this.colors[3]);
		g.setColor(65793);
		g.setClip(0, 0, this.width, this.height);
		int rowPitch = 0;
		final int wrapWidth = (this.width << 1) * 3;
		int longestCell = 0;
		int contentTop = y;
		int maxRows = 0;
		int tableWidth = 0;
		g.setClip(0, 0, this.width, this.height);
		if (this.needsLayout) {
			this.needsLayout = false;
			scrollX = 0;
			scrollY = 0;
			int availableWidth = this.width - this.sideMargin - 4;
			this.tableRowHeight = 0;
			int totalWidth = 0;
			int spareWidth = 0;
			if (layout == 0) {
				this.columnWidths = new int[cells.length];
				this.multiline = new boolean[cells.length][cells[0].length];
				for (int i = 0; i < cells.length; i++) {
					for (int j = 0; j < cells[i].length; j++) {
						this.multiline[i][j] = false;
						if (cells[i][j] != "") {
							final String[] renderedCellText = this.wrapLines(cells[i][j], wrapWidth, 16, 1);
							final int rowHeightNeeded = 2 + renderedCellText.length * (2 + this.smallFontHeight);
							this.tableRowHeight = (rowHeightNeeded > this.tableRowHeight) ? rowHeightNeeded : this.tableRowHeight;
							if (renderedCellText.length > 1) {
								this.multiline[i][j] = true;
							}
							for (int k = 0; k < renderedCellText.length; k++) {
								if (renderedCellText[k] != "") {
									if (longestCell < this.measureText(renderedCellText[k], 1, false)) {
										longestCell = this.measureText(renderedCellText[k], 1, false);
									}
								}
							}
						}
					}
					int cellMargins = 2 + 2;
					if (columnFormats != null && columnFormats[i] > 999) {
						if (this.flagsLayer != null) {
							cellMargins += this.flagsLayer.getWidth(0) + 4;
						}
					}
					this.columnWidths[i] = longestCell + cellMargins;
					longestCell = 0;
				}
				int totalColumnWidth = 0;
				int col = 0;
				while (col < this.columnWidths.length) {
					totalColumnWidth += this.columnWidths[col];
					col++;
				}
				if ((spareWidth = availableWidth - totalColumnWidth) > 3) {
					for (col = 0; col < this.columnWidths.length; ++col) {
						int percentWidth;
						if (columnFormats != null && columnFormats.length > col && columnFormats[col] % 100 != 0) {
							percentWidth = columnFormats[col] % 100 * totalColumnWidth / 100;
						} else {
							percentWidth = this.columnWidths[col];
						}
						this.columnWidths[col] += spareWidth * percentWidth / totalColumnWidth;
					}
				}
				tableWidth = 0;
			}
			if (layout == 1) {
				this.multiline = new boolean[cells.length][cells[0].length];
				this.columnWidths = new int[cells.length];
				int i;
				this.tableRowHeight = 6 + (this.smallFontHeight << 1);
				final int minRowHeight = 4 + this.bigFontHeight;
				this.tableRowHeight = ((this.tableRowHeight > minRowHeight) ? this.tableRowHeight : minRowHeight);
				for (i = 0; i < cells.length; i++) {
					for (int j = 0; j < cells[i].length; j++) {
						this.multiline[i][j] = false;
					}
				}

				int totalColumnWidth = 0;
				this.columnWidths[i = 0] = this.measureText("99", 0, true) + 4;
				if (this.state == 67 || this.state == 86 || this.state == 84) {
					this.columnWidths[i] = this.measureText("9", 0, true) + 4;
					this.tableRowHeight += 4;
				}
				if (this.state == 11 && this.gameMode == 8) {
					this.tableRowHeight -= 2 + this.smallFontHeight;
				}
				this.columnWidths[i + 1] = this.measureText("999.9", 0, true) + 4;
				int nameWidth = 0;
				for (int col = 0; col < this.playerNames.length; ++col) {
					if (nameWidth < this.measureText(this.playerNames[col], 1, false)) {
						nameWidth = this.measureText(this.playerNames[col], 1, false);
					}
				}
				nameWidth += 2;
				if (this.flagsLayer != null) {
					nameWidth += this.flagsLayer.getWidth(0) + 2;
				}
				final int scoreWidth = this.measureText("999.9", 1, false) * 2 + 4;
				this.columnWidths[i + 1] += (nameWidth > scoreWidth) ? nameWidth : scoreWidth;
				this.columnWidths[i + 2] = 0;
				totalColumnWidth = this.columnWidths[i] + this.columnWidths[i + 1];
				if ((spareWidth = availableWidth - totalColumnWidth) > 3) {
					int col = 0;
					while (col < 2) {
						int percentWidth;
						if (columnFormats != null && columnFormats.length > col) {
							percentWidth = columnFormats[col] % 100 * totalColumnWidth / 100;
						} else {
							percentWidth = this.columnWidths[col];
						}
						this.columnWidths[col] += spareWidth * percentWidth / totalColumnWidth;
						++col;
					}
				}
			}
			if (layout == 2) {
				this.multiline = new boolean[cells.length][cells[0].length];
				this.columnWidths = new int[cells.length];
				this.tableRowHeight = 8 + (this.smallFontHeight << 1) + this.bigFontHeight + this.smallFontHeight;
				for (int col = 0; col < cells.length; ++col) {
					for (int k = 0; k < cells[col].length; ++k) {
						if (col == -1) {
							this.multiline[col][k] = false;
						} else {
							this.multiline[col][k] = true;
						}
					}
				}

				this.columnWidths[0] = availableWidth;
				this.columnWidths[1] = (this.columnWidths[2] = 0);
			}
			if (layout == 3) {
				this.multiline = new boolean[cells.length][cells[0].length];
				this.columnWidths = new int[cells.length];
				int i;
				this.tableRowHeight = 6 + (this.smallFontHeight << 1);
				final int minRowHeight = 4 + this.bigFontHeight;
				this.tableRowHeight = ((this.tableRowHeight > minRowHeight) ? this.tableRowHeight : minRowHeight);
				for (i = 0; i < cells.length; i++) {
					for (int j = 0; j < cells[i].length; j++) {
						if (i == 1) {
							this.multiline[i][j] = true;
						} else {
							this.multiline[i][j] = false;
						}
					}
				}

				this.columnWidths[i = 0] = this.measureText("99", 0, true) + 4;
				this.columnWidths[i + 2] = 0;
				longestCell = 0;
				for (int col = 0; col < this.courseNames.length; ++col) {
					if (longestCell < this.measureText(this.courseNames[col], 1, false)) {
						longestCell = this.measureText(this.courseNames[col], 1, false);
					}
				}
				this.columnWidths[i + 1] = longestCell;
				totalWidth += this.columnWidths[i] + this.columnWidths[i + 1];
				if ((spareWidth = availableWidth - totalWidth) > 3) {
					int col = 0;
					while (col < 2) {
						int percentWidth;
						if (columnFormats != null && columnFormats.length > col) {
							percentWidth = columnFormats[col] % 100 * totalWidth / 100;
						} else {
							percentWidth = this.columnWidths[col];
						}
						this.columnWidths[col] += spareWidth * percentWidth / totalWidth;
						++col;
					}
				}
			}
			if (layout == 4) {
				this.multiline = new boolean[cells.length][cells[0].length];
				this.columnWidths = new int[cells.length];
				this.drawCount = 0;
				this.tableRowHeight = 4 + this.smallFontHeight + this.smallFontHeight + 2 + 4;
				for (int i = 0; i < this.multiline.length; i++) {
					for (int j = 0; j < this.multiline[i].length; j++) {
						this.multiline[i][j] = false;
					}
				}

				longestCell = 0;
				for (int col = 0; col < this.playerNames.length; ++col) {
					if (longestCell < this.measureText(this.playerNames[col], 1, false)) {
						longestCell = this.measureText(this.playerNames[col], 1, false);
					}
				}
				longestCell += 2;
				if (this.flagsLayer != null) {
					longestCell += this.flagsLayer.getWidth(0) + 2;
				}
				this.columnWidths[0] = this.measureText("9", 0, true) + 4;
				this.columnWidths[1] = longestCell * 2 + this.measureText("VS", 0, true) + 4;
				this.columnWidths[2] = 0;
				totalWidth += this.columnWidths[0] + this.columnWidths[1];
				if ((spareWidth = availableWidth - totalWidth) > 3) {
					int col = 0;
					while (col < 2) {
						int percentWidth;
						if (columnFormats != null && columnFormats.length > col) {
							percentWidth = columnFormats[col] % 100 * totalWidth / 100;
						} else {
							percentWidth = this.columnWidths[col];
						}
						this.columnWidths[col] += spareWidth * percentWidth / totalWidth;
						++col;
					}
				} else {
					this.columnWidths[1] = availableWidth - this.columnWidths[0];
				}
			}
			++this.tableRowHeight;
			this.alignments = new char[this.columnWidths.length];
			int align = 0;
			for (int k = 0; k < this.alignments.length; ++k) {
				align = 0;
				if (columnFormats != null && columnFormats.length > k) {
					align = columnFormats[k] % 1000 / 100;
				}
				this.alignments[k] = (char) align;
			}

			final int visibleRowCount = pageHeight / this.tableRowHeight;
			if (selected >= visibleRowCount) {
				this.scrollState[2] = selected - visibleRowCount + 1;
			}
			if (this.state == 11) {
				return;
			}
		}
		rowPitch = this.tableRowHeight;
		int columnsWidth = 0;
		int columnIndex = 0;
		while (columnIndex < this.columnWidths.length) {
			columnsWidth += this.columnWidths[columnIndex];
			++columnIndex;
		}
		final int tableLeft = this.width - columnsWidth >> 1;
		if (layout != 2) {
			pageWidth = this.width - (tableLeft << 1) + 8;
		}
		if (this.scrollState[1] > 0) {
			this.drawText(g, "<", tableLeft - 2 - this.measureText("<", 0, true), y + (pageHeight >> 1) - (this.bigFontHeight >> 1), 1, 0, 0, 0);
		}
		if (this.canScrollRight) {
			this.drawText(g, ">", this.width - tableLeft + 2, y + (pageHeight >> 1) - (this.bigFontHeight >> 1), 1, 0, 0, 0);
		}
		for (int col = 0; col < cells.length; ++col) {
			if (maxRows < cells[col].length) {
				maxRows = cells[col].length;
			}
		}
		if (cells[0].length - this.scrollState[2] < pageHeight / rowPitch && maxRows * rowPitch > pageHeight) {
			this.scrollState[2] = maxRows - pageHeight / rowPitch;
		} else if (maxRows * rowPitch < pageHeight) {
			this.scrollState[2] = 0;
		}
		if (this.scrollState[2] > 0) {
			this.drawText(g, "{", this.width - this.measureText("{", 0, true) >> 1, y - 1 - this.bigFontHeight, 1, 0, 0, 0);
		}
		if (maxRows * rowPitch > pageHeight && pageHeight / rowPitch + this.scrollState[2] < maxRows) {
			this.drawText(g, "}", this.width - this.measureText("}", 0, true) >> 1, y + 1 + pageHeight, 1, 0, 0, 0);
		}
		if (cells[0].length * rowPitch < pageHeight) {
			contentTop = y + (pageHeight - (cells[0].length - this.scrollState[2]) * rowPitch >> 1);
		}
		int highlightRow = selected;
		++this.drawCount;
		for (int column = this.scrollState[1] + 1; column < cells.length + 1; ++column) {
			final int colWidth = this.columnWidths[column - 1];
			rowPitch = this.tableRowHeight;
			if (tableWidth + colWidth >= pageWidth || colWidth <= 0) {
				if (colWidth > 0) {
					this.canScrollRight = true;
				}
				break;
			}
			this.canScrollRight = false;
			if (column > 0) {
				for (int visibleRow = 0; visibleRow < cells[column - 1].length - this.scrollState[2]; ++visibleRow) {
					if ((visibleRow + 1) * rowPitch >= pageHeight + 1) {
						continue;
					}
					this.scrollState[0] = visibleRow;
					String[] cellLines;
					if (this.multiline[column - 1][visibleRow + this.scrollState[2]]) {
						cellLines = splitByNewline(cells[column - 1][visibleRow + this.scrollState[2]]);
					} else {
						(cellLines = new String[1])[0] = cells[column - 1][visibleRow + this.scrollState[2]];
					}
					if (visibleRow + this.scrollState[2] == selected) {
						highlightRow = selected;
					}
					for (int l = 0; l < this.highlights.length; ++l) {
						if (visibleRow + this.scrollState[2] == this.highlights[l]) {
							highlightRow = visibleRow + this.scrollState[2];
						}
					}
					final boolean focused = visibleRow + this.scrollState[2] == highlightRow && highlightRow > -1 && (this.frameCounter & 0x7) < 3;
					for (int m = 0; m < cellLines.length; ++m) {
						if (layout == 0) {
							int flagWidth = 0;
							int countryId = 0;
							if (columnFormats != null) {
								if (this.flagsLayer != null) {
									if (columnFormats[column - 1] > 999) {
										// the cell text starts with a flag id followed by '+'
										flagWidth = this.flagsLayer.getWidth(0) + 4;
										final int plusIdx = cellLines[m].indexOf("+");
										countryId = Integer.parseInt(cellLines[m].substring(0, plusIdx));
										cellLines[m] = cellLines[m].substring(plusIdx + 1);
									}
								}
							}
							int textX = (colWidth - flagWidth - this.measureText(cellLines[m], 1, false) >> 1);
							final int lineSpacing = (rowPitch - cellLines.length * this.smallFontHeight) / (cellLines.length + 1);
							if (this.alignments[column - 1] == '\u0001') {
								textX = 2;
							} else if (this.alignments[column - 1] == '\u0002') {
								textX = colWidth - flagWidth - this.measureText(cellLines[m], 1, false) - 2;
							}
							if (columnFormats != null) {
								if (this.flagsLayer != null) {
									if (columnFormats[column - 1] > 999) {
										this.flagsLayer.draw(g, tableLeft + tableWidth + textX, rowPitch * visibleRow + contentTop + 2
												+ (this.smallFontHeight - this.flagsLayer.getFrameHeight(0) >> 1), countryId);
										textX += this.flagsLayer.getWidth(0) + 4;
									}
								}
							}
							if (focused) {
								this.drawText(g, cellLines[m], tableLeft + tableWidth + textX, rowPitch * visibleRow + lineSpacing + contentTop + m * (this.smallFontHeight + lineSpacing), 1, 12, 0,
										0);
							} else {
								this.drawText(g, cellLines[m], tableLeft + tableWidth + textX, rowPitch * visibleRow + lineSpacing + contentTop + m * (this.smallFontHeight + lineSpacing), 1, 16, 0,
										0);
							}
						}
						if (layout == 1 && column - 1 == 1) {
							int textX = tableLeft + tableWidth + 4;
							final String[] nameFlag = splitByNewline(cellLines[0]);

							if (this.flagsLayer != null) {
								this.flagsLayer.draw(g, textX, rowPitch * visibleRow + contentTop + 2 + (this.smallFontHeight - this.flagsLayer.getFrameHeight(0) >> 1),
										Integer.parseInt(nameFlag[0]));
								textX += this.flagsLayer.getWidth(0) + 4;
							}
							this.drawText(g, nameFlag[1], textX, rowPitch * visibleRow + contentTop + 2, 1, focused ? 12 : 16, 0, 0);
							final String[] nationInfo = splitByNewline(cells[column][visibleRow + this.scrollState[2]]);
							if (this.state == 84 || this.state == 86) {
								this.drawText(g, nationInfo[0], tableLeft + tableWidth + colWidth - this.measureText(nationInfo[0], 0, true) - 4, rowPitch * visibleRow + contentTop + 2, 0,
										focused ? 4 : 0, 0, 0);
							} else {
								this.drawText(g, nationInfo[0], tableLeft + tableWidth + colWidth - this.measureText(nationInfo[0], 0, true) - 4,
										rowPitch * visibleRow + contentTop + (rowPitch - this.bigFontHeight >> 1), 0, focused ? 4 : 0, 0, 0);
							}
							if (this.gameMode != 8 || this.state == 86) {
								this.drawText(g, nationInfo[1], tableLeft + tableWidth + 4,
										rowPitch * visibleRow + contentTop + rowPitch - 2 - this.smallFontHeight - 1, 1, focused ? 12 : 16, 0, 0);
							}
						} else if (layout == 2) {
							int textX = tableLeft + tableWidth + 4;
							int lineIndex = 0;
							final int topGap = rowPitch - this.bigFontHeight - (this.smallFontHeight << 1) - 8 >> 1;
							if (m == 0) {
								if (this.flagsLayer != null) {
									this.flagsLayer.draw(g, textX, rowPitch * visibleRow + contentTop + 2 + topGap, Integer.parseInt(cellLines[m]));
								}
							} else {
								if (m > 0) {
									lineIndex = 1;
									if (this.flagsLayer != null) {
										textX += this.flagsLayer.getWidth(0) + 4;
									}
								}
								this.drawText(g, cellLines[lineIndex], textX, rowPitch * visibleRow + contentTop + 2 + topGap, 0, 4, 0, 0);
								int lineY = rowPitch * visibleRow + contentTop + 4 + this.bigFontHeight + topGap;
								for (int side = 0; side < 2; ++side) {
									final String[] pair = splitByNewline(cells[side + 1][visibleRow + this.scrollState[2]]);
									this.drawText(g, pair[0], textX, lineY, 1, 16, 0, 0);
									this.drawText(g, pair[1], tableLeft + tableWidth + colWidth - 4 - this.measureText(pair[1], 1, false), lineY, 1, 16, 0, 0);
									lineY += 2 + this.smallFontHeight;
								}
							}
						} else if (layout == 3 && column - 1 > 0) {
							int textX = tableLeft + tableWidth + 4;
							if (m == 0) {
								this.drawText(g, cellLines[0], textX, rowPitch * visibleRow + contentTop + 2, 1, focused ? 12 : 16, 0, 0);
							} else {
								this.drawText(g, cellLines[1], textX, rowPitch * visibleRow + contentTop + 4 + this.smallFontHeight, 1, focused ? 12 : 16, 0, 0);
								if (this.flagsLayer != null) {
									this.flagsLayer.draw(g,
											tableLeft + tableWidth + colWidth - 4
													- this.flagsLayer.getWidth(0), rowPitch * visibleRow + contentTop
													+ (rowPitch - this.flagsLayer.getFrameHeight(0) >> 1), Integer
													.parseInt(cells[column][visibleRow + this.scrollState[2]]));
								}
							}
						} else if (layout == 4 && column - 1 == 1) {
							int textX = tableLeft + tableWidth + 4;
							final String[] nameFlag = splitByNewline(cells[column - 1][visibleRow + this.scrollState[2]]);
							final String[] nameFlag2 = splitByNewline(cells[column][visibleRow + this.scrollState[2]]);
							int hiddenSide = 0;
							if (nameFlag.length > 2 && nameFlag2.length > 2 && cells.length > 3) {
								hiddenSide = Integer.parseInt(cells[column + 1][visibleRow + this.scrollState[2]]);
							}
							if (this.drawCount <= 40 || (this.drawCount > 40 && hiddenSide != 1)) {
								if (this.flagsLayer != null) {
									this.flagsLayer.draw(g, textX, rowPitch * visibleRow + contentTop + 2 + (this.smallFontHeight - this.flagsLayer.getFrameHeight(0) >> 1),
											Integer.parseInt(nameFlag[0]));
									textX += this.flagsLayer.getWidth(0) + 4;
								}
								this.drawText(g, nameFlag[1], textX, rowPitch * visibleRow + contentTop + 2, 1, focused ? 12 : 16, 0, 0);
								if (nameFlag.length > 2) {
									this.drawText(g, nameFlag[2], textX, rowPitch * visibleRow + contentTop + 2 + this.smallFontHeight, 1, focused ? 12 : 16, 0, 0);
								}
							}
							if (this.drawCount <= 40 || (this.drawCount > 40 && hiddenSide != 2)) {
								textX = tableLeft + tableWidth + (colWidth >> 1) + (this.measureText("VS.", 1, false) >> 1) + 2;
								textX += 2;
								if (this.flagsLayer != null) {
									textX += this.flagsLayer.getWidth(0) + 4;
								}
								this.drawText(g, nameFlag2[1], textX, rowPitch * visibleRow + contentTop + rowPitch - this.smallFontHeight - 2 - 1, 1, focused ? 12 : 16, 0, 0);
								if (nameFlag2.length > 2) {
									this.drawText(g, nameFlag2[2], textX, rowPitch * visibleRow + contentTop + rowPitch - (this.smallFontHeight << 1) - 2 - 1, 1,
											focused ? 12 : 16, 0, 0);
								}
								if (this.flagsLayer != null) {
									final int flagX = textX - (this.flagsLayer.getWidth(0) + 4);
									this.flagsLayer.draw(g, flagX, rowPitch * visibleRow + contentTop + rowPitch - this.smallFontHeight
											+ (this.smallFontHeight - this.flagsLayer.getFrameHeight(0) >> 1) - 2 - 1, Integer.parseInt(nameFlag2[0]));
								}
							}
							this.drawText(g, "VS.", tableLeft + tableWidth + (colWidth - this.measureText("VS.", 1, false) >> 1), rowPitch * visibleRow + contentTop
									+ (rowPitch - this.smallFontHeight >> 1), 1, 16 + (focused ? 4 : 0), 0, 0);
						} else if (layout != 0 && column - 1 == 0) {
							final int textOffset = colWidth - this.measureText(cellLines[m], 0, true) >> 1;
							final int lineGap = (rowPitch - cellLines.length * this.bigFontHeight) / (cellLines.length + 1);
							if (focused) {
								this.drawText(g, cellLines[m], tableLeft + tableWidth + textOffset, rowPitch * visibleRow + lineGap + contentTop + m * (this.bigFontHeight + lineGap), 0, 4, 0, 0);
							} else {
								this.drawText(g, cellLines[m], tableLeft + tableWidth + textOffset, rowPitch * visibleRow + lineGap + contentTop + m * (this.bigFontHeight + lineGap), 0, 0, 0, 0);
							}
						}
					}
				}
			}
			tableWidth += colWidth;
		}
		g.setClip(0, 0, this.width, this.height);
		if (layout != 12) {
			for (int currentRow = 0; currentRow < maxRows + 1 - this.scrollState[2]; ++currentRow) {
				if (maxRows - this.scrollState[2] != 0 && currentRow * rowPitch < pageHeight + 1) {
					g.drawLine(tableLeft, contentTop + currentRow * rowPitch - 1, tableLeft + tableWidth, contentTop + currentRow * rowPitch - 1);
				}
			}
		}
	}

	// Wraps the title and the body text, loads the image and centres the
	// dialog box vertically, shrinking the body area when it does not fit.
	public final void setContent(final String title, final String content, final String imagePath) {
		int yOffset = 0;

		this.hasContent = true;
		this.titleLines = this.wrapLines(title, this.width - (this.sideMargin << 1), 0, 0);

		yOffset += 5 + this.bigFontHeight * this.titleLines.length + this.bigFontHeight;
		this.popupImage = null;
		this.popupImage = this.loadImage(imagePath);
		if (this.popupImage != null) {
			yOffset += this.popupImage.getHeight() + 5;
		}
		final int bodyOffset = yOffset;
		yOffset += this.smallFontHeight << 1;
		final String[] contentLines = this.wrapLines(content, this.width - (this.sideMargin << 1), 8, 1);

		int bodyTextHeight = contentLines.length * (this.smallFontHeight + 5) + this.smallFontHeight;
		if (yOffset + bodyTextHeight > this.height - (this.bottomBarHeight << 1)) {
			bodyTextHeight = this.height - (this.bottomBarHeight << 1) - yOffset;
			this.bodyTop = this.bottomBarHeight - 2;
			this.bodyHeight = this.height - (this.bottomBarHeight << 1);
		} else {

			this.bodyTop = this.height - (yOffset + bodyTextHeight) >> 1;
			this.bodyHeight = yOffset + bodyTextHeight;
		}

		this.dialogPanel.setText(content, this.sideMargin, this.bodyTop + bodyOffset, this.width - (this.sideMargin << 1), bodyTextHeight, 8, 1, 1, 0);
	}

	public final void paintContent(final Graphics g) {
		if (this.hasContent) {
			int yPos = this.bodyTop + (this.bigFontHeight * 3 >> 2);
			this.drawFocusBox(g, this.sideMargin >> 1, this.bodyTop, this.width - this.sideMargin, this.bodyHeight);
			this.dialogPanel.reset();
			if (this.titleLines != null) {
				for (int i = 0; i < this.titleLines.length; i++) {
					this.drawText(g, this.titleLines[i], this.width - this.measureText(this.titleLines[i], 0, true) >> 1, yPos + i * this.bigFontHeight, 0, 0, 0, 0);
				}
				yPos += this.titleLines.length * this.bigFontHeight + 5 + (this.bigFontHeight >> 2);
			}
			if (this.popupImage != null) {
				int imageWidth = this.popupImage.getWidth();
				if (this.state == 120) {
					imageWidth >>= 1;
				}
				g.setClip(this.width - imageWidth >> 1, yPos, imageWidth, this.popupImage.getHeight());
				g.drawImage(this.popupImage, this.width - imageWidth >> 1, yPos, Graphics.TOP | Graphics.LEFT);
			}
			this.dialogPanel.paint(g);
			if ((this.frameCounter & 0x7) > 3) {
				this.drawText(g, this.getString(148), this.width - this.measureText(this.getString(148), 1, false) >> 1,
						this.bodyTop + this.bodyHeight - this.smallFontHeight - (this.smallFontHeight >> 1), 1, 16, 0, 0);
			}
		}
	}

    /**
     * Paints one frame. It also updates confirmActive, courseIndex and the key flags as side effects,
     * so it is not a pure drawing pass.
     */
    public final void render(Graphics g) {

        g.setClip(0, 0, width, height);
        // The suspend box replaces the whole screen. The early return also skips every overlay
        // below and the reset of armed at the end, so a pending press stays armed while this menu
        // is up.
        if (suspendBox != null) {
            g.setColor(0);
            g.setClip(0, 0, width, height);
            g.fillRect(0, 0, width, height);
            suspendBox.paint(g);
            return;
        }
        g.setColor(255 << 16 | 255 << 8 | 255 << 0);
        if (state == 11) {
            if (loadStep >= 10) {
                game.paint(g);
                drawText(g, getString(17), width - 3 - measureText(getString(17), 1, true), height - bigFontHeight + 2, 1, 4, 0, 0);
            } else {
                // loading screen with a progress bar in the bottom bar
                drawTitleBar(g, "", true);
                int bannerTop = height - bottomBarHeight - (bigFontHeight >> 1);
                if (bannerImage != null) {
                    bannerTop -= bannerImage.getHeight();
                    drawFocusBox(g, sideMargin, bannerTop - 4, width - (sideMargin << 1), bannerImage.getHeight() + 4);
                    // Shift binds looser than minus, so "width - w >> 1" means (width - w) / 2:
                    // with width 240 and an image 40 wide, x is 100. This pattern recurs throughout
                    // this method.
                    g.drawImage(bannerImage, width - bannerImage.getWidth() >> 1, bannerTop - 2, Graphics.TOP | Graphics.LEFT);
                }
                // Precedence makes this (bannerTop - (height - bannerTop) - buttonHeight) / 2.
                int boxOffset = bannerTop - (height - bannerTop) - buttonHeight >> 1;
                drawFocusBox(g, sideMargin, height - bannerTop + boxOffset, width - (sideMargin << 1), buttonHeight);
                bodyText.paint(g);

                g.setColor(0x80);
                int progress;
                // Progress has ten steps: loadStep = 4 gives 5 / 10, half the width. From
                // loadStep >= 10 on, the branch above paints the match instead.
                if ((progress = loadStep + 1) > 10) {
                    progress = 10;
                }
                g.setColor(colors[1]);
                g.fillRect(0, height - bottomBarHeight, width, bottomBarHeight);
                g.setColor(colors[2]);
                // Tiles, progress fill and label are all limited to the bottom bar. The fill
                // starts one row below the bar top.
                g.setClip(0, height - bottomBarHeight, width, bottomBarHeight);
                if (panelImage != null) {
                    for (int i = 0; i < width; i += panelImage.getWidth()) {
                        g.drawImage(panelImage, i, height - bottomBarHeight, Graphics.TOP | Graphics.LEFT);
                    }
                }
                BarPainter.fillGradient(g, 0, (height - bottomBarHeight) + 1, (width * progress) / 10, bottomBarHeight, 0xFFC000, 0xFF8000, false);
                drawText(g, getString(107),
                        (width - measureText(getString(107), 1, false)) >> 1,
                        (height - bottomBarHeight) + ((bottomBarHeight - smallFontHeight) >> 1) + 1, 1, 12, 0, 0);
            }
        } else if (state == PAUSE_MENU) {
            // pause screen
            game.paint(g);
            g.setColor(colors[4]);

            g.setClip(0, 0, width, height);

            int boxInset;
            // The pause box inset is clamped to at least sideMargin / 4 and then to at most width
            // / 5. The upper bound is applied last, so it wins if the two conflict.
            if ((boxInset = (width - buttonHeight - (sideMargin << 1) >> 1) - 8) < (sideMargin >> 2)) {
                boxInset = sideMargin >> 2;
            }
            if (boxInset > width / 5) {
                boxInset = width / 5;
            }

            // Pause box body: 8 * bigFontHeight + 48 high, centred vertically and raised by 2 *
            // bigFontHeight.
            int boxHeight = bigFontHeight * 8 + 48;
            int boxTop = (height - boxHeight >> 1) - (bigFontHeight << 1);
            g.fillRect(boxInset, boxTop, width - (boxInset << 1), boxHeight + (bigFontHeight << 1));
            drawFocusBox(g, boxInset, boxTop, width - (boxInset << 1), boxHeight + (bigFontHeight << 1));
            drawText(g, getString(6), (width - measureText(getString(6), 0, true)) >> 1, boxTop + (bigFontHeight << 1) / 3, 0, 0, 0, 0);
            if (infoHeight == 1) {
                drawText(g, getString(15), (width - measureText(getString(15), 0, true)) >> 1, boxTop + (bigFontHeight << 1) / 3 + (bigFontHeight + (bigFontHeight >> 1)), 0, 0, 0, 0);
            }
            if (confirmActive) {
                String[] confirmLines = wrapLines(getString(31), (width - (boxInset << 1)) - sideMargin, 8, 1);
                for (int line = 0; line < confirmLines.length; line++) {
                    // Centres up to four wrapped lines in the box. With more than four lines the
                    // offset turns negative and the text starts above the box body.
                    drawText(g, confirmLines[line], (width - measureText(confirmLines[line], 1, false)) >> 1, (boxTop + (bigFontHeight << 1)) + ((4 - confirmLines.length) * (bigFontHeight + (bigFontHeight >> 1)) >> 1) + ((smallFontHeight + 4) * line), 1, 8, 1, 0);
                }
                paintList(g);
            } else if (infoHeight > 10) {
                // info box sized from infoHeight, titled with rewardText
                int helpTop = (height - infoHeight >> 1) - bigFontHeight - (bigFontHeight >> 1);
                drawFocusBox(g, sideMargin >> 1, helpTop, width - sideMargin, infoHeight + bigFontHeight + (bigFontHeight >> 1));
                drawText(g, rewardText, (width - measureText(rewardText, 0, true)) >> 1, helpTop + (bigFontHeight >> 2), 0, 0, 0, 0);
                dialogPanel.paint(g);
            } else {
                paintList(g);
            }

        } else if (state == 4) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            drawTitleBar(g, "", false);
            g.setColor(0x80);
            int progress;
            // Each frame adds a tenth of the width, and the fill stops growing at 12 tenths. From
            // the tenth frame on it already spans the full width.
            if ((progress = loadStep + 1) > 12) {
                progress = 12;
            }
            BarPainter.fillGradient(g, 0, height - (bottomBarHeight >> 1), (width * progress) / 10, bottomBarHeight, 0xFFC000, 0xFF8000, false);
        } else if (state == 3) {
            if (previousLanguage != -1) {
                // languageLabels holds four entries per action code, and element 1 of each group is
                // shown. Action code 3 reads index 13.
                drawTitle(g, languageLabels[(menuActions[selectedIndex] << 2) + 1]);
            } else {
                drawTitleBar(g, "", false);
                bodyText.setText(languageLabels[(menuActions[selectedIndex] << 2) + 1]);
                bodyText.paint(g);
            }
            paintList(g);
        } else if (state != 2 && state != 1) {
            if (state != 33 && state != 79) {
                if (state == 6) {
                    drawTitleBar(g, "", false);
                    paintList(g);
                    bodyText.paint(g);
                } else if (state == 5) {
                    g.setColor(0);
                    g.fillRect(0, 0, width, height);
                    drawTitleBar(g, "", true);
                } else if (state == 8) {
                    drawTitle(g, getString(demo ? 159 : 19));
                    paintList(g);
                } else if (state != 13 && state != 15) {
                    if (state != 14 && state != 50 && state != 54 && state != 78 && state != 55) {
                        if (state >= 36 && state <= 39) {
                            int top = headerHeight;
                            int titleId = 34;
                            if (state == 36) {
                                titleId = 18;
                            } else if (state == 38) {
                                titleId = 167;
                            } else if (state == 39) {
                                titleId = 177;
                            }
                            // small screens get the compact title bar
                            if (height < 160) {
                                top = 8;
                                drawTitleBar(g, getString(titleId), false);
                            } else {
                                drawTitle(g, getString(titleId));
                            }
                            drawFocusBox(g, sideMargin >> 1, top + bigFontHeight + (bigFontHeight >> 1), width - sideMargin, height - (top + bigFontHeight + bigFontHeight) - bottomBarHeight);
                            bodyText.paint(g);
                        } else if (state == 69) {
                            g.setColor(16316663);
                            g.fillRect(0, 0, width, height);
                            g.drawImage(logoImage, width - logoImage.getWidth() >> 1, bodyText.getContentHeight(true) - logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                            bodyText.paint(g);
                            if (altActionLabel != "") {
                                paintList(g);
                            }
                        } else if (state != 58 && state != 66) {
                            if (state != 64 && state != 81 && state != 65) {
                                if (state != 67 && state != 86 && state != 84) {
                                    if (state == 53) {
                                        int boxTop = 10 + bigFontHeight + (bigFontHeight >> 1);
                                        drawTitleBar(g, getString(26), false);
                                        drawFocusBox(g, sideMargin >> 1, boxTop, width - sideMargin, height - boxTop - bottomBarHeight - (bigFontHeight >> 1));
                                        // The table overhangs both screen edges by 5 pixels.
                                        drawTable(g, tableCells, -5, boxTop + bigFontHeight + (bigFontHeight >> 1), width + 10, (height - bottomBarHeight) - boxTop - (bigFontHeight << 1) - bigFontHeight - (bigFontHeight >> 1), true, true, -1, 2);
                                    } else if (state != 52 && state != 51) {
                                        if (state == 72) {
                                            drawTitle(g, getString(181));
                                            int boxTop = headerHeight + bigFontHeight + (bigFontHeight >> 1);
                                            drawFocusBox(g, sideMargin >> 1, boxTop, width - sideMargin, height - bottomBarHeight - boxTop - (bigFontHeight >> 1));
                                            int[] columnFormats = new int[]{0, 1100, 0};
                                            drawTable(g, tableCells, sideMargin >> 1, boxTop + (bigFontHeight << 1), width - sideMargin, (height - bottomBarHeight) - boxTop - (bigFontHeight << 1) - (bigFontHeight << 1), true, playerPosition, 0, columnFormats);

                                            if (selectedIndex == 1) {
                                                // code entry overlay
                                                String codeSample = "WWWWWWWWWW";
                                                drawFocusBox(g, sideMargin >> 1, (height >> 1) - (bigFontHeight << 1), width - sideMargin, bigFontHeight << 2);
                                                drawText(g, getString(182), (width - measureText(getString(182), 1, false)) >> 1, (height >> 1) - bigFontHeight - (bigFontHeight >> 1), 1, 16, 0, 0);
                                                int codeY = height >> 1;

                                                for (int charPos = 0; charPos < 10; ++charPos) {
                                                    String charText;
                                                    if (' ' == nameChars[charPos]) {
                                                        charText = " ";
                                                    } else {
                                                        charText = "" + nameChars[charPos];
                                                    }
                                                    // Slot i starts at left edge + i * (width of "W" +
                                                    // 2), and each character is centred in a cell as
                                                    // wide as "W".
                                                    drawText(g, charText, ((width - measureText(codeSample, 2, true)) >> 1) + charPos * (2 + measureText("W", 0, true)) + ((measureText("W", 0, true) - measureText(charText, 0, true)) >> 1), height >> 1, 0, cursor == charPos ? 4 : 0, 0, 0);
                                                    if (cursor == charPos) {
                                                        drawText(g, "{", ((width - measureText(codeSample, 2, true)) >> 1) + charPos * (2 + measureText("W", 0, true)) + ((measureText("W", 0, true) - measureText("{", 0, true)) >> 1), (height >> 1) + bigFontHeight, 0, 4, 0, 0);
                                                    }
                                                }
                                                int codeLeft = (width - measureText(codeSample, 2, true)) >> 1;
                                                int codeRight = ((width - measureText(codeSample, 2, true)) >> 1) + measureText(codeSample, 2, true);

                                                // The arrows blink: visible for 15 of every 32
                                                // frames (low five bits 17 to 31).
                                                if ((frameCounter & 0x1f) > 16) {
                                                    drawText(g, "<", codeLeft - 10 - measureText("<", 1, false), codeY, 0, 0, 0, 0);
                                                    drawText(g, ">", codeRight + 10, codeY, 0, 0, 0, 0);
                                                }

                                                // map a pending pointer press onto the arrow keys
                                                if (armed) {
                                                    armed = false;
                                                    if (pointerX < codeLeft && pointerY > codeY - (smallFontHeight << 1) && pointerY < codeY + (smallFontHeight << 1) + smallFontHeight) {
                                                        key4Pressed = true;
                                                    }
                                                    if (pointerX > codeRight && pointerY > codeY - (smallFontHeight << 1) && pointerY < codeY + (smallFontHeight << 1) + smallFontHeight) {
                                                        key6Pressed = true;
                                                    }
                                                    if (pointerX > codeLeft && pointerX < codeRight && pointerY > codeY - (smallFontHeight << 1) && pointerY < codeY + (smallFontHeight >> 1)) {
                                                        key2Pressed = true;
                                                    }
                                                    if (pointerX > codeLeft && pointerX < codeRight && pointerY > codeY + bigFontHeight - (smallFontHeight >> 1) && pointerY < codeY + bigFontHeight + (smallFontHeight << 1)) {
                                                        key8Pressed = true;
                                                    }
                                                }
                                            }
                                        } else if (state == 35) {
                                            // player profile: name, flag, country and four stat rows
                                            drawTitleBar(g, getString(180), false);
                                            int top = 5 + smallFontHeight + (smallFontHeight >> 1);
                                            g.setClip(0, 0, width, height);
                                            byte margin = smallFontHeight;
                                            // The label column fits the widest of strings 124 to
                                            // 127. The value column fits the widest of strings 129
                                            // to 132 and of string 128 followed by three "W".
                                            int labelWidth = measureText(getString(124), 1, false) > measureText(getString(126), 1, false)
                                                    ? measureText(getString(124), 1, false) : measureText(getString(126), 1, false);
                                            int labelWidth2 = measureText(getString(125), 1, false) > labelWidth ? measureText(getString(125), 1, false) : labelWidth;
                                            int maxLabelWidth = measureText(getString(127), 1, false) > labelWidth2 ? measureText(getString(127), 1, false) : labelWidth2;
                                            int valueWidth = 0;
                                            for (int row = 0; row < 4; row++) {
                                                valueWidth = measureText(getString(row + 129), 0, true) > valueWidth ? measureText(getString(row + 129), 0, true) : valueWidth;
                                            }
                                            int maxValueWidth = measureText(getString(128) + " WWW", 0, true) > valueWidth
                                                    ? measureText(getString(128) + " WWW", 0, true) : valueWidth;
                                            int rowWidth;
                                            // On short screens the value prints on the label's
                                            // line after a single space, so only a short sample
                                            // width is reserved.
                                            if (height < 160) {
                                                rowWidth = maxLabelWidth + measureText(" L3", 1, false);
                                            } else {
                                                rowWidth = maxLabelWidth + maxValueWidth;
                                            }
                                            int boxWidth = measureText(playerName, 1, false) > rowWidth ? measureText(playerName, 1, false) : rowWidth;
                                            // Centres a box of width boxWidth + 2 * margin.
                                            int boxX = width - boxWidth - (margin << 1) >> 1;
                                            int headBoxHeight = (smallFontHeight << 1) + bigFontHeight + smallFontHeight - 6;
                                            if (flagsLayer != null) {
                                                headBoxHeight += flagsLayer.getFrameHeight(0);
                                            }
                                            int statRowHeight = (smallFontHeight << 1) + 1 + bigFontHeight - 6;
                                            if (height < 160) {
                                                statRowHeight = (smallFontHeight << 1) - 6;
                                            }
                                            // Five gaps share the leftover height: one above the
                                            // header box and one above each of the four rows.
                                            // Height 320, bottom bar 30, top 20, header 60 and
                                            // rows of 30 leave 90, giving a gap of 18. On short
                                            // screens the result can be negative and the boxes
                                            // overlap.
                                            int gap = (height - bottomBarHeight - top - headBoxHeight - (statRowHeight << 2)) / 5;
                                            int headTop = top - 2 + gap;
                                            drawFocusBox(g, boxX, headTop + 3, boxWidth + (margin << 1), headBoxHeight);
                                            int lineY = headTop + smallFontHeight;
                                            drawText(g, playerName, boxX + (boxWidth - measureText(playerName, 0, true) >> 1) + margin, lineY, 0,
                                                    editState[0] == 0 ? 4 : 0, 0, 0);
                                            if (flagsLayer != null) {
                                                int flagX = boxX + (boxWidth + (margin << 1) - flagsLayer.getWidth(0) >> 1);
                                                int flagY = lineY + (bigFontHeight + (smallFontHeight >> 2));
                                                // countryIndex indexes FLAG_FRAME, so it must be 0 to
                                                // 12.
                                                flagsLayer.draw(g, flagX, flagY, FLAG_FRAME[countryIndex]);
                                                lineY = flagY + (flagsLayer.getFrameHeight(0) + (smallFontHeight >> 2));
                                            }
                                            drawText(g, getLine(countryIndex, false),
                                                    boxX + (boxWidth - measureText(getLine(countryIndex, false), 1, false) >> 1) + margin, lineY, 1,
                                                    8 + (editState[0] == 0 ? 4 : 0), 0, 0);
                                            for (int row = 0; row < 4; row++) {
                                                int rowTop = headTop + gap + headBoxHeight + (statRowHeight + gap) * row;
                                                drawFocusBox(g, boxX, rowTop + 3, boxWidth + (margin << 1), statRowHeight);
                                                int textY = rowTop + (smallFontHeight >> 1);
                                                textY++;
                                                drawText(g, getString(row + 124) + ":", boxX + margin, textY, 1, 8, 0, 0);
                                                // Rows read skillLevels 1, 0, 4 and 3 in that
                                                // order. Rows 0 to 2 print the string at 129 +
                                                // value, while row 3 prints the number itself.
                                                int stat = skillLevels[1];
                                                if (row == 1) {
                                                    stat = skillLevels[0];
                                                } else if (row == 2) {
                                                    stat = skillLevels[4];
                                                } else if (row == 3) {
                                                    stat = skillLevels[3];
                                                }
                                                String valuePrefix;
                                                if (height < 160) {
                                                    valuePrefix = " ";
                                                } else {
                                                    valuePrefix = getString(128);
                                                    textY += smallFontHeight + 1;
                                                }
                                                String valueText;
                                                if (row == 3) {
                                                    valueText = valuePrefix + " " + stat;
                                                } else {
                                                    valueText = valuePrefix + " " + getString(stat + 129);
                                                }
                                                drawText(g, valueText, boxX + margin + boxWidth - measureText(valueText, 0, true), textY, 0, 0, 0, 0);
                                            }
                                        }
                                    } else {
                                        int top = 5 + bigFontHeight + (bigFontHeight >> 1);
                                        drawTitleBar(g, state == 52 ? getString(25) : getString(24), false);
                                        drawFocusBox(g, sideMargin >> 1, top + buttonHeight, width - sideMargin, height - bottomBarHeight - top - (bigFontHeight >> 1) - (buttonHeight << 1));
                                        paintList(g);
                                        if (bannerImage != null) {
                                            // Screen 52 reads achievements (10 entries) and the
                                            // other screen reads trophies (3 entries), so
                                            // selectedIndex must be below the matching length.
                                            boolean marked = state == 52 ? achievements[selectedIndex] : trophies[selectedIndex];
                                            int imageY = top + (buttonHeight + (bigFontHeight << 1) + 3);
                                            g.setClip(0, 0, width, height);
                                            if (marked) {
                                                g.drawImage(bannerImage, width - bannerImage.getWidth() >> 1, imageY, Graphics.TOP | Graphics.LEFT);
                                            }
                                        }
                                        bodyText.paint(g);
                                    }
                                } else {
                                    drawTitleBar(g, "", false);
                                    drawFocusBox(g, sideMargin >> 1, bigFontHeight, width - sideMargin, height - bottomBarHeight - bigFontHeight - (bigFontHeight >> 1));
                                    paintList(g);
                                    if (state == 86 || state == 84) {
                                        int nameY = (bigFontHeight << 1) + bigFontHeight;
                                        // courseIndex must be a valid row of both courseNames and
                                        // courseData. Column 3 of the stats row gives the flag
                                        // value.
                                        String courseName = courseNames[courseIndex];
                                        int nameX = width - measureText(courseName, 1, false) >> 1;
                                        if (flagsLayer != null) {
                                            int flagGap = smallFontHeight >> 1;
                                            // The name moves right by half of the flag width plus
                                            // the gap, so the flag, gap and name stay centred
                                            // together. The flag is drawn to the left of the name.
                                            nameX += flagsLayer.getWidth(0) + flagGap >> 1;
                                            // Aligns the flag's bottom with the bottom of a text
                                            // line smallFontHeight high.
                                            flagsLayer.draw(g, nameX - flagsLayer.getWidth(0) - flagGap, nameY + (smallFontHeight - flagsLayer.getFrameHeight(0)),
                                                    FLAG_FRAME[courseData[courseIndex][3]]);
                                        }
                                        drawText(g, courseName, nameX, nameY, 1, 16, 0, 0);
                                    }
                                    int tableTop = bigFontHeight << 2;
                                    // Room for the table: 8 * bigFontHeight + bigFontHeight / 4.
                                    int tableHeight = (bigFontHeight << 1 << 2) + (bigFontHeight >> 2);
                                    int spacing = height - bottomBarHeight - bigFontHeight - tableTop - tableHeight >> 1;
                                    if (finalPlace == 1) {
                                        int contentHeight = tableHeight + (bigFontHeight << 2);
                                        if (bannerImage != null) {
                                            contentHeight += bannerImage.getHeight();
                                        }
                                        spacing = (height - bottomBarHeight - bigFontHeight - tableTop - contentHeight) / 3;
                                    }
                                    // not enough room for both parts: show them one at a time
                                    if (spacing < 6 && finalPlace == 1) {
                                        confirmActive = true;
                                        int contentHeight = (bigFontHeight << 1 << 2) + (bigFontHeight >> 2);
                                        spacing = height - bottomBarHeight - bigFontHeight - tableTop - contentHeight >> 1;
                                    }
                                    // Second page of the split layout: the table is hidden, and
                                    // the prompt and image are centred in the space it used.
                                    if (editState[0] == 1 && confirmActive) {
                                        int contentHeight = bigFontHeight << 2;
                                        if (bannerImage != null) {
                                            contentHeight += bannerImage.getHeight();
                                        }
                                        spacing = height - bottomBarHeight - bigFontHeight - tableTop - contentHeight >> 1;
                                    }
                                    int rowY = tableTop + spacing;
                                    if (editState[0] == 0) {
                                        drawText(g, getString(150), width - measureText(getString(150), 0, true) >> 1, rowY - 4, 0, 0, 0, 0);
                                        if (state == 67) {
                                            int[] columnFormats = {0, 1100, 0};
                                            drawTable(g, tableCells, sideMargin >> 1, rowY + bigFontHeight, width - sideMargin, (bigFontHeight + (bigFontHeight >> 1)) * 3,
                                                    false, playerPosition, 0, columnFormats);
                                        } else {
                                            drawTable(g, tableCells, sideMargin >> 1, rowY + bigFontHeight, width - sideMargin,
                                                    (bigFontHeight << 1) * 3 - (state == 84 ? bigFontHeight : -(bigFontHeight + (bigFontHeight >> 1) + 4)),
                                                    true, false, playerPosition, 1);
                                        }
                                        rowY += spacing + (bigFontHeight << 1 << 2) + (bigFontHeight >> 1);
                                    }
                                    // The prompt appears either on page 0 when everything fits, or
                                    // on page 1 when the layout was split.
                                    if (finalPlace == 1 && (editState[0] == 0 && !confirmActive || editState[0] == 1 && confirmActive)) {
                                        drawText(g, getString(135), width - measureText(getString(135), 0, true) >> 1, rowY, 0, 4, 0, 0);
                                        int imageY = rowY + (bigFontHeight << 1);
                                        if (bannerImage != null) {
                                            g.setClip(0, 0, width, height);
                                            g.drawImage(bannerImage, width - bannerImage.getWidth() >> 1, imageY, Graphics.TOP | Graphics.LEFT);
                                            imageY += bannerImage.getHeight() + bigFontHeight;
                                        }
                                        drawText(g, getString(217), width - measureText(getString(217), 1, false) >> 1, imageY, 1, 16, 0, 0);
                                    }
                                }
                            } else {
                                drawTitleBar(g, "", false);
                                drawFocusBox(g, sideMargin >> 1, bigFontHeight, width - sideMargin, height - bottomBarHeight - bigFontHeight - (bigFontHeight >> 1));
                                paintList(g);
                                if (state == 65) {
                                    drawTable(g, tableCells, sideMargin >> 1, bigFontHeight << 2, width - sideMargin,
                                            height - bottomBarHeight - (bigFontHeight << 2) - bigFontHeight - (bigFontHeight >> 1), true, true, playerPosition, 3);
                                } else if (state != 64 && state != 81) {
                                    drawTable(g, tableCells, sideMargin >> 1, bigFontHeight << 2, width - sideMargin,
                                            height - bottomBarHeight - (bigFontHeight << 2) - bigFontHeight - (bigFontHeight >> 1), true, true, playerPosition, 0);
                                } else {
                                    int[] columnFormats = {0, 1100, 0};
                                    drawTable(g, tableCells, sideMargin >> 1, bigFontHeight << 2, width - sideMargin,
                                            height - bottomBarHeight - (bigFontHeight << 2) - bigFontHeight - (bigFontHeight >> 1), true, playerPosition, 0, columnFormats);
                                }
                            }
                        } else {
                            drawTitleBar(g, "", false);
                            if (state == 58) {
                                // On screen 58 the list cursor drives courseIndex during paint. On
                                // screen 66 the value left from earlier is used, and it must be a
                                // valid row of courseNames and courseData.
                                courseIndex = selectedIndex;
                            }
                            drawFocusBox(g, sideMargin >> 1, bigFontHeight, width - sideMargin, height - bottomBarHeight - bigFontHeight - (bigFontHeight >> 1));
                            paintList(g);
                            int labelY = (bigFontHeight >> 1) + (bigFontHeight << 1) + (buttonHeight >> 3) + ((bigFontHeight >> 1) + (buttonHeight >> 3));
                            String countryLine = getLine(courseData[courseIndex][3], false);
                            drawText(g, countryLine, width - measureText(countryLine, 0, true) >> 1, labelY, 0, 0, 0, 0);
                            int flagY = labelY + (bigFontHeight + (bigFontHeight >> 2));
                            if (flagsLayer != null) {
                                flagsLayer.draw(g, width - flagsLayer.getWidth(0) >> 1, flagY, FLAG_FRAME[courseData[courseIndex][3]]);
                            }
                            // blinking marker for entries whose bit is not set in unlockedJumps
                            if (state == 58 && bannerImage != null && (unlockedJumps & 1 << courseIndex) == 0 && (frameCounter & 7) > 3) {
                                int markerY = bigFontHeight + 2;
                                // The clip is as wide as half the image and starts at the draw
                                // position, so only the left half of bannerImage is visible.
                                g.setClip(width - (bannerImage.getWidth() >> 1) >> 1, markerY, bannerImage.getWidth() >> 1,
                                        bannerImage.getHeight());
                                g.drawImage(bannerImage, width - (bannerImage.getWidth() >> 1) >> 1, markerY, Graphics.TOP | Graphics.LEFT);
                            }
                            bodyText.paint(g);
                            if (confirmActive) {
                                // The content is set only while hasContent is false, so it is not
                                // rebuilt on every frame.
                                if (!hasContent) {
                                    setContent(getString(197), getString(146), "ICON8");
                                }
                                paintContent(g);
                            }
                        }
                    } else {
                        int titleId = 15;
                        switch (state) {
                            case 50:
                                titleId = 28;
                                break;
                            case 54:
                                titleId = 27;
                                break;
                            case 78:
                                titleId = 138;
                                break;
                            default:
                                break;
                        }
                        if (state == 55) {
                            switch (playMode) {
                                case 4:
                                    titleId = 89;
                                    break;
                                case 7:
                                    titleId = 213;
                                    break;
                                case 8:
                                    titleId = 212;
                                    break;
                                case 9:
                                    titleId = 214;
                                    break;
                                default:
                                    break;
                            }
                        }
                        drawTitle(g, titleId == -1 ? "" : getString(titleId));
                        paintList(g);
                    }
                } else {
                    int top = headerHeight;
                    if (height < 160) {
                        top = 8;
                        drawTitleBar(g, getString(16), false);
                    } else {
                        drawTitle(g, getString(16));
                    }
                    drawFocusBox(g, sideMargin >> 1, top + bigFontHeight + (bigFontHeight >> 1), width - sideMargin, height - (top + bigFontHeight + bigFontHeight) - bottomBarHeight);
                    bodyText.paint(g);
                }
            } else {
                // name, flag and color selection (or team size selection on screen 79)
                drawTitleBar(g, state == 33 ? getString(115) : getString(138), false);
                int contentTop = 5 + smallFontHeight;
                String nameSample = "WWWWWWWWWWWW";
                // The column is as wide as the widest of string 108, twelve "W", "< string 113 >",
                // string 184 and buttonHeight, plus 4 below.
                int widthWithName = measureText(getString(108), 1, false) > measureText(nameSample, 1, false) ? measureText(getString(108), 1, false) : measureText(nameSample, 1, false);
                int widthWithColour = measureText("< " + getString(113) + " >", 1, false) > widthWithName ? measureText("< " + getString(113) + " >", 1, false) : widthWithName;
                int widthWithFlag = measureText(getString(184), 1, false) > widthWithColour ? measureText(getString(184), 1, false) : widthWithColour;
                int columnWidth = buttonHeight > widthWithFlag ? buttonHeight : widthWithFlag;
                columnWidth += 4;
                int halfMargin = smallFontHeight >> 1;
                // Left edge that centres the column box, whose width is columnWidth + 2 * halfMargin.
                int columnX = width - columnWidth - (halfMargin << 1) >> 1;
                String slotText = "";
                int nameBoxHeight = (smallFontHeight << 2) + smallFontHeight + (smallFontHeight >> 1) - 4;
                int flagBoxHeight = (smallFontHeight << 2) + smallFontHeight - 4;
                if (flagsLayer != null) {
                    flagBoxHeight += flagsLayer.getFrameHeight(0);
                }
                int colourBoxHeight = (smallFontHeight << 2) + smallFontHeight - 4;
                // Three boxes leave four gaps of free height, one above each box and one below the
                // last.
                int boxGap = (height - bottomBarHeight - contentTop - nameBoxHeight - flagBoxHeight - colourBoxHeight) >> 2;
                // Lowered by one only after the gap is computed, so the gap keeps its value.
                contentTop--;

                if (state == 79 && editPlayer == 0) {
                    int countBoxHeight = bigFontHeight << 2;
                    int countBoxOffset = (height - bottomBarHeight - contentTop - countBoxHeight) >> 1;
                    drawFocusBox(g, columnX, contentTop + countBoxOffset + 2, columnWidth + (halfMargin << 1), countBoxHeight);
                    int countShift = 0;
                    if (measureText(getString(224), 1, false) < columnWidth) {
                        drawText(g, getString(224),
                                columnX + (columnWidth - measureText(getString(224), 1, false) >> 1) + halfMargin,
                                contentTop + countBoxOffset + smallFontHeight, 1, 8 + (editState[0] == 0 ? 4 : 0), 0, 0);
                    } else {
                        // Assumes the label wraps to at least two lines, and only the first two
                        // are drawn.
                        String[] strings = wrapLines(getString(224), columnWidth - 2, 16, 1);
                        drawText(g, strings[0],
                                columnX + (columnWidth - measureText(strings[0], 1, false) >> 1) + halfMargin,
                                contentTop + countBoxOffset + smallFontHeight - 5, 1, 8 + (editState[0] == 0 ? 4 : 0), 0, 0);
                        drawText(g, strings[1],
                                columnX + (columnWidth - measureText(strings[1], 1, false) >> 1) + halfMargin,
                                contentTop + countBoxOffset + (smallFontHeight << 1) - 5, 1, 8 + (editState[0] == 0 ? 4 : 0), 0, 0);
                        countShift = smallFontHeight >> 1;
                    }
                    // Pushes the team size down by half a line when the label took two lines,
                    // plus one pixel in both cases.
                    countShift++;
                    drawText(g, "" + playerCount, columnX + (columnWidth - measureText("" + playerCount, 0, true) >> 1) + halfMargin,
                            contentTop + countBoxOffset + countBoxHeight - smallFontHeight - bigFontHeight + countShift, 0, (editState[0] == 0 ? 4 : 0), 0, 0);
                    int countLeft = columnX + smallFontHeight + (columnWidth >> 1) - measureText("W", 1, true);
                    int countRight = columnX + smallFontHeight + (columnWidth >> 1);
                    // The arrows blink: visible when the low three bits of frameCounter are 4 to
                    // 7.
                    if (editState[0] == 0 && (frameCounter & 7) > 3) {
                        // The arrows hint at stepping only within 2 to 4. Pointer hits below are
                        // set regardless of the bounds.
                        if (playerCount > 2) {
                            drawText(g, "<", countLeft - 10 - measureText("<", 0, true), contentTop + countBoxOffset + countBoxHeight - smallFontHeight - bigFontHeight + countShift, 0, 4, 0, 0);
                        }
                        if (playerCount < 4) {
                            drawText(g, ">", countRight + 10 + measureText(">", 0, true), contentTop + countBoxOffset + countBoxHeight - smallFontHeight - bigFontHeight + countShift, 0, 4, 0, 0);
                        }
                    }
                    if (armed) {
                        armed = false;
                        if (pointerX < countLeft && pointerY > contentTop + countBoxOffset && pointerY < contentTop + countBoxOffset + countBoxHeight) {
                            key4Pressed = true;
                        }
                        if (pointerX > countRight && pointerY > contentTop + countBoxOffset && pointerY < contentTop + countBoxOffset + countBoxHeight) {
                            key6Pressed = true;
                        }
                    }
                } else {
                    drawFocusBox(g, columnX, contentTop + boxGap + 2, columnWidth + (halfMargin << 1), nameBoxHeight);
                    drawText(g, getString(108), columnX + (columnWidth - measureText(getString(108), 1, false) >> 1) + halfMargin, contentTop + boxGap + smallFontHeight, 1, 8 + (editState[0] == 0 ? 4 : 0), 0, 0);

                    // Ten name slots, and nameChars must hold at least 10 chars. Spaces show as
                    // "-" so empty slots stay visible.
                    for (int slot = 0; slot < 10; slot++) {
                        if (' ' == nameChars[slot]) {
                            slotText = "-";
                        } else {
                            slotText = "" + nameChars[slot];
                        }
                        drawText(g, slotText, columnX + halfMargin + (columnWidth - measureText(nameSample, 1, false) >> 1) + measureText("W", 1, false) + (slot * (1 + measureText("W", 0, false))), contentTop + boxGap + (smallFontHeight << 1) + smallFontHeight, 0, 8, 0, 0);
                    }
                    int nameLeft = columnX + halfMargin + (columnWidth - measureText(nameSample, 1, false) >> 1) + measureText("W", 1, false);
                    int nameRight = columnX + halfMargin + (columnWidth - measureText(nameSample, 1, false) >> 1) + measureText("W", 1, false) + (10 * (1 + measureText("W", 0, false)));
                    if (editState[0] == 0 && (frameCounter & 7) > 3) {
                        drawText(g, "<", nameLeft - 10, contentTop + boxGap + (smallFontHeight << 1) + smallFontHeight, 0, 8, 0, 0);
                        drawText(g, ">", nameRight + 10 - measureText(">", 1, false), contentTop + boxGap + (smallFontHeight << 1) + smallFontHeight, 0, 8, 0, 0);
                    }

                    if (armed && editState[0] == 0) {
                        armed = false;
                        if (pointerX < nameLeft && pointerY > contentTop + boxGap + (smallFontHeight << 1) && pointerY < contentTop + boxGap + (smallFontHeight << 1) + (smallFontHeight * 3)) {
                            key4Pressed = true;
                        }
                        if (pointerX > nameRight && pointerY > contentTop + boxGap + (smallFontHeight << 1) && pointerY < contentTop + boxGap + (smallFontHeight << 1) + (smallFontHeight * 3)) {
                            key6Pressed = true;
                        }
                        if (pointerX > nameLeft && pointerX < nameRight && pointerY > contentTop + boxGap + (smallFontHeight << 1) - (smallFontHeight << 1) && pointerY < contentTop + boxGap + (smallFontHeight << 1) + smallFontHeight) {
                            key2Pressed = true;
                        }
                        if (pointerX > nameLeft && pointerX < nameRight && pointerY > contentTop + boxGap + (smallFontHeight << 1) + (smallFontHeight << 1) && pointerY < contentTop + boxGap + (smallFontHeight << 1) + (smallFontHeight << 2) + smallFontHeight) {
                            key8Pressed = true;
                        }
                    }
                    if (editState[0] == 0 && (frameCounter & 7) > 3) {
                        // The caret sits under slot cursor, centred in a cell as wide as "W".
                        drawText(g, "{", columnX + halfMargin + (columnWidth - measureText(nameSample, 1, false) >> 1) + measureText("W", 1, false) + (measureText("W", 0, false) >> 1) - (measureText("}", 0, false) >> 1) + (cursor * (1 + measureText("W", 0, false))), contentTop + boxGap + (smallFontHeight * 3) + smallFontHeight + 2, 1, 8 + (editState[0] == 0 ? 4 : 0), 0, 0);
                    }

                    drawFocusBox(g, columnX, contentTop + (boxGap << 1) + nameBoxHeight + 2, columnWidth + (halfMargin << 1), flagBoxHeight);
                    int flagLabelY = contentTop + (boxGap << 1) + nameBoxHeight + smallFontHeight;
                    drawText(g, getString(184), columnX + (columnWidth - measureText(getString(184), 1, false) >> 1) + halfMargin, flagLabelY, 1, 8 + (editState[0] == 1 ? 4 : 0), 0, 0);

                    int flagTextY = flagLabelY + smallFontHeight;
                    int flagLeft = columnX + (columnWidth >> 1);
                    if (flagsLayer != null) {
                        // The flag index editState[2] goes through FLAG_FRAME, so it must be 0 to
                        // 12.
                        flagLeft = columnX + (columnWidth + (halfMargin << 1) - flagsLayer.getWidth(FLAG_FRAME[editState[2]]) >> 1);
                        int flagTop = flagTextY + (smallFontHeight >> 1);
                        flagsLayer.draw(g, flagLeft, flagTop, FLAG_FRAME[editState[2]]);
                        if (editState[0] == 1 && (frameCounter & 7) > 3) {
                            drawText(g, "<", flagLeft - 20, flagTop + (flagsLayer.getFrameHeight(0) - smallFontHeight >> 1), 0, 8 + (editState[0] == 1 ? 4 : 0), 0, 0);
                            drawText(g, ">", flagLeft + flagsLayer.getWidth(FLAG_FRAME[editState[2]]) + 20 - measureText(">", 1, false), flagTop + (flagsLayer.getFrameHeight(0) - smallFontHeight >> 1), 0, 8 + (editState[0] == 1 ? 4 : 0), 0, 0);
                        }
                        flagTextY = flagTop + ((smallFontHeight >> 1) + flagsLayer.getFrameHeight(0));
                    }

                    drawText(g, getLine(editState[2], false), columnX + (columnWidth - measureText(getLine(editState[2], false), 1, false) >> 1) + halfMargin, flagTextY, 1, 8 + (editState[0] == 1 ? 4 : 0), 0, 0);

                    if (armed && editState[0] == 1) {
                        armed = false;
                        if (pointerX < flagLeft && pointerY > contentTop + (boxGap << 1) + nameBoxHeight + 2 && pointerY < contentTop + (boxGap << 1) + nameBoxHeight + 2 + flagBoxHeight) {
                            key4Pressed = true;
                        }
                        if (pointerX > flagLeft + flagsLayer.getWidth(FLAG_FRAME[editState[2]]) && pointerY > contentTop + (boxGap << 1) + nameBoxHeight + 2 && pointerY < contentTop + (boxGap << 1) + nameBoxHeight + 2 + flagBoxHeight) {
                            key6Pressed = true;
                        }
                    }

                    drawFocusBox(g, columnX, contentTop + (boxGap << 1) + boxGap + nameBoxHeight + flagBoxHeight + 2, columnWidth + (halfMargin << 1), colourBoxHeight);
                    int colourLabelY = contentTop + (boxGap << 1) + boxGap + nameBoxHeight + flagBoxHeight + smallFontHeight;
                    drawText(g, getString(113), columnX + (columnWidth - measureText(getString(113), 1, false) >> 1) + halfMargin, colourLabelY, 1, 8 + (editState[0] == 2 ? 4 : 0), 0, 0);
                    int swatchY = colourLabelY + (smallFontHeight + (smallFontHeight >> 1));

                    // The swatch is as wide as a flag frame when flags exist, otherwise 3 *
                    // bigFontHeight.
                    int swatchWidth = bigFontHeight * 3;
                    if (flagsLayer != null) {
                        swatchWidth = flagsLayer.getWidth(0);
                    }

                    g.setClip(0, 0, width, height);
                    int swatchHeight = smallFontHeight + (smallFontHeight >> 1);
                    drawFocusBox(g, columnX + halfMargin + (columnWidth - swatchWidth >> 1), swatchY, swatchWidth - 1, swatchHeight - 1);
                    // editState[1] picks a pair from barColorDark and barColorLight and must be 0
                    // to 4.
                    g.setColor(barColorDark[editState[1]]);
                    g.fillRect(columnX + halfMargin + (columnWidth - swatchWidth >> 1), swatchY, swatchWidth, swatchHeight);
                    g.setColor(barColorLight[editState[1]]);
                    // The swatch is dark on the left half and light on the right. A gradient over
                    // the middle half blends the two.
                    g.fillRect(columnX + halfMargin + (columnWidth - swatchWidth >> 1) + (swatchWidth >> 1), swatchY, swatchWidth >> 1, swatchHeight);
                    BarPainter.fillGradient(g, columnX + halfMargin + (columnWidth - swatchWidth >> 1) + (swatchWidth >> 2), swatchY, swatchWidth >> 1, swatchHeight, barColorDark[editState[1]], barColorLight[editState[1]], false);
                    if (editState[0] == 2 && (frameCounter & 7) > 3) {
                        drawText(g, "<", columnX + halfMargin + (columnWidth - swatchWidth >> 1) - 20, swatchY + (smallFontHeight >> 2), 0, 8 + (editState[0] == 2 ? 4 : 0), 0, 0);
                        drawText(g, ">", columnX + halfMargin + (columnWidth - swatchWidth >> 1) + swatchWidth + 20 - measureText(">", 1, false), swatchY + (smallFontHeight >> 2), 0, 8 + (editState[0] == 2 ? 4 : 0), 0, 0);
                    }

                    if (armed && editState[0] == 2) {
                        armed = false;
                        if (pointerX < columnX + halfMargin + (columnWidth - swatchWidth >> 1) && pointerY > contentTop + (boxGap << 1) + boxGap + nameBoxHeight + flagBoxHeight && pointerY < contentTop + (boxGap << 1) + boxGap + nameBoxHeight + flagBoxHeight + colourBoxHeight) {
                            key4Pressed = true;
                        }
                        if (pointerX > columnX + halfMargin + (columnWidth - swatchWidth >> 1) + swatchWidth && pointerY > contentTop + (boxGap << 1) + boxGap + nameBoxHeight + flagBoxHeight && pointerY < contentTop + (boxGap << 1) + boxGap + nameBoxHeight + flagBoxHeight + colourBoxHeight) {
                            key6Pressed = true;
                        }
                    }
                }
            }
        } else {
            // splash screens 1 and 2
            g.setColor(16316663);
            g.fillRect(0, 0, width, height);

            if (logoImage != null) {
                g.drawImage(logoImage, width - logoImage.getWidth() >> 1, height - logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            } else {
                String logoText = "NORTHWIND STUDIO";
                if (state == 1) {
                    logoText = "BLUEHARBOR PUBLISHING";
                }
                drawText(g, logoText, width - measureText(logoText, 1, false) >> 1, height - smallFontHeight >> 1, 1, 20, 0, 0);
            }
        }
        if (state != 30 && state != 70) {
            if (state == 9) {
                drawTitle(g, getString(9));
                paintList(g);
            } else if (state == 7) {
                // Later drawing in this frame is limited to the bottom bar until something resets
                // the clip.
                g.setClip(0, height - bottomBarHeight, width, bottomBarHeight);
            }
        } else {
            drawTitle(g, "");
            if (state == 70) {
                bodyText.paint(g);
            } else {
                // The lines are rewrapped every frame and stacked upwards from the anchor. With 3
                // lines and smallFontHeight 12, the step is 16 and the lines start at anchor - 48,
                // - 32 and - 16.
                dialogLines = wrapLines(titleText, width - (sideMargin >> 1), 16, 1);
                for (int i = 0; i < dialogLines.length; i++) {
                    drawText(g, dialogLines[i], (width - measureText(dialogLines[i], 1, false)) >> 1, (state == 30 ? height >> 1 : height - bottomBarHeight) - smallFontHeight - 4 - ((dialogLines.length - 1) * (smallFontHeight + 4)) + ((smallFontHeight + 4) * i), 1, 16, 0, 0);
                }
                paintList(g);
            }
        }
        // Screens 10 and 11 never show the achievement popup. On the other screens the confirm
        // content takes priority over the popup while confirmActive is set.
        if (!confirmActive || state == PAUSE_MENU || state == 11) {
            if (newRewards && state != PAUSE_MENU && state != 11) {
                if (!hasContent) {
                    // The content is set only while hasContent is false, so it is not rebuilt on
                    // every frame.
                    setContent(getString(145), rewardText, "ICON11");
                }
                paintContent(g);
            }
        } else {
            paintContent(g);
        }

        if (softKeysShown) {
            // The labels are drawn with the full-screen clip, whatever clip earlier drawing left.
            g.setClip(0, 0, width, height);
            // The modal variant repaints the bar background and a one-pixel top line before the
            // labels.
            if (isModal) {
                g.setColor(colors[1]);
                g.fillRect(0, height - bottomBarHeight, width, bottomBarHeight);
                g.setColor(0x010101);
                g.fillRect(0, height - bottomBarHeight, width, 1);

                g.setColor(colors[2]);

                g.setClip(0, height - bottomBarHeight, width, bottomBarHeight);
                if (panelImage != null) {
                    for (int i = 0; i < width; i += panelImage.getWidth()) {
                        g.drawImage(panelImage, i, height - bottomBarHeight, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // Centres the label line in the bar. A bar of 30 with smallFontHeight 12 puts text 9
            // pixels down, plus one.
            int y = height - bottomBarHeight + ((bottomBarHeight - smallFontHeight) >> 1);
            y++;
            if (actionLabel != "") {
                drawText(g, actionLabel, 4, y, 1, 20, 0, 0);
            }
            if (altActionLabel != "") {
                drawText(g, altActionLabel, -4, y, 1, 20, 2, width - measureText(altActionLabel, 1, false));
            }
            if (centerLabel != "") {
                drawText(g, centerLabel, width - measureText(centerLabel, 1, false) >> 1, y, 1, 20, 0, 0);
            }

        }
        // Cleared at the end of every frame, so a pointer press is turned into key4Pressed,
        // key6Pressed, key2Pressed or key8Pressed only by the frame that paints its hit areas. The
        // hit areas are computed from this frame's layout. A press that no branch tests is dropped.
        armed = false;

    }

    public final void reset()

    {
        // The pointer flags are cleared along with the base state, so an earlier tap does not act
        // on the next screen.
        super.reset();
        armed = false;
        wasPointerDown = false;
    }

    public final void setupMenu(int posX, int posY, int width, int height, String labels[], int spacing, int charGap,

                            int normal, int selected, int align, int startIndex,

                            int reserveSpace, Image image, Image selectedImage, boolean tile,

                            int mode)

    {
        // Rows are laid out in place, with no slide-in.
        setupListMenu(posX, posY, width, height, labels, spacing, charGap, normal, selected, align,
                 startIndex, image, selectedImage, tile, mode, false);
    }

    private void setupListMenu(int posX, int posY, int width, int height, String labels[], int spacing, int charGap, int normal, int selected, int align, int startIndex, Image image, Image selectedImage, boolean tile, int mode, boolean slideIn)

    {
        listX = posX;
        listY = posY;
        listWidth = width;
        listHeight = height;
        letterSpacing = charGap;
        normalStyle = normal;
        selectedStyle = selected;
        rowSpacing = spacing;
        items = labels;
        alignment = align;
        textX = null;
        textWidths = null;
        if(mode == 1 && image == null)
        {
            // Without an image, mode 1 quadruples the spacing between rows.
            rowSpacing = (spacing << 2);
        }
        layoutMode = mode;
        if(layoutMode == 0)
        {
            // leave room for the "<" and ">" arrows
            listX += measureText("< ", letterSpacing, normalStyle <= 4);
            listWidth = listWidth - measureText("< ", letterSpacing, normalStyle <= 4) - measureText(" >", letterSpacing, normalStyle <= 4);
        }
        menuButton = image;
        menuButtonActive = selectedImage;
        tiled = tile;
        if(normal < 8)
        {
            lineHeight = bigFontHeight;
        }
        else
        {
            lineHeight = smallFontHeight;
        }
        rowHeight = lineHeight + rowSpacing;
        if(menuButton != null)
        {
            // If the row image is narrower than the text area, the area shrinks to the image width
            // minus bigFontHeight and stays centred. For w=200, image 150 and font 10, this
            // gives w=140 and x += 30.
            if(menuButton.getWidth() - bigFontHeight < listWidth)
            {
                listX += (listWidth - menuButton.getWidth() + bigFontHeight) >> 1;
                listWidth = menuButton.getWidth() - bigFontHeight;
            }
            rowX = listX + ((listWidth - menuButton.getWidth()) >> 1);
            // Centres one text line inside the row image. For an image height of 30 and a font
            // height of 12, the offset is 9.
            textYOffset = (menuButton.getHeight() - (normalStyle > 4 ? smallFontHeight : bigFontHeight)) >> 1;
            rowHeight = menuButton.getHeight() + rowSpacing;
            if(tiled)
            {
                // In tiled mode the row is built from slices a third of the text width wide,
                // starting at x.
                tileWidth = listWidth / 3;
                rowX = listX;
            }
        }
        else if(menuButtonActive != null)
        {
            rowX = listX + ((listWidth - menuButtonActive.getWidth()) >> 1);
            textYOffset = (menuButtonActive.getHeight() - (normalStyle > 4 ? smallFontHeight : bigFontHeight)) >> 1;
            rowHeight = menuButtonActive.getHeight() + rowSpacing;
            if(tiled)
            {
                tileWidth = listWidth / 3;
                rowX = listX;
            }
        }
        else
        {
            rowX = listX;
            textYOffset = 0;
        }
        // rows start off screen to the right and slide in, each one a little later
        slideOffsets = new int[items.length];
        for(int i = 0; i < slideOffsets.length; i++)
        {
            if(slideIn)
            {
                // For width 240 and x 20, row 0 starts 220 px to the right, row 1 starts 250
                // px and row 2 starts 280 px.
                slideOffsets[i] = (this.width - listX) + ((this.width >> 3) * i);
            }
            else
            {
                slideOffsets[i] = 0;
            }
        }
        marqueeStart = 0;
        marqueeSpeed = marqueeStep;
        marqueeOffset = 0;
        marqueeTimer = 0;
        selectedIndex = startIndex;
        visibleCount = 0;
        firstVisible = 0;
        textX = new int[items.length];
        textWidths = new int[items.length];
        // Two line heights are held back for the scroll arrows drawn above and below the list. For
        // example, listHeight=200, lineHeight=12, rowHeight=20 gives (200-24)/20 = 8 rows.
        visibleCount = listHeight - (lineHeight << 1);
        visibleCount /= rowHeight;
        visibleCount = visibleCount >= items.length ? items.length : visibleCount;
        // If exactly one item would be hidden, all items are shown instead of scrolling. With 9
        // items and 8 rows fitting, all 9 are shown.
        if(visibleCount + 1 == items.length)
        {
            visibleCount = items.length;
        }
        // The list is centred vertically. Adding rowSpacing back removes the trailing gap under
        // the last row: 8 rows of 20 with spacing 4 in h=200 gives y + 22.
        listTop = listY + ((listHeight - (visibleCount * rowHeight) + rowSpacing) >> 1);
        if(layoutMode == 0)
        {
            // Mode 0 shows only the selected item, so its single row is centred.
            listTop = listY + ((listHeight - rowHeight) >> 1);
        }
        for(int i = 0; i < items.length; i++)
        {
            String label = items[i];
            int ellipsisWidth = measureText("...", letterSpacing, normalStyle <= 4);
            // textWidths keeps the full width even when the label is clipped, because the marquee
            // needs it. textX is computed from the clipped label.
            textWidths[i] = measureText(label, letterSpacing, normalStyle < 8);
            if(textWidths[i] >= listWidth)
            {
                label = new StringBuffer().append(clipText(label, 0, letterSpacing, normalStyle, listWidth - ellipsisWidth)).append("...").toString();
            }
            if(alignment == 1)
            {
                textX[i] = listX + ((listWidth - measureText(label, letterSpacing, normalStyle < 8)) >> 1);
            }
            else if(alignment == 2)
            {
                textX[i] = listX + listWidth - measureText(label, letterSpacing, normalStyle < 8);
            }
            else
            {
                textX[i] = listX;
            }
        }
        if(selectedIndex >= items.length)
        {
            selectedIndex = 0;
        }
        // The window starts at the selection, pulled back so it does not run past the end. For 10
        // items, 4 rows and start 8, firstVisible becomes 6.
        if(selectedIndex >= visibleCount)
        {
            firstVisible = selectedIndex;
            if(firstVisible + visibleCount >= items.length)
            {
                firstVisible = items.length - visibleCount;
            }
        }
    }

    private void setMenuLabel(int index, String text)

    {
        // Indexes at or beyond the end are ignored. Width and x position are recomputed the same
        // way setupListMenu does.
        if(index >= items.length)
        {
            return;
        }
        items[index] = text;
        int ellipsisWidth = measureText("...", letterSpacing, normalStyle <= 4);
        textWidths[index] = measureText(text, letterSpacing, normalStyle < 8);
        if(textWidths[index] >= listWidth)
        {
            text = new StringBuffer().append(clipText(text, 0, letterSpacing, normalStyle, listWidth - ellipsisWidth)).append("...").toString();
        }
        if(alignment == 1)
        {
            textX[index] = listX + ((listWidth - measureText(text, letterSpacing, normalStyle < 8)) >> 1);
        }
        else if(alignment == 2)
        {
            textX[index] = listX + listWidth - measureText(text, letterSpacing, normalStyle < 8);
        }
        else
        {
            textX[index] = listX;
        }
    }

    public final void handleInput()

    {
        if(layoutMode == 0)
        {
            // Taps count within two big-font heights above or below the row, and within two of
            // the left or right edge.
            if(armed && pointerY > (listY - (bigFontHeight << 1)) && pointerY < (listY + rowHeight + (bigFontHeight << 1)))
            {
                if(pointerX < (listX + (bigFontHeight << 1)))
                {
                    key4Pressed = true;
                }
                else if(pointerX > (listX - (bigFontHeight << 1) + listWidth))
                {
                    key6Pressed = true;
                }
            }
            // Left wins when both directions arrive in the same tick. Every flag is cleared once
            // handled, so one press moves the selection by one.
            if(!key4Pressed && !leftPressed)
            {
                if(key6Pressed || rightPressed)
                {
                    key6Pressed = false;
                    rightPressed = false;
                    // The sound plays only when the selection will actually move, never at either
                    // end.
                    if(items.length > 1 && selectedIndex < items.length - 1 && state != 69 && state != PAUSE_MENU)
                    {
                        playSound(8);
                    }
                    // Any change of selection restarts the marquee from the beginning of the
                    // label.
                    selectedIndex++;
                    marqueeTimer = 0;
                    marqueeOffset = 0;
                    marqueeSpeed = marqueeStep;
                    if(selectedIndex >= items.length)
                    {
                        selectedIndex = items.length - 1;
                    }
                }
            }
            else
            {
                key4Pressed = false;
                leftPressed = false;
                if(items.length > 1 && selectedIndex > 0 && state != 69 && state != PAUSE_MENU)
                {
                    playSound(8);
                }
                selectedIndex--;
                marqueeTimer = 0;
                marqueeOffset = 0;
                marqueeSpeed = marqueeStep;
                if(selectedIndex < 0)
                {
                    selectedIndex = 0;
                }
            }
        }
        else
        {
            if(pointerDown)
            {
                // Each row's hit band is shifted up by half the spacing, so the gap is shared
                // between neighbouring rows.
                for(int i = 0; i < visibleCount; i++)
                {
                    if(pointerY >= listTop + i * rowHeight - (rowSpacing >> 1) && pointerY <= listTop + (i + 1) * rowHeight - (rowSpacing >> 1))
                    {
                        selectedIndex = i + firstVisible;
                    }
                }
            }
            else if(wasPointerDown && !pointerDown && pointerX > listX && pointerX < (listX + listWidth) && pointerY > listTop && pointerY < (listTop + (visibleCount * rowHeight)))
            {
                firePressed = true;
            }
            if(armed && visibleCount < items.length)
            {
                // taps just above or below the list scroll it
                if(pointerY < listTop && pointerY > (listTop - (bigFontHeight << 1)))
                {
                    key2Pressed = true;
                    armed = false;
                }
                if(pointerY > ((listTop + (visibleCount * rowHeight)) - bigFontHeight) && pointerY < ((listTop + (visibleCount * rowHeight)) + bigFontHeight))
                {
                    key8Pressed = true;
                    armed = false;
                }
            }
            if(armed && pointerX > listX && pointerX < (listX + listWidth) && pointerY > listTop && pointerY < (listTop + (visibleCount * rowHeight)))
            {
                firePressed = true;
                armed = false;
            }
            if(!upPressed && !key2Pressed)
            {
                if(downPressed || key8Pressed)
                {
                    downPressed = false;
                    key8Pressed = false;
                    if(items.length > 1 && selectedIndex < items.length - 1 && state != 69 && state != PAUSE_MENU)
                    {
                        playSound(8);
                    }
                    selectedIndex++;
                    marqueeTimer = 0;
                    marqueeOffset = 0;
                    marqueeSpeed = marqueeStep;
                    // Scroll one row once the selection passes the bottom of the window. Past the
                    // last item, both the selection and the window are pinned to the end.
                    if(selectedIndex - firstVisible >= visibleCount)
                    {
                        firstVisible++;
                    }
                    if(selectedIndex >= items.length)
                    {
                        selectedIndex = items.length - 1;
                        firstVisible = items.length - visibleCount;
                    }
                    if(selectedIndex >= (firstVisible + visibleCount))
                    {
                        selectedIndex = firstVisible + visibleCount - 1;
                    }
                }
            }
            else
            {
                upPressed = false;
                key2Pressed = false;
                if(items.length > 1 && selectedIndex > 0 && state != 69 && state != PAUSE_MENU)
                {
                    playSound(8);
                }
                selectedIndex--;
                marqueeTimer = 0;
                marqueeOffset = 0;
                marqueeSpeed = marqueeStep;
                // This mirrors the down case: scroll up one row, and pin both values to 0 before
                // the first item.
                if(selectedIndex < firstVisible)
                {
                    firstVisible--;
                }
                if(selectedIndex < 0)
                {
                    selectedIndex = 0;
                    firstVisible = 0;
                }
                if(selectedIndex < firstVisible)
                {
                    selectedIndex = firstVisible;
                }
            }
        }
        // Slide-in easing works in three stages. First it moves a tenth of the screen per tick,
        // then it halves while above 2, then it steps down by one to exactly 0. At width 240 this
        // means steps of 24.
        for(int i = 0; i < slideOffsets.length; i++)
        {
            if(slideOffsets[i] > (width / 10))
            {
                slideOffsets[i] -= width / 10;
            }
            else if(slideOffsets[i] > 2)
            {
                slideOffsets[i] = slideOffsets[i] / 2;
            }
            else if(slideOffsets[i] > 0)
            {
                slideOffsets[i]--;
            }
        }
        // scroll a too-long selected label back and forth after a pause
        if(textWidths[selectedIndex] > listWidth)
        {
            // The selected label waits marqueeDelay ticks, then moves marqueeStep px per tick. It
            // reverses at either end and pauses again. For a 300 px label in w=200, the offset
            // swings between 0 and about -100.
            if(marqueeTimer++ > marqueeDelay)
            {
                marqueeOffset -= marqueeSpeed;
                if((marqueeSpeed > 0 && marqueeOffset < -(textWidths[selectedIndex] - listWidth)) || (marqueeSpeed < 0 && marqueeOffset > 0))
                {
                    marqueeSpeed = -marqueeSpeed;
                    marqueeTimer = 0;
                }
            }
        }
    }

    public final void paintList(Graphics g)

    {
        if(layoutMode == 0)
        {
            String s = items[selectedIndex];
            int shift = 0;
            if(textWidths[selectedIndex] > listWidth)
            {
                shift = findCharOffset(s, marqueeOffset, letterSpacing, normalStyle);
                s = clipText(items[selectedIndex], marqueeOffset, letterSpacing, normalStyle, listWidth);
            }
            drawText(g, s, textX[selectedIndex] + shift, listTop, letterSpacing, selectedStyle, 0, 0);
            // (frameCounter & 7) > 3 is true for 4 of every 8 ticks, so the arrows blink. Each
            // arrow appears only if there is more in its direction.
            if((frameCounter & 7) > 3 && selectedIndex != 0)
            {
                drawText(g, "<", listX - measureText("< ", letterSpacing, normalStyle <= 4), listTop, 0, normalStyle, 0, 0);
            }
            if((frameCounter & 7) > 3 && items.length - 1 > selectedIndex)
            {
                drawText(g, ">", listX + listWidth + measureText(" ", letterSpacing, normalStyle <= 4), listTop, 0, normalStyle, 0, 0);
            }
        }
        else
        {
            for(int row = 0; row < visibleCount; row++)
            {
                int index = firstVisible + row;
                int rowY = listTop + row * rowHeight;
                String label = items[index];
                int shift = 0;
                if(textWidths[index] > listWidth)
                {
                    if(index == selectedIndex)
                    {
                        shift = findCharOffset(label, marqueeOffset, letterSpacing, normalStyle);
                        label = clipText(items[index], marqueeOffset, letterSpacing, normalStyle, listWidth);
                    }
                    else
                    {
                        // Unselected long labels are re-clipped here with "..." on every frame,
                        // since items keeps the full text.
                        label = new StringBuffer().append(clipText(label, 0, letterSpacing, normalStyle, listWidth - measureText("...", letterSpacing, normalStyle <= 4))).append("...").toString();
                    }
                }
                if(index == selectedIndex)
                {
                    drawHighlight(g, rowX - slideOffsets[index], rowY, menuButtonActive, true);
                    drawText(g, label, textX[index] + shift + slideOffsets[index], rowY + textYOffset, letterSpacing, selectedStyle, 0, 0);
                }
                else
                {
                    drawHighlight(g, rowX - slideOffsets[index], rowY, menuButton, false);
                    drawText(g, label, textX[index] + slideOffsets[index], rowY + textYOffset, letterSpacing, normalStyle, 0, 0);
                }
            }

            if(firstVisible > 0 && (frameCounter & 7) > 3)
            {
                if(arrowAreaWidth == -1)
                {
                    drawText(g, "{", listX + ((listWidth - measureText("{", letterSpacing, normalStyle <= 4)) >> 1), listTop - lineHeight, 0, normalStyle, 0, 0);
                }
                else
                {
                    drawText(g, "{", (listX + listWidth) - (arrowAreaWidth >> 1) - (measureText("{", letterSpacing, normalStyle <= 4) >> 1), listTop - lineHeight, 0, normalStyle, 0, 0);
                }
            }
            if(firstVisible + visibleCount < items.length && (frameCounter & 7) > 3)
            {
                if(arrowAreaWidth == -1)
                {
                    drawText(g, "}", listX + ((listWidth - measureText("{", letterSpacing, normalStyle <= 4)) >> 1), listTop + visibleCount * rowHeight - rowSpacing, 0, normalStyle, 0, 0);
                }
                else
                {
                    drawText(g, "}", (listX + listWidth) - (arrowAreaWidth >> 1) - (measureText("{", letterSpacing, normalStyle <= 4) >> 1), listTop + visibleCount * rowHeight - rowSpacing, 0, normalStyle, 0, 0);
                }
            }
        }
    }

    private void drawHighlight(Graphics g, int px, int py, Image img, boolean highlight)

    {
        if(img == null)
        {
            // The image branches leave the clip narrowed, so the full screen is restored before
            // the drawn box.
            g.setClip(0, 0, width, height);
            if(highlight)
            {
                // The box reaches 8 px past the text area on each side, with light edges at top
                // and left and dark edges at bottom and right.
                BarPainter.fillGradient(g, px - 8, py - (rowSpacing >> 2) - 1, listWidth + 16, rowHeight - (rowSpacing >> 1), 5210515, 15660021, true);
            }
            g.setColor(5810106);
            g.fillRect(px - 8, py - (rowSpacing >> 2) - 1, listWidth + 16, 2);
            g.fillRect(px - 8, py - (rowSpacing >> 2) - 1, 2, rowHeight - (rowSpacing >> 1));
            g.setColor(2713218);
            g.fillRect(px - 8, (py - (rowSpacing >> 2)) - (rowSpacing >> 1) + rowHeight - 1, listWidth + 16, 2);
            g.fillRect((px + 8) + listWidth - 2, (py - (rowSpacing >> 2)) - 1 + 2, 2, (rowHeight - (rowSpacing >> 1)) - 2);
            return;
        }
        if(tiled)
        {
            // left cap, repeated middle slices, then right cap
            g.setClip(px - tileWidth, py, tileWidth, img.getHeight());
            // The clip shows only the first tileWidth columns of the image as the left cap.
            g.drawImage(img, px - tileWidth, py, Graphics.TOP | Graphics.LEFT);
            int next;
            for(int i = 0; i < listWidth; i = (next = i + tileWidth) > listWidth ? next - listWidth : next)
            {
                g.setClip(px + i, py, tileWidth, img.getHeight());
                // Shifting the image left by tileWidth makes each clip window show its columns
                // from tileWidth onward as a middle slice.
                g.drawImage(img, px + i - tileWidth, py, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(listX + listWidth, py, tileWidth, img.getHeight());
            // Aligned so the clip at the right edge shows the image's last tileWidth columns as
            // the right cap.
            g.drawImage(img, (listX + listWidth) - (img.getWidth() - tileWidth), py, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setClip(px, py, img.getWidth(), img.getHeight());
            g.drawImage(img, px, py, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void prepareMenu(int id)

    {
        // The first matching id wins. An id that is not found selects index 0.
        for(int i = 0; i < menuActions.length; i++)
        {
            if(menuActions[i] == id)
            {
                menuSelection = i;
                return;
            }
        }

        menuSelection = 0;
    }
}
