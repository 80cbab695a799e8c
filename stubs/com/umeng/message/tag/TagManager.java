package com.umeng.message.tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for the Umeng push tag manager (old 1.x API): the device's tags, kept here. */
public class TagManager {
	private final Set<String> tags = new LinkedHashSet<String>();

	public static class Result {
		public final String status;
		public final int count;

		Result(String status, int count) {
			this.status = status;
			this.count = count;
		}

		@Override
		public String toString() {
			return "status:" + status + ",tags:" + count;
		}
	}

	/**
	 * Each call only changes this in-memory set and always reports "ok", unlike Umeng's
	 * TagManager, which sends the tags to its server.
	 */
	public synchronized Result add(String... add) throws Exception {
		tags.addAll(Arrays.asList(add));
		return new Result("ok", tags.size());
	}

	public synchronized Result delete(String... delete) throws Exception {
		tags.removeAll(Arrays.asList(delete));
		return new Result("ok", tags.size());
	}

	public synchronized List<String> list() throws Exception {
		return new ArrayList<String>(tags);
	}
}
