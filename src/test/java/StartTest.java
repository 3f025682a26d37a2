import static org.junit.Assert.*;
import org.junit.Test;

public class StartTest
{
    @Test
    public void theMidletMakesTheCanvasCurrentAndRunsFrames()
    {
        GameScreen game = Emulator.start();
        assertTrue( game.width == 240 && game.height == 320 );
        Emulator.sleep( 500 );
        assertTrue( game.state >= 1 );
        assertTrue( game.frameCounter > 0 );
    }
}
