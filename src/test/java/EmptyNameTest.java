/*
 * Checks that confirming an empty name restores the default name, both as the player name and in
 * the ten setting slots from 50 on, padded with spaces.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class EmptyNameTest
{
    @Test
    public void anEmptyNameFallsBackToTheDefaultName()
    {
        GameScreen game = Emulator.toMainMenu( false );
        Emulator.choose( 54 );
        Emulator.waitState( 33 );
        String defaultName = game.getString( 133 );
        // the first move clears all but the letter under the cursor; then step it to blank
        for( int c = defaultName.charAt( 0 ); c >= 'A'; c-- )
        {
            Emulator.press( Emulator.UP );
        }
        // For a first letter P the loop presses UP 16 times, so 17 in all.
        Emulator.press( Emulator.UP );
        Emulator.press( Emulator.FIRE );
        Emulator.press( Emulator.FIRE );
        Emulator.press( Emulator.FIRE );
        Emulator.waitState( 11 );
        assertEquals( defaultName, game.playerName );
        for( int i = 0; i < 10; i++ )
        {
            // Each slot holds one character.
            assertEquals( i < defaultName.length() ? defaultName.charAt( i ) : ' ', game.readSetting( 50 + i ) );
        }
    }
}
