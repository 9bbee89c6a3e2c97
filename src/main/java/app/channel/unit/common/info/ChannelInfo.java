package app.channel.unit.common.info;

/**
 * Channel data read from an APK: the channel id asked for, and the error that stopped the read.
 */
public class ChannelInfo {

    public String channelId;

    public Exception error;
}
