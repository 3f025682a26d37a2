/*
 * Reads the game's .bin resources with ByteReader and asserts the shapes the screens rely on. This
 * covers string tables of exactly 233 entries, line counts of split texts, characters present in
 * both fonts, and hill, rival and cup-stop indices within bounds. Readers consume each record's
 * fields in order, so unused fields are still read to stay aligned.
 */
import static org.junit.Assert.*;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import org.junit.Test;

/** The rules the game's readers put on its data files. */
public class ResourceTest
{
    /**
     * Loads the whole resource into memory before wrapping it, so a caller can compare position
     * with data.length when it is done.
     */
    private static ByteReader open( String name ) throws Exception
    {
        InputStream in = ResourceTest.class.getResourceAsStream( "/" + name + ".bin" );
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for( int b; ( b = in.read() ) >= 0; )
        {
            out.write( b );
        }
        return new ByteReader( out.toByteArray() );
    }

    /**
     * Reads 233 strings in sequence and asserts no bytes remain, so a missing or extra string in
     * the file fails here.
     */
    private static String[] table( String name ) throws Exception
    {
        ByteReader reader = open( name );
        String[] strings = new String[ 233 ];
        for( int i = 0; i < strings.length; i++ )
        {
            strings[ i ] = reader.readString();
        }
        assertEquals( name + " holds exactly 233 strings", reader.data.length, reader.position );
        return strings;
    }

    private static int lines( String text )
    {
        // Splits on a backslash followed by N; with limit -1, trailing empty pieces are kept, so
        // "a\Nb\N" counts 3.
        return text.split( "\\\\N", -1 ).length;
    }

    private static String glyphs( String font ) throws Exception
    {
        ByteReader reader = open( font );
        // Glyph entries start at byte 3 and come in pairs, a code and then one skipped byte, and a
        // code of -1 ends the list. A space is put in first, so it passes the font check without
        // an entry.
        reader.position = 3;
        StringBuffer codes = new StringBuffer( " " );
        for( byte code; ( code = reader.readByte() ) != -1; reader.readByte() )
        {
            // The mask turns the signed byte into a char code from 0 to 254.
            codes.append( (char) ( code & 0xff ) );
        }
        return codes.toString();
    }

    @Test
    public void stringTablesKeepTheFormatsTheCodeSplits() throws Exception
    {
        ByteReader hills = open( "JI" );
        int hillCount = hills.readShort();
        String small = glyphs( "FS" ), big = glyphs( "FB" );
        String[] languages = { "T_EN", "T_FR" };
        for( int l = 0; l < languages.length; l++ )
        {
            String[] t = table( languages[ l ] );
            // Strings 71 and 72 must each hold exactly 12 lines.
            assertEquals( 12, lines( t[ 71 ] ) );
            assertEquals( 12, lines( t[ 72 ] ) );
            for( int k = 0; k < hillCount; k++ )
            {
                // Hill k's stats are at index 61 - k, counting down, and need at least 5 lines.
                assertTrue( "stats of hill " + k, lines( t[ 61 - k ] ) >= 5 );
            }
            // String 133 must fit in 10 characters; SecondStartTest expects JOUEUR there in
            // French.
            assertTrue( t[ 133 ].length() <= 10 );
            // Strings 160 and 161 need a '*' after their first character, and 164 needs a '#' with
            // its first '*', if any, before it.
            assertTrue( t[ 160 ].indexOf( '*' ) > 0 && t[ 161 ].indexOf( '*' ) > 0 );
            assertTrue( t[ 164 ].indexOf( '*' ) < t[ 164 ].indexOf( '#' ) );
            for( int i = 0; i < t.length; i++ )
            {
                for( int c = 0; c < t[ i ].length(); c++ )
                {
                    char ch = t[ i ].charAt( c );
                    // Every character of every string must have a glyph in both the small and the
                    // big font.
                    assertTrue( languages[ l ] + " " + i + " " + ch, small.indexOf( ch ) >= 0 && big.indexOf( ch ) >= 0 );
                }
            }
        }
    }

    @Test
    public void hillsRivalsAndCupStopsStayInTheRangesTheScreensIndex() throws Exception
    {
        ByteReader hills = open( "JI" );
        int hillCount = hills.readShort();
        assertTrue( hillCount >= 5 && hillCount <= 26 );
        for( int i = 0; i < hillCount; i++ )
        {
            hills.readString();
            // Six shorts are read per hill; only values[3] is checked, against the same 1 to 12
            // range as a rival's country.
            short[] values = { hills.readShort(), hills.readShort(), hills.readShort(), hills.readShort(),
                    hills.readShort(), hills.readShort() };
            assertTrue( values[ 3 ] >= 1 && values[ 3 ] <= 12 );
        }
        ByteReader rivals = open( "PI" );
        // The rival file must list exactly 49 entries.
        assertEquals( 49, rivals.readShort() );
        for( int i = 0; i < 49; i++ )
        {
            rivals.readString();
            rivals.readShort();
            short country = rivals.readShort();
            assertTrue( country >= 1 && country <= 12 );
        }
        ByteReader cup = open( "WCI" );
        int stops = cup.readShort();
        assertTrue( stops >= 1 );
        int cupHills = 0;
        for( int i = 0; i < stops; i++ )
        {
            short hill = cup.readShort();
            assertTrue( hill >= 0 && hill < hillCount );
            // Each stop sets its hill's bit; hill < hillCount <= 26 keeps the shift inside an int.
            cupHills |= 1 << hill;
            cup.readShort();
            cup.readByte();
        }
        // Compares the cup's hill bits, masked to 25 bits, with a value that has every hill's bit
        // set, for example 0b11111 for 5 hills. A match would mean every hill is a cup stop.
        assertTrue( "a hill outside the cup stays unlocked", ( cupHills & 0x1ffffff ) != ( 1 << hillCount ) - 1 );
    }
}
