/*
 * Lists the profile list kinds as an enum in which each constant carries the string sent to the
 * server.
 */
package com.naver.glink.android.sdk.ui.profile.articles;

/**
 * The profile's list kinds: written articles, written comments, liked articles, live.
 */
public class ProfileTab {

	public enum Type {
		/**
		 * STREAMING is sent as "live", so the enum name and the value sent differ.
		 */
		WRITE("write"), COMMENT("comment"), LIKE("like"), STREAMING("live");

		private final String typeName;

		Type(String typeName) {
			this.typeName = typeName;
		}

		/** The type value sent when requesting a member's article list. */
		public String getTypeName() {
			return typeName;
		}
	}
}
