import javax.microedition.lcdui.Graphics;

/**
 * A text box drawn with the canvas fonts.
 */
public class Menu
{
    public Menu( GameScreen screen )
    {
    }

    public void setText( String text, int x, int y, int w, int h, int font, int gap, int mode, int unused )
    {
    }

    public void setText( String text )
    {
    }

    public void update()
    {
    }

    public void reset()
    {
    }

    public void paint( Graphics g )
    {
    }

    public int getContentHeight( boolean centred )
    {
        return 0;
    }
}
