/*
 * Feeds Book.Open an in-memory UTF-8 XML string; Book keeps the parsed chapters in static state,
 * which GetChapterCount and GetChapterById then read.
 */
package com.lantevo.kptword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BookTest {

	static boolean open(String xml) {
		return Book.Open(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void openTakesTheElementsOfTheFirstBookInOrderAndFailsEmptyWithoutOne() {
		// Only the first book's s elements count, numbered from 0 in document order; text and
		// comments between them are skipped.
		assertTrue(open("<books><book>\n <s korea=\"네.\" chinese=\"是。\"/> text <!-- note -->\n"
				+ " <s korea=\"아니요.\" chinese=\"不是。\"/></book><book><s korea=\"x\"/></book></books>"));
		assertEquals(2, Book.GetChapterCount());
		assertEquals(1, Book.GetChapterById(1).Id);
		assertEquals("아니요.", Book.GetChapterById(1).Korea);
		assertEquals("不是。", Book.GetChapterById(1).Chinese);
		assertFalse(Book.GetChapterById(1).Focused);

		assertFalse(open("<books><chapter korea=\"네.\"/></books>"));
		assertEquals(0, Book.GetChapterCount());
	}
}
