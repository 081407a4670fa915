package com.eh.jm.forums;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an RSS feed into one entry per item; subclasses say what each element of an item, and of
 * the channel outside the items, sets.
 */
abstract class SbdFeedItemsHandler<E> extends DefaultHandler {

	protected final List<E> entries = new ArrayList<E>();
	private final StringBuilder text = new StringBuilder();
	private E entry;

	protected abstract E newEntry();

	/** A finished element inside an item, with its trimmed text. */
	protected abstract void readItemElement(E entry, String qName, String value);

	/** A finished element outside the items, with its trimmed text. */
	protected void readChannelElement(String qName, String value) {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("item".equals(qName)) {
			entry = newEntry();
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
			readChannelElement(qName, value);
		} else if ("item".equals(qName)) {
			entries.add(entry);
			entry = null;
		} else {
			readItemElement(entry, qName, value);
		}
	}
}
