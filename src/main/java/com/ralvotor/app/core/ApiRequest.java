/*
 * Serializable description of one HTTP call: address pieces (url, host, path, endpoint, query
 * string), method, body, content type, cache key, tag, token, and parameter and header lists of
 * Apache NameValuePair. Each piece is stored independently with no derivation, so setting url
 * leaves host, path and queryString as they were, and the reverse.
 */
package com.ralvotor.app.core;

import java.io.Serializable;
import java.util.List;

import org.apache.http.NameValuePair;

public class ApiRequest implements Serializable {

	/**
	 * Fixed value, so Java serialization uses this number instead of computing one from the class
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field stays null until its setter runs; no defaults are filled in.
	 */
	public ApiRequest() {
	}

	private String url;
	private String host;
	private String path;
	private String method;
	private String body;
	private String cacheKey;
	private String queryString;
	private String endpoint;
	private String contentType;
	private String tag;
	private String token;
	/**
	 * Java serialization also writes these two lists, so whatever NameValuePair implementation
	 * they hold must itself be Serializable when an instance is written.
	 */
	private List<NameValuePair> params;
	private List<NameValuePair> headers;

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public String getBody() {
		return body;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public String getQueryString() {
		return queryString;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getContentType() {
		return contentType;
	}

	public String getTag() {
		return tag;
	}

	public String getToken() {
		return token;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public List<NameValuePair> getHeaders() {
		return headers;
	}

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Keeps the caller's list by reference: later edits to that list show up through getParams.
	 */
	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public void setHeaders(List<NameValuePair> headers) {
		this.headers = headers;
	}

    public void setHost(String host) {
        this.host = host;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
