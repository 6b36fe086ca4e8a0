package com.dalritra.android.me;

/**
 * 电话状态。UltraMeApplication创建并持有一个实例，现有代码只取得它，不读写其中的内容。
 */
public class PhoneState {
}
