package com.solsator.sdk.provider.db;

/**
 * 表操作的基类
 */
public class BaseUri {
}
