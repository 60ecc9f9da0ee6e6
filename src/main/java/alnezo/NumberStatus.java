package alnezo;

/**
 * One requested number in NumberInfoManager.queryAndReport: what was asked, what came back.
 */
class NumberStatus {
    private String number;
    private String requestInfo;
    private String responseInfo;
    private int type;
    private int state = -1;
    private boolean flagged;

    String getNumber() {
        return number;
    }

    void setNumber(String number) {
        this.number = number;
    }

    void setRequestInfo(String requestInfo) {
        this.requestInfo = requestInfo;
    }

    void setResponseInfo(String responseInfo) {
        this.responseInfo = responseInfo;
    }

    void setType(int type) {
        this.type = type;
    }

    void setState(int state) {
        this.state = state;
    }

    void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
