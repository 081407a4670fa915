package com.eh.jm.forums;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a topic's thread feed: one Entry per post, with its author, link, message id (guid),
 * creator id (dc:creator), date and HTML text.
 */
public class SbdFeedParserHandlerPostDescription extends DefaultHandler {

	public static class Entry {
		private String author;
		private String link;
		private String messageId;
		private String creator = "";
		private String pubDate;
		private String description;

		public String getAuthor() {
			return author;
		}

		public String getLink() {
			return link;
		}

		public String getMessageId() {
			return messageId;
		}

		/** The poster's id; never null, as replies compare it. */
		public String getCreator() {
			return creator;
		}

		public String getPubDate() {
			return pubDate;
		}

		public String getDescription() {
			return description;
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
		if ("author".equals(qName)) {
			entry.author = value;
		} else if ("link".equals(qName)) {
			entry.link = value;
		} else if ("guid".equals(qName)) {
			entry.messageId = value;
		} else if ("dc:creator".equals(qName)) {
			entry.creator = value;
		} else if ("pubDate".equals(qName)) {
			entry.pubDate = value;
		} else if ("description".equals(qName)) {
			entry.description = value;
		} else if ("item".equals(qName)) {
			entries.add(entry);
			entry = null;
		}
	}
}
