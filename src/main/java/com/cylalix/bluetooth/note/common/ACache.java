/*
 * Stores one file per key under a cache directory, with one shared instance per absolute directory
 * path. Strings and Serializable objects are turned into bytes and go through the synchronized
 * byte put and read, so every format shares one file-naming scheme and one lock. Reads return null
 * for a missing key or on any I/O error.
 */
package com.cylalix.bluetooth.note.common;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地文件缓存: 每个 key 一个文件，放在应用缓存目录的 ACache 文件夹下
 */
public class ACache {

	/**
	 * Keyed by absolute path, so two File objects for the same folder share one instance and its
	 * lock.
	 */
	private static Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private File cacheDir;

	public static ACache get(Context ctx) {
		return get(new File(ctx.getCacheDir(), "ACache"));
	}

	public static synchronized ACache get(File cacheDir) {
		ACache manager = mInstanceMap.get(cacheDir.getAbsolutePath());
		if (manager == null) {
			manager = new ACache(cacheDir);
			mInstanceMap.put(cacheDir.getAbsolutePath(), manager);
		}
		return manager;
	}

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		// Created here and again before each write, so a cache folder cleared in the meantime is
		// recreated.
		cacheDir.mkdirs();
	}

	private File newFile(String key) {
		// The file name is the decimal hashCode of the key; a key whose hash is -12 is stored in a
		// file named "-12".
		return new File(cacheDir, key.hashCode() + "");
	}

	/**
	 * 保存 String 数据
	 */
	public void put(String key, String value) {
		// Uses the platform default charset, as getAsString does, so text round-trips on the same
		// device.
		put(key, value.getBytes());
	}

	/**
	 * 读取 String 数据，没有时返回 null
	 */
	public String getAsString(String key) {
		byte[] data = getAsBinary(key);
		return data == null ? null : new String(data);
	}

	/**
	 * 保存 byte 数据
	 */
	public synchronized void put(String key, byte[] value) {
		cacheDir.mkdirs();
		FileOutputStream out = null;
		try {
			// Replaces any earlier value for the key; an I/O failure is only printed.
			out = new FileOutputStream(newFile(key));
			out.write(value);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读取 byte 数据，没有时返回 null
	 */
	public synchronized byte[] getAsBinary(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// An empty file gives an empty array, not null.
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 保存 Serializable 数据
	 */
	public void put(String key, Serializable value) {
		// The object is serialized fully in memory first, so a failing object writes nothing to
		// the file.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.close();
			put(key, baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取 Serializable 数据，没有或读不出时返回 null
	 */
	public Object getAsObject(String key) {
		byte[] data = getAsBinary(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Object o = ois.readObject();
			ois.close();
			return o;
		} catch (Exception e) {
			// Any failure, including a stored class that no longer matches, returns null just like
			// a missing key.
			return null;
		}
	}

	/**
	 * 移除某个 key
	 */
	public synchronized boolean remove(String key) {
		// False when no file exists for the key.
		return newFile(key).delete();
	}
}
