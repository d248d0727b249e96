package com.sp.sdk.view;

/**
 * 悬浮球的二级视图 (FloatManager 中只声明了该字段, 未创建)
 */
public class SecondFloatView {
}
