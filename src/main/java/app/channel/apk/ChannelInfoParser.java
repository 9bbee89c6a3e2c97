/*
 * Reads channel data kept as a separate block in the APK signing area and hashes the APK as if
 * that block were absent. getChannelInfo passes a fixed block id to parseChannelInfo.
 * parseChannelInfo finds the end of central directory record, rejects ZIP64 files, reads the block
 * starting from the central directory offset, and records where the central directory offset field
 * sits. computeChannelFileMd5 then uses the offsets and original values in that BlockChannelInfo
 * to MD5 the file with those fields restored and the block skipped. It folds the digest to 32 bits
 * the same way as the comment-based hash.
 */
package app.channel.apk;

import app.channel.unit.common.Pair;
import app.channel.unit.common.info.BlockChannelInfo;
import app.channel.unit.common.info.ChannelInfo;

import com.vivo.unionsdk.utils.LogUtil;
import com.vivounion.ic.channelunit.verify.ApkSignatureSchemeV2Verifier;
import com.vivounion.ic.channelunit.verify.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;

public class ChannelInfoParser {

    /**
     * Failures are printed and stored in error on the current object, which is still the freshly
     * created one when readChannelBlock itself throws, so the caller gets an object rather than a
     * checked exception.
     */
    static BlockChannelInfo parseChannelInfo(File apk, int channelBlockId, String channelId) {
        BlockChannelInfo channelInfo = new BlockChannelInfo();
        channelInfo.channelId = channelId;
        RandomAccessFile apkRaf = null;
        try {
            apkRaf = new RandomAccessFile(apk, "r");
            // Find the end of central directory record and its offset in the file.
            Pair<ByteBuffer, Long> signingInfo = ApkSignatureSchemeV2Verifier.getEocd(apkRaf);
            ByteBuffer apkSigningBlock = signingInfo.getFirst();
            long apkSigningBlockOffset = signingInfo.getSecond();
            boolean zip64 = ZipUtils.isZip64EndOfCentralDirectoryLocatorPresent(apkRaf, apkSigningBlockOffset);
            if (zip64) {
                throw new ApkSignatureSchemeV2Verifier.SignatureNotFoundException("ZIP64 APK not supported");
            }
            // Read the channel block with the given id.
            channelInfo = ApkSignatureSchemeV2Verifier.readChannelBlock(apkRaf,
                    ApkSignatureSchemeV2Verifier.getCentralDirOffset(apkSigningBlock, apkSigningBlockOffset), channelBlockId);
            channelInfo.channelId = channelId;
            // The central directory offset field sits 16 bytes into the end of central directory
            // record, per the ZIP format.
            if (channelInfo != null)
                channelInfo.centralDirOffsetPosition = signingInfo.getSecond() + 8 + 8;
        } catch (IOException e) {
            e.printStackTrace();
            channelInfo.error = e;
        } catch (ApkSignatureSchemeV2Verifier.SignatureNotFoundException e) {
            e.printStackTrace();
            channelInfo.error = e;
        } finally {
            if (apkRaf != null) {
                try {
                    apkRaf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channelInfo;
    }

    /**
     * Computes a 32-bit hash from the MD5 of the APK with the channel block left out,
     * or null if the file cannot be read.
     */
    static Long computeChannelFileMd5(File apk, ChannelInfo channelInfo) {
        if (!(channelInfo instanceof BlockChannelInfo)) {
            return null;
        }
        BlockChannelInfo md5channelInfo = (BlockChannelInfo) channelInfo;
        // isValid is checked before any offset is used; an invalid info or a non-file apk is
        // logged and returns null.
        if (!apk.isFile() || !md5channelInfo.isValid()) {
            LogUtil.e("ChannelUnit", "getChannelFileMD5Hash err");
            return null;
        }

        MessageDigest messagedigest = null;
        RandomAccessFile raf = null;
        try {
            messagedigest = MessageDigest.getInstance("MD5");

            raf = new RandomAccessFile(apk, "r");
            LogUtil.d("ChannelUnit", "info is :" + md5channelInfo.orgCommentStart + ",raf :" + raf.length());

            // zip content before the signing block
            digestRange(raf, 0, md5channelInfo.signingBlockOffset, messagedigest);

            // the original signing block size stands in for the stored one
            ByteBuffer sigAndCount = ByteBuffer.allocate(8);
            sigAndCount.order(ByteOrder.LITTLE_ENDIAN);
            sigAndCount.putLong(md5channelInfo.orgSigningBlockSize);
            messagedigest.update(sigAndCount.array(), 0, 8);

            // Continues past the 8-byte size field up to the channel block's offset.
            digestRange(raf, md5channelInfo.signingBlockOffset + 8, md5channelInfo.channelBlockOffset, messagedigest);
            // The same 8 bytes of original size are fed a second time at this point.
            messagedigest.update(sigAndCount.array(), 0, 8);

            // skip the channel block
            digestRange(raf, md5channelInfo.channelBlockOffset + md5channelInfo.channelBlockLength + 8, md5channelInfo.centralDirOffsetPosition, messagedigest);

            // the original central directory offset stands in for the stored one
            ByteBuffer countBuffer = ByteBuffer.allocate(4);
            countBuffer.order(ByteOrder.LITTLE_ENDIAN);
            countBuffer.putInt(md5channelInfo.orgCentralDirOffset);
            messagedigest.update(countBuffer.array(), 0, 4);

            // Finishes with everything after the 4-byte field through the end of the file.
            digestRange(raf, md5channelInfo.centralDirOffsetPosition + 4, raf.length(), messagedigest);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure here returns null, as in the comment-based hash.
            return null;
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        byte[] digest = messagedigest.digest();
        BigInteger bigInt = new BigInteger(1, digest);

        // As in the comment-based hash, all 32 hex digits are kept and the sum is folded to 32 bits.
        String md5 = String.format("%032x", bigInt);

        long sum1 = 0;
        long sum2 = 0;

        String md5str = md5.substring(8, 24);

        // sum1 and sum2 are the values of the two 8-digit halves of the middle 16 hex digits, and
        // their sum is masked to 32 bits.
        for (int i = 0; i < 8; i++) {
            sum1 = sum1 * 0x10 + Integer.parseInt(md5str.substring(i, i + 1), 0x10);
        }
        for (int i = 8; i < md5str.length(); i++) {
            sum2 = sum2 * 0x10 + Integer.parseInt(md5str.substring(i, i + 1), 0x10);
        }
        sum2 = sum1 + sum2;
        return sum2 & 0xffffffffL;
    }

    // Feeds the bytes between start and end into the digest and returns how many were read.
    private static long digestRange(RandomAccessFile raf, long start, long end, MessageDigest messagedigest) throws IOException {
        long totalCount = 0;
        raf.seek(start);
        // Uses the same chunking as the copy in ApkChannelUtil. For start 0 and end 1500, one
        // 1024-byte chunk brings start to 1024; 2048 exceeds 1500, so the last read takes 476
        // bytes.
        long needReadCount = (end - start);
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

    public static BlockChannelInfo getChannelInfo(File apk, String channelId) {

        // Uses a fixed channel block id, so every call looks up the same block.
        return parseChannelInfo(apk, 0x881155FF, channelId);
    }

}
