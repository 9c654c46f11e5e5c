package com.naver.glink.android.sdk.api.model;

import com.naver.glink.android.sdk.api.Responses;

/**
 * plug 모드에서 사진을 올린 결과. url 로 그 사진을 받는다.
 */
public class ImageUploadResponse extends Responses.UploadedFile {
}
