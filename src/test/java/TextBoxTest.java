/*
 * Opens help topics 36 to 39 until one's body text is taller than its box. It then presses DOWN
 * more times than the text can scroll and checks that top rises by at most one line per press and
 * stops at maxTop.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class TextBoxTest
{
    @Test
    public void aLongHelpTextScrollsWithDownAndStopsAtItsEnd() throws Exception
    {
        GameScreen game = Emulator.toMainMenu( false );
        Emulator.choose( 14 );
        Emulator.waitState( 14 );
        // open the first help topic whose text is taller than its box
        Menu box = null;
        // Topics whose text fits are closed with RIGHT_SOFT to return to the help list before the
        // next one is tried.
        for( int topic = 36; topic <= 39 && box == null; topic++ )
        {
            Emulator.choose( topic );
            Emulator.waitState( topic );
            Menu shown = (Menu) Emulator.field( "bodyText" );
            if( shown.maxTop() > 0 )
            {
                box = shown;
            }
            else
            {
                Emulator.press( Emulator.RIGHT_SOFT );
                Emulator.waitState( 14 );
            }
        }
        assertNotNull( "no help text is taller than its box", box );
        int end = box.maxTop();
        assertEquals( 0, box.top );
        int last = 0;
        // The five extra presses check that scrolling stops at the end.
        for( int i = 0; i < end + 5; i++ )
        {
            Emulator.press( Emulator.DOWN );
            // Each press moves top by 0 or 1 and never past end.
            assertTrue( box.top >= last && box.top <= last + 1 && box.top <= end );
            last = box.top;
        }
        assertEquals( "scrolls to the last line and stays there", end, box.top );
        Emulator.press( Emulator.UP );
        // One UP then moves back by one line.
        assertEquals( end - 1, box.top );
    }
}
