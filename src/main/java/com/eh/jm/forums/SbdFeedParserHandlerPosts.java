package com.eh.jm.forums;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a forum's topic feed: one Entry per item (title, date, link of the topic's thread feed),
 * and the forum's folders, given on the channel as comma-separated ids, names and display names.
 */
public class SbdFeedParserHandlerPosts extends DefaultHandler {

	public static class Entry {
		private String title;
		private String pubDate;
		private String postDescriptionLink;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPubDate() {
			return pubDate;
		}

		public String getPostDescriptionLink() {
			return postDescriptionLink;
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private final StringBuilder text = new StringBuilder();
	private Entry entry;
	private String folderIds;
	private String folderNames;
	private String folderDisplayNames;

	public Entry[] getEntries() {
		return entries.toArray(new Entry[entries.size()]);
	}

	public String getFolderIds() {
		return folderIds;
	}

	public String getFolderNames() {
		return folderNames;
	}

	public String getFolderDisplayNames() {
		return folderDisplayNames;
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
		String value = text.toString().trim();
		if (entry == null) {
			if ("folderids".equals(qName)) {
				folderIds = value;
			} else if ("foldernames".equals(qName)) {
				folderNames = value;
			} else if ("folderdisplaynames".equals(qName)) {
				folderDisplayNames = value;
			}
		} else if ("title".equals(qName)) {
			entry.title = value;
		} else if ("pubDate".equals(qName)) {
			entry.pubDate = value;
		} else if ("link".equals(qName)) {
			entry.postDescriptionLink = value;
		} else if ("item".equals(qName)) {
			entries.add(entry);
			entry = null;
		}
	}
}
