/*
 * Plays solo and team cup stops from the play menu and checks the stored stop counter and points.
 * Methods run in name order and share MatchTest's static game. Test a waits on screen 64 after a
 * stop and on 67 after the last one, then returns to play menu 54. Test b starts by waiting for
 * 54, so it relies on test a having left the game there.
 */
import static org.junit.Assert.*;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Cup stops: solo cup to its standings and the cup final, team cup to its standings. */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MatchCupTest
{
    /**
     * The total that all entries of results, and likewise of teamResults, must add up to after one
     * stop.
     */
    static final int ALL_POINTS = 718;

    static GameScreen game;

    /**
     * Action 11 starts the match from the stop screen; the helper waits for it to settle, then
     * jumps until the given screen comes up.
     */
    static void playStop( int screen )
    {
        Emulator.choose( 11 );
        MatchTest.waitMatch();
        MatchTest.playUntil( screen );
    }

    /**
     * Asserts that each entry a[i] equals setting slot + i and returns the total, so one call
     * checks the saved copy and gives the points sum.
     */
    static int sum( int[] a, int slot )
    {
        int s = 0;
        for( int i = 0; i < a.length; i++ )
        {
            assertEquals( a[ i ], game.readSetting( slot + i ) );
            s += a[ i ];
        }
        return s;
    }

    @Test
    public void a_soloCupStopsLeadToTheStandingsAndTheFinal()
    {
        MatchTest.toMenu();
        game = MatchTest.game;
        MatchTest.toPlayMenu();
        Emulator.choose( 61 );
        Emulator.waitState( 55 );
        playStop( 64 );
        assertEquals( 1, game.readSetting( 69 ) );
        assertEquals( ALL_POINTS, sum( game.results, 70 ) );
        assertTrue( game.results[ 49 ] > 0 );
        // With a single stop the first stop is also the last, so the final follows at once and the
        // skip below is not needed.
        int stops = game.tourCourses.length;
        if( stops > 1 )
        {
            Emulator.press( Emulator.FIRE );
            while( game.state == 64 )
            {
                Emulator.press( Emulator.FIRE );
            }
            Emulator.waitState( 55 );
            // Skip to the last stop: the final must follow its standings.
            game.writeSetting( 69, stops - 1 );
            playStop( 64 );
            assertEquals( stops, game.readSetting( 69 ) );
        }
        // FIRE is pressed until the screen changes, since the number of presses this takes is not
        // fixed.
        while( game.state == 64 )
        {
            Emulator.press( Emulator.FIRE );
        }
        Emulator.waitState( 67 );
        // Setting 69 is back to 0 by the time screen 67 is up.
        assertEquals( 0, game.readSetting( 69 ) );
        Emulator.press( Emulator.FIRE );
        Emulator.waitState( 54 );
    }

    @Test
    public void b_teamCupStopLeadsToTheTeamStandings()
    {
        Emulator.waitState( 54 );
        Emulator.choose( 78 );
        Emulator.waitState( 78 );
        Emulator.choose( 61 );
        Emulator.waitState( 79 );
        Emulator.press( Emulator.FIRE );
        // Together with the press above, seven FIRE presses lead from screen 79 to 55, where two
        // players are expected.
        for( int i = 0; i < 6; i++ )
        {
            Emulator.press( Emulator.FIRE );
        }
        Emulator.waitState( 55 );
        assertEquals( 2, game.playerCount );
        playStop( 81 );
        assertEquals( 1, game.readSetting( 189 ) );
        assertEquals( ALL_POINTS, sum( game.teamResults, 190 ) );
        assertTrue( game.teamResults[ 49 ] + game.teamResults[ 48 ] > 0 );
    }
}
