package alnezo;

import java.util.Vector;

/**
 * Builder of a QueryRequest.
 */
class QueryRequestBuilder {
    int sequence;
    String userToken;
    String callToken;
    String uniqId;
    int callType;
    String product;
    String business;
    String module;
    String appType;
    String source;
    String version;
    int protocolVersion;
    int requestType;
    int networkType;
    boolean debug;
    boolean compressed;
    Vector extras = new Vector();
    final Vector<KeyValue> params = new Vector<>();
    String deviceId;
    Message2 callInfo;
    WifiListFactory wifiList;
    String ip;
    RecordListFactory records;

    QueryRequestBuilder setSequence(int sequence) {
        this.sequence = sequence;
        return this;
    }

    QueryRequestBuilder setSequenceNo(int sequence) {
        return setSequence(sequence);
    }

    QueryRequestBuilder setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

    QueryRequestBuilder setCallToken(String callToken) {
        this.callToken = callToken;
        return this;
    }

    QueryRequestBuilder setUniqId(String uniqId) {
        this.uniqId = uniqId;
        return this;
    }

    QueryRequestBuilder setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    QueryRequestBuilder setProduct(String product) {
        this.product = product;
        return this;
    }

    QueryRequestBuilder setBusiness(String business) {
        this.business = business;
        return this;
    }

    QueryRequestBuilder setModule(String module) {
        return setBusiness(module);
    }

    QueryRequestBuilder setAppType(String appType) {
        this.appType = appType;
        return this;
    }

    QueryRequestBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    QueryRequestBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    QueryRequestBuilder setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }

    QueryRequestBuilder setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }

    QueryRequestBuilder setNetworkType(int networkType) {
        this.networkType = networkType;
        return this;
    }

    QueryRequestBuilder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    QueryRequestBuilder setCompressed(boolean compressed) {
        this.compressed = compressed;
        return this;
    }

    QueryRequestBuilder setExtras(Vector extras) {
        this.extras = extras;
        return this;
    }

    QueryRequestBuilder addParam(KeyValue param) {
        params.add(param);
        return this;
    }

    QueryRequestBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    QueryRequestBuilder setCallInfo(Message2 callInfo) {
        this.callInfo = callInfo;
        return this;
    }

    QueryRequestBuilder setWifiList(WifiListFactory wifiList) {
        this.wifiList = wifiList;
        return this;
    }

    QueryRequestBuilder setIp(String ip) {
        this.ip = ip;
        return this;
    }

    QueryRequestBuilder setRecordList(RecordListFactory records) {
        this.records = records;
        return this;
    }

    QueryRequestBuilder setRecords(RecordListFactory records) {
        return setRecordList(records);
    }

    QueryRequest build() {
        return new QueryRequest(this);
    }
}
