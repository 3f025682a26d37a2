/*
 * Covers the game with a form and then shows it again. On the main menu nothing changes, but
 * during a match the game stays suspended in state 11 until FIRE leads to state 10.
 */
import static org.junit.Assert.*;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class SuspendTest
{
    /** Another screen comes up over the game, as a call would, then the game comes back. */
    private static void interrupt( GameScreen game )
    {
        Display display = Display.getDisplay( MIDletBridge.getCurrentMIDlet() );
        display.setCurrent( new Form( "call" ) );
        // 300 ms on each side gives the canvas time to be hidden and shown again.
        Emulator.sleep( 300 );
        display.setCurrent( game );
        Emulator.sleep( 300 );
    }

    @Test
    public void aHiddenMatchShowsTheSuspendTextThenThePauseMenuAndAMenuStays()
    {
        GameScreen game = Emulator.toMainMenu( false );
        interrupt( game );
        assertFalse( game.suspended );
        assertEquals( 8, game.state );

        Emulator.choose( 60 );
        Emulator.waitState( 58 );
        Emulator.press( Emulator.FIRE );
        Emulator.waitState( 11 );
        // The interruption comes thirty frames into the match.
        Emulator.sleep( 30 * BaseCanvas.frameMillis );
        interrupt( game );
        assertTrue( game.suspended );
        Emulator.sleep( 20 * BaseCanvas.frameMillis );
        // It is still suspended twenty frames later, so the match waits for a key instead of
        // resuming by itself.
        assertTrue( game.suspended && game.state == 11 );
        Emulator.press( Emulator.FIRE );
        Emulator.waitState( 10 );
        assertFalse( game.suspended );
    }
}
