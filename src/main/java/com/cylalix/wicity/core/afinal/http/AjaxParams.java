/*
 * Collects text fields and file parts in insertion order and renders them three ways: as a query
 * string for GET, as a request entity for POST, and as a log line. getEntity picks the encoding
 * from whether any file was added, so one file switches the whole body to multipart. Keys are
 * unique per map; putting a key again replaces its value but keeps its first position.
 */
package com.cylalix.wicity.core.afinal.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Request parameters: text fields, and files that turn a post into multipart/form-data. Text is
 * sent as UTF-8. Null values are left out.
 */
public class AjaxParams {

	private static final String ENCODING = "UTF-8";

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	/**
	 * When set, all file parts share this one field name; for example, two files both go out as
	 * parts under that name.
	 */
	private String fileKey;

	public AjaxParams() {
	}

	public void put(String key, String value) {
		// A null key or value is dropped silently rather than sent as an empty field.
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * Adds a file part; throws when file is not an existing file.
	 */
	public void put(String key, File file) throws FileNotFoundException {
		// isFile is false for a directory as well as for a missing path, so both throw.
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		fileParams.put(key, file);
	}

	/**
	 * Sends every file part under this field name instead of its own key.
	 */
	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	/**
	 * A url-encoded form when there are no files, else multipart/form-data.
	 */
	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			try {
				return new UrlEncodedFormEntity(getParamsList(), ENCODING);
			} catch (UnsupportedEncodingException e) {
				// Java requires UTF-8 support, so this wrapping only keeps getEntity free of
				// checked exceptions.
				throw new IllegalStateException(e);
			}
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Both the builder and each text part use UTF-8, so non-ASCII field values keep their
		// bytes in the multipart body.
		builder.setCharset(Charset.forName(ENCODING));
		ContentType textType = ContentType.create("text/plain", Charset.forName(ENCODING));
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			builder.addTextBody(entry.getKey(), entry.getValue(), textType);
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			String name = fileKey != null ? fileKey : entry.getKey();
			// Each file goes out as application/octet-stream, with its own file name as the part's
			// filename.
			builder.addBinaryBody(name, entry.getValue(), ContentType.DEFAULT_BINARY,
					entry.getValue().getName());
		}
		return builder.build();
	}

	/**
	 * The text fields as a url-encoded query, e.g. "a=1&b=%E4%B8%AD".
	 */
	public String getParamString() {
		// Only text fields are included; file parts never appear in a query string.
		return URLEncodedUtils.format(getParamsList(), ENCODING);
	}

	private List<NameValuePair> getParamsList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/**
	 * For logs: "key=value&..." with files shown by name, e.g. "a=1&file=x.mp3".
	 */
	@Override
	public String toString() {
		// Unlike getParamString, values are not URL-encoded here, so the result is for reading
		// only.
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(entry.getKey()).append("=").append(entry.getValue());
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(fileKey != null ? fileKey : entry.getKey()).append("=")
					.append(entry.getValue().getName());
		}
		return result.toString();
	}
}
