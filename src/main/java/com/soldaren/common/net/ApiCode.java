package com.soldaren.common.net;

/**
 * Error codes the converters and HttpCall put into ApiResponse.getErr().
 */
public interface ApiCode {
    /** 成功 */
    int SUCCESS = 0;
    /** 请求失败（网络或HTTP状态） */
    int REQUEST_FAILED = -100;
    /** 返回数据为空或缺少数据字段 */
    int NO_DATA = -602;
    /** 没有获取到数据 */
    int GET_DATA_FAILED = -606;
    /** 数据解析失败 */
    int PARSE_FAILED = -607;
    /** 服务端返回错误 */
    int SERVER_ERROR = -700;
}
