package com.eh.jm.forums;

/**
 * Reads a topic's thread feed: one Entry per post, with its author, link, message id (guid),
 * creator id (dc:creator), date and HTML text.
 */
public class SbdFeedParserHandlerPostDescription extends SbdFeedItemsHandler<SbdFeedParserHandlerPostDescription.Entry> {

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


	public Entry[] getEntries() {
		return entries.toArray(new Entry[entries.size()]);
	}

	@Override
	protected Entry newEntry() {
		return new Entry();
	}

	@Override
	protected void readItemElement(Entry entry, String qName, String value) {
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
		}
	}
}
