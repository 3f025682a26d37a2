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
        player = Effect.start( data, "audio/midi", loops );
    }

    public void stop()
    {
        player = Effect.close( player );
    }
}
