import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;

/**
 * Starts the game under MicroEmulator's headless device and drives it as a player would.
 */
public final class Emulator
{
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static GameScreen game;

    private Emulator()
    {
    }

    /** Starts the MIDlet once per VM and returns its canvas once it is current. */
    public static GameScreen start()
    {
        if( game != null )
        {
            return game;
        }
        BaseCanvas.frameMillis = 5;
        final String[] args = { "--resizableDevice", "240", "320", "--appclassloader", "system",
                "--propertiesjad", System.getProperty( "jad", "src/main/jad/hilljump.jad" ), "GameMidlet" };
        Thread thread = new Thread()
        {
            public void run()
            {
                org.microemu.app.Headless.main( args );
            }
        };
        thread.setDaemon( true );
        thread.start();
        long end = System.currentTimeMillis() + 20000;
        while( game == null && System.currentTimeMillis() < end )
        {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if( midlet != null && Display.getDisplay( midlet ).getCurrent() instanceof GameScreen )
            {
                game = (GameScreen) Display.getDisplay( midlet ).getCurrent();
            }
            sleep( 20 );
        }
        if( game == null )
        {
            throw new AssertionError( "the game did not become current" );
        }
        return game;
    }

    public static void sleep( long ms )
    {
        try
        {
            Thread.sleep( ms );
        }
        catch( InterruptedException e )
        {
            throw new RuntimeException( e );
        }
    }

    /** Waits until the canvas shows the screen, built. */
    public static void waitState( int state )
    {
        long end = System.currentTimeMillis() + 20000;
        while( !( game.state == state && game.ready ) )
        {
            if( System.currentTimeMillis() > end )
            {
                throw new AssertionError( "expected screen " + state + ", still on " + game.state );
            }
            sleep( 5 );
        }
        sleep( 5 * BaseCanvas.frameMillis );
    }

    /** Waits until n more frames have run (the counter stands still on the pause menu). */
    public static void frames( int n )
    {
        for( int i = 0; i < n; i++ )
        {
            int counter = game.frameCounter;
            for( int t = 0; t < 100 && counter == game.frameCounter; t++ )
            {
                sleep( 2 );
            }
        }
    }

    /** Presses and releases a key, then lets the frames that act on it finish. */
    public static void press( int keyCode )
    {
        game.keyPressed( keyCode );
        game.keyReleased( keyCode );
        frames( 4 );
    }

    /** Moves the list selection onto the row whose action is id, then fires it. */
    public static void choose( int id )
    {
        int row = -1;
        for( int i = 0; i < game.menuActions.length && row < 0; i++ )
        {
            row = game.menuActions[ i ] == id ? i : -1;
        }
        if( row < 0 )
        {
            throw new AssertionError( "no row " + id + " on screen " + game.state );
        }
        for( int i = 0; i < 20 && game.selectedIndex != row; i++ )
        {
            press( game.selectedIndex < row ? DOWN : UP );
        }
        if( game.selectedIndex != row )
        {
            throw new AssertionError( "row " + id + " could not be selected on screen " + game.state );
        }
        press( FIRE );
    }

    /** First start: logos, the first language, the sound answer, loading, the main menu. */
    public static GameScreen toMainMenu( boolean sound )
    {
        start();
        waitState( 3 );
        choose( 0 );
        waitState( 6 );
        choose( sound ? 0 : 2 );
        waitState( 8 );
        return game;
    }

    /** Reads a private field of the canvas. */
    public static Object field( String name ) throws Exception
    {
        java.lang.reflect.Field f = GameScreen.class.getDeclaredField( name );
        f.setAccessible( true );
        return f.get( game );
    }

    public static void tap( int x, int y )
    {
        game.pointerPressed( x, y );
        sleep( 3 * BaseCanvas.frameMillis );
        game.pointerReleased( x, y );
        sleep( 6 * BaseCanvas.frameMillis );
    }
}
