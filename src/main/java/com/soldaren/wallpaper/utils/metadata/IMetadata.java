package com.soldaren.wallpaper.utils.metadata;

/**
 * 在多媒体文件中写入、读取一段文本（如原创标记）
 */
public interface IMetadata {
    /**
     * 把 text 写入文件
     *
     * @param filePath 文件路径
     * @return 写入结果，成功时 outFilePath 为写入后的文件
     */
    EncodeResponse encode(String filePath, String text);

    /**
     * 读取文件中写入的文本
     */
    DecodeResponse decode(String filePath);
}
