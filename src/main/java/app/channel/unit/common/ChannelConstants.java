package app.channel.unit.common;

/**
 * Constants of the channel data written into an APK.
 */
public class ChannelConstants {

    /**
     * Ends a comment channel: the zip comment then closes with the channel string, its length as a
     * little-endian short, and these bytes.
     */
    public static final byte[] MAGIC = {'C', 'H', 'N', 'L', '#', 'M', 'A', 'G', 'I', 'C'};
}
