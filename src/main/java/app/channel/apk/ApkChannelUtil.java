/*
 * Reads and hashes channel data appended to an APK's zip comment. readChannelInfo locates the end
 * of central directory record through getSigningInfo. It then checks whether the file ends with
 * ChannelConstants.MAGIC and, if so, reads the channel string and the 2-byte little-endian length
 * stored just before the magic. From these it derives the comment length the file had before they
 * were added. computeChannelHash takes that CommentChannelInfo and MD5-hashes the file with the
 * original comment length restored and the appended tail left out, folding the digest to a 32-bit
 * value. isSignedJar separately checks an archive for a manifest plus a signature file.
 */
package app.channel.apk;

import app.channel.unit.common.ChannelConstants;
import app.channel.unit.common.Pair;
import app.channel.unit.common.info.ChannelInfo;
import app.channel.unit.common.info.CommentChannelInfo;

import com.vivounion.ic.channelunit.verify.ApkSignatureSchemeV2Verifier;
import com.vivounion.ic.channelunit.verify.ZipUtils;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Holds only static helpers; no state is kept between calls.
 */
public class ApkChannelUtil {

    /**
     * Returns true when the archive has META-INF/MANIFEST.MF and at least one entry whose name
     * ends in .SF, wherever it sits in the archive. An IOException, such as an unreadable or
     * non-zip file, is printed and yields false.
     */
    public static boolean isSignedJar(File file) {
        try (JarFile jarFile = new JarFile(file)) {
            JarEntry manifest = jarFile.getJarEntry("META-INF/MANIFEST.MF");
            JarEntry signatureEntry = null;
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                if (jarEntry.getName().endsWith(".SF")) {
                    signatureEntry = jarFile.getJarEntry(jarEntry.getName());
                    break;
                }
            }
            if(manifest == null || signatureEntry == null) {
                return false;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Feeds the bytes between start and end into the digest and returns how many were read.
    private static long digestRange(RandomAccessFile raf, long start, long end, MessageDigest messagedigest) throws IOException {
        long totalCount = 0;
        // end is exclusive: the bytes from start through end - 1 are digested.
        raf.seek(start);
        long needReadCount = (end - start);
        // Spans of up to 1024 bytes are read in one call. Longer spans are read in 1024-byte
        // chunks until one more full chunk would pass end, and then the remainder is read. For
        // start 0 and end 2500, two chunks bring start to 2048; 2048 + 1024 exceeds 2500, so the
        // last read takes 452 bytes, for a total of 2500.
        if (needReadCount > 1024) {
            byte[] buffer = new byte[1024];
            int realCount = 0;
            while ((realCount = raf.read(buffer, 0, buffer.length)) != -1) {
                messagedigest.update(buffer, 0, realCount);
                start += realCount;
                totalCount += realCount;
                if ((start + 1024) > end) {
                    realCount = raf.read(buffer,0,(int)(end-start));
                    if (realCount != -1) {
                        messagedigest.update(buffer,0, realCount);
                        totalCount += realCount;
                    }
                    break;
                }
            }
        } else {
            byte[] buffer = new byte[(int) needReadCount];
            int realCount = raf.read(buffer, 0, buffer.length);
            messagedigest.update(buffer, 0, realCount);
            totalCount += realCount;
        }
        return totalCount;
    }

    /**
     * Returns null unless the info came from the zip comment, or when the file or its channel
     * comment cannot be read; otherwise hashes the APK as it was before the channel comment was
     * appended.
     */
    public static Long computeChannelHash(File apk, ChannelInfo channelInfo) {
        // only channel info kept in the zip comment is hashed here
        if (!(channelInfo instanceof CommentChannelInfo)) {
            return null;
        }

        CommentChannelInfo apkChannelInfo = (CommentChannelInfo) channelInfo;
        MessageDigest messagedigest = null;
        try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
            messagedigest = MessageDigest.getInstance("MD5");

            // Digests everything before the EOCD comment length field whose position
            // readChannelInfo recorded.
            digestRange(raf, 0, apkChannelInfo.commentLengthPosition, messagedigest);

            // the original comment length stands in for the stored one
            ByteBuffer channelLen = ByteBuffer.allocate(2);
            channelLen.order(ByteOrder.LITTLE_ENDIAN);
            // The value is written as 2 little-endian bytes, the byte order of ZIP header fields.
            channelLen.putShort(apkChannelInfo.orgCommentLength);
            messagedigest.update(channelLen.array(), 0, 2);

            // everything after it, up to the channel string, its length and the magic
            digestRange(raf, apkChannelInfo.commentLengthPosition + 2, raf.length() - apkChannelInfo.channelComment.getBytes("UTF-8").length - 2 - ChannelConstants.MAGIC.length, messagedigest);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when both ranges were digested; any failure above, including an unknown
        // algorithm or charset, has already returned null.
        byte[] digest = messagedigest.digest();
        BigInteger bigInt = new BigInteger(1, digest);

        // All 32 hex digits are kept, leading zeros included.
        String channelMd5 = String.format("%032x", bigInt);

        long sum1 = 0;
        long sum2 = 0;

        // Keeps hex digits 8 through 23 of the 32, which are the middle 8 bytes of the digest.
        String md5str = channelMd5.substring(8, 24);

        // sum1 becomes the value of the first 8 of those digits and sum2 the value of the last 8,
        // each below 2^32.
        for (int i = 0; i < 8; i++) {
            sum1 = sum1 * 0x10 + Integer.parseInt(md5str.substring(i, i + 1), 0x10);
        }
        for (int i = 8; i < md5str.length(); i++) {
            sum2 = sum2 * 0x10 + Integer.parseInt(md5str.substring(i, i + 1), 0x10);
        }

        sum2 = sum1 + sum2;

        // The sum can reach 33 bits, and the mask keeps the low 32. For middle digits
        // 00000001ffffffff, sum1 is 1 and sum2 is 0xffffffff; their sum is 0x100000000, which
        // masks to 0.
        return sum2 & 0xffffffffL;
    }

    /**
     * Returns null when apk is null, missing or not a regular file; otherwise it returns the pair
     * from getEocd, whose second value readChannelInfo treats as the file offset of the end of
     * central directory record. A ZIP64 locator makes it throw SignatureNotFoundException. The
     * file is closed before it returns or throws.
     */
    public static Pair<ByteBuffer, Long> getSigningInfo(File apk) throws IOException, ApkSignatureSchemeV2Verifier.SignatureNotFoundException {

        if (apk == null || !apk.exists() || !apk.isFile()) {
            return null;
        }
        Pair<ByteBuffer, Long> signingInfo = null;

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apk, "r");
            signingInfo = ApkSignatureSchemeV2Verifier.getEocd(raf);
            boolean zip64 = ZipUtils.isZip64EndOfCentralDirectoryLocatorPresent(raf, signingInfo.getSecond());
            if (zip64) {
                throw new ApkSignatureSchemeV2Verifier.SignatureNotFoundException("ZIP64 APK not supported");
            }
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return signingInfo;
    }

    /**
     * Compares magic with ChannelConstants.MAGIC byte for byte; a different length counts as a
     * mismatch without comparing any bytes.
     */
    public static boolean isMagicMatch(byte[] magic) {
        if (magic.length != ChannelConstants.MAGIC.length) {
            return false;
        }
        for (int i = 0; i < ChannelConstants.MAGIC.length; ++i) {
            if (magic[i] != ChannelConstants.MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads exactly two bytes, low byte first, so bytes 0x34 then 0x12 give 0x1234; readFully
     * throws EOFException if fewer than two remain.
     */
    private static short readLittleEndianShort(DataInput in) throws IOException {
        byte[] buf = new byte[2];
        in.readFully(buf);
        ByteBuffer buffer = ByteBuffer.wrap(buf);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getShort(0);
    }

    /**
     * Always returns an object carrying channelId. I/O and signature failures are stored in error
     * instead of thrown. channelComment and orgCommentLength stay unset when apk is not a file,
     * the magic is absent or the stored length is not positive.
     */
    public static CommentChannelInfo readChannelInfo(File apk, String channelId) {
        CommentChannelInfo channelInfo = new CommentChannelInfo();
        channelInfo.channelId = channelId;
        RandomAccessFile raf = null;

        try {
            Pair<ByteBuffer, Long> signingInfo = getSigningInfo(apk);

            if (signingInfo != null) {
                // Offset 20 in the end of central directory record is the 2-byte comment length
                // field, per the ZIP format, and computeChannelHash replaces exactly these bytes.
                channelInfo.commentLengthPosition = signingInfo.getSecond() + 8 + 8 + 4;

                ByteBuffer blockBuffer = signingInfo.getFirst();
                blockBuffer.position(8 + 8 + 4);
                short commentLength = blockBuffer.getShort();

                raf = new RandomAccessFile(apk, "r");

                long contentLen = raf.length();
                // The expected tail layout is the channel bytes, then their length as a
                // little-endian short, then MAGIC at the very end.
                long commentStart = contentLen - ChannelConstants.MAGIC.length;
                raf.seek(commentStart);

                byte[] magic = new byte[ChannelConstants.MAGIC.length];
                raf.readFully(magic);

                if (isMagicMatch(magic)) {
                    raf.seek(commentStart - 2);
                    short channelLength = readLittleEndianShort(raf);
                    // The length is a signed short, so stored lengths above 32767 read as negative
                    // and are skipped, as zero is.
                    if (channelLength > 0) {
                        raf.seek(commentStart - 2 - channelLength);
                        byte[] commentBuffer = new byte[channelLength];
                        raf.readFully(commentBuffer);
                        // channelLength counts UTF-8 bytes, not characters, which is why
                        // computeChannelHash re-encodes the string to find the same span.
                        channelInfo.channelComment = new String(commentBuffer, "UTF-8");
                        // Subtracts the channel's length in UTF-8 bytes, its length field and the magic.
                        channelInfo.orgCommentLength = (short) (commentLength - channelLength - 2 - ChannelConstants.MAGIC.length);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            channelInfo.error = e;
        } catch (ApkSignatureSchemeV2Verifier.SignatureNotFoundException e) {
            e.printStackTrace();
            channelInfo.error = e;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channelInfo;
    }
}
