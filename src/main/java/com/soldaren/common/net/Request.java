/*
 * Holds the settings of one HTTP request as final fields read through accessor methods: URL, GET
 * or POST, timeouts, gzip flag, converter, headers, URL params, optional body, cache options,
 * interceptors and a tag. A Request is created only through Builder.build(), which rejects a
 * missing URL. newBuilder() loads a request's values back into a Builder so that a variant can be
 * derived. Headers, params and body are collected in HttpParameters.Builder objects and are built
 * into HttpParameters when the request is constructed.
 */
package com.soldaren.common.net;

import androidx.annotation.Nullable;

import com.soldaren.common.net.cache.ECacheMode;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.net.converter.VoidConverter;
import com.soldaren.common.net.interceptor.RequestInterceptor;
import com.soldaren.common.net.interceptor.ResultInterceptor;

import java.util.List;
import java.util.Objects;

public class Request {

	// ---------------------------------------------------------------------------------------------
	// 对外接口

	public String url() {
		return url;
	}

	public EMethod method() {
		return method;
	}

	public int connectTimeout() {
		return connectTimeout;
	}

	public int readTimeout() {
		return readTimeout;
	}

	public boolean gzip() {
		return gzip;
	}

	public Converter<?> converter() {
		return converter;
	}

	public HttpParameters headers() {
		return headers;
	}

	public List<String> headers(String key) {
		return headers.values(key);
	}

	public String header(String key) {
		return headers.get(key);
	}

	/** Returns the URL params. */
	public HttpParameters params() {
		return params;
	}

	/** Returns all values of the given URL param. */
	public List<String> params(String key) {
		return params.values(key);
	}

	/** Returns the value of the given URL param. */
	public String param(String key) {
		return params.get(key);
	}

	/**
	 * Null when the request has no body, which is the case after get() or after post() was given
	 * null.
	 */
	@Nullable public HttpParameters body() {
		return body;
	}

	/**
	 * Reads from the body directly, so it needs a request that has one; see body().
	 */
	public List<String> bodys(String key) {
		return body.values(key);
	}

	/** 缓存模式 */
	public ECacheMode cacheMode() {
		return cacheMode;
	}

	/** 缓存时间，单位为ms */
	public int cacheTime() {
		return cacheTime;
	}

	/** 缓存的Key */
	public String cacheKey() {
		return cacheKey;
	}

	/** 缓存列表的Key */
	public String cacheListKey() {
		return cacheListKey;
	}

	/**
	 * 获取结果拦截器
	 *
	 * @return 拦截器
	 */
	public ResultInterceptor<?> resultIntercepor() {
		return this.resultInterceptor;
	}

	/**
	 * 获取请求拦截器
	 *
	 * @return 拦截器
	 */
	public RequestInterceptor<?> requestIntercepor() {
		return this.requestInterceptor;
	}

	/** 获取请求对应的tagAction */
	public int getTagAction() {
		return this.tagAction;
	}

	/** 获取请求对应的tag，未设置时为请求本身 */
	public Object tag() {
		return tag;
	}

	// ---------------------------------------------------------------------------------------------
	// 构造方法

	final String                                url;
	final EMethod                               method;
	final int                                   connectTimeout;
	final int                                   readTimeout;
	final boolean                               gzip;
	final Converter<?>                          converter;
	final HttpParameters                        headers;
	final HttpParameters                        params;
	final HttpParameters                        body;
	final ECacheMode                            cacheMode;
	final int                                   cacheTime;
	final String                                cacheKey;
	final String                                cacheListKey;
	final ResultInterceptor<?> resultInterceptor;
	final RequestInterceptor<?> requestInterceptor;
	final Object                                tag;
	final int                                   tagAction;

	/**
	 * Reads the builder's fields once. The body is null when no body builder was set, and the tag
	 * falls back to this request when none was given.
	 */
	Request(Builder builder) {
		url = builder.url;
		method = builder.method;
		connectTimeout = builder.connectTimeout;
		readTimeout = builder.readTimeout;
		gzip = builder.gzip;
		converter = builder.converter;

		params = builder.paramsBuilder.build();
		headers = builder.headersBuilder.build();
		body = builder.bodyBuilder == null ? null : builder.bodyBuilder.build();

		/* 缓存信息 */
		cacheMode = builder.cacheMode;
		cacheTime = builder.cacheTime;
		cacheKey = builder.cacheKey;
		cacheListKey = builder.cacheListKey;

		resultInterceptor = builder.resultInterceptor;
		requestInterceptor = builder.requestInterceptor;
		tag = builder.tag != null ? builder.tag : this;
		tagAction = builder.tagAction;
	}

	/**
	 * The returned Builder gets this request's tag, which is the request itself when no tag was
	 * set, so a request built from it has this request as its tag.
	 */
	public Builder newBuilder() {
		return new Builder(this);
	}

	@Override public String toString() {
		// A tag that is the request itself prints as null; printing it would call this toString
		// again without end.
		return "Request{"
				+ "method="
				+ method
				+ ", url="
				+ url
				+ ", tag="
				+ (tag != this ? tag : null)
				+ '}';
	}

	// ---------------------------------------------------------------------------------------------

	enum EMethod {
		GET, POST;
	}

	// ---------------------------------------------------------------------------------------------
	// Builder

	public static class Builder {
		String                                url;
		/**
		 * Defaults give a GET with both timeouts at 30000, no gzip, VoidConverter.Ins as
		 * converter, empty headers and params, no body and tagAction 0.
		 */
		EMethod        method         = EMethod.GET;
		HttpParameters.Builder headersBuilder = new HttpParameters.Builder();
		int                    connectTimeout = 30000;
		int                    readTimeout    = 30000;
		boolean                gzip           = false;
		Converter<?>                          converter      = VoidConverter.Ins;
		HttpParameters.Builder paramsBuilder  = new HttpParameters.Builder();
		HttpParameters.Builder bodyBuilder;
		ECacheMode             cacheMode;
		/**
		 * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
		 */
		int                    cacheTime      = 30 * 60 * 1000;
		String                 cacheKey;
		String                 cacheListKey;
		ResultInterceptor<?> resultInterceptor;
		RequestInterceptor<?> requestInterceptor;
		Object                                tag;
		int                                   tagAction      = 0;


		/** Start building a new simple GET {@link Request}. */
		public Builder() {
			// Only this constructor sets NO_CACHE; the copying constructor takes the mode from the
			// request.
			cacheMode = ECacheMode.NO_CACHE;
		}

		public Builder(Request request) {
			url = request.url;
			method = request.method;
			connectTimeout = request.connectTimeout;
			readTimeout = request.readTimeout;
			paramsBuilder = request.params.newBuilder();
			headersBuilder = request.headers.newBuilder();
			// A request without a body keeps a null body builder, so building again gives a null
			// body again.
			bodyBuilder = request.body == null ? null : request.body.newBuilder();
			converter = request.converter;
			gzip = request.gzip;
			resultInterceptor = request.resultInterceptor;
			requestInterceptor = request.requestInterceptor;
			tag = request.tag;

			cacheMode = request.cacheMode;
			cacheTime = request.cacheTime;
			cacheKey = request.cacheKey;
			cacheListKey = request.cacheListKey;
			tagAction = request.tagAction;

		}

		public Builder url(String url) {
			Objects.requireNonNull(url, "url == null");
			// A value that does not start with "http" (a prefix "https" also matches) is appended
			// to a URL that is already set. Otherwise it replaces the URL. On a new builder,
			// url("/v1") simply stores "/v1".
			if (!url.startsWith("http") && this.url != null) {
				this.url += url;
			} else {
				this.url = url;
			}
			return this;
		}

		public Builder baseUrl(String baseUrl) {
			// Sets the URL only when none exists and puts the base in front of a relative one; an
			// absolute URL is left as is. So url("/v1") followed by baseUrl(b) gives b + "/v1".
			if (this.url == null) {
				this.url = baseUrl;
			} else if (!this.url.startsWith("http")) {
				this.url = baseUrl + this.url;
			}

			return this;
		}

		public Builder method(EMethod method, @Nullable HttpParameters body) {
			Objects.requireNonNull(method, "method == null");
			this.method = method;
			// Always replaces the body, so a null body, as passed by get(), drops one that was set
			// earlier.
			this.bodyBuilder = (body != null ? body.newBuilder() : null);
			return this;
		}

		public Builder get() {
			return method(EMethod.GET, null);
		}

		public Builder post(HttpParameters body) {
			return method(EMethod.POST, body);
		}

		public Builder connectTimeout(int timeout) {
			connectTimeout = timeout;
			return this;
		}

		public Builder readTimeout(int timeout) {
			readTimeout = timeout;
			return this;
		}

		public Builder gzip() {
			this.gzip = true;
			return this;
		}

		public Builder converter(Converter<?> converter) {
			Objects.requireNonNull(converter, "converter == null");
			this.converter = converter;
			return this;
		}

		public Builder headers(HttpParameters headers) {
			// Replaces every header collected so far instead of merging with them.
			this.headersBuilder = headers.newBuilder();
			return this;
		}

		public Builder params(HttpParameters params) {
			// Replaces every param collected so far instead of merging with them.
			this.paramsBuilder = params.newBuilder();
			return this;
		}

		public Builder addParams(String key, String value) {
			paramsBuilder.add(key, value);
			return this;
		}

		public Builder removeParams(String key) {
			paramsBuilder.removeAll(key);
			return this;
		}

		public Builder addHeader(String key, String value) {
			headersBuilder.add(key, value);
			return this;
		}

		@SuppressWarnings("SpellCheckingInspection") public Builder header(String name, String value) {
			// Goes through set on the header builder, whereas addHeader goes through add.
			headersBuilder.set(name, value);
			return this;
		}

		public Builder removeHeader(String key) {
			headersBuilder.removeAll(key);
			return this;
		}

		public Builder params(String key, String value) {
			// Goes through set on the param builder, whereas addParams goes through add.
			paramsBuilder.set(key, value);
			return this;
		}

		public Builder cacheMode(ECacheMode mode) {
			// Null is accepted here, unlike in url(), method() and converter(), which reject null.
			this.cacheMode = mode;
			return this;
		}

		public Builder cacheTime(int time) {
			this.cacheTime = time;
			return this;
		}

		public Builder cacheKey(String key) {
			this.cacheKey = key;
			return this;
		}

		public Builder cacheListKey(String key) {
			this.cacheListKey = key;
			return this;
		}

		/**
		 * 设置结果拦截器
		 */
		public Builder setResultInterceptor(ResultInterceptor<?> interceptor) {
			this.resultInterceptor = interceptor;
			return this;
		}

		/**
		 * 设置请求拦截器
		 */
		public <T> Builder setRequestInterceptor(RequestInterceptor<T> interceptor) {
			// The type parameter only types the argument; the field keeps it as
			// RequestInterceptor<?>.
			this.requestInterceptor = interceptor;
			return this;
		}

		public Builder tag(Object tag) {
			this.tag = tag;
			return this;
		}

		/** 设置请求对应的tagAction */
		public Builder tagAction(int action) {
			this.tagAction = action;
			return this;
		}

		public Request build() {
			// The URL is the only value checked, so a relative URL whose base was never set still
			// builds.
			if (url == null) {
				throw new IllegalStateException("url == null");
			}
			return new Request(this);
		}
	}
}
