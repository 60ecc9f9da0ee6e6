/*
 * Loads a tab-separated id/token dictionary from app storage and encodes text one character at a
 * time into a fixed 150-slot id vector for the classifier. Characters missing from the dictionary
 * are skipped, not mapped, and the vector is zero-padded, so its length never depends on the
 * input.
 */
package alnezo;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 将文本转换成模型输入的数值向量.
 */
public class TokenEncoder {

    private static final String TAG = "kg";

    /**
     * 通过词典，将文本转换为向量.
     *
     * @param map 词典.
     * @param text 文本串.
     * @return 识别请求的数值向量.
     */
    public static int[] encodeText(HashMap<String, Integer> map, String text) {
        return encodeChars(text.toCharArray(), map);
    }

    private static int[] encodeChars(char[] chars, HashMap<String, Integer> map) {
        // Example: for text "abc" where only a and c are in the map, the result is [id(a), id(c),
        // 0, 0, …] of length 150. Known characters beyond the first 150 are dropped.
        int[] tokens = new int[150];
        int i = 0;
        for (int j = 0; j < chars.length; j++) {
            String key = String.valueOf(chars[j]);
            if (i >= 150) {
                break;
            }
            if (map.get(key) != null) {
                tokens[i] = map.get(key);
                i++;
            }
        }
        while (i < 150) {
            tokens[i] = 0;
            i++;
        }
        return tokens;
    }

    /**
     * 读词典文件, 转换为map结构.
     *
     * @param context 上下文.
     * @param dictionaryFile 词典文件名.
     * @return map结构的词典.
     */
    public static HashMap<String, Integer> loadDictionary(Context context, String dictionaryFile) {
        return readDictionaryFile(context.getFileStreamPath(dictionaryFile));
    }

    /**
     * 加载词典.
     *
     * @param file 词典文件.
     * @return 加载的词典.
     */
    public static HashMap<String, Integer> readDictionaryFile(File file) {
        FileInputStream fileInputStream = null;
        BufferedReader bufferReader = null;
        HashMap<String, Integer> dictionary = new HashMap<String, Integer>();
        try {
            fileInputStream = new FileInputStream(file);
            bufferReader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line;
            while ((line = bufferReader.readLine()) != null) {
                // Each line is id, tab, token; lines without exactly two fields are skipped, and a
                // later line for the same token overwrites the earlier id.
                String[] fields = line.split("\t");
                if (fields.length == 2) {
                    dictionary.put(fields[1], Integer.parseInt(fields[0]));
                }
            }
        } catch (IOException e) {
        } finally {
            IoUtil.closeQuietly(bufferReader);
            IoUtil.closeQuietly(fileInputStream);
        }
        return dictionary;
    }

}
