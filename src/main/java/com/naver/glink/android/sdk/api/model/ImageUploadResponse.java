package com.naver.glink.android.sdk.api.model;

import com.naver.glink.android.sdk.api.Responses;

/**
 * Result of a photo upload in plug mode. The photo is fetched from url.
 */
public class ImageUploadResponse extends Responses.UploadedFile {
}
