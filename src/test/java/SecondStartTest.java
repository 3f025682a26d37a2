import static org.junit.Assert.*;
import org.junit.Test;

public class SecondStartTest
{
    @Test
    public void aStoredLanguageSkipsTheLanguageList()
    {
        GameScreen game = Emulator.start();
        Emulator.waitState( 1 );
        // the settings a first start in French leaves
        game.writeSetting( 1, 1 );
        game.writeSetting( 2, 1 );
        while( game.state != 6 )
        {
            assertTrue( game.state == 1 || game.state == 2 );
            Emulator.sleep( 1 );
        }
        Emulator.waitState( 6 );
        Emulator.choose( 2 );
        Emulator.waitState( 8 );
        assertEquals( "JOUEUR", game.getString( 133 ) );
    }
}
