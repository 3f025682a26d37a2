/*
 * Runs the game's frame loop on its own thread. Each pass first delivers any pending hide or show
 * callback, then runs processFrame, repaints synchronously, and only then clears the keys released
 * before that pass. Key and pointer events set public flags that subclasses poll, and releases are
 * deferred through a bitmask so that a press and release landing between two frames is still seen
 * for one frame. Settings are 740 ints kept as one record in a record store; the constructor loads
 * them and saveSettings writes them back. Jar resources are read by name plus an extension and
 * wrapped as images, readers, music or sound effects.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas under GameScreen: screen size, frame loop, key and pointer flags,
 * settings store, resource and sound loaders.
 */
public abstract class BaseCanvas extends Canvas implements Runnable
{
    /** Milliseconds per frame. */
    static int frameMillis = 60;

    /**
     * Each slot is written with writeInt, so the stored record holds 740 × 4 = 2960 bytes.
     */
    private static final int SETTINGS = 740;
    private static final String STORE = "settings";

    public int width;
    public int height;
    public int state;
    public boolean ready;
    public boolean suspended;

    public int pointerX;
    public int pointerY;
    public boolean pointerDown;
    public boolean firePressed;
    public boolean key5Pressed;
    public boolean leftSoftKey;
    public boolean rightSoftKey;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean key2Pressed;
    public boolean key8Pressed;
    public boolean key4Pressed;
    public boolean key6Pressed;
    public int scrollX;
    public int scrollY;

    public Player activePopup;
    public Effect soundPlayer;

    private int[] settings = new int[ SETTINGS ];
    private Vector[] highScores = { new Vector(), new Vector() };
    private Random random = new Random();
    private MIDlet host;
    private Thread loop;
    private boolean hidden;
    private boolean showPending;
    private boolean hidePending;
    private int releasedKeys;
    private boolean pointerReleasePending;

    public BaseCanvas()
    {
        // Full-screen mode is set before the size is read so that width and height describe the
        // full-screen area; later changes arrive through sizeChanged.
        setFullScreenMode( true );
        width = getWidth();
        height = getHeight();
        try
        {
            // Any failure is swallowed, so slots that were never read stay 0.
            RecordStore rs = RecordStore.openRecordStore( STORE, true );
            if( rs.getNumRecords() > 0 )
            {
                // Record 1 is the record that saveSettings adds on the first save and overwrites
                // after that.
                DataInputStream in = new DataInputStream( new ByteArrayInputStream( rs.getRecord( 1 ) ) );
                for( int i = 0; i < SETTINGS; i++ )
                {
                    settings[ i ] = in.readInt();
                }
            }
            rs.closeRecordStore();
        }
        catch( Exception e )
        {
        }
    }

    /**
     * Called on the loop thread once per pass while the canvas is shown, before the repaint.
     */
    public abstract void processFrame();

    public abstract void render( Graphics g );

    /**
     * onShow and onLeave run on the loop thread, not in the system callbacks that only flag them.
     */
    public abstract void onShow();

    public abstract void onLeave();

    /** Starts the frame loop once; the MIDlet calls it after setMidlet and startGame. */
    public final void startLoop( MIDlet midlet )
    {
        host = midlet;
        // A second call only replaces host; the running loop is kept.
        if( loop == null )
        {
            loop = new Thread( this );
            loop.start();
        }
    }

    public void run()
    {
        // The loop ends once loop no longer points at this thread, as after exitApp sets it to
        // null.
        while( loop == Thread.currentThread() )
        {
            long start = System.currentTimeMillis();
            try
            {
                // Hide is handled before show, so if both arrive within one pass, onLeave runs
                // before onShow.
                if( hidePending )
                {
                    hidePending = false;
                    onLeave();
                }
                if( showPending )
                {
                    showPending = false;
                    onShow();
                }
                if( !hidden )
                {
                    // The release state is copied before processFrame, so a release that arrives
                    // during the frame is kept for the next pass and the flag is seen at least
                    // once.
                    int released = releasedKeys;
                    boolean pointerUp = pointerReleasePending;
                    processFrame();
                    repaint();
                    // serviceRepaints waits for paint to finish, so render shows the state of this
                    // frame before the keys are cleared.
                    serviceRepaints();
                    releaseKeys( released, pointerUp );
                }
            }
            catch( Throwable t )
            {
                // A failing frame is only printed; the loop still sleeps and goes on to the next
                // pass.
                t.printStackTrace();
            }
            // For example, a 45 ms frame with frameMillis 60 sleeps 15 ms, and an overlong frame
            // still sleeps 1 ms.
            long rest = frameMillis - ( System.currentTimeMillis() - start );
            try
            {
                Thread.sleep( rest > 1 ? rest : 1 );
            }
            catch( InterruptedException e )
            {
            }
        }
    }

    protected void paint( Graphics g )
    {
        // Nothing is drawn until the subclass sets ready.
        if( ready )
        {
            render( g );
        }
    }

    protected void sizeChanged( int w, int h )
    {
        width = w;
        height = h;
    }

    protected void hideNotify()
    {
        // hidden stops frames at once, while hidePending lets the loop run onLeave.
        hidden = true;
        hidePending = true;
    }

    protected void showNotify()
    {
        hidden = false;
        showPending = true;
    }

    public void reset()
    {
        firePressed = key5Pressed = leftSoftKey = rightSoftKey = false;
        leftPressed = rightPressed = upPressed = downPressed = false;
        key2Pressed = key8Pressed = key4Pressed = key6Pressed = false;
        pointerDown = false;
        releasedKeys = 0;
    }

    public final void suspendGame()
    {
        suspended = true;
    }

    protected void keyPressed( int keyCode )
    {
        // While suspended, the first key press only resumes the game and sets no flag.
        if( suspended )
        {
            suspended = false;
            return;
        }
        setKey( keyCode, true );
        // A new press cancels a release of the same key that is still waiting, so the key stays
        // down.
        releasedKeys &= ~keyBit( keyCode );
    }

    /** The flag stays up until the end of the next frame, so a short press is not lost. */
    protected void keyReleased( int keyCode )
    {
        releasedKeys |= keyBit( keyCode );
    }

    protected void pointerPressed( int x, int y )
    {
        if( suspended )
        {
            suspended = false;
            return;
        }
        pointerX = x;
        pointerY = y;
        pointerDown = true;
        // Pressing again cancels a release still waiting, so pointerDown is not cleared after the
        // next frame.
        pointerReleasePending = false;
    }

    protected void pointerDragged( int x, int y )
    {
        pointerX = x;
        pointerY = y;
    }

    protected void pointerReleased( int x, int y )
    {
        pointerX = x;
        pointerY = y;
        // pointerDown stays true until releaseKeys runs after the next frame.
        pointerReleasePending = true;
    }

    /** Clears the keys and the pointer released before the frame that has just run. */
    private void releaseKeys( int bits, boolean pointerUp )
    {
        // Only the bits copied before the frame are cleared; releases that came during the frame
        // stay pending.
        releasedKeys &= ~bits;
        for( int i = 0; i < KEYS.length; i++ )
        {
            if( ( bits & ( 1 << i ) ) != 0 )
            {
                setKey( KEYS[ i ], false );
            }
        }
        // The pointer is lifted only if its release came before the frame and no new press has
        // cancelled it since.
        if( pointerUp && pointerReleasePending )
        {
            pointerReleasePending = false;
            pointerDown = false;
        }
    }

    /**
     * The position in this array is the bit used in releasedKeys, e.g. -5 (fire) at index 2 gives
     * bit 4; codes not listed give bit 0 and are ignored by setKey.
     */
    private static final int[] KEYS = { -6, -7, -5, -1, -2, -3, -4, KEY_NUM2, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM8 };

    private int keyBit( int keyCode )
    {
        for( int i = 0; i < KEYS.length; i++ )
        {
            if( KEYS[ i ] == keyCode )
            {
                return 1 << i;
            }
        }
        return 0;
    }

    private void setKey( int keyCode, boolean down )
    {
        switch( keyCode )
        {
            case -6: leftSoftKey = down; break;
            case -7: rightSoftKey = down; break;
            case -5: firePressed = down; break;
            case -1: upPressed = down; break;
            case -2: downPressed = down; break;
            case -3: leftPressed = down; break;
            case -4: rightPressed = down; break;
            case KEY_NUM2: key2Pressed = down; break;
            case KEY_NUM4: key4Pressed = down; break;
            case KEY_NUM5: key5Pressed = down; break;
            case KEY_NUM6: key6Pressed = down; break;
            case KEY_NUM8: key8Pressed = down; break;
            default:
        }
    }

    public int readSetting( int slot )
    {
        // slot must be 0 to 739.
        return settings[ slot ];
    }

    public void writeSetting( int slot, int value )
    {
        settings[ slot ] = value;
    }

    public void saveSettings()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream( bytes );
            for( int i = 0; i < SETTINGS; i++ )
            {
                out.writeInt( settings[ i ] );
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore( STORE, true );
            // The first save adds the record, which becomes id 1, and every later save overwrites
            // it.
            if( rs.getNumRecords() == 0 )
            {
                rs.addRecord( data, 0, data.length );
            }
            else
            {
                rs.setRecord( 1, data, 0, data.length );
            }
            rs.closeRecordStore();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public void addHighScore( int score, String name, int table )
    {
        // table is 0 or 1; each entry is the name and the score joined by a space.
        highScores[ table ].addElement( name + " " + score );
    }

    private byte[] readResource( String file )
    {
        try
        {
            // The leading slash looks the file up from the root of the jar.
            InputStream in = getClass().getResourceAsStream( "/" + file );
            if( in == null )
            {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[ 1024 ];
            // The buffer is copied until read returns -1 at the end of the stream.
            for( int n; ( n = in.read( buffer ) ) > 0; )
            {
                out.write( buffer, 0, n );
            }
            in.close();
            return out.toByteArray();
        }
        catch( Exception e )
        {
            return null;
        }
    }

    public Image loadImage( String name )
    {
        byte[] data = readResource( name + ".png" );
        try
        {
            // A missing file or bytes that cannot be decoded both give null.
            return data == null ? null : Image.createImage( data, 0, data.length );
        }
        catch( Exception e )
        {
            return null;
        }
    }

    /** The second image where it exists, else the first. */
    public Image loadImagePair( String first, String second )
    {
        Image img = loadImage( second );
        return img != null ? img : loadImage( first );
    }

    public ByteReader loadReader( String name )
    {
        // A missing resource gives a reader whose data is null.
        return new ByteReader( readResource( name + ".bin" ) );
    }

    public MenuItem loadMenuItem( String name )
    {
        return new MenuItem( readResource( name + ".mid" ) );
    }

    public Effect loadSound( String name, int unused )
    {
        return new Effect( this, readResource( name + ".wav" ) );
    }

    public int pseudoRandom( int n )
    {
        // Shifting right unsigned drops the sign bit, so the result lies in 0 to n-1.
        return ( random.nextInt() >>> 1 ) % n;
    }

    public void exitApp()
    {
        // The loop exits after its current pass, because it no longer matches loop.
        loop = null;
        host.notifyDestroyed();
    }
}
