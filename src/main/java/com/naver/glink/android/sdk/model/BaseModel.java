package com.naver.glink.android.sdk.model;

/**
 * Common parent of the model classes.
 */
public class BaseModel {
}
