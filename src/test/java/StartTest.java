/*
 * Starts the MIDlet on a 240 by 320 canvas and checks that frames advance. It then checks that a
 * saved setting reads back in a new GameScreen.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest
{
    @Test
    public void theMidletShowsTheCanvasRunsFramesAndKeepsSettings()
    {
        GameScreen game = Emulator.start();
        assertEquals( 240, game.width );
        assertEquals( 320, game.height );
        Emulator.waitState( 1 );
        int frames = game.frameCounter;
        Emulator.sleep( 20 * BaseCanvas.frameMillis );
        assertTrue( game.frameCounter > frames );

        game.writeSetting( 739, 1234 );
        game.saveSettings();
        // The new instance sees 1234 only if saveSettings stored it.
        assertEquals( 1234, new GameScreen().readSetting( 739 ) );
    }
}
