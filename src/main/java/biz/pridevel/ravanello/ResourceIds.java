/*
 * Re-exports the app's generated Android resource identifiers from R as named static constants,
 * grouped into nested classes by resource type: layouts, view ids, drawables and strings. Callers
 * reference these constants instead of R directly. Each field copies the R field of the same name,
 * so adding a resource means adding one line to the matching group.
 */
package biz.pridevel.ravanello;

public final class ResourceIds {

	/**
	 * Layout resource ids, each taken from R.layout.
	 */
	public final static class Layouts {

		public final static int main = R.layout.main;
		public final static int popup = R.layout.popup;
		public final static int action_item = R.layout.action_item;
		/**
		 * Shares its name with Strings.download_progress but is a layout id, not a string id; the
		 * two are different resources, so the group used must match the kind of resource being
		 * loaded.
		 */
		public final static int download_progress = R.layout.download_progress;
		public final static int license = R.layout.license;
		public final static int notificationgraveerrordisplay = R.layout.notificationgraveerrordisplay;

	}

	/**
	 * Ids of views inside the layouts, used for looking up widgets; values come from R.id.
	 */
	public final static class ViewIds {

		public final static int tracks = R.id.tracks;
		public final static int scroller = R.id.scroller;	 
		public final static int status_progress = R.id.status_progress;
		public final static int status_icon = R.id.status_icon;
		public final static int status_text = R.id.status_text;
		public final static int errorMsg = R.id.errorMsg;

		/**
		 * arrow_up and arrow_down here are view ids; the drawables with the same names live in
		 * Drawables and are separate resources.
		 */
		public final static int arrow_up = R.id.arrow_up;
		public final static int arrow_down = R.id.arrow_down;
		public final static int licenseKey = R.id.licenseKey;
		/**
		 * icon likewise names a view here, while Drawables.icon is a separate drawable resource.
		 */
		public final static int icon = R.id.icon;
		public final static int title = R.id.title;

	}

	/**
	 * Drawable resource ids taken from R.drawable; popup and icon reuse names found in Layouts and
	 * ViewIds but point at image resources.
	 */
	public final static class Drawables {

		public final static int action_item_selected = R.drawable.action_item_selected;
		public final static int error = R.drawable.error;
		public final static int green_sync = R.drawable.green_sync;
		public final static int light_yellow = R.drawable.light_yellow;
		public final static int light_green = R.drawable.light_green;
		public final static int red_sync = R.drawable.red_sync;
		public final static int light_red = R.drawable.light_red;
		public final static int ic_menu_save = R.drawable.ic_menu_save;
		/**
		 * Also named like Strings.sync; this one is the drawable.
		 */
		public final static int sync = R.drawable.sync;
		public final static int action_item_btn = R.drawable.action_item_btn;
		public final static int arrow_up = R.drawable.arrow_up;
		public final static int arrow_down = R.drawable.arrow_down;
		public final static int popup = R.drawable.popup;
		public final static int icon = R.drawable.icon;
		public final static int alert_dialog_icon = R.drawable.alert_dialog_icon;

	}

	/**
	 * String resource ids from R.string; the text itself lives in the string resources, so these
	 * values only identify it and must be resolved through the app's resources before display.
	 */
	public final static class Strings {

		public final static int hello = R.string.hello;
		public final static int app_name = R.string.app_name;
		public final static int error_title = R.string.error_title;
		public final static int error_conn = R.string.error_conn;
		public final static int error_interruptconn = R.string.error_interruptconn;
		public final static int error_noIpUrl = R.string.error_noIpUrl;
		public final static int error_datamanaging = R.string.error_datamanaging;
		public final static int forceClosesync = R.string.forceClosesync;
		public final static int download = R.string.download;
		public final static int sync = R.string.sync;
		public final static int download_progress = R.string.download_progress;
		public final static int enableSync = R.string.enableSync;
		public final static int syncBt = R.string.syncBt;
		public final static int logoutBt = R.string.logoutBt;
		public final static int error_noNameGeneric = R.string.error_noNameGeneric;
		public final static int error_grave_title = R.string.error_grave_title;
		public final static int error_grave_server = R.string.error_grave_server;
		public final static int error_grave_client = R.string.error_grave_client;
		public final static int error_BUSY = R.string.error_BUSY;
		public final static int well_aggclient = R.string.well_aggclient;
		public final static int error_upg = R.string.error_upg;
		public final static int msg_error_parsing = R.string.msg_error_parsing;
		public final static int msg_error_generic = R.string.msg_error_generic;
		public final static int ok = R.string.ok;
		public final static int error_info_msg = R.string.error_info_msg;
		public final static int syncro_title = R.string.syncro_title;
		public final static int alert_dialog_ok = R.string.alert_dialog_ok;
		public final static int alert_dialog_cancel = R.string.alert_dialog_cancel;
		public final static int alert_dialog_showtodo = R.string.alert_dialog_showtodo;
		public final static int syncro_todo_uno = R.string.syncro_todo_uno;
		public final static int syncro_todo_due = R.string.syncro_todo_due;		
		public final static int msg_aggClient = R.string.msg_aggClient;
		public final static int msg_aggClientHandle = R.string.msg_aggClientHandle;
		public final static int msg_aggClientHandleOf = R.string.msg_aggClientHandleOf;
		public final static int msg_aggServer = R.string.msg_aggServer;
		public final static int msg_aggServerHandle = R.string.msg_aggServerHandle;
		public final static int msg_Update = R.string.msg_Update;
		public final static int msg_Logout = R.string.msg_Logout;
		public final static int msg_Success = R.string.msg_Success;
		public final static int msg_Verify = R.string.msg_Verify;
		public final static int msg_Conn = R.string.msg_Conn;
		public final static int msg_SyncActive = R.string.msg_SyncActive;
		public final static int msg_AlertTitle = R.string.msg_AlertTitle;
		public final static int msg_AlertLicenseNoCorrect = R.string.msg_AlertLicenseNoCorrect;
		public final static int msg_AlertLicenseKey = R.string.msg_AlertLicenseKey;
		public final static int msg_NoWeb = R.string.msg_NoWeb;			

	}

}
