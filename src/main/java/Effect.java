import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A sound effect (WAV). The one playing is the canvas's soundPlayer until released. Media
 * errors are swallowed.
 */
public class Effect
{
    private BaseCanvas canvas;
    private byte[] data;
    private Player player;

    public Effect( BaseCanvas canvas, byte[] data )
    {
        this.canvas = canvas;
        this.data = data;
    }

    public void play( int loops )
    {
        release();
        player = start( data, "audio/x-wav", loops );
        canvas.soundPlayer = this;
    }

    public void release()
    {
        player = close( player );
    }

    /** Starts a player over the sound, or returns null where it cannot play. */
    static Player start( byte[] data, String type, int loops )
    {
        try
        {
            Player player = Manager.createPlayer( new ByteArrayInputStream( data ), type );
            player.setLoopCount( loops );
            player.start();
            return player;
        }
        catch( Throwable e )
        {
            return null;
        }
    }

    /** Closes the player, if any; returns null. */
    static Player close( Player player )
    {
        try
        {
            if( player != null )
            {
                player.close();
            }
        }
        catch( Throwable e )
        {
        }
        return null;
    }
}
