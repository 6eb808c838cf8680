package biz.pridevel.ravanello.options;

import android.app.Service;
import android.content.Intent;
import biz.pridevel.utils.ui.prefs.PrefsHelper;

/**
 * Utility di gestione opzioni di servizio.
 */

public final class ServiceOptions {


	// obbliga a leggere le opzioni di installazione !
	public static int applyOptions(Service thisService, Intent intent) {

		// OPZIONE 1
		try {
			// Each option has its own try, so a failure skips only that key. A null extras bundle
			// fails every step. An absent extra yields null, which is passed to set. A non-String
			// extra throws ClassCastException before set runs, so that key keeps its earlier
			// value.
			PrefsHelper.set("ravanelloPREF", thisService, "#1", (String) (intent.getExtras().get("e1")));
		} catch (Exception ex) {
			// The message is built and then discarded, so failures leave no trace.
			new StringBuilder("ERRORE OPZIONI 0").append(ex.getMessage());
		}
		// OPZIONE 2
		try {
			PrefsHelper.set("ravanelloPREF", thisService, "#2", (String) (intent.getExtras().get("e2")));
		} catch (Exception ex) {
			new StringBuilder("ERRORE OPZIONI 1").append(ex.getMessage());
		}
		// OPZIONE 4
		try {
			// Key "#4" is written before "#3". Each write is independent, so this order affects
			// nothing here.
			PrefsHelper.set("ravanelloPREF", thisService, "#4", (String) (intent.getExtras().get("e4")));
		} catch (Exception ex) {
			new StringBuilder("ERRORE OPZIONI 2").append(ex.getMessage());
		}
		// OPZIONE 3
		try {
			PrefsHelper.set("ravanelloPREF", thisService, "#3", (String) (intent.getExtras().get("e3")));
		} catch (Exception ex) {
			new StringBuilder("ERRORE OPZIONI 3").append(ex.getMessage());
		}
		// OPZIONE 5
		try {
			PrefsHelper.set("ravanelloPREF", thisService, "#5", (String) (intent.getExtras().get("e5")));
		} catch (Exception ex) {
			new StringBuilder("ERRORE OPZIONI 4").append(ex.getMessage());
		}
		// OPZIONE 6
		try {
			PrefsHelper.set("ravanelloPREF", thisService, "#6", (String) (intent.getExtras().get("e6")));
		} catch (Exception ex) {
			new StringBuilder("ERRORE OPZIONI 5").append(ex.getMessage());
		}
		// OPZIONE 0
		try {
			// Key "#0" is filled from extra "e7", not "e0".
			PrefsHelper.set("ravanelloPREF", thisService, "#0", (String) (intent.getExtras().get("e7")));
		} catch (Exception ex) {
			new StringBuilder("ERRORE OPZIONI 6").append(ex.getMessage());
		}
		// OPZIONE 10
		try {
			PrefsHelper.set("ravanelloPREF", thisService, "#10", (String) (intent.getExtras().get("e10")));
		} catch (Exception ex) {
			new StringBuilder("ERRORE OPZIONI 7").append(ex.getMessage());
		}
		// OPZIONE 11
		try {
			PrefsHelper.set("ravanelloPREF", thisService, "#11", (String) (intent.getExtras().get("e11")));
		} catch (Exception ex) {
			new StringBuilder("ERRORE OPZIONI 8").append(ex.getMessage());
		}
		// RESET OPTION 12
		try {
			// "#12" is reset to "0" on every call, whatever the intent carries.
			PrefsHelper.set("ravanelloPREF", thisService, "#12", "0");
		} catch (Exception ex) {
			new StringBuilder("ERRORE OPZIONI 9").append(ex.getMessage());
		}
		// OPZIONE 13
		try {
			// Key "#13" is filled from extra "e12", so key and extra numbers differ.
			PrefsHelper.set("ravanelloPREF", thisService, "#13", (String) (intent.getExtras().get("e12")));
		} catch (Exception ex) {
			new StringBuilder("ERRORE OPZIONI 10").append(ex.getMessage());
		}

		// This line is outside any try. A stored "#6" that is not a decimal integer throws
		// NumberFormatException to the caller. If "#6" was skipped above, the value stored earlier
		// is parsed.
		return Integer.parseInt(PrefsHelper.get("ravanelloPREF", thisService, "#6"));

	}
}
