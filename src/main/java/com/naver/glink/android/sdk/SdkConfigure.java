/*
 * Holds the SDK's configuration: a build phase, the server URL set chosen from it, service and
 * client credentials, and a fallback language. Instances are immutable and are made only through
 * Builder, which starts from REAL or copies an existing configuration, takes setter calls, and
 * then build() derives the URLs from the phase. getLanguage decides between Korean and another
 * language from the client info and the device locale, and isLocalLanguage and isGlobal both
 * derive from its answer.
 */
package com.naver.glink.android.sdk;

import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.model.LanguageCode;
import com.naver.glink.android.sdk.util.LocaleUtils;

public class SdkConfigure extends BaseModel {

	public enum BuildPhase {
		DEV,
		STAGE,
		REAL
	}

	/**
	 * Endpoint set for one build phase, built by forPhase so that all URLs of a phase always come
	 * together.
	 */
	public static class ServerUrls {
		public final String apiUrl;
		public final String cafeUrl;
		public final String openApiUrl;
		public final String globalApiUrl;
		public final String photoUploadUrl;
		public final String plugUrl;
		public final String globalFallbackUrl;

		ServerUrls(String apiUrl, String cafeUrl, String openApiUrl, String globalApiUrl, String photoUploadUrl, String plugUrl,
			String globalFallbackUrl) {
			this.apiUrl = apiUrl;
			this.cafeUrl = cafeUrl;
			this.openApiUrl = openApiUrl;
			this.globalApiUrl = globalApiUrl;
			this.photoUploadUrl = photoUploadUrl;
			this.plugUrl = plugUrl;
			this.globalFallbackUrl = globalFallbackUrl;
		}

		/**
		 * Maps each phase to a fixed URL set. A null phase throws NullPointerException at the
		 * switch, and in DEV globalFallbackUrl is null, so callers of that field must handle null.
		 */
		static ServerUrls forPhase(BuildPhase phase) {
			switch (phase) {
				case DEV:
					return new ServerUrls(
						"http://dev.openapi.platform.example",
						"http://dev.up.community.example",
						"http://dev.openapi.platform.example",
						"http://dev-global.apis.platform.example",
						"http://test.upphoto.platform.example",
						"http://beta.plug.images.example",
						null);
				case STAGE:
					return new ServerUrls(
						"http://stg.openapi.platform.example",
						"http://up.community.example",
						"http://stg.openapi.platform.example",
						"http://stg-global.apis.platform.example",
						"http://g-public2.upphoto.platform.example",
						"http://g-plug.static.example",
						"http://global.apis.platform.example");
				case REAL:
					return new ServerUrls(
						"https://openapi.platform.example",
						"https://up.community.example",
						"https://openapi.platform.example",
						"https://global.apis.platform.example",
						"https://g-public2.upphoto.platform.example",
						"https://g-plug.static.example",
						"https://global.apis.platform.example");
			}
			// Each of the three constants returns above, so this throw only gives the method the
			// final exit the compiler requires.
			throw new IllegalArgumentException("buildPhase 파라미터가 잘못되었습니다.");
		}
	}

	/**
	 * enabled works as a flag: hasServiceInfo and hasClientInfo treat any nonzero value as on and
	 * zero as off.
	 */
	public static class ServiceInfo {
		public final int enabled;
		public final String key;
		public final String secret;

		public ServiceInfo(int enabled, String key, String secret) {
			this.enabled = enabled;
			this.key = key;
			this.secret = secret;
		}
	}

	public final BuildPhase buildPhase;

	/**
	 * Not copied from the builder but recomputed from buildPhase in the constructor, so it always
	 * matches the phase.
	 */
	public final ServerUrls serverUrls;
	public final ServiceInfo serviceInfo;
	public final ServiceInfo clientInfo;
	public final String defaultLanguage;

	/**
	 * Without enabled client info the answer is Korean, whatever the locale. Otherwise the device
	 * locale code wins, and defaultLanguage is used only when that code is null. If both are null,
	 * fromCode returns NONE, which isLocal reports as not local, so isGlobal then becomes true.
	 */
	public LanguageCode getLanguage() {
		if (!hasClientInfo()) {
			return LanguageCode.KOREAN;
		}
		String languageCodeStr = LocaleUtils.getLanguageCode(SdkConfig.getContext());
		if (languageCodeStr == null) {
			languageCodeStr = defaultLanguage;
		}

		return LanguageCode.fromCode(languageCodeStr);
	}

	public boolean isLocalLanguage() {
		return getLanguage().isLocal();
	}

	public boolean isGlobal() {
		return !isLocalLanguage();
	}

	public boolean hasServiceInfo() {
		return serviceInfo != null && serviceInfo.enabled != 0;
	}

	public boolean hasClientInfo() {
		return clientInfo != null && clientInfo.enabled != 0;
	}

	private SdkConfigure(Builder builder) {
		buildPhase = builder.buildPhase;
		serverUrls = ServerUrls.forPhase(buildPhase);
		serviceInfo = builder.serviceInfo;
		clientInfo = builder.clientInfo;
		defaultLanguage = builder.language;
	}

	/**
	 * Passing null gives a builder with the REAL phase and all other fields null.
	 */
	public static Builder toBuilder(SdkConfigure oldConfigure) {
		return new Builder(oldConfigure);
	}

	/**
	 * Both infos have enabled 0, so hasClientInfo is false and getLanguage returns Korean;
	 * isGlobal is therefore false for the default.
	 */
	public static SdkConfigure createDefault() {
		return toBuilder(null)
			.setServiceInfo(new ServiceInfo(0, "", ""))
			.setClientInfo(new ServiceInfo(0, "", ""))
			.build();
	}

	public static class Builder {
		private BuildPhase buildPhase = BuildPhase.REAL;
		private ServiceInfo serviceInfo;
		private ServiceInfo clientInfo;
		private String language;

		/**
		 * Copies the raw fields but not serverUrls, which build() re-derives from whatever phase
		 * is set last.
		 */
		private Builder(SdkConfigure oldConfigure) {
			if (oldConfigure != null) {
				this.buildPhase = oldConfigure.buildPhase;
				this.serviceInfo = oldConfigure.serviceInfo;
				this.clientInfo = oldConfigure.clientInfo;
				this.language = oldConfigure.defaultLanguage;
			}
		}

		public Builder setBuildPhase(BuildPhase buildPhase) {
			this.buildPhase = buildPhase;
			return this;
		}

		public Builder setServiceInfo(ServiceInfo serviceInfo) {
			this.serviceInfo = serviceInfo;
			return this;
		}

		public Builder setClientInfo(ServiceInfo clientInfo) {
			this.clientInfo = clientInfo;
			return this;
		}

		public Builder setLanguage(String language) {
			this.language = language;
			return this;
		}

		public SdkConfigure build() {
			return new SdkConfigure(this);
		}
	}

}
