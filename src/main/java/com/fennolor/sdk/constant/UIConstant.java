/*
 * Collects string names grouped by what they refer to: a layout, dialog styles, view ids in the
 * login dialog, and the four Android resource type names drawable, layout, style and id.
 */
package com.fennolor.sdk.constant;

public class UIConstant {
	public final static class Layout {
		public final static String login_msg_activity = "sdk_activity_login_msg";	
	}
	public final static class Style {
		public final static String sdk_dialog = "sdk_dialog";
		public final static String sdk_dialog_anim = "sdk_dialog_anim";
	}

	public static final class LoginDialogIds {
		public static final String img_icon = "img_icon";
		public static final String text_username = "text_username";
		public static final String text_login_tip = "text_login_tip";
	}

	public static final class ResourceType {
		public static final String drawable = "drawable";
		public static final String layout = "layout";
		public static final String style = "style";
		public static final String id = "id";
	}
}
