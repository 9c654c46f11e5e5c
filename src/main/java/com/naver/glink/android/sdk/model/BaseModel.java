package com.naver.glink.android.sdk.model;

/**
 * 모델 클래스의 공통 부모.
 */
public class BaseModel {
}
