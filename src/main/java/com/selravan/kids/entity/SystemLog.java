package com.selravan.kids.entity;

/**
 * 系统通知(关注申请及其结果)
 */
public class SystemLog {
}
