/*
 * Renders name entry to an image and counts pixels of one colour to check that the flag is drawn.
 * It then types a name with key presses and finds the colour swatch's edges from the pixels so
 * taps can step the colour. Finally it checks the stored name, flag and colour settings and that
 * the match state 11 begins.
 */
import static org.junit.Assert.*;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class NameEntryTest
{
    @Test
    public void theFlagShowsAndATypedNameFlagAndColourAreStoredAndTheTutorialStarts() throws Exception
    {
        GameScreen game = Emulator.toMainMenu( false );
        Emulator.choose( 54 );
        Emulator.waitState( 33 );
        // The game is drawn into an off-screen image of its own size so its pixels can be read
        // back as ARGB ints.
        Image screen = Image.createImage( game.width, game.height );
        game.render( screen.getGraphics() );
        int[] pixels = new int[ game.width * game.height ];
        screen.getRGB( pixels, 0, game.width, 0, 0, game.width, game.height );
        int flag = 0;
        for( int i = 0; i < pixels.length; i++ )
        {
            // The alpha byte is masked off before the colour is compared.
            flag += ( pixels[ i ] & 0xffffff ) == 0xc82828 ? 1 : 0;
        }
        assertTrue( "the flag is drawn", flag > 0 );

        Emulator.press( Emulator.DOWN );            // the first move clears the default name
        Emulator.press( Emulator.DOWN );
        Emulator.press( Emulator.RIGHT );
        Emulator.press( Emulator.DOWN );
        Emulator.press( Emulator.FIRE );            // name done: the flag
        Emulator.press( Emulator.RIGHT );
        Emulator.press( Emulator.FIRE );            // the colour
        // taps on the swatch itself leave the colour; beside it they step it
        int right = 0, y = 0;
        game.render( screen.getGraphics() );
        screen.getRGB( pixels, 0, game.width, 0, 0, game.width, game.height );
        // Keeps the rightmost pixel of the swatch colour (the top one in that column) and sets the
        // tap row 2 pixels below it.
        for( int i = 0; i < pixels.length; i++ )
        {
            if( ( pixels[ i ] & 0xffffff ) == 0x57b0fc && i % game.width > right )
            {
                right = i % game.width;
                y = i / game.width + 2;
            }
        }
        int left = right;
        // Walks left along that row until the next pixel to the left has the border colour, giving
        // the swatch's left edge.
        while( ( pixels[ y * game.width + left - 1 ] & 0xffffff ) != 0x010101 )
        {
            left--;
        }
        // The same array object is kept, so its element 1 shows the colour after each tap.
        int[] colour = (int[]) Emulator.field( "editState" );
        Emulator.tap( left, y );
        Emulator.tap( right, y );
        // Taps on both edges of the swatch leave the colour at 0; a tap 3 pixels right of it steps
        // it to 1, and a tap 3 pixels left of it steps it back to 0.
        assertEquals( 0, colour[ 1 ] );
        Emulator.tap( right + 3, y );
        assertEquals( 1, colour[ 1 ] );
        Emulator.tap( left - 3, y );
        assertEquals( 0, colour[ 1 ] );
        Emulator.press( Emulator.LEFT );
        Emulator.press( Emulator.FIRE );
        Emulator.waitState( 11 );

        assertEquals( "QA", game.playerName );
        // Settings 50 to 52 hold the name one character per slot, with a space after the last
        // letter.
        assertEquals( 'Q', game.readSetting( 50 ) );
        assertEquals( 'A', game.readSetting( 51 ) );
        assertEquals( ' ', game.readSetting( 52 ) );
        // Setting 62 and countryIndex are both 2 after one RIGHT on the flag.
        assertEquals( 2, game.readSetting( 62 ) );
        assertEquals( 2, game.countryIndex );
        assertEquals( 4, game.readSetting( 61 ) );
        // Setting 60 at 1 marks the name as entered, and setting 64 is 1 while the tutorial match
        // runs (MatchTest sees it reach 2 once that match is played).
        assertEquals( 1, game.readSetting( 60 ) );
        assertEquals( 1, game.readSetting( 64 ) );
    }
}
