package alnezo;

/**
 * The outcome of a cloud request: success, and for message checks the verdict.
 */
class QueryResult extends ResultInfo {
    boolean success;

    QueryResult() {
        setStatus(-1);
    }

    QueryResult(boolean success, int riskLevel, int subScore) {
        this.success = success;
        setStatus(success ? 0 : -1);
        setRiskLevel(riskLevel);
        setSubScore(subScore);
    }
}
