import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A music track (MIDI). Media errors are swallowed: a missing or unplayable track is silent.
 */
public class MenuItem
{
    private byte[] data;
    private Player player;

    public MenuItem( byte[] data )
    {
        this.data = data;
    }

    /** Plays the track loops times; -1 loops forever. */
    public void play( int loops )
    {
        stop();
        try
        {
            player = Manager.createPlayer( new ByteArrayInputStream( data ), "audio/midi" );
            player.setLoopCount( loops );
            player.start();
        }
        catch( Throwable e )
        {
            player = null;
        }
    }

    public void stop()
    {
        if( player != null )
        {
            try
            {
                player.close();
            }
            catch( Throwable e )
            {
            }
            player = null;
        }
    }
}
