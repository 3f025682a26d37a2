import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the in-game part.
 */
public class Match
{
    public int mode;

    public Match( GameScreen screen )
    {
    }

    public void start( int mode, int a, int b, int c, boolean flag, int pos, int d, int e )
    {
    }

    public void loadPart( int step )
    {
    }

    public void update()
    {
    }

    public void setMode( int mode )
    {
        this.mode = mode;
    }

    public void stop()
    {
    }

    public void paint( Graphics g )
    {
    }
}
