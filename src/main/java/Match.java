// A plain stand-in for the in-game part: one press starts the in-run, a second, timed press takes
// off; distance and score follow from the timing, the hill's values and the skills.
import javax.microedition.lcdui.Graphics;

public class Match
{
    /**
     * phase is -1 while no match runs.
     */
    private static final int READY = 0, RUN = 1, FLIGHT = 2, SHOW = 3;
    /**
     * Times are counted in frames: the ideal take-off comes at frame 28 of the run, the run ends
     * by itself after 44, the flight lasts 20 and the result shows for up to 50.
     */
    private static final int TAKE_OFF = 28, SWEEP = 44, AIR = 20, SHOW_TIME = 50;
    /**
     * Points by final place, 100 for first down to 1 for thirtieth; places after the thirtieth get
     * none.
     */
    private static final int[] POINTS = { 100, 80, 60, 50, 45, 40, 36, 32, 29, 26, 24, 22, 20, 18, 16, 15, 14, 13, 12,
            11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 };

    /**
     * Set to 117 during flight and back to kind on landing; 100 makes update leave the match.
     */
    public int mode;

    private GameScreen canvas;
    private int kind;
    private int hill;
    private int size;
    private int speed;
    private int[] ids;
    private int humans;
    private int round;
    private int turn;
    private int phase = -1;
    private int timer;
    /**
     * Measured in half metres; -1 while there is no jump to show.
     */
    private int distance = -1;
    private int score;

    public Match( GameScreen screen )
    {
        canvas = screen;
    }

    public void start( int mode, int hill, int size, int c, boolean flag, int pos, int speed, int e )
    {
        kind = mode;
        this.mode = mode;
        this.hill = hill;
        this.size = size;
        this.speed = speed;
        humans = 1;
        int rivals = 0;
        // Ids 49 and down are reserved for humans, so at most 49 named rivals fit below them.
        int named = Math.min( 49, canvas.playerNames.length );
        if( mode == 9 || mode == 10 )
        {
            humans = Math.max( 1, Math.min( 4, canvas.playerCount ) );
        }
        if( mode == 4 || mode == 8 )
        {
            rivals = named;
        }
        else if( mode == 7 )
        {
            rivals = 1;
        }
        else if( mode == 9 )
        {
            rivals = Math.min( 50 - humans, named );
        }
        ids = new int[ humans + rivals ];
        for( int i = 0; i < ids.length; i++ )
        {
            // Human i gets id 49-i; a mode 7 rival is drawn at random from the named ids, and
            // other rivals take 0, 1, 2 and so on.
            ids[ i ] = i < humans ? 49 - i : mode == 7 ? canvas.pseudoRandom( named ) : i - humans;
        }
        // -1 marks a jump not yet made.
        for( int i = 0; i < canvas.jumpScores.length; i++ )
        {
            for( int j = 0; j < canvas.jumpScores[ i ].length; j++ )
            {
                canvas.jumpScores[ i ][ j ] = -1;
            }
        }
        round = 0;
        turn = 0;
        timer = 0;
        distance = -1;
        phase = READY;
        canvas.selectMidi( 3 );
    }

    public void loadPart( int step )
    {
    }

    public void update()
    {
        // The flags are cleared on every update, so one press counts once.
        boolean hit = canvas.firePressed || canvas.key5Pressed || canvas.leftSoftKey || canvas.armed;
        canvas.firePressed = false;
        canvas.key5Pressed = false;
        canvas.leftSoftKey = false;
        canvas.armed = false;
        if( phase < 0 )
        {
            return;
        }
        if( mode == 100 )
        {
            leave( 58 );
            return;
        }
        timer++;
        // next returns false when the match has been left, and update then stops here.
        if( phase == SHOW && ( hit || timer > SHOW_TIME ) && !next() )
        {
            return;
        }
        if( phase == READY && hit )
        {
            phase = RUN;
            timer = 0;
            sound( canvas.beepSound );
        }
        else if( phase == RUN && ( hit || timer > SWEEP ) )
        {
            // Example: skills 2, 3 and 1 give a window of 12, and a hit at timer 31 gives error 3
            // and quality 100 - 300/12 = 75; a timeout at 45 gives error 17 ≥ 12 and quality 0.
            int error = Math.abs( timer - TAKE_OFF );
            int window = 6 + canvas.skillLevels[ 0 ] + canvas.skillLevels[ 1 ] + canvas.skillLevels[ 4 ];
            jump( error >= window ? 0 : 100 - error * 100 / window );
            phase = FLIGHT;
            mode = 117;
            timer = 0;
            sound( canvas.jumpSound );
        }
        else if( phase == FLIGHT && timer >= AIR )
        {
            land();
        }
    }

    public void setMode( int mode )
    {
        this.mode = mode;
    }

    public void stop()
    {
        phase = -1;
        mode = 0;
    }

    public void paint( Graphics g )
    {
        int w = canvas.width;
        int h = canvas.height;
        g.setClip( 0, 0, w, h );
        g.setColor( 0xA8D8F0 );
        g.fillRect( 0, 0, w, h );
        int tx = w / 3;
        int ty = h * 2 / 5;
        int ex = w - 8;
        int ey = h * 3 / 4;
        g.setColor( 0x304050 );
        g.drawLine( 8, h / 6, tx, ty );
        g.drawLine( tx, ty + 10, ex, ey );
        // The landing slope is scaled over k half metres, and the red marker stands at 2*hill, the
        // distance that scores 60.0.
        int k = 2 * size + 20;
        g.setColor( 0xD02020 );
        g.fillRect( tx + ( ex - tx ) * 2 * hill / k - 1, ty + 10 + ( ey - ty - 10 ) * 2 * hill / k - 4, 3, 8 );
        int x = 8;
        int y = h / 6;
        // The landing point is clamped to the end of the drawn slope.
        int p = distance < 0 ? 0 : Math.min( distance, k );
        int lx = tx + ( ex - tx ) * p / k;
        int ly = ty + 10 + ( ey - ty - 10 ) * p / k;
        if( phase == RUN )
        {
            // The jumper slides down the in-run and reaches the take-off at frame 28.
            x += ( tx - x ) * Math.min( timer, TAKE_OFF ) / TAKE_OFF;
            y += ( ty - y ) * Math.min( timer, TAKE_OFF ) / TAKE_OFF;
        }
        else if( phase == FLIGHT )
        {
            // q runs from 0 to 100; the lift h/10*q*(100-q)/2500 peaks at q = 50, h/10 above the
            // straight line.
            int q = timer * 100 / AIR;
            x = tx + ( lx - tx ) * q / 100;
            y = ty + ( ly - ty ) * q / 100 - h / 10 * q * ( 100 - q ) / 2500;
        }
        else if( phase == SHOW )
        {
            x = lx;
            y = ly;
        }
        g.setColor( 0x202020 );
        g.fillRect( x - 3, y - 6, 6, 6 );
        int by = h - canvas.bottomBarHeight - 16;
        int window = 6 + canvas.skillLevels[ 0 ] + canvas.skillLevels[ 1 ] + canvas.skillLevels[ 4 ];
        g.setColor( 0xFFFFFF );
        g.fillRect( 10, by, w - 20, 8 );
        g.setColor( 0x40C040 );
        // The green zone covers timer values TAKE_OFF ± window on a 44-frame scale; with w 240 and
        // window 12 it starts at x 90 and is 120 wide.
        g.fillRect( 10 + ( w - 20 ) * ( TAKE_OFF - window ) / SWEEP, by, ( w - 20 ) * window * 2 / SWEEP, 8 );
        if( phase == RUN )
        {
            g.setColor( 0xD02020 );
            g.fillRect( 10 + ( w - 20 ) * Math.min( timer, SWEEP ) / SWEEP - 1, by - 3, 3, 14 );
        }
        if( ids == null )
        {
            return;
        }
        String name = kind == 9 || kind == 10 ? canvas.teamNames[ turn ] : canvas.playerName;
        text( g, name == null ? "" : name, 4, 4, false );
        if( kind == 4 || kind == 7 || kind == 8 || kind == 9 )
        {
            text( g, ( round + 1 ) + "/2", w - 4 - canvas.measureText( "1/2", 1, false ), 4, false );
        }
        if( phase == RUN )
        {
            // speed is in tenths, so 925 shows 92.5KM/H.
            text( g, speed / 10 + "." + speed % 10 + "KM/H", 4, 8 + canvas.smallFontHeight, false );
        }
        if( phase == SHOW )
        {
            // distance 251 shows 125.5M, and score 605 shows 60.5.
            String s = distance / 2 + "." + ( distance & 1 ) * 5 + "M";
            text( g, s, ( w - canvas.measureText( s, 1, true ) ) / 2, h / 2 + 16, true );
            s = score / 10 + "." + score % 10;
            text( g, s, ( w - canvas.measureText( s, 1, false ) ) / 2, h / 2 + 20 + canvas.bigFontHeight, false );
        }
    }

    private void text( Graphics g, String s, int x, int y, boolean big )
    {
        canvas.drawText( g, s, x, y, 1, big ? 4 : 16, 0, 0 );
        // drawText clips each glyph, so the whole screen is set as clip again for what follows.
        g.setClip( 0, 0, canvas.width, canvas.height );
    }

    private void jump( int quality )
    {
        // Example with hill 90: quality 75 gives 180*9900/10000 = 178 half metres (89.0 m) and
        // score 600 + 10*(178-180) = 580 (58.0); quality 0 gives 129.
        distance = Math.min( 2 * hill * ( 7200 + 36 * quality ) / 10000, 2 * size + 10 );
        score = Math.max( 0, 600 + 10 * ( distance - 2 * hill ) );
    }

    private void land()
    {
        mode = kind;
        phase = SHOW;
        timer = 0;
        sound( canvas.landingSound );
        // The public cheers only at or beyond 2*hill.
        if( distance >= 2 * hill )
        {
            sound( canvas.publicSound );
        }
        if( round < 2 )
        {
            canvas.jumpScores[ ids[ turn ] ][ round ] = score;
        }
        // Records are kept per course in half metres and are saved at once; kind 1 never sets one.
        int k = canvas.courseIndex;
        if( kind != 1 && distance > canvas.records[ k ] )
        {
            canvas.records[ k ] = (short) distance;
            canvas.writeSetting( 13 + k, distance );
            canvas.saveSettings();
        }
    }

    private boolean next()
    {
        phase = READY;
        timer = 0;
        distance = -1;
        // Each human jumps in turn; after the last one, the rivals' jumps for the round are made
        // at once.
        if( ++turn < humans )
        {
            return true;
        }
        turn = 0;
        if( kind == 4 || kind == 7 || kind == 8 || kind == 9 )
        {
            for( int i = humans; i < ids.length; i++ )
            {
                // Rival quality is 25 plus 0 to 65 at random plus the low 4 bits of the rival's
                // first data value, capped at 100.
                jump( Math.min( 100, 25 + canvas.pseudoRandom( 66 ) + ( canvas.playerData[ ids[ i ] ][ 0 ] & 15 ) ) );
                canvas.jumpScores[ ids[ i ] ][ round ] = score;
            }
            if( ++round < 2 )
            {
                return true;
            }
            finish();
            return false;
        }
        // Kind 1 ends after two rounds, going to screen 54 the first time setting 64 is 1 (and
        // marking it 2), otherwise to screen 14.
        if( kind == 1 && ++round >= 2 )
        {
            stop();
            if( canvas.readSetting( 64 ) == 1 )
            {
                canvas.writeSetting( 64, 2 );
                canvas.saveSettings();
                leave( 54 );
            }
            else
            {
                leave( 14 );
            }
            return false;
        }
        return true;
    }

    private void finish()
    {
        int[] total = new int[ ids.length ];
        for( int i = 0; i < ids.length; i++ )
        {
            total[ i ] = canvas.jumpScores[ ids[ i ] ][ 0 ] + canvas.jumpScores[ ids[ i ] ][ 1 ];
        }
        // Insertion sort, highest total first, moving ids with their totals; equal totals keep
        // their order.
        for( int i = 1; i < ids.length; i++ )
        {
            for( int j = i; j > 0 && total[ j ] > total[ j - 1 ]; j-- )
            {
                int t = total[ j ];
                total[ j ] = total[ j - 1 ];
                total[ j - 1 ] = t;
                t = ids[ j ];
                ids[ j ] = ids[ j - 1 ];
                ids[ j - 1 ] = t;
            }
        }
        if( kind == 7 )
        {
            canvas.podiumTwo[ 0 ] = ids[ 0 ];
            canvas.podiumTwo[ 1 ] = ids[ 1 ];
            leave( 84 );
            return;
        }
        if( kind == 8 )
        {
            for( int i = 0; i < 3; i++ )
            {
                canvas.podiumThree[ i ] = ids[ i ];
            }
            leave( 86 );
            return;
        }
        // Points are indexed by player id; slot base-1 counts the completed events.
        int[] points = kind == 4 ? canvas.results : canvas.teamResults;
        int base = kind == 4 ? 70 : 190;
        for( int i = 0; i < ids.length && i < POINTS.length; i++ )
        {
            points[ ids[ i ] ] += POINTS[ i ];
        }
        for( int i = 0; i < points.length; i++ )
        {
            canvas.writeSetting( base + i, points[ i ] );
        }
        canvas.writeSetting( base - 1, canvas.readSetting( base - 1 ) + 1 );
        canvas.saveSettings();
        leave( kind == 4 ? 64 : 81 );
    }

    private void leave( int screen )
    {
        // The match is stopped before changing screen, so later updates return early.
        stop();
        canvas.selectMidi( 0 );
        canvas.setScreen( screen );
    }

    private void sound( Effect fx )
    {
        // Plays only when sound is on and soundMode is 2 or 3; any playback error is ignored.
        if( fx != null && canvas.soundEnabled && ( canvas.soundMode == 2 || canvas.soundMode == 3 ) )
        {
            try
            {
                fx.play( 1 );
            }
            catch( Throwable t )
            {
            }
        }
    }
}
