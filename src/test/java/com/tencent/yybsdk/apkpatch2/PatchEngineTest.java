/*
 * Checks the patch engine on inputs built inside the test: a bsdiff-style patch written byte by
 * byte from random old and new files, and a zip made with java.util.zip holding one stored and one
 * deflated entry. The patch test applies the patch whole, from a compressed stream, and in two
 * runs resumed from the offsets onProgress reported. The zip tests locate entry data with
 * ZipArchive, then run InflateTask and DeflateTask on a PatchThreadPool, with a Provider opening
 * source and output files and an ErrorListener collecting error codes.
 */
package com.tencent.yybsdk.apkpatch2;

import com.tencent.yybsdk.apkpatch2.bsdiff.BsdiffPatcher;
import com.tencent.yybsdk.apkpatch2.bsdiff.PatchCallback;
import com.tencent.yybsdk.apkpatch2.codec.DeflateTask;
import com.tencent.yybsdk.apkpatch2.codec.ErrorListener;
import com.tencent.yybsdk.apkpatch2.codec.InflateTask;
import com.tencent.yybsdk.apkpatch2.codec.PatchThreadPool;
import com.tencent.yybsdk.apkpatch2.codec.StreamProvider;
import com.tencent.yybsdk.apkpatch2.io.RangeInputStream;
import com.tencent.yybsdk.apkpatch2.zip.ZipArchive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

public class PatchEngineTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // held by both zip entries; longer than one 8192-byte task buffer
    private static final byte[] TEXT = new byte[10000];
    static
    {
        // Byte i is character i % 6 of "order " + i / 7, which is always at least 7 characters
        // long; e.g. i = 0 gives 'o'. The repeating text deflates well.
        for (int i = 0; i < TEXT.length; i++)
            TEXT[i] = (byte) ("order " + i / 7).charAt(i % 6);
    }

    /** 8-byte bsdiff offset: little-endian magnitude, sign in the top bit. */
    private static void off(ByteArrayOutputStream out, long v)
    {
        // Sign is kept apart from the magnitude; e.g. -200 writes 0xC8, six zero bytes, then 0x80.
        long m = Math.abs(v);
        for (int i = 0; i < 8; i++)
            out.write((int) (m >>> (8 * i)) & 0xff | (i == 7 && v < 0 ? 0x80 : 0));
    }

    @Test
    public void patchTurnsOldIntoNewAndResumes() throws Exception
    {
        // A fixed seed makes the old and new files the same on every run.
        Random r = new Random(7);
        byte[] old = new byte[300], neu = new byte[400];
        r.nextBytes(old);
        r.nextBytes(neu);
        // diff, extra, seek per block; the -200 seek goes back in the old file
        int[][] ctrl = { { 100, 50, 30 }, { 120, 10, -200 }, { 100, 20, 0 } };
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // Header: the length of the new file.
        off(patch, neu.length);
        int o = 0, n = 0;
        for (int[] c : ctrl)
        {
            off(patch, c[0]); off(patch, c[1]); off(patch, c[2]);
            // Diff bytes are new minus old; write keeps the low 8 bits, and adding the old byte
            // back restores the new one.
            for (int i = 0; i < c[0]; i++) patch.write(neu[n++] - old[o++]);
            for (int i = 0; i < c[1]; i++) patch.write(neu[n++]);
            // The seek moves the old position after the extra bytes.
            o += c[2];
        }
        final byte[] body = patch.toByteArray(), expected = neu;
        File oldF = tmp.newFile(), newF = tmp.newFile(), resumed = tmp.newFile();
        Files.write(oldF.toPath(), old);

        // positions end before the last block: reaching the last one must not overrun the list
        final List<Integer> positions = Arrays.asList(150, 280);
        final List<Integer> reached = new ArrayList<Integer>();
        final File out = newF;
        new BsdiffPatcher().applyPatch(oldF.getPath(), newF.getPath(), new ByteArrayInputStream(body), positions,
                new PatchCallback() {
                    public boolean onProgress(int a, int b, int c, int d) { return true; }
                    public void onPositionReached(int index)
                    {
                        try
                        {
                            byte[] onDisk = Files.readAllBytes(out.toPath());
                            // When a position is reported, the output on disk already holds the
                            // first p bytes of the expected file.
                            int p = positions.get(index);
                            assertArrayEquals(Arrays.copyOf(expected, p), Arrays.copyOf(onDisk, p));
                        }
                        catch (java.io.IOException e) { throw new AssertionError(e); }
                        reached.add(index);
                    }
                }, new PatchParams());
        assertArrayEquals(neu, Files.readAllBytes(newF.toPath()));
        // Both positions reported, in order, for a patch with three blocks.
        assertEquals(Arrays.asList(0, 1), reached);

        // the same patch stored compressed: the inflating stream hands it over in short reads
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(packed);
        dos.write(body);
        dos.close();
        File unpacked = tmp.newFile();
        new BsdiffPatcher().applyPatch(oldF.getPath(), unpacked.getPath(), new InflaterInputStream(
                new ByteArrayInputStream(packed.toByteArray()), new Inflater(), 16), null, null, new PatchParams());
        assertArrayEquals(neu, Files.readAllBytes(unpacked.toPath()));

        // stop after the first block, then resume from what onProgress reported (empty positions)
        final int[] saved = new int[3];
        List<Integer> none = Collections.emptyList();
        new BsdiffPatcher().applyPatch(oldF.getPath(), resumed.getPath(), new ByteArrayInputStream(body), none,
                new PatchCallback() {
                    public boolean onProgress(int newPos, int size, int oldPos, int patchPos)
                    {
                        saved[0] = newPos; saved[1] = oldPos; saved[2] = patchPos;
                        // Returning false on the first report stops after block 1, leaving 100 +
                        // 50 = 150 bytes.
                        return false;
                    }
                    public void onPositionReached(int index) {}
                }, new PatchParams());
        assertEquals(150, Files.readAllBytes(resumed.toPath()).length);
        PatchParams p = new PatchParams();
        // The reported new, old and patch positions become the resume offsets of the second run.
        p.newOffset = saved[0]; p.oldOffset = saved[1]; p.patchOffset = saved[2];
        new BsdiffPatcher().applyPatch(oldF.getPath(), resumed.getPath(), new ByteArrayInputStream(body), none,
                new PatchCallback() {
                    public boolean onProgress(int a, int b, int c, int d) { return true; }
                    public void onPositionReached(int index) {}
                }, p);
        assertArrayEquals(neu, Files.readAllBytes(resumed.toPath()));
    }

    /** A stored entry (with extra field and comment) and an entry deflated at level 9, plus an archive comment. */
    private File zip() throws Exception
    {
        File f = tmp.newFile("t.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
        // Level 9 is needed because a later test re-deflates at level 9 and expects the same
        // bytes.
        zos.setLevel(9);
        zos.setComment("archive comment");
        ZipEntry e = new ZipEntry("a/stored.txt");
        CRC32 crc = new CRC32();
        crc.update(TEXT);
        // A stored entry needs size and CRC set before its data is written.
        e.setMethod(ZipEntry.STORED);
        e.setSize(TEXT.length);
        e.setCrc(crc.getValue());
        // Six bytes: a 2-byte id, a little-endian length of 2 and two data bytes, so the local
        // header is longer than name plus fixed part.
        e.setExtra(new byte[] { (byte) 0xfe, (byte) 0xca, 2, 0, 1, 2 });
        e.setComment("entry comment");
        zos.putNextEntry(e);
        zos.write(TEXT);
        zos.putNextEntry(new ZipEntry("b/text.txt"));
        zos.write(TEXT);
        zos.close();
        return f;
    }

    /**
     * Reads exactly len bytes at pos, or throws if the file is shorter.
     */
    private static byte[] range(File f, int pos, int len) throws Exception
    {
        byte[] b = new byte[len];
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        raf.seek(pos);
        raf.readFully(b);
        raf.close();
        return b;
    }

    @Test
    public void zipArchiveFindsEntryData() throws Exception
    {
        File f = zip();
        ZipArchive zip = new ZipArchive(f.getPath());
        assertNotNull(zip.findEntry("a/stored.txt"));
        assertNull(zip.findEntry("missing"));
        assertArrayEquals(TEXT, range(f, zip.getFileDataPosition("a/stored.txt"), zip.getFileDataLength("a/stored.txt")));
        byte[] packed = range(f, zip.getFileDataPosition("b/text.txt"), zip.getFileDataLength("b/text.txt"));
        zip.close();
        // nowrap mode: zip entries hold raw deflate data with no zlib header or checksum.
        Inflater inf = new Inflater(true);
        inf.setInput(packed);
        byte[] text = new byte[TEXT.length];
        assertEquals(TEXT.length, inf.inflate(text));
        // The whole stream inflated to exactly the text, with nothing left over.
        assertTrue(inf.finished());
        assertArrayEquals(TEXT, text);
    }

    /** Inflate handles read src and write dst; deflate handles the same. */
    static class Provider implements StreamProvider
    {
        /**
         * Paths only; each obtain call opens a new handle, so every task gets its own.
         */
        final String src, dst;
        Provider(File src, File dst) { this.src = src.getPath(); this.dst = dst.getPath(); }
        public RangeInputStream obtainInflateSource() throws Exception { return new RangeInputStream(src); }
        public RandomAccessFile obtainInflateOutput() throws Exception { return new RandomAccessFile(dst, "rw"); }
        public void releaseInflateSource(RangeInputStream s) throws Exception { if (s != null) s.close(); }
        public void releaseInflateOutput(RandomAccessFile o) throws Exception { if (o != null) o.close(); }
        public RangeInputStream obtainDeflateSource() throws Exception { return obtainInflateSource(); }
        public RandomAccessFile obtainDeflateOutput() throws Exception { return obtainInflateOutput(); }
        public void releaseDeflateSource(RangeInputStream s) throws Exception { releaseInflateSource(s); }
        public void releaseDeflateOutput(RandomAccessFile o) throws Exception { releaseInflateOutput(o); }
    }

    /**
     * One pool thread per task; each task is an InflateTask or else is cast to DeflateTask.
     * Returns only after every task has run and the pool is shut down.
     */
    private static void run(ErrorListener l, StreamProvider p, Runnable... tasks) throws Exception
    {
        PatchThreadPool pool = new PatchThreadPool(tasks.length, l);
        for (Runnable t : tasks)
        {
            if (t instanceof InflateTask) { ((InflateTask) t).setProvider(p); ((InflateTask) t).setListener(l); }
            else { ((DeflateTask) t).setProvider(p); ((DeflateTask) t).setListener(l); }
            pool.execute(t);
        }
        pool.awaitCompletion();
        pool.shutdown();
    }

    @Test
    public void inflateAndDeflateThroughPool() throws Exception
    {
        File f = zip(), raw = tmp.newFile(), out = tmp.newFile(), junk = tmp.newFile();
        ZipArchive zip = new ZipArchive(f.getPath());
        int sPos = zip.getFileDataPosition("a/stored.txt"), sLen = zip.getFileDataLength("a/stored.txt");
        int tPos = zip.getFileDataPosition("b/text.txt"), tLen = zip.getFileDataLength("b/text.txt");
        zip.close();
        final List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
        ErrorListener l = new ErrorListener() {
            public void onError(int code, String msg) { errors.add(code); }
        };

        // raw file = text inflated + stored entry copied after it (its window ends before the next zip bytes)
        run(l, new Provider(f, raw), new InflateTask(tPos, 0, (byte) 1, tLen, TEXT.length),
                new InflateTask(sPos, TEXT.length, (byte) 0, sLen, sLen));
        // The stored entry's length equals TEXT.length, so the expected file is the text twice.
        byte[] both = Arrays.copyOf(TEXT, 2 * sLen);
        System.arraycopy(TEXT, 0, both, sLen, sLen);
        assertArrayEquals(both, Files.readAllBytes(raw.toPath()));

        // deflating the text again at level 9 gives the zip's stored bytes
        run(l, new Provider(raw, out), new DeflateTask(0, 0, tLen, TEXT.length, (byte) 9));
        assertArrayEquals(range(f, tPos, tLen), Files.readAllBytes(out.toPath()));
        assertTrue(errors.isEmpty());

        // wrong expected lengths reach the listener: -49 inflated, -48 deflated; a missing source -51
        run(l, new Provider(f, junk), new InflateTask(tPos, 0, (byte) 1, tLen, TEXT.length + 1));
        run(l, new Provider(raw, junk), new DeflateTask(0, 0, tLen - 1, TEXT.length, (byte) 9));
        run(l, new Provider(new File(tmp.getRoot(), "gone"), junk), new DeflateTask(0, 0, tLen, TEXT.length, (byte) 9));
        // Each run awaits its task before the next starts, so the codes arrive in this order.
        assertEquals(Arrays.asList(-49, -48, -51), errors);
    }
}
