package app.channel.unit.common.info;

/**
 * A channel kept at the end of the zip comment.
 */
public class CommentChannelInfo extends ChannelInfo {

    // file offset of the comment length field of the end of central directory record
    public long commentLengthPosition;

    // comment length before the channel was appended
    public short orgCommentLength;

    public String channelComment;
}
