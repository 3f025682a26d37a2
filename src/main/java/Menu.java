import javax.microedition.lcdui.Graphics;

/**
 * A text box drawn with the canvas fonts. Text taller than the box scrolls one line at a time
 * with up/down or by dragging, and only whole lines inside the box are drawn.
 */
public class Menu
{
    private GameScreen canvas;
    private String text;
    private String[] lines;
    private int x;
    private int y;
    private int w;
    private int h;
    private int font;
    private int gap;
    private int mode;
    int top;
    private int repeat;
    private boolean dragging;
    private int dragY;

    public Menu( GameScreen screen )
    {
        canvas = screen;
    }

    public void setText( String text, int x, int y, int w, int h, int font, int gap, int mode, int unused )
    {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.font = font;
        this.gap = gap;
        this.mode = mode;
        this.text = null;
        setText( text );
    }

    public void setText( String text )
    {
        if( lines != null && text.equals( this.text ) )
        {
            return;
        }
        this.text = text;
        lines = canvas.wrapLines( text, w, font, gap );
        top = 0;
    }

    private int pitch()
    {
        return ( font <= 4 ? canvas.bigFontHeight : canvas.smallFontHeight ) + 5;
    }

    int maxTop()
    {
        int shown = ( h - pitch() + 5 ) / pitch() + 1;
        int max = lines.length - ( shown < 1 ? 1 : shown );
        return max > 0 ? max : 0;
    }

    public void update()
    {
        if( lines == null )
        {
            return;
        }
        int step = ( canvas.downPressed || canvas.key8Pressed ? 1 : 0 ) - ( canvas.upPressed || canvas.key2Pressed ? 1 : 0 );
        // One line per press; a held key repeats every fourth frame
        if( step != 0 )
        {
            if( repeat == 0 )
            {
                top += step;
            }
            repeat = ( repeat + 1 ) & 3;
        }
        else
        {
            repeat = 0;
        }
        int py = canvas.pointerY;
        if( !canvas.pointerDown )
        {
            dragging = false;
        }
        else if( !dragging && canvas.pointerX >= x && canvas.pointerX < x + w && py >= y && py < y + h )
        {
            dragging = true;
            dragY = py;
        }
        // Dragging up by one line pitch shows the next line
        while( dragging && dragY - py >= pitch() )
        {
            top++;
            dragY -= pitch();
        }
        while( dragging && py - dragY >= pitch() )
        {
            top--;
            dragY += pitch();
        }
        int max = maxTop();
        top = top > max ? max : top < 0 ? 0 : top;
    }

    public void reset()
    {
        update();
    }

    public void paint( Graphics g )
    {
        if( lines == null )
        {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int ly = getContentHeight( true );
        // drawText clips each glyph itself, so only lines wholly inside the box are drawn
        for( int i = top; i < lines.length && ly + pitch() - 5 <= y + h; i++ )
        {
            if( mode == 1 )
            {
                canvas.drawText( g, lines[ i ], x, ly, gap, font, 1, w - canvas.measureText( lines[ i ], gap, font <= 4 ) );
            }
            else
            {
                canvas.drawText( g, lines[ i ], x, ly, gap, font, 0, 0 );
            }
            ly += pitch();
        }
        g.setClip( cx, cy, cw, ch );
    }

    /** The y of the first text line: the box top, moved down to centre a short text in mode 1. */
    public int getContentHeight( boolean centred )
    {
        int used = lines == null ? 0 : lines.length * pitch() - 5;
        if( centred && mode == 1 && used < h )
        {
            return y + ( ( h - used ) >> 1 );
        }
        return y;
    }
}
