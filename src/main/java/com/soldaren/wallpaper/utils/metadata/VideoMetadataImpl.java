package com.soldaren.wallpaper.utils.metadata;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * MP4 视频：文本写在文件末尾一个顶层的 uuid box 中（播放器会忽略不认识的 box）。
 * box 结构：4字节长度 + "uuid" + 16字节标识 + UTF-8 文本。再次写入时替换原来的 box。
 */
public class VideoMetadataImpl implements IMetadata {
    private static final byte[] BOX_UUID = "soldaren-dd-meta".getBytes(StandardCharsets.US_ASCII);
    private static final int HEADER_SIZE = 8;

    @Override
    public EncodeResponse encode(String filePath, String text) {
        if (filePath == null || !new File(filePath).isFile()) {
            return EncodeResponse.fail("文件不存在");
        }
        if (!MimeTypeUtils.isMp4MimeType(filePath)) {
            return EncodeResponse.fail("不是MP4视频");
        }
        byte[] payload = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
            long found = findBox(file);
            if (found < 0) {
                long oldStart = -found - 1;
                file.seek(oldStart);
                long oldEnd = oldStart + (file.readInt() & 0xFFFFFFFFL);
                if (oldEnd == file.length()) {
                    // 原有的 box 在文件末尾时删除它，再追加新的
                    file.setLength(oldStart);
                }
            }
            long start = file.length();
            int size = HEADER_SIZE + BOX_UUID.length + payload.length;
            file.seek(start);
            file.writeInt(size);
            file.write("uuid".getBytes(StandardCharsets.US_ASCII));
            file.write(BOX_UUID);
            file.write(payload);
            return EncodeResponse.success(filePath);
        } catch (Exception e) {
            return EncodeResponse.fail("写入失败：" + e.getMessage());
        }
    }

    @Override
    public DecodeResponse decode(String filePath) {
        if (filePath == null || !new File(filePath).isFile()) {
            return DecodeResponse.fail("文件不存在");
        }
        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            long found = findBox(file);
            if (found >= 0) {
                return DecodeResponse.fail("没有写入的内容");
            }
            long boxStart = -found - 1;
            file.seek(boxStart);
            int size = file.readInt();
            int textLen = size - HEADER_SIZE - BOX_UUID.length;
            if (textLen < 0) {
                return DecodeResponse.fail("内容已损坏");
            }
            byte[] payload = new byte[textLen];
            file.seek(boxStart + HEADER_SIZE + BOX_UUID.length);
            file.readFully(payload);
            return DecodeResponse.success(new String(payload, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return DecodeResponse.fail("读取失败：" + e.getMessage());
        }
    }

    /**
     * 遍历顶层 box 查找写入的 uuid box（有多个时取最后一个）
     *
     * @return 找到时返回 -(box起始位置)-1；没找到时返回文件长度（非负）
     */
    private static long findBox(RandomAccessFile file) throws Exception {
        long length = file.length();
        long pos = 0;
        byte[] type = new byte[4];
        byte[] uuid = new byte[BOX_UUID.length];
        long result = length;
        while (pos + HEADER_SIZE <= length) {
            file.seek(pos);
            long size = file.readInt() & 0xFFFFFFFFL;
            file.readFully(type);
            if (size == 1) {
                // 64位长度
                size = file.readLong();
            } else if (size == 0) {
                // 到文件末尾
                size = length - pos;
            }
            if (size < HEADER_SIZE) {
                break;
            }
            if ("uuid".equals(new String(type, StandardCharsets.US_ASCII))
                    && pos + HEADER_SIZE + uuid.length <= length) {
                file.seek(pos + HEADER_SIZE);
                file.readFully(uuid);
                if (Arrays.equals(uuid, BOX_UUID)) {
                    result = -pos - 1;
                }
            }
            pos += size;
        }
        return result;
    }
}
