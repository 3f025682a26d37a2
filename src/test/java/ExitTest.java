/*
 * Drives the game from the main menu to the buy screen 70 and on to screen 69. It checks that the
 * MIDlet is still current there and is gone about a hundred frames later.
 */
import static org.junit.Assert.*;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void exitGoesThroughTheBuyScreenToTheExitScreenWhichEnds()
    {
        GameScreen game = Emulator.toMainMenu( false );
        Emulator.press( Emulator.RIGHT_SOFT );
        Emulator.waitState( 30 );
        Emulator.choose( 70 );
        Emulator.waitState( 70 );
        Emulator.press( Emulator.RIGHT_SOFT );
        Emulator.waitState( 69 );
        assertTrue( MIDletBridge.getCurrentMIDlet() instanceof GameMidlet );
        // A hundred frames plus a second of margin: by then the exit screen must have ended the
        // MIDlet, so it is no longer current.
        Emulator.sleep( 100 * BaseCanvas.frameMillis + 1000 );
        assertFalse( MIDletBridge.getCurrentMIDlet() instanceof GameMidlet );
    }
}
