/*
 * Computes a 64-bit file fingerprint by adding the file size to the sums of the little-endian
 * 64-bit words in the first and last 64 KiB, formatted as 16 hex digits. One entry point
 * memory-maps a File, the other reads and skips through a stream of known length, and both feed
 * the same word-summing routine.
 */
package com.zaltazo.yourflix.Subtitles;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;

public class OpenSubtitleHasher {
    private static final int HASH_CHUNK_SIZE = 64 * 1024;

    public static String computeHash(File file) throws IOException {
        long fileSize = file.length();
        long chunkSizeForFile = Math.min(HASH_CHUNK_SIZE, fileSize);

        FileChannel fileChannel = new FileInputStream(file).getChannel();
        try {
            long head = computeHashForChunk(fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, chunkSizeForFile));
            // The tail starts 64 KiB before the end, clamped to 0: a 200,000-byte file maps bytes
            // 134,464 to 199,999, while a 1,000-byte file maps offset 0 for both chunks.
            long tail = computeHashForChunk(fileChannel.map(FileChannel.MapMode.READ_ONLY, Math.max(fileSize - HASH_CHUNK_SIZE, 0), chunkSizeForFile));

            return String.format("%016x", fileSize + head + tail);
        } finally {
            fileChannel.close();
        }
    }

    public static String computeHash(InputStream fis, long fileSize) throws IOException {
        final int chunkSizeForFile = (int) Math.min(HASH_CHUNK_SIZE, fileSize);
        final int chunkSizeTwo = (int) Math.min(HASH_CHUNK_SIZE * 2, fileSize);

        final byte[] chunkBytes = new byte[chunkSizeTwo];

        DataInputStream in = new DataInputStream(fis);

        // read first chunk
        in.readFully(chunkBytes, 0, chunkSizeForFile);

        // get last chunk start position
        long last = fileSize - chunkSizeForFile;
        long first = chunkSizeForFile;

        // skip (last - first)
        while(first < last) {
            // skip may move fewer bytes than asked, so this loops until the position reaches the
            // last chunk's start.
            first += in.skip(last - first);
            if(first < 0)
                break;
        }

        // read last chunk
        in.readFully(chunkBytes, chunkSizeForFile, chunkSizeTwo - chunkSizeForFile);

        // compute 64 bit checksum
        long head = computeHashForChunk(ByteBuffer.wrap(chunkBytes, 0, chunkSizeForFile));
        long tail = computeHashForChunk(ByteBuffer.wrap(chunkBytes, chunkSizeTwo - chunkSizeForFile, chunkSizeForFile));

        return String.format("%016x", fileSize + head + tail);
    }

    /**
     * Sums overflow and wrap, and bytes past the last full 8-byte word are not counted.
     */
    private static long computeHashForChunk(ByteBuffer chunkBuffer) {
        LongBuffer longBuffer = chunkBuffer.order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();

        long hash = 0;
        while (longBuffer.hasRemaining()) {
            hash += longBuffer.get();
        }

        return hash;
    }
}
