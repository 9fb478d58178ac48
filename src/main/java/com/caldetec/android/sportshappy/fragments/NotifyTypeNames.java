/*
 * A type outside 0 to 6 has no name here, and indexing with it throws.
 */
package com.caldetec.android.sportshappy.fragments;

/**
 * 通知类型的名称，下标为通知的 type。
 */
public class NotifyTypeNames {

    public static final String[] TYPE_NAMES = {"系统通知", "课程通知", "班级邀请", "课程总结", "俱乐部邀请", "活动通知", "教练邀请"};
}
