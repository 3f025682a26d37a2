import static org.junit.Assert.*;
import java.lang.reflect.Field;
import org.junit.Test;

public class TextBoxTest
{
    private static Menu bodyText( GameScreen game ) throws Exception
    {
        Field f = GameScreen.class.getDeclaredField( "bodyText" );
        f.setAccessible( true );
        return (Menu) f.get( game );
    }

    @Test
    public void aLongHelpTextScrollsWithDownAndStopsAtItsEnd() throws Exception
    {
        GameScreen game = Emulator.toMainMenu( false );
        Emulator.choose( 14 );
        Emulator.waitState( 14 );
        // open the first help topic whose text is taller than its box
        Menu box = null;
        for( int topic = 36; topic <= 39 && box == null; topic++ )
        {
            Emulator.choose( topic );
            Emulator.waitState( topic );
            if( bodyText( game ).maxTop() > 0 )
            {
                box = bodyText( game );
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
        for( int i = 0; i < end + 5; i++ )
        {
            Emulator.press( Emulator.DOWN );
            assertTrue( box.top >= last && box.top <= last + 1 && box.top <= end );
            last = box.top;
        }
        assertEquals( "scrolls to the last line and stays there", end, box.top );
        Emulator.press( Emulator.UP );
        assertEquals( end - 1, box.top );
    }
}
