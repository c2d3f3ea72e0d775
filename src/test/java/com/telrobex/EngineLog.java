package com.telrobex;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The calls that reached the engine stand-in, which logs each under the tag TacoEngine. */
public class EngineLog {

	public static List<String> calls() {
		return messages("TacoEngine");
	}

	public static List<String> messages(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}
}
