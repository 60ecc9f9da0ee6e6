package alnezo;

import java.util.Map;

/**
 * The cloud's verdict on a message. status -1 means no verdict; reason codes name why (995 not
 * to be sent, 996 cloud check off, 997 no network, 998 failed, 999 timed out).
 */
class ResultInfo {
    private int status;
    private int riskLevel = -1;
    private int subScore = -1;
    private int reasonCode;
    private int errorCode = -1;
    private Map<String, String> serverAttributes;

    int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    int getRiskLevel() {
        return riskLevel;
    }

    void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    int getSubScore() {
        return subScore;
    }

    void setSubScore(int subScore) {
        this.subScore = subScore;
    }

    String getReasonCode() {
        return reasonCode == 0 ? "" : String.valueOf(reasonCode);
    }

    void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    /** The tag the reason adds to a check, e.g. "cloud[997]". */
    String getReasonTag() {
        return "cloud[" + reasonCode + "]";
    }

    int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    Map<String, String> getServerAttributes() {
        return serverAttributes;
    }

    void setServerAttributes(Map<String, String> serverAttributes) {
        this.serverAttributes = serverAttributes;
    }

    /** The cloud answered with a level. */
    boolean isHit() {
        return status != -1 && riskLevel != -1;
    }

    void setDefaultError() {
        status = -1;
        reasonCode = 998;
    }
}
