/*
 * Parses a raw phone number once, in the constructor, into several forms. These are a normalized
 * number when a known prefix pattern matches, a short number for short codes, and a local number
 * with its leading zero handled. parse runs a do-while(false) block in which each break skips the
 * remaining match stages. After it, parse always looks up the location, checks length validity,
 * and rewrites numbers matched by a fixed service-number pattern. getNumber then picks among the
 * forms by priority.
 */
package alnezo;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 电话号码封装.
 */
public class PhoneNumber {

    /**
     * 原始号码.
     */
    private final String rawNumber;
    /**
     * 规范化号码.
     */
    private String normalizedNumber;
    /**
     * normalizedNumber之外的较短版本的号码.
     */
    private String shortNumber;
    /**
     * 去掉外地号码和国际区号的号码.
     */
    private String number;

    /**
     * 归属地.
     */
    private String location;
    /**
     * 是否是有效号码.
     */
    private boolean valid;

    public PhoneNumber(String raw) {
        rawNumber = raw;
        number = "";
        // number starts empty and valid false; an empty, ignored or special raw number breaks out
        // before any assignment, so valid stays false. The final service-number pattern still
        // tests rawNumber through getNumber's fallback.
        valid = false;

        parse();
    }

    private void parse() {
        // do-while(false) lets each matched stage break straight to the location and validity
        // steps.
        do {
            if (TextUtils.isEmpty(rawNumber) || NumberUtils.isIgnoredNumber(rawNumber)) {
                break;
            }
            if (NumberUtils.isSpecialNumber(rawNumber)) {
                break;
            }

            // 首先去掉格式等字符
            String pure = NumberUtils.stripFormatting(rawNumber);

            // Output buffers filled by matchPrefix; each match stage prefers buf1 and falls back
            // to buf2 when buf1 is empty.
            StringBuffer buf1 = new StringBuffer();
            StringBuffer buf2 = new StringBuffer();
            // A local-prefix match sets only number and leaves normalizedNumber null, so getNumber
            // for such a number goes on to shortNumber or number.
            if (NumberUtils.matchPrefix(pure, NumberUtils.localPrefixes, buf1, buf2)) {
                // 本地号码, 取buf1并补齐前面的0
                number = addLeadingZero(buf1.toString());
                break;
            }

            // 将号码与已知模式比较
            for (String[] countryCode : NumberUtils.countryPrefixes) {
                // The first country pattern that matches wins; break leaves only the for loop, and
                // the plain and short stages below are then skipped by their normalizedNumber null
                // checks.
                if (NumberUtils.matchPrefix(pure, countryCode, buf1, buf2)) {
                    // 匹配模式
                    normalizedNumber = pure;
                    // 优先取buf1, 为空则取buf2
                    if (0 == buf1.length()) {
                        number = buf2.toString();
                    } else {
                        number = buf1.toString();
                    }
                    break;
                }
            }

            // 不是已知模式中的号码时, 再与纯数字模式比较
            boolean outOfConstraint = normalizedNumber == null;
            if (outOfConstraint) {
                if (NumberUtils.matchPrefix(pure,
                        NumberUtils.plainPrefixes, buf1, buf2)) {
                    normalizedNumber = pure;
                    if (0 == buf1.length()) {
                        number = buf2.toString();
                    } else {
                        number = buf1.toString();
                    }
                }
            }

            // 仍未匹配时, 检查是否为短号码
            if (normalizedNumber == null) {
                // Last resort: a recognised short number keeps pure as shortNumber, which later
                // makes valid true without the length test; otherwise number is just the stripped
                // string.
                String shortPhoneNumber = NumberUtils.extractShortNumber(pure);
                if (!TextUtils.isEmpty(shortPhoneNumber)) {
                    shortNumber = pure;
                    number = shortPhoneNumber;
                } else {
                    number = pure;
                }
            }
        } while (false);

        // 获得归属地
        location = NumberUtils.getLocation(rawNumber);
        // Short numbers count as valid as they are; any other number must be 3 to 12 characters
        // after the trim below, or number is cleared.
        if (!TextUtils.isEmpty(number)) {
            if (shortNumber != null) {
                valid = true;
            } else {
                // 不是短号码, 去掉前面的0, 然后检查一下是否为正常号码长度
                if (number.length() > 11 && number.charAt(0) == '0' && number.charAt(1) == '1' && number.charAt(2) > '2' && number.charAt(2) < '9') {
                    number = number.substring(1);
                }
                int length = number.length();
                // Example: an 11-digit string is valid; "12" (2 chars) or a 13-char string is
                // invalid, and number becomes empty.
                valid = length > 2 && length < 13;

                if (!valid) {
                    // 无效号码清空
                    number = "";
                }
            }
        }

        // 如果是短号/公益号码, 返回短号码或公益号码
        Pattern pattern = Pattern.compile("^(010|020|021|022|023|024|025|027|028|029|0310|0311|0312|0313|0314|0315|0316|0317|0318|0319|0335|0349|0350|0351|0352|0353|0354|0355|0356|0357|0358|0359|0370|0371|0372|0373|0374|0375|0376|0377|0378|0379|0391|0392|0393|0394|0395|0396|0398|0410|0411|0412|0413|0414|0415|0416|0417|0418|0419|0421|0427|0429|0515|0516|0517|0518|0519|0523|0527|0530|0531|0532|0533|0534|0535|0536|0537|0538|0539|0543|0546|0550|0551|0552|0553|0554|0555|0556|0557|0558|0559|0561|0562|0563|0564|0565|0566|0570|0571|0572|0573|0574|0575|0576|0577|0578|0579|0580|0591|0592|0593|0594|0595|0596|0597|0598|0599|0631|0632|0633|0634|0635|0660|0662|0663|0668|0671|0691|0692|0701|0710|0711|0712|0713|0714|0715|0716|0717|0718|0719|0722|0724|0728|0730|0731|0734|0735|0736|0737|0738|0739|0743|0744|0745|0746|0750|0751|0752|0753|0754|0755|0756|0757|0758|0759|0760|0762|0763|0766|0768|0769|0770|0771|0772|0773|0774|0775|0776|0777|0778|0779|0790|0791|0792|0793|0794|0795|0796|0797|0798|0799|0810|0812|0813|0816|0817|0818|0825|0826|0827|0830|0831|0832|0833|0834|0835|0836|0837|0838|0839|0843|0851|0852|0853|0854|0855|0856|0857|0858|0859|0870|0871|0872|0873|0874|0875|0876|0877|0878|0879|0883|0886|0887|0888|0891|0892|0893|0894|0895|0896|0897|0898|0901|0902|0903|0906|0908|0909|0911|0912|0913|0914|0915|0916|0917|0919|0930|0931|0932|0933|0934|0935|0936|0937|0938|0939|0941|0943|0951|0952|0953|0954|0955|0970|0971|0972|0973|0974|0975|0976|0977|0990|0991|0992|0993|0994|0995|0996|0997|0998|0999)?((100|121|123|953|954|955|957)[0-9]{2}$|(956)[0-9]{2}$|(110|114|119|120|122)$|(950|951)[0-9]{2,10}$|(952)[0-9]{3,10}$|(1010)[0-9]{4}$|(10086|10000|10010)[0-9]{2}$|([48]00)[0-9]{7}$)");
        String pureNumber = getNumber(true, true);
        if (!TextUtils.isEmpty(pureNumber)) {
            final Matcher matcher = pattern.matcher(pureNumber);
            if (matcher.find() && matcher.groupCount() >= 2) {
                final String key = matcher.group(2);
                if (!TextUtils.isEmpty(key)) {
                    shortNumber = number = normalizedNumber = key;
                }
            }
            // Applied to every form even when the pattern did not match; a null form stays null.
            number = stripLeadingZero(number);
            normalizedNumber = stripLeadingZero(normalizedNumber);
            shortNumber = stripLeadingZero(shortNumber);
        }
    }

    /**
     * Example: "04001234567" (11 chars) becomes "4001234567", "095123" (6 chars) becomes "95123",
     * and any other input is returned unchanged.
     */
    private String stripLeadingZero(final String number) {
        boolean strip = false;
        if (number != null) {
            if (number.indexOf("0400") == 0 && number.length() == 11) {
                // 以0400为开头的11位的400热线去掉前面的零
                strip = true;
            } else if (number.indexOf("095") == 0 && number.length() >= 6 && number.length() <= 7) {
                // 以095开头的6-7位号码去掉一个零.
                strip = true;
            }
        }
        return strip ? number.substring(1) : number;
    }

    /**
     * 返回合适的号码.
     *
     * @param dontReturnNormalized 是否不需要返回重新格式化后的号码
     * @param dontReturnShort      是否不需要返回短号
     * @return 本地号码的电话号码字符串.
     */
    public String getNumber(boolean dontReturnNormalized, boolean dontReturnShort) {
        // Priority is normalized (unless suppressed), then short (unless suppressed), then a
        // non-empty number, then rawNumber, so the result is null only when rawNumber is.
        if (!dontReturnNormalized && null != normalizedNumber) {
            // 规范化号码优先于短号
            return normalizedNumber;
        } else if (!dontReturnShort && null != shortNumber) {
            return shortNumber;
        } else if (!TextUtils.isEmpty(number)) {
            // 最后作为本地号码返回
            return number;
        }

        // 否则返回原始号码
        return rawNumber;
    }

    /**
     * 补齐固话前面的0.
     *
     * @param number 要补齐的号码串.
     * @return 补齐后的号码串.
     */
    public static String addLeadingZero(final String number) {
        // number must be non-null; an empty string is returned as is.
        int len = number.length();
        if (len <= 0) {
            return number;
        }

        boolean addZero = false;
        char leading = number.charAt(0);
        // 是否符合已有补齐0的规则
        if (len >= 5 && leading != '0') {
            addZero = true;

            // 5位但不是1和2开头的
            if (len == 5 && leading != '1' && leading != '2') {
                addZero = false;
            }
            // 1开头但第二码不是0的
            if (leading == '1' && '0' != number.charAt(1)) {
                addZero = false;
            }
            // 1和2起始且第三码为0的
            if ((leading == '1' || leading == '2') && '0' == number.charAt(2)) {
                addZero = false;
            }
            // 3-9起始且第四码为0的
            if ((leading >= '3' && leading <= '9') && '0' == number.charAt(3)) {
                addZero = false;
            }
        }

        if (addZero) {
            return "0" + number;
        }

        return number;
    }
}
