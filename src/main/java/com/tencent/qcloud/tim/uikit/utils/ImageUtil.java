package com.tencent.qcloud.tim.uikit.utils;

/**
 * 聊天图片的保存文件名
 */
public class ImageUtil {

    /**
     * One file name per image and size, so the original and its thumbnail of the same UUID never
     * overwrite each other: e.g. uuid "abc" with type 1 gives "1_abc.jpg".
     */
    public static String generateImagePath(String uuid, int imageType) {
        return imageType + "_" + uuid + ".jpg";
    }
}
