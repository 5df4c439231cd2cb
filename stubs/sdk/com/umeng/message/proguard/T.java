/*
 * Stand-in for com.umeng.message.proguard.T, an obfuscated class of the Umeng push SDK. The app
 * only names it as a list element type; it has no members.
 */
package com.umeng.message.proguard;

/**
 * 仅作类型使用
 */
public class T {
}
