package com.vivounion.ic.channelunit.verify;

import app.channel.unit.common.Pair;
import app.channel.unit.common.info.BlockChannelInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Finds the end of central directory record and the APK signing block of an APK, and the id-value
 * block in it that holds the channel.
 *
 * Signing block layout, right before the central directory: size (uint64, not counting itself),
 * id-value pairs each as length (uint64) id (uint32) value, the size again (uint64), then the
 * 16-byte magic "APK Sig Block 42". All fields are little-endian.
 */
public class ApkSignatureSchemeV2Verifier {

    public static class SignatureNotFoundException extends Exception {
        public SignatureNotFoundException(String message) {
            super(message);
        }
    }

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_CENTRAL_DIR_OFFSET_OFFSET = 16;
    private static final int EOCD_COMMENT_LENGTH_OFFSET = 20;
    private static final int MAX_COMMENT_LENGTH = 0xffff;

    private static final byte[] SIGNING_BLOCK_MAGIC = "APK Sig Block 42".getBytes(Charset.forName("US-ASCII"));
    // size field and magic at the end of the block
    private static final int SIGNING_BLOCK_FOOTER_SIZE = 8 + 16;
    // both size fields and the magic
    private static final int SIGNING_BLOCK_MIN_SIZE = 8 + SIGNING_BLOCK_FOOTER_SIZE;

    /**
     * Returns the end of central directory record with its comment (little-endian, position 0) and
     * its offset in the file.
     */
    public static Pair<ByteBuffer, Long> getEocd(RandomAccessFile apk) throws IOException, SignatureNotFoundException {
        long fileSize = apk.length();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for ZIP End of Central Directory record");
        }
        // the record is followed by a comment of up to 65535 bytes
        int readSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_LENGTH);
        long readOffset = fileSize - readSize;
        byte[] tail = new byte[readSize];
        apk.seek(readOffset);
        apk.readFully(tail);
        ByteBuffer buf = ByteBuffer.wrap(tail);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // from the end back: the record whose comment length reaches exactly to the end of the file
        for (int pos = readSize - EOCD_MIN_SIZE; pos >= 0; pos--) {
            if (buf.getInt(pos) == EOCD_SIGNATURE
                    && (buf.getShort(pos + EOCD_COMMENT_LENGTH_OFFSET) & 0xffff) == readSize - pos - EOCD_MIN_SIZE) {
                ByteBuffer eocd = ByteBuffer.wrap(tail, pos, readSize - pos).slice();
                eocd.order(ByteOrder.LITTLE_ENDIAN);
                return new Pair<ByteBuffer, Long>(eocd, readOffset + pos);
            }
        }
        throw new SignatureNotFoundException("Not an APK file: ZIP End of Central Directory record not found");
    }

    /**
     * Returns the central directory offset stored in the end of central directory record.
     */
    public static long getCentralDirOffset(ByteBuffer eocd, long eocdOffset) throws SignatureNotFoundException {
        long centralDirOffset = eocd.getInt(EOCD_CENTRAL_DIR_OFFSET_OFFSET) & 0xffffffffL;
        if (centralDirOffset >= eocdOffset) {
            throw new SignatureNotFoundException("ZIP Central Directory offset out of range: " + centralDirOffset
                    + ". ZIP End of Central Directory offset: " + eocdOffset);
        }
        return centralDirOffset;
    }

    /**
     * Walks the signing block that ends at the central directory to the block with the given id.
     * The returned info holds where the signing block and that block lie, and the signing block
     * size and central directory offset the APK had without that block. When no block has the id,
     * channelBlockLength stays 0 and the org values are the file's own.
     */
    public static BlockChannelInfo readChannelBlock(RandomAccessFile apk, long centralDirOffset, int blockId) throws IOException, SignatureNotFoundException {
        if (centralDirOffset < SIGNING_BLOCK_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block. ZIP Central Directory offset: " + centralDirOffset);
        }
        ByteBuffer footer = read(apk, centralDirOffset - SIGNING_BLOCK_FOOTER_SIZE, SIGNING_BLOCK_FOOTER_SIZE);
        byte[] magic = Arrays.copyOfRange(footer.array(), 8, SIGNING_BLOCK_FOOTER_SIZE);
        if (!Arrays.equals(magic, SIGNING_BLOCK_MAGIC)) {
            throw new SignatureNotFoundException("No APK Signing Block before ZIP Central Directory");
        }
        long blockSize = footer.getLong(0);
        long signingBlockOffset = centralDirOffset - blockSize - 8;
        if (blockSize < SIGNING_BLOCK_FOOTER_SIZE || blockSize > Integer.MAX_VALUE - 8 || signingBlockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + blockSize);
        }
        ByteBuffer block = read(apk, signingBlockOffset, (int) (blockSize + 8));
        if (block.getLong(0) != blockSize) {
            throw new SignatureNotFoundException("APK Signing Block sizes in header and footer do not match");
        }

        BlockChannelInfo info = new BlockChannelInfo();
        info.signingBlockOffset = signingBlockOffset;
        // the id-value pairs lie between the leading size field and the footer
        int end = block.capacity() - SIGNING_BLOCK_FOOTER_SIZE;
        int pos = 8;
        while (pos < end) {
            long length = block.getLong(pos);
            if (length < 4 || length > end - pos - 8) {
                throw new SignatureNotFoundException("APK Signing Block entry length out of range at " + (signingBlockOffset + pos));
            }
            if (block.getInt(pos + 8) == blockId) {
                info.channelBlockOffset = signingBlockOffset + pos;
                info.channelBlockLength = 8 + length;
            }
            pos += 8 + (int) length;
        }

        // without the block, the signing block is shorter and everything after it moves back
        info.orgSigningBlockSize = blockSize - info.channelBlockLength;
        info.orgCentralDirOffset = (int) (centralDirOffset - info.channelBlockLength);
        info.orgCommentStart = getEocd(apk).getSecond() + EOCD_MIN_SIZE - info.channelBlockLength;
        return info;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        return buf;
    }
}
