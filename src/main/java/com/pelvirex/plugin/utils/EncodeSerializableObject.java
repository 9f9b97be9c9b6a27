/*
 * Turns a Serializable object into Base64 text through Java object serialization, and turns that
 * text back into the object. The static helpers use this to carry objects in an Intent as plain
 * string extras. putExtra encodes with the shared, lazily created instance and stores the text.
 * getSerializableExtra reads that string back and decodes it, so both ends must use this pair.
 */
package com.pelvirex.plugin.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class EncodeSerializableObject {
		
		private static EncodeSerializableObject instance;
		
		public static EncodeSerializableObject getIntance(){
			
			if(instance == null){
				instance = new EncodeSerializableObject();
			}
			
			return instance;
		}
		
		public EncodeSerializableObject(){
			
		}
		//将序列化对象转换成字符串
		public String encode(Serializable obj){
			try {
				ByteArrayOutputStream baos =   new  ByteArrayOutputStream();
				ObjectOutputStream objout = new ObjectOutputStream(baos);
				objout.writeObject(obj);
				byte[] b = baos.toByteArray();
				// Base64 text of the serialized bytes; on an IOException the method returns the
				// literal string "error" rather than null.
				String s = new BASE64Encoder().encode(b);
				objout.close();
				baos.close();
				return s;
			} catch (IOException e) {
				e.printStackTrace();
				return "error";
			}
		}
		//将字符串转换成序列化对象
		public Serializable decode(String s){
			try{
				byte[] b = new BASE64Decoder().decodeBuffer(s);
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				ObjectInputStream ios = new ObjectInputStream(bais);
				Serializable obj = null;
				try {
					// A missing class leaves obj null; any IOException, including a bad stream
					// header, also ends in null.
					obj = (Serializable)ios.readObject();
				} catch (ClassNotFoundException e) {
					 e.printStackTrace();
				} 
				return obj;
			}catch(IOException e){
				 e.printStackTrace();
			}
			
			return null;
		}
		
		/**
		 * intent封装序列化对象的方法
		 * @param intent
		 * @param name 键
		 * @param value 值 —— 序列化对象
		 * @return 封装后的intent
		 */
		public static Intent  putExtra(Intent intent, String name, Serializable value){
			Intent obj = null;
			String str = null;
			// A null value returns null and leaves the intent without the extra; otherwise the
			// intent returned by putExtra is passed back.
			if(value == null){
				return obj;
			}
			
			str = EncodeSerializableObject.getIntance().encode(value); //转换
			obj = intent.putExtra(name, str);
			
			return obj;
		}
		
		/**
		 * 解析对象的方法
		 * @param data
		 * @param name
		 * @return 被封装的序列化对象
		 */
		public static Serializable getSerializableExtra(Intent data, String name){
			String str = data.getStringExtra(name);
			
			if(str == null){
				return null;
			}
			
			return EncodeSerializableObject.getIntance().decode(str); //转换回序列化对象
		}
	
	}
