/*
 * Robolectric tests of how SdkConfigure picks its language and global flag from client info, the
 * device locale and a default language, plus which hosts GlinkConfigure accepts. Each test builds
 * a DEV configure through configure(), which also runs SdkConfig.init, so SdkConfig and the
 * returned object describe the same setup. @Config qualifiers set the device locale for each test.
 */
package com.naver.glink.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.naver.glink.android.sdk.model.LanguageCode;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigureTest {

	private static SdkConfigure configure(boolean clientInfo, String defaultLanguage) {
		// The first ServiceInfo argument is 1 when clientInfo is true and 0 otherwise; the tests
		// treat 0 as no client info.
		SdkConfigure configure = SdkConfigure.toBuilder(null)
			.setBuildPhase(SdkConfigure.BuildPhase.DEV)
			.setClientInfo(new SdkConfigure.ServiceInfo(clientInfo ? 1 : 0, "key", "secret"))
			.setLanguage(defaultLanguage)
			.build();
		SdkConfig.init(RuntimeEnvironment.getApplication(), configure);
		return configure;
	}

	private static void deviceLocale(Locale locale) {
		Context context = RuntimeEnvironment.getApplication();
		// Changes the live Configuration after configure has run, so a later getLanguage call sees
		// the new locale only if it reads the locale when called.
		context.getResources().getConfiguration().setLocale(locale);
	}

	@Test
	@Config(qualifiers = "ja")
	public void withoutClientInfoTheLanguageIsKoreanWhateverTheDevice() {
		SdkConfigure configure = configure(false, "en");
		// With a Japanese device and an English default, having no client info still gives Korean
		// and not global.
		assertEquals(LanguageCode.KOREAN, configure.getLanguage());
		assertFalse(configure.isGlobal());
	}

	@Test
	@Config(qualifiers = "ja")
	public void theDeviceLanguageWinsOverTheDefault() {
		SdkConfigure configure = configure(true, "en");
		// With client info, the device's Japanese beats the English default, and SdkConfig reports
		// global too.
		assertEquals(LanguageCode.JAPANESE, configure.getLanguage());
		assertTrue(SdkConfig.isGlobal());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void chineseKeepsItsScriptByCountry() {
		// A Chinese device from Taiwan gives traditional Chinese even with no default language.
		assertEquals(LanguageCode.CHINESE_TRADITIONAL, configure(true, null).getLanguage());
	}

	@Test
	public void theDefaultLanguageIsUsedWhenTheDeviceGivesNone() {
		SdkConfigure configure = configure(true, "ko");
		// Locale.ROOT has an empty language, so LocaleUtils gives null and the ko default applies.
		deviceLocale(Locale.ROOT);
		assertEquals(LanguageCode.KOREAN, configure.getLanguage());
		assertTrue(configure.isLocalLanguage());
	}

	@Test
	@Config(qualifiers = "eo")
	public void anUnlistedLanguageIsNoneAndCountsAsGlobal() {
		SdkConfigure configure = configure(true, "ko");
		// A device language outside the LanguageCode list gives NONE, which counts as global even
		// with ko as the default.
		assertEquals(LanguageCode.NONE, configure.getLanguage());
		assertTrue(configure.isGlobal());
	}

	@Test
	public void onlyTheOpenApiUrlsAreKnownHosts() {
		GlinkConfigure glink = GlinkConfigure.createDevDefault();
		// Of the same default endpoints, openApiUrl is accepted and cafeUrl is not.
		assertTrue(glink.isKnownHost(glink.endpoints.openApiUrl));
		assertFalse(glink.isKnownHost(glink.endpoints.cafeUrl));
	}
}
