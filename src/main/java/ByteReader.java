/**
 * Reads big-endian numbers and strings (a 2-byte length, then one byte per character) from a
 * whole resource.
 */
public class ByteReader
{
    public byte[] data;
    public int position;

    public ByteReader( byte[] data )
    {
        this.data = data;
    }

    public byte readByte()
    {
        return data[ position++ ];
    }

    public short readShort()
    {
        return (short) ( ( readByte() << 8 ) | ( readByte() & 0xff ) );
    }

    public int readInt()
    {
        return ( readShort() << 16 ) | ( readShort() & 0xffff );
    }

    public String readString()
    {
        int length = readShort() & 0xffff;
        char[] chars = new char[ length ];
        for( int i = 0; i < length; i++ )
        {
            chars[ i ] = (char) ( readByte() & 0xff );
        }
        return new String( chars );
    }
}
