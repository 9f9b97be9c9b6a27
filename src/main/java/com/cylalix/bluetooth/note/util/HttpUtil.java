/*
 * Sends JSON POST requests and downloads files over HttpURLConnection. PostData does not throw: it
 * returns the response body on status 200 or a small JSON string with a result code otherwise.
 * saveToFile streams a download into a temporary file and only then moves it over the target,
 * returning 0 or -1.
 */
package com.cylalix.bluetooth.note.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();
	private static final String ENCODE = "UTF-8"; // 设置默认使用的字符编码
	private static int BUFFER_SIZE = 8096; // 定义流读写缓冲区的大小

	public static String PostData(String url, String params) {
		String result;
		URL uri;
		try {
			// getBytes uses the platform default charset, and Content-Length is taken from this
			// same array so the header matches the bytes sent.
			byte[] data = params.getBytes();
			// 创建一个URL对象
			uri = new URL(url);
			// 创建URLConnection对象
			HttpURLConnection httpURLConnection = (HttpURLConnection) uri.openConnection();
			// 设置连接超时时间
			httpURLConnection.setConnectTimeout(15000);
			// 设置读取响应超时时间
			httpURLConnection.setReadTimeout(30000);
			// 设置输入流可用
			httpURLConnection.setDoInput(true);
			// 设置输出流可用
			httpURLConnection.setDoOutput(true);
			// 指定是post请求
			httpURLConnection.setRequestMethod("POST");
			// post请求不能进行缓存
			httpURLConnection.setUseCaches(false);
			// Content-type可以用application/x-javascript,或application/json,或application/xml
			httpURLConnection.setRequestProperty("Content-Type", "application/json");
			// 指定数据长度
			httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
			// 写入请求体
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(data);
			// 获取响应码
			int responseCode = httpURLConnection.getResponseCode();
			if (responseCode == 200) {
				// 获取响应流
				InputStream inptStream = httpURLConnection.getInputStream();
				// 对响应流进行处理
				result = dealResponseResult(inptStream);
			} else {
				// Any status other than 200 yields result 100002 without reading the body; the
				// catches below yield 100001 with resultMsg naming which catch ran.
				result = "{\"result\":\"100002\"}";
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = "{\"result\":\"100001\",\"resultMsg\":\"IOException\"}";
		} catch (Exception e) {
			e.printStackTrace();
			result = "{\"result\":\"100001\",\"resultMsg\":\"Exception\"}";
		}
		return result;
	}

	// 请求数据准备方法
	/*
	 * param 封装的请求参数
	 */
	public static StringBuffer getRequestData(Map<String, String> params) {
		StringBuffer stringBuffer = new StringBuffer(); // 存储封装好的请求体信息
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Keys are written as given and only values are URL-encoded, so {a: "x y"} becomes
				// "a=x+y".
				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), ENCODE))
						.append("&");
			}
			// On an empty map the buffer is empty and deleteCharAt(-1) throws; the catch returns
			// the empty buffer. A null value also throws, returning the pairs written so far with
			// a trailing "&".
			stringBuffer.deleteCharAt(stringBuffer.length() - 1); // 删除最后的一个"&"
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

	// 处理服务器响应数据方法
	public static String dealResponseResult(InputStream inputStream) {
		String resultData = null; // 存储处理结果
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[2048];
		int len = 0;
		try {
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The bytes read so far are kept if a read fails, and they are decoded with the platform
		// default charset.
		resultData = new String(byteArrayOutputStream.toByteArray());
		return resultData;
	}

	/**
	 * @param destUrl
	 * @param fileName
	 * @param lastModified
	 * @return 失败返回-1
	 */
	public static int saveToFile(String destUrl, String fileName, long lastModified) {

		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		HttpURLConnection httpUrl = null;
		URL url = null;
		byte[] buf = new byte[BUFFER_SIZE];
		// The download lands here first, so a transfer that fails never touches fileName.
		String temppath = PenDataStorageUtil.getTempPagePath(fileName);
		File tempfile = new File(temppath);

		int size = 0;
		try {
			url = new URL(destUrl); // 创建URL
			httpUrl = (HttpURLConnection) url.openConnection(); // 建立链接
			httpUrl.setConnectTimeout(20 * 1000);
			httpUrl.connect();
			// getInputStream throws FileNotFoundException for a 404 or 410 response, which the
			// first catch turns into -1.
			bis = new BufferedInputStream(httpUrl.getInputStream()); // 获取链接的输入流

			if (!tempfile.exists()) {
				if (!tempfile.getParentFile().exists()) {
					tempfile.getParentFile().mkdirs();
				}
			}
			tempfile.createNewFile();
			fos = new FileOutputStream(temppath); // 创建文件输出流

			while ((size = bis.read(buf)) != -1) {
				fos.write(buf, 0, size);
			}

			fos.close();
			bis.close();
			httpUrl.disconnect();

			File realfile = new File(fileName);
			if (!realfile.exists()) {
				if (!realfile.getParentFile().exists()) {
					realfile.getParentFile().mkdirs();
				}
			} else {
				// An existing file is deleted before the rename so the temporary file can take its
				// name.
				realfile.delete();
			}

			tempfile.renameTo(realfile);
			// A lastModified of 0 or less leaves the timestamp the file system set.
			if (realfile.exists() && lastModified > 0) {
				if (realfile.setLastModified(lastModified)) {
					Log.i(TAG, realfile.getAbsolutePath() + lastModified + "-setLastModified success");
				} else {
					Log.i(TAG, realfile.getAbsolutePath() + lastModified + "-setLastModified error");
				}
			}
			return 0;
		} catch (FileNotFoundException e) {
			// 捕获文件文件不存在异常,当前地址无法找到相应的资源文件
			e.printStackTrace();
			// Each caught failure deletes the partial temporary file and returns -1; exceptions
			// outside IOException are not caught.
			if (tempfile.exists()) {
				tempfile.delete();
			}
			return -1;
		} catch (MalformedURLException e) {
			// 捕获URL格式错误异常
			e.printStackTrace();
			if (tempfile.exists()) {
				tempfile.delete();
			}
			return -1;
		} catch (IOException e) {
			// 捕获由于I/O传送中断或者操作不能执行引发的异常
			e.printStackTrace();
			if (tempfile.exists()) {
				tempfile.delete();
			}
			return -1;
		}

	}
}
