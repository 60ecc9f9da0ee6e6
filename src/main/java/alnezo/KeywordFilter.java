/*
 * Holds thirteen rule lists loaded from the numberhostkw.dat asset and uses them to judge whether
 * a sender and message text look like fraud. shouldBlock tries two paths. The URL path needs a
 * sender rule or a sender-plus-content rule to hit, then at least one extracted host outside two
 * suffix lists. The text path extracts segments, checks URL-rule exemptions and number patterns,
 * then looks for a non-mobile phone number that is on neither the exempt list nor the excluded
 * list. All lists are static and shared, so loadRules has to run before shouldBlock; until then
 * the lists are empty.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class KeywordFilter {
    private static final String TAG = "hp";
    private static ArrayList<String> hostSuffixes = new ArrayList<String>();
    private static ArrayList<String> domainSuffixes = new ArrayList<String>();
    private static ArrayList<String> senderPatterns = new ArrayList<String>();
    private static ArrayList<String> smsSenderPatterns = new ArrayList<String>();
    private static ArrayList<String> smsContentPatterns = new ArrayList<String>();
    private static ArrayList<String> smsContentPairPatterns = new ArrayList<String>();
    private static ArrayList<String> segmentPatterns = new ArrayList<String>();
    private static ArrayList<String> segmentCleanupPatterns = new ArrayList<String>();
    private static ArrayList<String> urlRules = new ArrayList<String>();
    private static ArrayList<String> numberPatterns = new ArrayList<String>();
    private static ArrayList<String> phonePatterns = new ArrayList<String>();
    private static ArrayList<String> exemptPhones = new ArrayList<String>();
    private static ArrayList<String> excludedPhones = new ArrayList<String>();

    /**
     * Every list is cleared before reading, so a reload replaces the rules and a missing file
     * leaves them empty. A read error is logged, and the lines read before it stay in the lists.
     */
    public static void loadRules(Context context) {
        InputStream rawStream = null;
        InputStream inputstream = null;
        BufferedReader bufferedreader = null;
        InputStreamReader inputStreamReader = null;
        try {
            hostSuffixes.clear();
            domainSuffixes.clear();
            senderPatterns.clear();
            smsSenderPatterns.clear();
            smsContentPatterns.clear();
            smsContentPairPatterns.clear();
            segmentPatterns.clear();
            segmentCleanupPatterns.clear();
            urlRules.clear();
            numberPatterns.clear();
            phonePatterns.clear();
            exemptPhones.clear();
            excludedPhones.clear();
            rawStream = AssetFileManager.openInputStream(context, "numberhostkw.dat", ModelManager.isKeywordMatch("numberhostkw.dat"));
            if (rawStream != null) {
                inputstream = StreamWrapper.wrap(rawStream, "numberhostkw.dat");
            }
            if (inputstream != null) {
                inputStreamReader = new InputStreamReader(inputstream);
                bufferedreader = new BufferedReader(inputStreamReader);
                // each "@" line opens the next rule section; "#" lines are comments
                int index = 0;
                String line = bufferedreader.readLine();
                while (true) {
                    if (line == null) {
                        break;
                    }
                    line = line.trim();
                    // Lines before the first "@" are dropped because index is still 0. Sections
                    // past the thirteenth are read but stored nowhere. A blank line, once trimmed,
                    // is stored as an empty entry in the current section.
                    if (line.startsWith("@")) {
                        index++;
                    } else if (!line.startsWith("#") && index != 0) {
                        if (1 == index) {
                            hostSuffixes.add(line);
                        } else if (2 == index) {
                            domainSuffixes.add(line);
                        } else if (3 == index) {
                            senderPatterns.add(line);
                        } else if (4 == index) {
                            smsSenderPatterns.add(line);
                        } else if (5 == index) {
                            smsContentPatterns.add(line);
                        } else if (6 == index) {
                            smsContentPairPatterns.add(line);
                        } else if (7 == index) {
                            segmentPatterns.add(line);
                        } else if (8 == index) {
                            segmentCleanupPatterns.add(line);
                        } else if (9 == index) {
                            urlRules.add(line);
                        } else if (10 == index) {
                            numberPatterns.add(line);
                        } else if (11 == index) {
                            phonePatterns.add(line);
                        } else if (12 == index) {
                            exemptPhones.add(line);
                        } else if (13 == index) {
                            excludedPhones.add(line);
                        }
                    }
                    line = bufferedreader.readLine();
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "", e);
        } finally {
            IoUtil.closeQuietly(bufferedreader);
            IoUtil.closeQuietly(inputStreamReader);
            IoUtil.closeQuietly(inputstream);
            IoUtil.closeQuietly(rawStream);
        }
    }

    private static boolean matchesKeyword(String sender) {
        boolean match = false;
        if (TextUtils.isEmpty(sender)) {
            return match;
        } else if (senderPatterns != null && !senderPatterns.isEmpty()) {
            return TextExtractor.anyPatternMatches(sender, senderPatterns);
        }
        return false;
    }

    /**
     * A host matches a suffix only on a label boundary. With the suffix "example.com", both
     * "example.com" and "a.example.com" match. "badexample.com" does not, because its prefix "bad"
     * has no dot, and ".example.com" does not, because nothing precedes the dot. Empty suffixes
     * are skipped.
     */
    private static boolean endsWithAnyDomain(String host, ArrayList<String> domains) {
        boolean match = false;
        if (TextUtils.isEmpty(host)) {
            return match;
        }
        for (String curDomain : domains) {
            if (!TextUtils.isEmpty(curDomain) && host.endsWith(curDomain)) {
                if (host.equals(curDomain)) {
                    return true;
                }
                String prefix = host.substring(0, host.length() - curDomain.length());
                if (prefix.endsWith(".") && !TextUtils.isEmpty(prefix.substring(0, prefix.length() - 1))) {
                    return true;
                }
            }
        }
        return match;
    }

    private static boolean matchesNumberPattern(ArrayList<String> list) {
        if (list != null && !list.isEmpty()) {
            return TextExtractor.anyListMatch(list, numberPatterns);
        }
        return false;
    }

    /**
     * An empty or blank pattern counts as contained, so a URL rule with an empty second part
     * matches any segment list.
     */
    private static boolean listContains(ArrayList<String> list, String pattern) {
        pattern = pattern.trim();
        if (TextUtils.isEmpty(pattern)) {
            return true;
        }
        return TextExtractor.listContainsMatch(list, pattern);
    }

    /**
     * Keeps numbers 9 to 13 characters long that do not match the mobile pattern. For example,
     * "4001234567" (10 characters) is kept, "13800000000" matches the pattern and is dropped, and
     * a 7-digit number is too short. Empty input returns null rather than an empty list.
     */
    private static ArrayList<String> filterNonMobile(ArrayList<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        ArrayList<String> arrayList = new ArrayList<String>();
        for (String number : list) {
            int len = number.length();
            if (len < 14 && len > 8 && !TextExtractor.containsMatch(number, "(^(\\+86|86)?(13|15|18|17|14)\\d{9})")) {
                arrayList.add(number);
            }
        }
        return arrayList;
    }

    private static boolean isBlackHost(String host) {
        return endsWithAnyDomain(host, hostSuffixes);
    }

    /**
     * Content patterns are tried only after the sender matches a pattern from the fourth section.
     */
    private static boolean matchesSmsKeywords(String sender, String content) {
        if (!TextExtractor.anyPatternMatches(sender, smsSenderPatterns)) {
            return false;
        }
        return TextExtractor.matchesPatternPairs(content, smsContentPatterns, smsContentPairPatterns);
    }

    /**
     * Each rule has the form "senderPattern######segmentPattern". The limit -1 keeps an empty
     * trailing part, so a rule ending in the separator still has two parts and its empty half
     * matches anything. Rules without the separator are skipped.
     */
    private static boolean matchesUrlRule(String sender, ArrayList<String> segments) {
        if (urlRules == null || urlRules.isEmpty()) {
            return false;
        }
        for (String s : urlRules) {
            String[] split = s.split("######", -1);
            if (split.length < 2) {
                continue;
            }
            boolean urlMatch = false;
            boolean arrayContainsMatch = false;
            urlMatch = matchesPattern(sender, split[0].trim());
            if (urlMatch) {
                arrayContainsMatch = listContains(segments, split[1].trim());
            }
            if (urlMatch && arrayContainsMatch) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBlackDomain(String host) {
        return endsWithAnyDomain(host, domainSuffixes);
    }

    /**
     * An empty pattern always matches, so a URL rule with an empty sender part applies to every
     * sender.
     */
    private static boolean matchesPattern(String text, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            return true;
        }
        return TextExtractor.containsMatch(text, pattern);
    }

    private static boolean containsExcludedHost(ArrayList<String> list) {
        return TextExtractor.anyListMatch(list, excludedPhones);
    }

    /**
     * Collects the segments matched by the seventh section's patterns and strips the eighth
     * section's patterns from each one. Returns null when nothing is found.
     */
    private static ArrayList<String> extractPatterns(String content) {
        ArrayList<String> arrayList = TextExtractor.findAllMatches(content, segmentPatterns);
        if (arrayList == null || arrayList.isEmpty()) {
            return null;
        }
        return TextExtractor.replaceAllPatterns(arrayList, segmentCleanupPatterns, "");
    }

    /**
     * Content shorter than 30 characters is never judged. A matching URL rule exempts the message.
     * Otherwise a segment must match a number pattern and the text must contain a suspicious phone
     * number.
     */
    private static boolean isSuspiciousText(String sender, String content) {
        if (TextUtils.isEmpty(content) || content.length() < 30) {
            return false;
        }
        ArrayList<String> arrayList = extractPatterns(content);
        if (arrayList != null && !arrayList.isEmpty()) {
            if (matchesUrlRule(sender, arrayList)) {
                return false;
            }
            if (!matchesNumberPattern(arrayList)) {
                return false;
            }
            return hasSuspiciousPhone(content);
        }
        return false;
    }

    /**
     * First removes matches of TextExtractor2.phonePattern, then collects matches of the eleventh
     * section and keeps only their digits. Any hit on the exempt list clears the message. The
     * remaining non-mobile candidates count only if none of them hits the excluded list.
     */
    private static boolean hasSuspiciousPhone(String content) {
        ArrayList<String> matches = TextExtractor.findAllMatches(TextExtractor.replaceRegex(content, TextExtractor2.phonePattern, ""), phonePatterns);
        if (matches == null || matches.isEmpty()) {
            return false;
        }
        ArrayList<String> digits = TextExtractor.replaceInList(matches, "\\D", "");
        if (TextExtractor.anyListMatch(digits, exemptPhones)) {
            return false;
        }
        ArrayList<String> candidates = filterNonMobile(digits);
        if (candidates != null && !candidates.isEmpty()) {
            return !containsExcludedHost(candidates);
        }
        return false;
    }

    /**
     * The sender must hit a sender pattern or a sender-plus-content rule before any URL is
     * examined.
     */
    private static boolean isSuspiciousUrl(String sender, String content) {
        if (!matchesKeyword(sender)) {
            if (!matchesSmsKeywords(sender, content)) {
                return false;
            }
        }
        String cleaned = TextExtractor2.cleanText(content);
        ArrayList<String> extractedUrls = TextExtractor2.extractUrls(cleaned);
        if (extractedUrls != null) {
            if (!extractedUrls.isEmpty()) {
                boolean foundHost = false;
                int idx = 0;
                while (idx < extractedUrls.size()) {
                    String url = extractedUrls.get(idx);
                    // A URL at the very start of the cleaned text ends the check with false, and
                    // so does any host matching the first or second suffix list. URLs without a
                    // usable host are skipped. The result is true only if at least one usable host
                    // was seen and none was rejected.
                    if (!cleaned.startsWith(url)) {
                        String host = extractHost(url);
                        if (!TextUtils.isEmpty(host)) {
                            if (!isBlackHost(host)) {
                                if (isBlackDomain(host)) {
                                    return false;
                                }
                                foundHost = true;
                            } else {
                                return false;
                            }
                        }
                        idx++;
                    } else {
                        return false;
                    }
                }
                return foundHost;
            }
        }
        return false;
    }

    private static String extractHost(String url) {
        String host;
        try {
            URL parsed = new URL(withScheme(url));
            host = parsed.getHost();
        } catch (MalformedURLException e) {
            host = null;
        }
        if (TextUtils.isEmpty(host)) {
            host = null;
        } else if (!TextExtractor2.isValidHost(host)) {
            host = null;
        } else if (!host.contains(".")) {
            host = null;
        } else if (isIpAddress(host)) {
            host = null;
        }

        return host;
    }

    private static boolean isIpAddress(String host) {
        return TextUtils.isDigitsOnly(host.replace(".", ""));
    }

    private static String withScheme(String url) {
        if (url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }

    /**
     * Both arguments must be non-empty. The URL path is tried first, and the text path runs only
     * when the URL path returns false.
     */
    public static boolean shouldBlock(String number, String content) {
        return !TextUtils.isEmpty(number) && !TextUtils.isEmpty(content) && (isSuspiciousUrl(number, content) || isSuspiciousText(number, content));
    }
}
