package com.soldaren.common.utils;

import java.util.List;

/**
 * Parses JSON array text into lists (see {@link JsonUtils#parseList}).
 */
public class JsonParserUtil {

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return JsonUtils.parseList(json, clazz);
    }
}
