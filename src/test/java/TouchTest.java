/*
 * Drives the game by pointer. Taps on the bottom bar act as soft keys, a tap on a menu row selects
 * and fires it, and a drag on the screen-72 table moves the selected position by three rows.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class TouchTest
{
    /**
     * Returns the int held in the named field, or element index of it when the field holds an int
     * array.
     */
    private static int field( String name, int index ) throws Exception
    {
        Object value = Emulator.field( name );
        return value instanceof int[] ? ( (int[]) value )[ index ] : ( (Integer) value ).intValue();
    }

    @Test
    public void softKeyTapsListTapsAndTableDrags() throws Exception
    {
        GameScreen game = Emulator.toMainMenu( false );
        // Five pixels above the bottom edge, inside the soft-key bar.
        int bar = game.height - 5;
        Emulator.tap( game.width - 20, bar );       // right third of the bottom bar
        Emulator.waitState( 30 );
        Emulator.tap( game.width - 20, bar );
        Emulator.waitState( 8 );

        // a tap on the options row selects and fires it
        int row = 0;
        while( game.menuActions[ row ] != 9 )
        {
            row++;
        }
        // Screen y of row 0 is the list top minus the rows scrolled off. For example, listTop 60,
        // firstVisible 2 and rowHeight 20 give 20, and the tap then lands in the middle of the
        // chosen row.
        int top = field( "listTop", 0 ) - field( "firstVisible", 0 ) * field( "rowHeight", 0 );
        Emulator.tap( game.width / 2, top + row * field( "rowHeight", 0 ) + field( "rowHeight", 0 ) / 2 );
        Emulator.waitState( 9 );

        Emulator.choose( 72 );
        Emulator.waitState( 72 );
        // Ten pixels into the table bounds and two big-font lines above their bottom edge.
        int x = field( "bounds", 0 ) + 10, y = field( "bounds", 1 ) + field( "bounds", 3 ) - 2 * game.bigFontHeight;
        int step = game.tableRowHeight;
        int position = game.playerPosition;
        game.pointerPressed( x, y );
        // Three upward drag steps of one row height plus a pixel each, with frames between them so
        // each step is handled; the position must then be three rows further on.
        for( int i = 1; i <= 3; i++ )
        {
            Emulator.sleep( 4 * BaseCanvas.frameMillis );
            game.pointerDragged( x, y - i * ( step + 1 ) );
        }
        Emulator.sleep( 4 * BaseCanvas.frameMillis );
        game.pointerReleased( x, y - 3 * ( step + 1 ) );
        Emulator.sleep( 4 * BaseCanvas.frameMillis );
        assertEquals( position + 3, game.playerPosition );

        // On this screen the left-third tap edits the selected row, as FIRE does in OptionsTest.
        Emulator.tap( 20, bar );                    // left third: edit the row's name
        assertEquals( 72, game.state );
        assertEquals( 1, game.selectedIndex );
    }
}
