package com.eh.jm.forums;

/**
 * Reads the forums RSS feed: one Entry per item, with its title and the link of the forum's topic
 * feed.
 */
public class SbdFeedParserHandlerForums extends SbdFeedItemsHandler<SbdFeedParserHandlerForums.Entry> {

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


	public Entry[] getEntries() {
		return entries.toArray(new Entry[entries.size()]);
	}

	@Override
	protected Entry newEntry() {
		return new Entry();
	}

	@Override
	protected void readItemElement(Entry entry, String qName, String value) {
		if ("title".equals(qName)) {
			entry.title = value;
		} else if ("link".equals(qName)) {
			entry.forumPostsLink = value;
		}
	}
}
