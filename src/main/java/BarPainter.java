import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws frames of a flag strip (twelve equal frames in one row) and colour gradients.
 */
public class BarPainter
{
    private static final int FRAMES = 12;

    private Image strip;

    public BarPainter( GameScreen screen )
    {
    }

    public void load( String name, Image img )
    {
        strip = img;
    }

    public void release()
    {
        strip = null;
    }

    public int getWidth( int frame )
    {
        return strip.getWidth() / FRAMES;
    }

    public int getFrameHeight( int frame )
    {
        return strip.getHeight();
    }

    /** Draws the frame clipped to its cell, as drawText draws a glyph. */
    public void draw( Graphics g, int x, int y, int frame )
    {
        int w = getWidth( frame );
        g.setClip( x, y, w, strip.getHeight() );
        g.drawImage( strip, x - frame * w, y, Graphics.TOP | Graphics.LEFT );
    }

    /** Fills the rectangle blending from one colour to the other, top to bottom when vertical. */
    public static void fillGradient( Graphics g, int x, int y, int w, int h, int from, int to, boolean vertical )
    {
        int steps = vertical ? h : w;
        for( int i = 0; i < steps; i++ )
        {
            int r = blend( from >> 16, to >> 16, i, steps );
            int gr = blend( from >> 8, to >> 8, i, steps );
            int b = blend( from, to, i, steps );
            g.setColor( r, gr, b );
            if( vertical )
            {
                g.fillRect( x, y + i, w, 1 );
            }
            else
            {
                g.fillRect( x + i, y, 1, h );
            }
        }
    }

    private static int blend( int from, int to, int i, int steps )
    {
        from &= 0xff;
        to &= 0xff;
        return steps > 1 ? from + ( to - from ) * i / ( steps - 1 ) : from;
    }
}
