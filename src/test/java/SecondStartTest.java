/*
 * Writes the settings a first start in French would leave, plus setting 46, while the game is in
 * state 1. It then checks that startup passes only through states 1 and 2 to state 6, and that the
 * French text and the bonus flag carry through to the main menu.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class SecondStartTest
{
    @Test
    public void aStoredLanguageSkipsTheLanguageListAndTheBonusFlagIsKept()
    {
        GameScreen game = Emulator.start();
        Emulator.waitState( 1 );
        // the settings a first start in French leaves, and an unlocked bonus
        game.writeSetting( 1, 1 );
        game.writeSetting( 2, 1 );
        game.writeSetting( 0, 1 );
        game.writeSetting( 46, 1 );
        // Only states 1 and 2 may come before 6, so a detour to the language list fails this loop.
        while( game.state != 6 )
        {
            assertTrue( game.state == 1 || game.state == 2 );
            Emulator.sleep( 1 );
        }
        Emulator.waitState( 6 );
        Emulator.choose( 2 );
        Emulator.waitState( 8 );
        assertEquals( "JOUEUR", game.getString( 133 ) );
        assertTrue( game.bonusUnlocked );
        assertEquals( 1, game.readSetting( 46 ) );
    }
}
