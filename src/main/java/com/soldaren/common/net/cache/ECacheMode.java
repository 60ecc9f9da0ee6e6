package com.soldaren.common.net.cache;

/**
 * 网络请求的缓存模式
 */
public enum ECacheMode {
    /** 不使用缓存 */
    NO_CACHE,
    /** 有缓存用缓存，没有缓存再请求网络并缓存结果 */
    IF_NONE_CACHE_REQUEST,
    /** 清除缓存后请求网络，并缓存新的结果 */
    REQUEST_UPDATE_CACHE
}
