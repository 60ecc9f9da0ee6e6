package com.soldaren.wallpaper.utils.metadata;

import android.media.ExifInterface;

import java.io.File;

/**
 * JPEG 图片：文本写在 EXIF 的用户注释（UserComment）中
 */
public class ImageMetadataImpl implements IMetadata {

    @Override
    public EncodeResponse encode(String filePath, String text) {
        if (filePath == null || !new File(filePath).isFile()) {
            return EncodeResponse.fail("文件不存在");
        }
        if (!MimeTypeUtils.isJpegMimeType(filePath)) {
            return EncodeResponse.fail("不是JPEG图片");
        }
        try {
            ExifInterface exif = new ExifInterface(filePath);
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, text);
            exif.saveAttributes();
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
        try {
            ExifInterface exif = new ExifInterface(filePath);
            String text = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
            if (text == null) {
                return DecodeResponse.fail("没有写入的内容");
            }
            return DecodeResponse.success(text);
        } catch (Exception e) {
            return DecodeResponse.fail("读取失败：" + e.getMessage());
        }
    }
}
