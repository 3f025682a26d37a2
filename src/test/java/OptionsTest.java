/*
 * Edits one rival's name in the screen-72 table from the options and checks it in a ten-slot
 * stored record. It then answers the action-73 question with no and yes, and does the same with
 * the action-80 question for team settings 140, 189 and 190. Each question comes up as state 30
 * and returns to options state 9.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class OptionsTest
{
    @Test
    public void rivalNamesAreEditedAndRestoredAndTheTeamIsReset()
    {
        GameScreen game = Emulator.toMainMenu( false );
        Emulator.choose( 9 );
        Emulator.waitState( 9 );

        Emulator.choose( 72 );
        Emulator.waitState( 72 );
        Emulator.press( Emulator.DOWN );
        // The row selected after one DOWN; its table cell shows the edited name afterwards.
        int row = game.playerPosition;
        Emulator.press( Emulator.FIRE );            // edit the row's name
        // selectedIndex is 1 while the name is edited and back to 0 once it is saved.
        assertEquals( 1, game.selectedIndex );
        Emulator.press( Emulator.DOWN );
        Emulator.press( Emulator.FIRE );            // save it
        assertEquals( 0, game.selectedIndex );
        int rival = -1;
        // Each of the 49 rivals has ten setting slots starting at 250. A first slot other than -1
        // and 0 marks a stored name, and the last such rival is kept.
        for( int i = 0; i < 49; i++ )
        {
            if( game.readSetting( 250 + 10 * i ) != -1 && game.readSetting( 250 + 10 * i ) != 0 )
            {
                rival = i;
            }
        }
        assertTrue( "a rival's name is stored", rival >= 0 );
        String edited = game.playerNames[ rival ];
        // The first stored slot holds the name's first character.
        assertEquals( edited.charAt( 0 ), game.readSetting( 250 + 10 * rival ) );
        // The table's second column for that row must end with '+' followed by the edited name.
        assertTrue( game.tableCells[ 1 ][ row ].endsWith( "+" + edited ) );
        Emulator.press( Emulator.RIGHT_SOFT );
        Emulator.waitState( 9 );

        Emulator.choose( 73 );
        Emulator.waitState( 30 );
        Emulator.choose( 9 );                       // no
        Emulator.waitState( 9 );
        assertEquals( edited, game.playerNames[ rival ] );
        Emulator.choose( 73 );
        Emulator.waitState( 30 );
        Emulator.choose( 73 );                      // yes
        Emulator.waitState( 9 );
        assertFalse( edited.equals( game.playerNames[ rival ] ) );
        // Yes clears the stored slot to -1, and the name differs from the edited one again.
        assertEquals( -1, game.readSetting( 250 + 10 * rival ) );

        // Nonzero values are written first so the reset has something to clear.
        game.writeSetting( 140, 1 );
        game.writeSetting( 189, 3 );
        game.writeSetting( 190, 40 );
        Emulator.choose( 80 );
        Emulator.waitState( 30 );
        Emulator.press( Emulator.RIGHT_SOFT );      // no
        Emulator.waitState( 9 );
        // Declining leaves setting 140 as it was written.
        assertEquals( 1, game.readSetting( 140 ) );
        Emulator.choose( 80 );
        Emulator.waitState( 30 );
        Emulator.choose( 80 );
        Emulator.waitState( 9 );
        assertEquals( 0, game.readSetting( 140 ) );
        assertEquals( 0, game.readSetting( 189 ) );
        assertEquals( 0, game.readSetting( 190 ) );
    }
}
