package app.channel.unit.common.info;

/**
 * A channel kept as an id-value block in the APK signing block. The org fields are the values the
 * APK had before the block was added.
 */
public class BlockChannelInfo extends ChannelInfo {

    // file offset of the central directory offset field of the end of central directory record
    public long centralDirOffsetPosition;

    // where the zip comment started before the block was added
    public long orgCommentStart;

    // file offset of the signing block (its leading size field)
    public long signingBlockOffset;

    public long orgSigningBlockSize;

    // file offset of the channel block (its length field) and its length including that field
    public long channelBlockOffset;

    public long channelBlockLength;

    public int orgCentralDirOffset;

    /**
     * True when a channel block was found and the central directory offset field lies after it.
     */
    public boolean isValid() {
        return channelBlockLength > 0 && centralDirOffsetPosition > channelBlockOffset + channelBlockLength;
    }
}
