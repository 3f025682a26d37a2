/*
 * Declines the exit question, follows the demo's link item to screen 70 and back, then accepts the
 * exit and takes the buy screen's link. The printout of the opened address is caught from
 * System.out to show that the page was requested before the MIDlet ended.
 */
import static org.junit.Assert.*;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class LinkExitTest
{
    @Test
    public void noStaysTheBuyScreenReturnsAndItsLinkOpensThePageAndEnds()
    {
        GameScreen game = Emulator.toMainMenu( false );
        Emulator.press( Emulator.RIGHT_SOFT );
        Emulator.waitState( 30 );
        Emulator.choose( 8 );                       // no
        Emulator.waitState( 8 );

        Emulator.choose( 71 );                      // the link item, in the demo
        Emulator.waitState( 70 );
        Emulator.press( Emulator.RIGHT_SOFT );
        Emulator.waitState( 8 );

        Emulator.choose( 22 );
        Emulator.waitState( 30 );
        Emulator.choose( 70 );                      // yes: the buy screen
        Emulator.waitState( 70 );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // With autoflush on, each println reaches out at once, so the printed address is there
        // after the one-second sleep.
        System.setOut( new PrintStream( out, true ) );
        Emulator.press( Emulator.LEFT_SOFT );
        Emulator.sleep( 1000 );
        // Restored before the asserts, so a failure message still reaches the real console.
        System.setOut( console );
        assertTrue( out.toString().indexOf( "URL: http://localhost/hilljump/" ) >= 0 );
        // After the page opens the game is left in state 71, and the MIDlet is no longer current.
        assertEquals( 71, game.state );
        assertFalse( MIDletBridge.getCurrentMIDlet() instanceof GameMidlet );
    }
}
