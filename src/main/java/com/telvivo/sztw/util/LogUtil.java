/*
 * Provides static logging methods whose bodies are all empty, so every call in any overload does
 * nothing and the message is dropped.
 */
package com.telvivo.sztw.util;

import com.telvivo.sztw.datastructs.Constant;

/**
 * Log工具类，日志输出已关闭，各方法均不做任何事
 * 
 */

public class LogUtil {
	private static final String TAG = Constant.TAG;
	
	/**
	 * Throwing here blocks instances even when created through reflection, so the class is used
	 * only through its static methods.
	 */
	private LogUtil(){
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void LogI(String msg){
	}
	public static void LogD(String msg){
	}
	public static void LogE(String msg){
	}
	public static void LogV(String msg){
	}
	
	
	public static void LogI(String tag,String msg){
	}
	public static void LogD(String tag,String msg){
	}
	public static void LogE(String tag,String msg){
	}
	public static void v(String tag,String msg){
	}
	public static void LogW(String tag,String msg){
	}
	
	
}
