/*
 * Cycles the sound option on the options screen. After each step it checks the mode, the on flag,
 * the value saved in setting 3 and whether a music track is playing.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class SoundOptionTest
{
    private static int track() throws Exception
    {
        return ( (Integer) Emulator.field( "currentTrack" ) ).intValue();
    }

    private static void step( int mode, boolean on ) throws Exception
    {
        Emulator.choose( 6 );
        assertEquals( mode, Emulator.game.soundMode );
        assertEquals( on, Emulator.game.soundEnabled );
        // A fresh GameScreen reads the stored setting, so this checks what was saved rather than
        // the live field.
        assertEquals( "saved", mode, new GameScreen().readSetting( 3 ) );
        // currentTrack is -1 when no track plays; a track must play only when sound is on and the
        // mode is 1.
        assertEquals( "music only in mode 1", on && mode == 1, track() != -1 );
    }

    @Test
    public void theSoundOptionCyclesMusicEffectsAndOff() throws Exception
    {
        GameScreen game = Emulator.toMainMenu( true );
        // Track 0 is playing when the main menu comes up.
        assertEquals( 0, track() );
        Emulator.choose( 9 );
        Emulator.waitState( 9 );
        step( 2, true );
        step( 1, false );
        step( 1, true );
    }
}
