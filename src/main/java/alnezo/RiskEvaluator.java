/*
 * Keeps a CheckRequest's per-model results, category tags and "&"-joined tag strings, and derives
 * a category and a final mode from them. Model entries are keyed by their message text:
 * upsertModel edits or appends, and findModel returns an empty placeholder instead of null, so
 * callers can test flags without null checks. computeLevel first resolves a category from the
 * whitelist and blacklist outcome, the category tags and the default model's type. It then picks
 * the mode from the server riskLevel and subScore, which copyResult stores. isHighRisk calls
 * computeLevel, so it rewrites the request's category and mode.
 */
package alnezo;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RiskEvaluator {
    private static final String TAG = "ig";

    /**
     * Returns a fresh CheckOutcome when the request is null, so resolveCategory and
     * applyModelVerdict can read its flags without checking the request first.
     */
    public static CheckOutcome getStats(CheckRequest checkRequest) {
        if (checkRequest != null) return checkRequest.outcome;

        return new CheckOutcome();
    }

    public static void setStats(CheckRequest checkRequest, CheckOutcome outcome) {
        if (checkRequest != null) checkRequest.outcome = outcome;
    }

    public static void appendKeyword(CheckRequest checkRequest, String keyword) {
        // Keywords pile up with "&" and are not deduplicated: extra "a" plus "b" gives "a&b", and
        // an empty extra gives just "b".
        if (!TextUtils.isEmpty(checkRequest.extra)) checkRequest.extra = checkRequest.extra + "&" + keyword;
        else checkRequest.extra = keyword;
    }

    public static void appendTag(CheckRequest checkRequest, String tag) {
        // Unlike prependTag, this appends even if the tag is already present.
        if (!TextUtils.isEmpty(checkRequest.requestId)) checkRequest.requestId = checkRequest.requestId + "&" + tag;
        else checkRequest.requestId = tag;
    }

    public static void prependTag(CheckRequest checkRequest, String tag) {
        // A substring test, so tag "ab" counts as present in "xab&c"; otherwise the tag goes in
        // front, giving "t&old", or becomes the whole id when the id is empty.
        if (checkRequest.requestId.contains(tag)) return;
        
        if (!TextUtils.isEmpty(checkRequest.requestId)) checkRequest.requestId = tag + "&" + checkRequest.requestId;
        else checkRequest.requestId = tag;
    }

    public static ModelResult selectDefaultModel(CheckRequest checkRequest) {

        return findModel(checkRequest, Defaults.getDefaultModelName());
    }

    // 依次尝试默认模型、fraudmodel.bin、nbmodel.bin
    public static ModelResult selectEffectiveModel(CheckRequest checkRequest) {
        // The fraud model is taken only when flagged special, and the nb model whenever it is not
        // passed. Because findModel never returns null, each check runs on either the stored entry
        // or an empty placeholder.
        if (checkRequest != null) {
            ModelResult defaultResult = findModel(checkRequest, Defaults.getDefaultModelName());
            if (!defaultResult.isPassed() && !defaultResult.isFailed()) return defaultResult;

            ModelResult fraudResult = findModel(checkRequest, "fraudmodel.bin");
            if (fraudResult.isSpecial) return fraudResult;

            ModelResult nbResult = findModel(checkRequest, "nbmodel.bin");
            if (!nbResult.isPassed()) return nbResult;
        }

        // Fallback result carries the default model name and -1 in the fourth argument, unlike
        // findModel's placeholder, which has an empty name and 0.
        return new ModelResult(Defaults.getDefaultModelName(), 0, 0F, -1, false, 0, "", 0);
    }

    public static ModelResult findModel(CheckRequest checkRequest, String modelType) {
        if (TextUtils.isEmpty(modelType) || checkRequest == null) return new ModelResult("", 0, 0F, 0, false, 0, "", 0);

        // Linear scan that skips null entries and entries with an empty message; the first entry
        // whose message equals modelType wins.
        for (ModelResult result : checkRequest.results) {
            if (result == null) continue;
            if (TextUtils.isEmpty(result.message)) continue;

            if (result.message.equals(modelType)) return result;
        }

        return new ModelResult("", 0, 0F, 0, false, 0, "", 0);
    }

    public static void addCategory(CheckRequest checkRequest, int category) {
        if (checkRequest != null) {
            // Keeps categoryTags free of duplicates: adding 4 twice leaves a single 4.
            for (Integer c : checkRequest.categoryTags) {
                if (c.equals(category)) return;
            }

            checkRequest.categoryTags.add(category);
        }
    }

    public static void upsertModel(CheckRequest checkRequest, ModelResult modelResult) {
        if (modelResult == null
                || TextUtils.isEmpty(modelResult.message)
                || checkRequest == null) {
            return;
        }

        // A match is updated field by field in place, so anyone already holding that entry sees
        // the new values.
        for (ModelResult result : checkRequest.results) {
            if (result == null) continue;
            if (TextUtils.isEmpty(result.message)) continue;

            if (result.message.equals(modelResult.message)) {
                result.type = modelResult.type;
                result.score = modelResult.score;
                result.status = modelResult.status;
                result.isSpecial = modelResult.isSpecial;
                result.level = modelResult.level;
                result.reason = modelResult.reason;
                result.message = modelResult.message;
                return;
            }
        }

        // Appends a new ModelResult built from the argument rather than the argument itself.
        checkRequest.results.add(new ModelResult(modelResult));
    }

    public static void copyResult(CheckRequest checkRequest, ResultInfo resultInfo) {
        checkRequest.riskLevel = resultInfo.getRiskLevel();
        checkRequest.subScore = resultInfo.getSubScore();
        checkRequest.reasonCode = resultInfo.getReasonCode();
        checkRequest.errorCode = resultInfo.getErrorCode();

        // The other four fields are always overwritten, but a null attribute map keeps the
        // previous serverAttributes.
        if (resultInfo.getServerAttributes() != null) {
            checkRequest.serverAttributes = resultInfo.getServerAttributes();
        }
    }

    public static void computeLevel(CheckRequest checkRequest) {
        if (checkRequest == null) return;

        checkRequest.category = resolveCategory(checkRequest);

        Map<String, String> localAttributes = checkRequest.localAttributes;
        // Records the resolved category even when the server risk level later overrides the mode.
        if (localAttributes != null) localAttributes.put("category_local", String.valueOf(checkRequest.category));

        int riskLevel = checkRequest.riskLevel;
        // riskLevel -1 means there is no server level, so the mode falls back to the category.
        // Example: level 45 with subScore 100 gives mode 5; level 45 with subScore 5 matches no
        // branch and ends up with the category.
        if (riskLevel != -1) {
            if (riskLevel <= 30) {
                checkRequest.mode = 1;
                return;
            }

            // The subScore window 10..500 is inclusive at both ends and is shared by the 45, 46/47
            // and 70 rules.
            if (riskLevel == 45 && (checkRequest.subScore >= 10 && checkRequest.subScore <= 500)) {
                checkRequest.mode = 5;
                return;
            }

            if ((riskLevel == 46 || riskLevel == 47) && (checkRequest.subScore >= 10 && checkRequest.subScore <= 500)) {
                checkRequest.mode = 2;
                return;
            }

            // Example: level 70 with subScore 600 misses the window and gets mode 3, as does level
            // 55 with any subScore.
            if (riskLevel >= 50) {
                if (riskLevel == 70 && (checkRequest.subScore >= 10 && checkRequest.subScore <= 500)) {
                    checkRequest.mode = 4;
                    return;
                }
                checkRequest.mode = 3;
                return;
            }
        }

        // Reached for riskLevel -1 and for levels 31..49 that missed their subScore rule.
        checkRequest.mode = checkRequest.category;
    }

    public static boolean isHighRisk(CheckRequest checkRequest) {
        computeLevel(checkRequest);
        // Modes 0 and 1 count as not high risk; every other mode counts.
        return checkRequest.mode > 1;
    }

    /**
     * Precedence: whitelisted 1, blacklisted 3, tag 7 or 12 gives 4, tag 5 gives 6. Otherwise a
     * non-passed default model maps type 20 to 1, 46 to 2 and 70 or 80 to 3, and anything else
     * gives 0. The tag branches return directly and skip the model.
     */
    private static int resolveCategory(CheckRequest checkRequest) {
        int category = 0;

        CheckOutcome outcome = getStats(checkRequest);
        if (outcome.whitelisted) {
            category = 1;
        } else if (outcome.blacklisted) {
            category = 3;
        } else {
            if (checkRequest.categoryTags != null && !checkRequest.categoryTags.isEmpty()) {
                if (hasAnyCategory(checkRequest, new int[]{7, 12})) {
                    return 4;
                } else if (hasAnyCategory(checkRequest, new int[]{5})) {
                    return 6;
                }
            }

            ModelResult modelResult = selectDefaultModel(checkRequest);
            if (modelResult != null && !modelResult.isPassed()) {
                switch (modelResult.type) {
                    case 20:
                        category = 1;
                        break;

                    case 46:
                        category = 2;
                        break;

                    case 70:
                    case 80:
                        category = 3;
                        break;
                }
            }
        }

        return category;
    }

    public static void applyLevelDesc(CheckRequest checkRequest) {
        String levelDesc = parseLevelDesc(checkRequest);
        // normalizedNumber is left unchanged unless a non-empty description was found.
        if (TextUtils.isEmpty(levelDesc)) return;

        checkRequest.normalizedNumber = levelDesc;
    }

    public static void finalizeResult(CallRequest callRequest, CheckRequest checkRequest) {
        applyModelVerdict(checkRequest);

        // Any switch state other than 1 for the call type adds category 4, after the model verdict
        // has run.
        if (ConfigManager2.getInstance().getSwitchState(callRequest.type) != 1)
            addCategory(checkRequest, 4);
    }

    public static boolean applyModelVerdict(CheckRequest checkRequest) {

        CheckOutcome outcome = getStats(checkRequest);
        // Returns false and adds nothing when the outcome is already decided or the default model
        // passed or failed. Otherwise it returns true, even when neither flag is set and no
        // category is added.
        if (outcome.isDecided()) return false;

        ModelResult result = selectDefaultModel(checkRequest);
        if (result.isPassed() || result.isFailed()) return false;

        boolean isSpecial = result.isSpecial;
        boolean isList = outcome.blacklisted;

        int category = 0;

        // Special only gives 1, blacklisted only gives 2, both give 3.
        if (isSpecial == true && isList == false) category = 1;
        else if (isList == true && isSpecial == false) category = 2;
        else if (isList == true && isSpecial == true) category = 3;

        if (category != 0) addCategory(checkRequest, category);

        return true;
    }

    public static int getPriorityCategory(CheckRequest checkRequest) {

        return pickPriorityCategory(checkRequest.categoryTags);
    }

    /**
     * Returns the "rd" field of the level_desp JSON, or null when that field is empty. JSONObject
     * throws when the text is not JSON or has no "rd" key, and then the raw attribute string is
     * returned as is.
     */
    private static String parseLevelDesc(CheckRequest checkRequest) {
        Map<String, String> serverAttributes = checkRequest.serverAttributes;
        if (serverAttributes == null) return null;

        String levelDescJson = serverAttributes.get("level_desp");
        if (TextUtils.isEmpty(levelDescJson)) {
            return null;
        }

        try {
            String normalized = new JSONObject(levelDescJson).getString("rd");
            if (!TextUtils.isEmpty(normalized)) {
                return normalized;
            }
            return null;
        } catch (Exception e) {
        }

        return levelDescJson;
    }

    /**
     * True as soon as any tag equals any candidate; an empty candidate array always gives false.
     */
    public static boolean hasAnyCategory(CheckRequest checkRequest, int[] categories) {
        for (Integer tag : checkRequest.categoryTags) {
            int current = tag;

            for (int candidate : categories) {
                if (current == candidate) return true;
            }
        }

        return false;
    }

    public static int pickPriorityCategory(List<Integer> tags) {
        try {
            if (tags != null && !tags.isEmpty()) {
                // The first category in this order that appears anywhere in tags wins, whatever
                // its position: tags [4, 2, 12] give 12. Tags outside the list give 0, and so does
                // any exception, for example from unboxing a null element.
                int[] priorityCategories = new int[]{5, 12, 1, 3, 2, 4};

                for (int category : priorityCategories) {
                    for (int value : tags) {
                        if (category == value) return category;
                    }
                }
            }
        } catch (Exception e) {
        }

        return 0;
    }
}
