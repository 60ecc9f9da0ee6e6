/*
 * Builds a company view from raw tag data. Tags that are both enabled and visible fill the name
 * and the contact fields by key. If a key repeats, the last matching tag wins. The certified flag
 * is computed last, from enabled tags only, whether or not they are visible.
 */
package alnezo;

import java.util.Vector;

public class CompanyInfo {
    public final boolean certified;
    public final Vector<KeyValue> tags;
    public final long updateTime;
    public String candidate;
    public String name;
    public String weibo;
    public String weixin;
    public String website;

    public CompanyInfo(CompanyRawData companyRawData) {
        this.tags = companyRawData.tags;
        this.updateTime = companyRawData.updateTime;
        // A null or empty tag list leaves every string field null.
        if (!(this.tags == null || this.tags.size() <= 0)) {
            for (int i = 0; i < this.tags.size(); i++) {
                KeyValue keyValue = this.tags.get(i);
                if (keyValue != null && keyValue.enabled && keyValue.visible) {
                    String key = keyValue.key;
                    if (key.equals("")) {
                        this.name = keyValue.value;
                    }
                    if (key.equals("candidate")) {
                        this.candidate = keyValue.value;
                    }
                    if (key.equals("weibo")) {
                        this.weibo = keyValue.value;
                    }
                    if (key.equals("weixin")) {
                        this.weixin = keyValue.value;
                    }
                    if (key.equals("website")) {
                        this.website = keyValue.value;
                    }
                }
            }
        }
        this.certified = hasLmCert();
    }

    /**
     * Returns true when any enabled tag has key "src" and value "lm-cert". Visibility does not
     * matter for this check.
     */
    private boolean hasLmCert() {
        if (this.tags == null || this.tags.size() == 0) {
            return false;
        }
        for (int i = 0; i < this.tags.size(); i++) {
            KeyValue keyValue = this.tags.get(i);
            if (keyValue != null && keyValue.enabled) {
                String key = keyValue.key;
                if (key != null) {
                    String value = keyValue.value;
                    if (value != null && key != null && value != null && key.equals("src") && value.equals("lm-cert")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
