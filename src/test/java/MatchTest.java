/*
 * Turns menu steps into match play through shared helpers. toMenu makes the game once, toPlayMenu
 * walks the first-time path when needed, and playUntil repeats jump with the TAKE_OFF timing until
 * the game leaves match state 11. Tests run in name order because each begins where the one before
 * left off. MatchCupTest calls the same helpers and reads the same static game.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The match stand-in driven from the main menu: free jump, timing and record, pause quit, duel,
 * random hill. The methods share one game and each ends on the main menu.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MatchTest
{
    /** Frames from the in-run start to the best take-off, and frames in the air (as in Match). */
    static final int TAKE_OFF = 28, AIR = 20;

    /**
     * Set once by toMenu and used by every helper here and in MatchCupTest.
     */
    static GameScreen game;

    /**
     * Creates the game only when Emulator has none, so later tests and classes reuse it; in both
     * cases it waits for state 8.
     */
    static void toMenu()
    {
        if( Emulator.game == null )
        {
            game = Emulator.toMainMenu( false );
            // The field is static, so the shorter frame time holds for every later test in the
            // same run.
            BaseCanvas.frameMillis = 15;
        }
        Emulator.waitState( 8 );
    }

    /** Main menu -> play menu 54; the first time through name entry and the tutorial. */
    static void toPlayMenu()
    {
        Emulator.choose( 54 );
        // Setting 60 stays 0 until a name has been entered (NameEntryTest sees it become 1), so
        // only then does state 33 come up.
        if( game.readSetting( 60 ) == 0 )
        {
            Emulator.waitState( 33 );
            // Read before the presses, because finishing name entry changes setting 64 to 1.
            boolean tutorial = game.readSetting( 64 ) == 0;
            // Three FIRE presses accept the default name, the flag and the colour, as in
            // NameEntryTest.
            for( int i = 0; i < 3; i++ )
            {
                Emulator.press( Emulator.FIRE );
            }
            if( tutorial )
            {
                waitMatch();
                playUntil( 54 );
                // Setting 64 reaches 2 once the tutorial match has been played.
                assertEquals( 2, game.readSetting( 64 ) );
            }
        }
        Emulator.waitState( 54 );
    }

    static void waitMatch()
    {
        Emulator.waitState( 11 );
        // Waits 12 more frames after state 11 appears before any press is sent.
        Emulator.frames( 12 );
    }

    /** One press starts the in-run, a second one delay frames later takes off. */
    static void jump( int delay )
    {
        // Frames are counted from just before the in-run press, so delay is measured from that
        // press.
        int start = game.frameCounter;
        Emulator.press( Emulator.FIRE );
        // Waits until delay + 1 frames have passed, for example delay 27 gives 28 frames, which is
        // TAKE_OFF. It stops early if the match leaves state 11.
        while( game.state == 11 && game.frameCounter < start + 1 + delay )
        {
            Emulator.sleep( 1 );
        }
        // No second press is sent once the match has ended, so a stray FIRE cannot reach the next
        // screen.
        if( game.state == 11 )
        {
            Emulator.press( Emulator.FIRE );
        }
    }

    /** Well-timed jumps until the match leaves for the screen. */
    static void playUntil( int screen )
    {
        // The one-minute limit ends the loop if the match never leaves state 11.
        long limit = System.currentTimeMillis() + 60000;
        while( game.state == 11 && System.currentTimeMillis() < limit )
        {
            jump( TAKE_OFF - 1 );
            // Air time plus three frames of margin before the next jump starts.
            Emulator.frames( AIR + 3 );
        }
        Emulator.waitState( screen );
    }

    /**
     * Polls for up to ten seconds until the record on hill k exceeds above, then checks that
     * setting 13 + k holds the same value.
     */
    static void waitRecord( int k, int above )
    {
        long limit = System.currentTimeMillis() + 10000;
        while( game.records[ k ] <= above && System.currentTimeMillis() < limit )
        {
            Emulator.sleep( 2 );
        }
        assertTrue( "record on hill " + k + " " + game.records[ k ] + " > " + above, game.records[ k ] > above );
        assertEquals( game.records[ k ], game.readSetting( 13 + k ) );
    }

    @Test
    public void a_freeJumpTimingRecordAndPauseInTheAir()
    {
        toMenu();
        Emulator.choose( 60 );
        Emulator.waitState( 58 );
        Emulator.press( Emulator.FIRE );
        waitMatch();
        int k = game.courseIndex;
        int old = game.records[ k ];
        // A take-off 2 frames into the in-run, far from the best timing, must still raise the
        // record above old.
        jump( 2 );
        waitRecord( k, old );
        int early = game.records[ k ];
        Emulator.frames( 3 );
        // This time the take-off uses the TAKE_OFF timing and must beat the early jump's record.
        jump( TAKE_OFF - 1 );
        Emulator.frames( 3 );
        // Pressed three frames after take-off, well within the AIR frames, and held for two
        // frames.
        game.keyPressed( Emulator.RIGHT_SOFT );
        Emulator.frames( 2 );
        game.keyReleased( Emulator.RIGHT_SOFT );
        Emulator.frames( 2 );
        assertEquals( "the pause key is ignored in the air", 11, game.state );
        waitRecord( k, early );
        Emulator.frames( 3 );
        // After landing the same key leads to state 10; action 46 then goes to 58, and RIGHT_SOFT
        // goes back to the main menu.
        Emulator.press( Emulator.RIGHT_SOFT );
        Emulator.waitState( 10 );
        Emulator.choose( 46 );
        Emulator.waitState( 58 );
        Emulator.press( Emulator.RIGHT_SOFT );
        Emulator.waitState( 8 );
    }

    @Test
    public void b_pauseQuitReturnsToTheMainMenu()
    {
        toMenu();
        Emulator.choose( 60 );
        Emulator.waitState( 58 );
        Emulator.press( Emulator.FIRE );
        waitMatch();
        Emulator.press( Emulator.RIGHT_SOFT );
        Emulator.waitState( 10 );
        Emulator.choose( 44 );
        // UP moves the selection to index 0 of the choice opened by action 44 before FIRE confirms
        // it.
        while( game.selectedIndex > 0 )
        {
            Emulator.press( Emulator.UP );
        }
        Emulator.press( Emulator.FIRE );
        Emulator.waitState( 8 );
    }

    @Test
    public void c_duelFillsTheTwoPlacePodium()
    {
        playFromPlayMenu( 83, 84 );
        int[] p = game.podiumTwo;
        // Index 49 must hold one of the two places, and the other place must hold a different
        // index.
        assertTrue( p[ 0 ] != p[ 1 ] && ( p[ 0 ] == 49 || p[ 1 ] == 49 ) );
        // At least one place must hold an index inside playerNames.
        assertTrue( p[ 0 ] < game.playerNames.length || p[ 1 ] < game.playerNames.length );
        checkScores( p );
        Emulator.press( Emulator.FIRE );
        Emulator.waitState( 54 );
        Emulator.press( Emulator.RIGHT_SOFT );
    }

    @Test
    public void d_randomHillFillsTheThreePlacePodium()
    {
        playFromPlayMenu( 85, 86 );
        int[] p = game.podiumThree;
        assertTrue( p[ 0 ] != p[ 1 ] && p[ 1 ] != p[ 2 ] && p[ 0 ] != p[ 2 ] );
        checkScores( p );
        // Both of index 49's jumps must be scored, whichever places it holds.
        assertTrue( game.jumpScores[ 49 ][ 0 ] > -1 && game.jumpScores[ 49 ][ 1 ] > -1 );
        Emulator.press( Emulator.FIRE );
        Emulator.waitState( 54 );
        Emulator.press( Emulator.RIGHT_SOFT );
    }

    /** Play menu item -> stop details 66 -> match, played until the result screen. */
    static void playFromPlayMenu( int item, int screen )
    {
        toMenu();
        toPlayMenu();
        Emulator.choose( item );
        Emulator.waitState( 66 );
        Emulator.press( Emulator.FIRE );
        waitMatch();
        playUntil( screen );
    }

    /** Two jumps each, none after, totals best first. */
    static void checkScores( int[] podium )
    {
        // Starts at the largest int so the first total always passes; each later total must not
        // exceed the one before it.
        int last = Integer.MAX_VALUE;
        for( int i = 0; i < podium.length; i++ )
        {
            int[] s = game.jumpScores[ podium[ i ] ];
            // A third slot of -1 means no third jump was scored.
            assertTrue( s[ 0 ] > -1 && s[ 1 ] > -1 && s[ 2 ] == -1 );
            assertTrue( s[ 0 ] + s[ 1 ] <= last );
            last = s[ 0 ] + s[ 1 ];
        }
    }
}
