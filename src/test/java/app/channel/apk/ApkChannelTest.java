/*
 * Builds ZIP and APK files byte by byte in temporary files and checks two channel readers:
 * ApkChannelUtil reads a channel appended after the ZIP comment, and ChannelInfoParser reads one
 * stored as an id-value pair in the signing block before the central directory. For each reader
 * the expected hash is fold() of the file as it was before the channel was added. Other tests
 * cover an APK without a channel, a plain ZIP, a ZIP64 locator, a missing file and the signed-JAR
 * check.
 */
package app.channel.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.channel.unit.common.ChannelConstants;
import app.channel.unit.common.info.BlockChannelInfo;
import app.channel.unit.common.info.CommentChannelInfo;

import com.vivounion.ic.channelunit.verify.ApkSignatureSchemeV2Verifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Random;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric because ChannelInfoParser logs through android.util.Log.
@RunWith(RobolectricTestRunner.class)
public class ApkChannelTest {

    /**
     * Id of the signing-block pair that carries the channel in these test APKs.
     */
    private static final int CHANNEL_BLOCK_ID = 0x881155FF;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commentChannelIsReadAndHashedAsTheZipWithoutIt() throws Exception {
        // a zip whose MD5 starts with 0, with a 4-character comment
        byte[] zip = null;
        // Only the 4-character comment varies between candidates, so every candidate has the same
        // layout and the search gives the same zip on every run.
        for (int i = 0; zip == null || !md5(zip).startsWith("0"); i++) {
            zip = zip(String.format("o%03d", i));
        }
        for (String name : new String[]{"ch01", "华为渠道"}) {
            byte[] channel = name.getBytes("UTF-8");
            // the channel, its length and the magic go after the comment, and the comment length grows
            ByteBuffer out = le(zip.length + channel.length + 2 + ChannelConstants.MAGIC.length);
            out.put(zip).put(channel).putShort((short) channel.length).put(ChannelConstants.MAGIC);
            // The comment-length field is the last 2 bytes of the 22-byte end record, just before
            // the 4-character comment, so it sits at zip.length - 6 and must now count the comment
            // plus everything appended.
            out.putShort(zip.length - 4 - 2, (short) (4 + channel.length + 2 + ChannelConstants.MAGIC.length));
            File apk = write(out.array());

            CommentChannelInfo info = ApkChannelUtil.readChannelInfo(apk, "id");

            assertNull(info.error);
            assertEquals(name, info.channelComment);
            // The expected hash comes from the zip before appending, so the reader must drop the
            // channel and restore the comment length before hashing.
            assertEquals(Long.valueOf(fold(zip)), ApkChannelUtil.computeChannelHash(apk, info));
        }
    }

    @Test
    public void blockChannelIsFoundAndHashedAsTheApkWithoutIt() throws Exception {
        byte[] zip = zip(null);
        byte[] signature = new byte[40];
        byte[] signed;
        // a signed APK whose MD5 starts with 0
        for (int seed = 2; !md5(signed = apk(zip, pair(0x7109871a, signature))).startsWith("0"); seed++) {
            new Random(seed).nextBytes(signature);
        }
        File apk = write(apk(zip, pair(0x7109871a, signature), pair(CHANNEL_BLOCK_ID, "ch01".getBytes("UTF-8"))));

        BlockChannelInfo info = ChannelInfoParser.getChannelInfo(apk, "id");

        assertNull(info.error);
        assertTrue(info.isValid());
        assertEquals("id", info.channelId);
        // signed is the same APK without the channel pair, so the hash treats the block sizes and
        // the shifted central-directory offset as if the channel were never there.
        assertEquals(Long.valueOf(fold(signed)), ChannelInfoParser.computeChannelFileMd5(apk, info));
    }

    @Test
    public void apkWithoutChannelGivesNoChannelAndNoHash() throws Exception {
        File apk = write(apk(zip(null), pair(0x7109871a, new byte[8])));

        CommentChannelInfo comment = ApkChannelUtil.readChannelInfo(apk, "id");
        assertNull(comment.channelComment);
        assertNull(ApkChannelUtil.computeChannelHash(apk, comment));
        BlockChannelInfo info = ChannelInfoParser.getChannelInfo(apk, "id");
        assertNull(info.error);
        // No error yet not valid: a signing block without the channel pair is reported as no
        // channel, not as a failure.
        assertFalse(info.isValid());
        assertNull(ChannelInfoParser.computeChannelFileMd5(apk, info));
    }

    @Test
    public void zipWithoutSigningBlockGivesSignatureNotFound() throws Exception {
        File apk = write(zip(null));

        BlockChannelInfo info = ChannelInfoParser.getChannelInfo(apk, "id");

        assertTrue(info.error instanceof ApkSignatureSchemeV2Verifier.SignatureNotFoundException);
        assertNull(ChannelInfoParser.computeChannelFileMd5(apk, info));
    }

    @Test
    public void zip64IsRejected() throws Exception {
        byte[] zip = zip(null);
        // a ZIP64 end of central directory locator right before the end of central directory record
        ByteBuffer out = le(zip.length + 20);
        // The 20 bytes (the 4-byte locator signature and 16 zero bytes) go right before the final
        // 22-byte end record, which is where ZipUtils looks.
        out.put(zip, 0, zip.length - 22).putInt(0x07064b50).put(new byte[16]).put(zip, zip.length - 22, 22);
        File apk = write(out.array());

        assertTrue(ApkChannelUtil.readChannelInfo(apk, "id").error.getMessage().contains("ZIP64"));
        assertTrue(ChannelInfoParser.getChannelInfo(apk, "id").error.getMessage().contains("ZIP64"));
    }

    @Test
    public void missingFile() throws Exception {
        File apk = new File(tmp.getRoot(), "missing.apk");

        CommentChannelInfo comment = ApkChannelUtil.readChannelInfo(apk, "id");
        // The comment reader reports a missing file as no channel and no error, while the block
        // parser keeps the FileNotFoundException.
        assertNull(comment.error);
        assertNull(comment.channelComment);
        BlockChannelInfo block = ChannelInfoParser.getChannelInfo(apk, "id");
        assertTrue(block.error instanceof FileNotFoundException);
        assertNull(ChannelInfoParser.computeChannelFileMd5(apk, block));
    }

    @Test
    public void isSignedJarNeedsManifestAndSignatureFile() throws Exception {
        // JarOutputStream writes the manifest for both jars, so only the .SF entry differs.
        assertTrue(ApkChannelUtil.isSignedJar(jar("META-INF/CERT.SF")));
        assertFalse(ApkChannelUtil.isSignedJar(jar("classes.dex")));
    }

    private static byte[] zip(String comment) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        // Seeded random data keeps every generated zip byte-identical between runs.
        byte[] data = new byte[3000];
        new Random(1).nextBytes(data);
        zos.putNextEntry(new ZipEntry("classes.dex"));
        zos.write(data);
        zos.closeEntry();
        if (comment != null) {
            zos.setComment(comment);
        }
        zos.close();
        return bytes.toByteArray();
    }

    // A zip without comment with a signing block of the given id-value pairs before its central directory.
    private static byte[] apk(byte[] zip, byte[]... pairs) {
        int pairsLength = 0;
        for (byte[] pair : pairs) {
            pairsLength += pair.length;
        }
        // Leading 8-byte size, the pairs, trailing 8-byte size and the 16-byte magic; with one
        // 20-byte pair that is 52, and both size fields hold 44.
        int blockLength = 8 + pairsLength + 8 + 16;
        // The end record is the last 22 bytes only because these zips carry no comment.
        int eocd = zip.length - 22;
        // Offset 16 in the end record holds where the central directory starts.
        int centralDir = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
        ByteBuffer out = le(zip.length + blockLength);
        out.put(zip, 0, centralDir).putLong(blockLength - 8);
        for (byte[] pair : pairs) {
            out.put(pair);
        }
        out.putLong(blockLength - 8).put("APK Sig Block 42".getBytes()).put(zip, centralDir, zip.length - centralDir);
        // The end record moved by blockLength and its central-directory offset must move too, or
        // readers would land inside the signing block.
        out.putInt(blockLength + eocd + 16, centralDir + blockLength);
        return out.array();
    }

    private static byte[] pair(int id, byte[] value) {
        // The length field counts the 4-byte id plus the value but not itself: an 8-byte value
        // gives 12 and a 20-byte pair.
        return le(8 + 4 + value.length).putLong(4 + value.length).putInt(id).put(value).array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private File write(byte[] data) throws Exception {
        File file = tmp.newFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    private File jar(String entry) throws Exception {
        File file = tmp.newFile();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        JarOutputStream jos = new JarOutputStream(new FileOutputStream(file), manifest);
        jos.putNextEntry(new ZipEntry(entry));
        jos.write(1);
        jos.close();
        return file;
    }

    private static String md5(byte[] data) throws Exception {
        // %032x keeps leading zeros, so the indices fold() cuts at always fall on the same digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    // The hash rule of both hash methods: hex digits 8 to 23 of the MD5, as two 8-digit numbers added in 32 bits.
    private static long fold(byte[] data) throws Exception {
        String hex = md5(data).substring(8, 24);
        // The mask keeps 32 bits: ffffffff plus 00000001 gives 0.
        return (Long.parseLong(hex.substring(0, 8), 16) + Long.parseLong(hex.substring(8), 16)) & 0xffffffffL;
    }
}
