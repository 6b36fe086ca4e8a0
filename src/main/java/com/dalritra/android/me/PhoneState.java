package com.dalritra.android.me;

/**
 * 电话状态。UltraMeApplication创建并持有一个实例。
 */
public class PhoneState {
}
