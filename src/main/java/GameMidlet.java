/*
 * On the first startApp, creates the canvas, hands it this MIDlet, starts the game, makes it
 * current and starts its loop; a later startApp only makes the same canvas current again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one GameScreen, made current, with its frame loop.
 */
public class GameMidlet extends MIDlet
{
    private GameScreen screen;

    protected void startApp()
    {
        if( screen == null )
        {
            screen = new GameScreen();
            screen.setMidlet( this );
            screen.startGame();
            Display.getDisplay( this ).setCurrent( screen );
            screen.startLoop( this );
        }
        else
        {
            Display.getDisplay( this ).setCurrent( screen );
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp( boolean unconditional )
    {
    }
}
