/*
 * Checks the settings a first start leaves, then picks action 1 from the language list reached
 * through the options. It checks that setting 2 becomes 1 and that string 22 no longer reads as
 * before.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class FirstStartTest
{
    @Test
    public void firstStartReachesTheMainMenuAndTheLanguageCanChange()
    {
        GameScreen game = Emulator.toMainMenu( false );
        assertEquals( 1, game.readSetting( 0 ) );
        assertEquals( 1, game.readSetting( 1 ) );
        assertEquals( 0, game.readSetting( 2 ) );
        // Kept so it can be compared with the same string after the language changes.
        String english = game.getString( 22 );

        Emulator.choose( 9 );
        Emulator.waitState( 9 );
        Emulator.choose( 3 );
        Emulator.waitState( 3 );
        Emulator.choose( 1 );
        Emulator.waitState( 9 );
        assertEquals( 1, game.readSetting( 2 ) );
        assertFalse( english.equals( game.getString( 22 ) ) );
    }
}
