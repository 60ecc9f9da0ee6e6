/*
 * Character and regex helpers that normalize mixed-width Chinese and English text for rule
 * matching and fingerprinting. normalizeText lower-cases, converts to half width and maps numeral
 * variants to digits through a shared static map filled on first use. cleanText rewrites keyword
 * groups and numeral forms, removes punctuation and keeps alphanumeric runs and bracketed
 * segments. tokenize yields an MD5 fingerprint plus the joined alphanumeric runs. The match
 * helpers return false, null or their input unchanged when given empty input.
 */
package alnezo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextExtractor {
    private static final String TAG = "if";

    /**
     * Returns null when the text is empty once emails are removed. Index 0 keeps only letters,
     * digits and CJK characters, with i/l→1, o→0 and z→2; index 1 keeps every converted
     * non-whitespace character; index 2 uses the same filter as index 0 but without the digit
     * swaps. Example: "LO Z" gives "102", "loz", "loz".
     */
    public static String[] normalizeText(String rawText) {
        String text = rawText;
        text = removeEmails(text);

        if (TextUtils.isEmpty(text)) return null;

        StringBuffer transContent = new StringBuffer();

        StringBuffer raw = new StringBuffer();
        StringBuffer checkContent = new StringBuffer();

        int len = text.length();
        for (int i = 0; i < len; i++) {
            char chr = text.charAt(i);

            // 1 首先是大写英文字符
            if (chr >= 'A' && chr <= 'Z') chr = (char) (chr + (char) ('a' - 'A'));
            else {
                // 2 再去做全角到半角转换
                char halfWidthChar = AssetFileManager.toHalfWidth(chr);
                // A full-width uppercase letter is lowered after conversion; only characters that
                // are not uppercase go through the numeral map.
                if (halfWidthChar >= 'A' && halfWidthChar <= 'Z')
                    chr = (char) (halfWidthChar + (char) ('a' - 'A'));
                else {
                    // 3 再去做数字写法变体转换
                    if (charMap == null || charMap.isEmpty() == true) {
                        initCharMap();
                    }

                    Character value = charMap.get(halfWidthChar);
                    if (value != null) halfWidthChar = value;
                    chr = halfWidthChar;
                }
            }

            // Whitespace is dropped after conversion, so it never reaches any of the three
            // buffers.
            if (chr == ' ' || chr == '\n' || chr == '\r' || chr == '\t') continue;

            // 4 保存转换后的文本, 含全角半角、写法变体等转换
            transContent.append(chr);

            // 5 保存转换后的文本, 去掉所有的文字、字母、数字以外的字符, 如标点、符号、空格等
            // 易混淆的字母 i、l、o、z 在 checkContent 中换成数字
            if (chr == 'i' || chr == 'l') {
                checkContent.append('1');
                raw.append(chr);
            } else if (chr == 'o') {
                checkContent.append('0');
                raw.append(chr);
            } else if (chr == 'z') {
                checkContent.append('2');
                raw.append(chr);
            } else if (AssetFileManager.isCjkChar(chr)
                    || AssetFileManager.isAsciiLetter(chr)
                    || AssetFileManager.isAsciiDigit(chr)) {
                checkContent.append(chr);
                raw.append(chr);
            }
        }

        String[] ret = new String[3];
        ret[0] = checkContent.toString();
        ret[1] = transContent.toString();
        ret[2] = raw.toString();
        return ret;
    }

    /**
     * Shared across calls and maps each numeral variant to an ASCII digit character.
     */
    private static HashMap<Character, Character> charMap = new HashMap<>();

    private static void initCharMap() {
        String sourceStr = "一二三四五六七八九零壹贰叁肆伍陆柒捌玖"
                +"⑴⑵⑶⑷⑸⑹⑺⑻⑼"
                +"①②③④⑤⑥⑦⑧⑨"
                +"㈠㈡㈢㈣㈤㈥㈦㈧㈨"
                +"⒈⒉⒊⒋⒌⒍⒎⒏⒐";

        String targetStr = "1234567890123456789"
                +"123456789"
                +"123456789"
                +"123456789"
                +"123456789";

        // The two strings are paired by index and both hold 55 characters. Example: 零 maps to '0'
        // and ⑤ maps to '5'.
        int strLen = sourceStr.length();

        for (int i = 0; i < strLen; ++i) {
            char sourceChar = sourceStr.charAt(i);  //获取sourceStr的单个字符
            char targetChar = targetStr.charAt(i);  //获取targetStr的单个字符
            charMap.put(sourceChar, targetChar);
        }
    }

    /**
     * Joins the non-empty matches with carrier. Returns null for empty input and an empty string
     * when nothing matches.
     */
    private static String joinMatches(String sourceText, String regex, String carrier) {
        StringBuilder sb = new StringBuilder();

        if (TextUtils.isEmpty(sourceText) || TextUtils.isEmpty(regex)) return null;

        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(sourceText);
        if (matcher == null) return null;

        boolean isFirst = true;
        while (matcher.find()) {
            String group = matcher.group().toString();
            if (TextUtils.isEmpty(group)) continue;

            if (isFirst) {
                sb.append(group);
                isFirst = false;
            } else {
                sb.append(carrier).append(group);
            }
        }

        return sb.toString();
    }

    /**
     * Keyword groups are replaced before the numerals and the punctuation removal. Example:
     * "拨打一二3" becomes "tel123", and "138-0000" loses its hyphen to "1380000". The final pass keeps
     * ASCII runs of up to 64 characters and bracketed text with its brackets, joined by "||".
     * Returns "" rather than null.
     */
    public static String cleanText(String text) {
        text = replaceRegex(text, "扣扣|QQ号码", "QQ");
        text = replaceRegex(text, "固话|電|熱緫|撥咑|號碼|預約|预约|座机|号码|手機號|热线|致电|询|电|提醒|拨打|接听|联系", "tel");
        text = replaceRegex(text, "发送", "fas");
        text = replaceRegex(text, "到|给", "dao");

        text=replaceRegex(text,"\\[0\\]|零|\\(0\\)|０","0");
        text=replaceRegex(text,"⑴|①|㈠|\\[1\\]|一|壹|\\(1\\)|１","1");
        text=replaceRegex(text,"⑵|②|㈡|\\[2\\]|二|贰|\\(2\\)|２","2");
        text=replaceRegex(text,"⑶|③|㈢|\\[3\\]|三|叁|\\(3\\)|３","3");
        text=replaceRegex(text,"⑷|④|㈣|\\[4\\]|四|肆|\\(4\\)|４","4");
        text=replaceRegex(text,"⑸|⑤|㈤|\\[5\\]|五|伍|\\(5\\)|５","5");
        text=replaceRegex(text,"⑹|⑥|㈥|\\[6\\]|六|陆|\\(6\\)|６","6");
        text=replaceRegex(text,"⑺|⑦|㈦|\\[7\\]|七|柒|\\(7\\)|７","7");
        text=replaceRegex(text,"⑻|⑧|㈧|\\[8\\]|八|仈|\\(8\\)|８","8");
        text=replaceRegex(text,"⑼|⑨|㈨|\\[9\\]|九|玖|\\(9\\)|９","9");

        text = replaceRegex(text, "-|；|，|．|？|／|｜|＼|＇|＂|｝|｛|‘|’|“|”|：|；|＠|￥|％|…|＆|×|＊|\\*|\\" + ".", "");

        String newText = joinMatches(text, "[0-9a-zA-Z]{1,64}|(【|\\[)(.*?)(】|\\])", "||");

        if (!TextUtils.isEmpty(newText)) return newText;
        return "";
    }

    private static String removeEmails(String text) {
        if (TextUtils.isEmpty(text)) return null;

        String remove = null;
        try {
            Pattern pattern = Pattern.compile("(?<![0-9a-zA-Z_\\-.])[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9]+)*\\.[a-zA-Z]{2,}(?![0-9a-zA-Z_\\-.])");
            Matcher matcher = pattern.matcher(text);
            remove = matcher.replaceAll("");
        } catch (Exception e) {
        }
        // Null for empty input and also if the regex step throws.
        return remove;
    }

    // 1 定义：判断内容是否满足正则，依赖于正则结果
    public static boolean containsMatch(String source, String regex) {
        // Compiles the pattern on every call, and an invalid pattern throws
        // PatternSyntaxException; find succeeds on a match anywhere in the source.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(regex)) return false;

        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(source);
        return matcher != null && matcher.find();
    }

    // 1 定义：将满足正则的内容放入结果集里
    public static ArrayList<String> findAllMatches(String source, ArrayList<String> regexList) {
        ArrayList<String> validBlackList = new ArrayList<>();

        // Null when the source or regex list is empty; otherwise a possibly empty list of every
        // match of every pattern, in list order, duplicates included.
        if (TextUtils.isEmpty(source) || regexList == null || regexList.isEmpty()) return null;

        for (String regex : regexList) {
            if (TextUtils.isEmpty(regex)) continue;

            Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(source);
            if (matcher != null) {
                while (matcher.find()) {
                    String group = matcher.group().toString();
                    if (TextUtils.isEmpty(group)) continue;

                    validBlackList.add(group);
                }
            }
        }

        return validBlackList;
    }

    public static ArrayList<String> tokenize(String text) {
        // Empty input yields a one-element list holding an empty string.
        if (TextUtils.isEmpty(text)) return new ArrayList<>(Arrays.asList(""));

        String regex = "[0-9a-zA-Z]{1,64}";

        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(text);
        if (matcher == null) return new ArrayList<>(Arrays.asList(HashUtil.md5(text)));

        // 将匹配到的内容替换为正则本身，再取md5放到结果中
        ArrayList<String> result = new ArrayList<>();
        // Each alphanumeric run is replaced by the regex text itself, so "门店138电话" and "门店999电话"
        // share the same first element. Java treats $ and \ specially in replacement text, and the
        // regex contains neither.
        String newText = matcher.replaceAll(regex);
        result.add(HashUtil.md5(newText));

        StringBuilder sb = new StringBuilder();

        Matcher matcherAll = p.matcher(text);
        boolean isFirst = true;
        while(matcherAll.find()) {
            String group = matcherAll.group().toString();
            if (TextUtils.isEmpty(group)) continue;

            if (isFirst) {
                sb.append(group);
                isFirst = false;
            } else {
                sb.append("||").append(group);
            }
        }
        String qqText = sb.toString();

        // The second element exists only when at least one run was found. Runs longer than 64
        // characters are split into several matches.
        if (!TextUtils.isEmpty(qqText)) result.add(qqText);

        return result;
    }

    public static boolean hasQqNumber(String text) {

        // A marker, then at most 10 non-digits taken lazily, then 6 to 20 digits: "加q：123456"
        // matches. Null or empty text makes findMatches return null, so the result is false.
        String pattern3 = "(qq|QQ|Q Q|q q|q:|q：|群|Ｑ|q|q |Q |Q|叩叩|扣扣)[^0-9]{0,10}?([0-9]{6,20})";

        ArrayList<String> matches = TextExtractor.findMatches(text, pattern3);
        if (matches != null && matches.isEmpty() == false) {
            return true;
        }

        return false;
    }

    public static boolean hasDigitRun(String text, int minLength) {
        // Counts consecutive digits and resets on any non-digit: "ab12c345" with minLength 3
        // returns true at '5'.
        int currentRun = 0;
        
        for (int i = 0, length = text.length(); i < length; i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                currentRun++;
                if (currentRun >= minLength) {
                    return true;
                }
            } else {
                currentRun = 0;
            }
        }
        return false;
    }

    public static ArrayList<String> findMatches(String source, String regex) {
        ArrayList<String> validBlackList = new ArrayList<>();

        // Returns null for empty input, or a list that may be empty; empty matches are skipped.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(regex)) return null;

        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(source);
        if (matcher == null) return null;

        while (matcher.find()) {
            String group = matcher.group().toString();
            if (TextUtils.isEmpty(group)) continue;

            validBlackList.add(group);
        }

        return validBlackList;
    }

    // 2 定义：判断列表里的任意内容是否满足正则sourceText
    public static boolean listContainsMatch(ArrayList<String> regexList, String sourceText) {
        // Each list entry is the text searched, and sourceText is passed as the pattern.
        if (regexList == null || regexList.isEmpty() || TextUtils.isEmpty(sourceText)) return false;

        for (String regexPattern : regexList) {
            if (containsMatch(regexPattern, sourceText)) return true;
        }

        return false;
    }

    // 2 定义：判断正则列表里的任意正则是否满足内容sourceText，依赖于内容
    public static boolean anyPatternMatches(String sourceText, ArrayList<String> regexList) {
        // Here sourceText is the text searched and each list entry is the pattern.
        if (TextUtils.isEmpty(sourceText) || regexList == null || regexList.isEmpty()) return false;

        for (String regexPattern : regexList) {
            if (containsMatch(sourceText, regexPattern)) return true;
        }

        return false;
    }

    public static boolean matchesPatternPairs(String sourceText, // 目标文本
                                                     ArrayList<String> primaryPatterns,  // 第一类规则
                                                     ArrayList<String> secondaryPatterns // 第二类规则
    ) {
        // Two stages: each match of a primary pattern is tested against every secondary pattern.
        // An empty or null secondary list makes every test false.
        if (TextUtils.isEmpty(sourceText) || primaryPatterns == null || primaryPatterns.isEmpty()) return false;

        for (String primaryRegex : primaryPatterns) {
            ArrayList<String> matches = TextExtractor.findMatches(sourceText, primaryRegex);

            if (matches != null && matches.isEmpty() == false) {
                // 用第二类规则检查每个匹配结果
                for (String secondaryRegex : matches) {
                    if (TextExtractor.anyPatternMatches(secondaryRegex, secondaryPatterns)) return true;
                }
            }
        }

        return false;
    }

    // 2 定义：两个正则列表里的任意正则一一组合是否满足条件，依赖于任意正则
    public static boolean anyListMatch(ArrayList<String> regexList1, ArrayList<String> regexList2) {
        if (regexList1 == null || regexList1.isEmpty() || regexList2 == null || regexList2.isEmpty()) return false;

        for (String regex1 : regexList1) {
            for (String regex2 : regexList2) {
                // The regexList1 entry is searched as text, with the regexList2 entry as the
                // pattern.
                if (containsMatch(regex1, regex2)) return true;
            }
        }

        return false;
    }

    public static String replacePattern(String source, Pattern pattern, String replacement) {
        // Null or empty input comes back as is; the replacement follows Matcher.replaceAll
        // group-reference rules.
        if (TextUtils.isEmpty(source) || pattern == null) return source;
        Matcher matcher = pattern.matcher(source);
        return matcher.replaceAll(replacement);
    }

    public static String replaceRegex(String source, String regex, String replacement) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(regex)) return source;

        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(source);
        return matcher.replaceAll(replacement);
    }

    public static ArrayList<String> replaceInList(ArrayList<String> sourceList, String regex, String replacement) {
        // On an early exit the same list object is returned; otherwise a new list is built without
        // entries that became empty.
        if (sourceList == null || sourceList.isEmpty() || TextUtils.isEmpty(regex)) return sourceList;

        ArrayList<String> resultList = new ArrayList<>();

        for (String source : sourceList) {
            String result = replaceRegex(source, regex, replacement);
            if (TextUtils.isEmpty(result)) continue;
            resultList.add(result);
        }

        return resultList;
    }

    public static ArrayList<String> replaceAllPatterns(ArrayList<String> sourceList,
                                                               ArrayList<String> regexList,
                                                               String replacement) {
        if (sourceList == null || sourceList.isEmpty() || regexList == null || regexList.isEmpty()) return sourceList;

        ArrayList<String> resultList = new ArrayList<>();

        // Every pattern is applied in order, so later patterns see the output of earlier
        // replacements.
        for (String source : sourceList) {
            String result = source;
            for (String regex : regexList) {
                result = replaceRegex(result, regex, replacement);
            }
            if (TextUtils.isEmpty(result)) continue;
            resultList.add(result);
        }

        return resultList;
    }
}
