package com.eh.jm.forums;

/**
 * Reads a forum's topic feed: one Entry per item (title, date, link of the topic's thread feed),
 * and the forum's folders, given on the channel as comma-separated ids, names and display names.
 */
public class SbdFeedParserHandlerPosts extends SbdFeedItemsHandler<SbdFeedParserHandlerPosts.Entry> {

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
	protected Entry newEntry() {
		return new Entry();
	}

	@Override
	protected void readChannelElement(String qName, String value) {
		if ("folderids".equals(qName)) {
			folderIds = value;
		} else if ("foldernames".equals(qName)) {
			folderNames = value;
		} else if ("folderdisplaynames".equals(qName)) {
			folderDisplayNames = value;
		}
	}

	@Override
	protected void readItemElement(Entry entry, String qName, String value) {
		if ("title".equals(qName)) {
			entry.title = value;
		} else if ("pubDate".equals(qName)) {
			entry.pubDate = value;
		} else if ("link".equals(qName)) {
			entry.postDescriptionLink = value;
		}
	}
}
