/*
 * Holds request parameters as a flat array of alternating names and values, plus an optional
 * complete body and its media type. Instances are built from varargs, from a Map or through the
 * mutable Builder. Name lookups ignore case: get returns the last match and values returns all
 * matches in order. The pairs can be rendered as an ampersand-joined body, a lowercase-keyed
 * multimap or a line-per-pair string. newBuilder copies only the pairs, so a body set with
 * setJsonBody is lost after newBuilder and build.
 */
package com.soldaren.common.net;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class HttpParameters {
    /**
     * Pair k occupies indices 2k and 2k+1, so size, name and value rely on an even length.
     */
    private final String[] pairs;

    // 完整请求体及其类型
    private String completeBody;
    /**
     * Set only through the Builder; the varargs and Map factories leave both this and completeBody
     * null.
     */
    private String mediaType;

    /**
     * Walks backwards from the last name so that, with duplicate names, the most recently added
     * value wins; returns null when no name matches, ignoring case.
     */
    private static String findValue(String[] namesAndValues, String name) {
        for(int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }

        return null;
    }

    public static HttpParameters of(String... params) {
        if (params == null) {
            return new HttpParameters(new String[0]);
        } else if (params.length % 2 != 0) {
            // An odd-length argument loses its final element and is not trimmed here: of("a", " 1
            // ", "b") keeps ["a", " 1 "] as given.
            return new HttpParameters(Arrays.copyOf(params, (params.length - 1)));
        } else {
            String[] result = params.clone();

            for(int i = 0; i < result.length; i += 2) {
                // A pair with a null or blank side is kept untouched rather than dropped, so of("
                // a ", "1", "b", " ") yields ["a", "1", "b", " "].
                if (result[i] == null || result[i].trim().isEmpty() || result[i+1] == null ||
                        result[i+1].trim().isEmpty()) {
                    continue;
                }
                result[i] = result[i].trim();
                result[i + 1] = result[i + 1].trim();
            }

            return new HttpParameters(result);
        }
    }

    private HttpParameters(String[] pairs) {
        this.pairs = pairs;
    }

    private HttpParameters(Builder builder) {
        // The Builder's list is copied into a new array, so later Builder changes do not reach the
        // built instance.
        this.pairs = builder.pairs.toArray(new String[0]);
        this.completeBody = builder.completeBody;
        this.mediaType = builder.mediaType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Equality and hashCode compare only the pairs, in order; completeBody and mediaType are
        // ignored, so instances differing only in body are equal.
        return other instanceof HttpParameters && Arrays.equals(((HttpParameters)other).pairs, this.pairs);
    }

    @Nullable
    public String get(String name) {
        return findValue(this.pairs, name);
    }

    public String getCompleteBody() {
        return completeBody;
    }

    public String getMediaType() {
        return mediaType;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.pairs);
    }

    public String name(int index) {
        return this.pairs[index * 2];
    }

    public Set<String> names() {
        // The case-insensitive TreeSet merges names that differ only in case, keeps the spelling
        // met first and returns the names sorted.
        TreeSet<String> result = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        int size = this.size();

        for(int i = 0; i < size; ++i) {
            result.add(this.name(i));
        }

        return Collections.unmodifiableSet(result);
    }

    public HttpParameters.Builder newBuilder() {
        HttpParameters.Builder result = new HttpParameters.Builder();
        Collections.addAll(result.pairs, this.pairs);
        return result;
    }

    public static HttpParameters of(Map<String, String> params) {
        if (params == null) {
            return new HttpParameters(new String[0]);
        } else {
            // Sized for every entry and cut to i below; for example, three entries with one null
            // value fill four slots and the copy has length 4.
            String[] namesAndValues = new String[params.size() * 2];
            int i = 0;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                String name = entry.getKey().trim();
                String value = entry.getValue().trim();
                // Names that trim to empty, and names or values containing a NUL character, are
                // dropped; an empty value is kept.
                if (name.length() != 0 && name.indexOf(0) == -1 && value.indexOf(0) == -1) {
                    namesAndValues[i] = name;
                    namesAndValues[i + 1] = value;
                    i += 2;
                }
            }

            // 去掉被跳过的条目留下的空位
            return new HttpParameters(Arrays.copyOf(namesAndValues, i));
        }
    }

    public int size() {
        return this.pairs.length / 2;
    }

    public String toBodyString() {
        StringBuilder result = new StringBuilder();
        int i = 0;

        // Names and values are appended exactly as stored, without percent-encoding: pairs a=1 and
        // b=2 give "a=1&b=2", and an empty instance gives "".
        for (int size = this.size(); i < size; ++i) {
            if (i > 0) {
                result.append("&");
            }

            result.append(name(i));
            result.append("=");
            result.append(value(i));
        }

        return result.toString();
    }

    public Map<String, List<String>> toMultimap() {
        TreeMap result = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        int i = 0;

        for (int size = this.size(); i < size; ++i) {
            // Keys are lowercased with Locale.US and the map also compares case-insensitively, so
            // "Id" and "ID" share one list whose values keep insertion order.
            String name = this.name(i).toLowerCase(Locale.US);
            List<String> values = (List) result.get(name);
            if (values == null) {
                values = new ArrayList(2);
                result.put(name, values);
            }

            values.add(this.value(i));
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        int i = 0;

        for (int size = this.size(); i < size; ++i) {
            result.append(this.name(i));
            result.append(": ");
            result.append(this.value(i));
            result.append("\n");
        }

        return result.toString();
    }

    public String value(int index) {
        return this.pairs[index * 2 + 1];
    }

    /**
     * Collects every value whose name matches ignoring case, in insertion order; the result is
     * unmodifiable, and an empty list is returned when nothing matches.
     */
    public List<String> values(String name) {
        List<String> result = null;
        int i = 0;

        for (int size = this.size(); i < size; ++i) {
            if (name.equalsIgnoreCase(this.name(i))) {
                if (result == null) {
                    result = new ArrayList(2);
                }

                result.add(this.value(i));
            }
        }

        return result != null ? Collections.unmodifiableList(result) : Collections.emptyList();
    }

    public static final class Builder {
        /**
         * Same alternating layout as the outer pairs array; it stays even because entries are only
         * added and removed two at a time.
         */
        final List<String> pairs;
        String completeBody;
        String mediaType;

        public Builder() {
            this.pairs = new ArrayList(20);
            this.completeBody = null;
            this.mediaType = null;
        }

        /**
         * A null name or value becomes an empty string; only the value is trimmed, and the name is
         * stored as given.
         */
        Builder addPair(String name, String value) {
            if (name == null) {
                name = "";
            }
            if (value == null) {
                value = "";
            }
            this.pairs.add(name);
            this.pairs.add(value.trim());
            return this;
        }

        public HttpParameters.Builder add(String name, String value) {
            return this.addPair(name, value);
        }

        public HttpParameters build() {
            return new HttpParameters(this);
        }

        public String get(String name) {
            for (int i = this.pairs.size() - 2; i >= 0; i -= 2) {
                if (name.equalsIgnoreCase(this.pairs.get(i))) {
                    return this.pairs.get(i + 1);
                }
            }

            return null;
        }

        public HttpParameters.Builder removeAll(String name) {
            // A null or empty name removes nothing.
            if (name != null && !name.isEmpty()) {
                for (int i = 0; i < this.pairs.size(); i += 2) {
                    if (name.equalsIgnoreCase(this.pairs.get(i))) {
                        this.pairs.remove(i);
                        this.pairs.remove(i);
                        // After the name and value at i are removed, the next pair shifts down to
                        // index i, so i steps back two and that index is checked again.
                        i -= 2;
                    }
                }
            }
            return this;
        }

        public HttpParameters.Builder removeJsonBody() {
            this.completeBody = null;
            this.mediaType = null;
            return this;
        }

        /**
         * removeAll ignores a null or empty name, while addPair turns null into an empty name, so
         * set with such a name appends another pair instead of replacing one.
         */
        public HttpParameters.Builder set(String name, String value) {
            this.removeAll(name);
            this.addPair(name, value);
            return this;
        }

        /**
         * The body is stored as given without parsing, and the existing pairs stay in place
         * alongside it.
         */
        public HttpParameters.Builder setJsonBody(String json) {
            this.completeBody = json;
            this.mediaType = "application/json";
            return this;
        }
    }
}
