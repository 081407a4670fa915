package com.eh.jm.forums;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the forums RSS feed: one Entry per item, with its title and the link of the forum's topic
 * feed.
 */
public class SbdFeedParserHandlerForums extends DefaultHandler {

	public static class Entry {
		private String title;
		private String forumPostsLink;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getForumPostsLink() {
			return forumPostsLink;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private final StringBuilder text = new StringBuilder();
	private Entry entry;

	public Entry[] getEntries() {
		return entries.toArray(new Entry[entries.size()]);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("item".equals(qName)) {
			entry = new Entry();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (entry == null) {
			return;
		}
		String value = text.toString().trim();
		if ("title".equals(qName)) {
			entry.title = value;
		} else if ("link".equals(qName)) {
			entry.forumPostsLink = value;
		} else if ("item".equals(qName)) {
			entries.add(entry);
			entry = null;
		}
	}
}
