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
        try
        {
            player = Manager.createPlayer( new ByteArrayInputStream( data ), "audio/x-wav" );
            player.setLoopCount( loops );
            player.start();
            canvas.soundPlayer = this;
        }
        catch( Throwable e )
        {
            player = null;
        }
    }

    public void release()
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
