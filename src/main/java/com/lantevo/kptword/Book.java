/*
 * Parses a phrase-book XML stream into a static list of chapters shared by the activities. Each
 * element child of the first book element becomes a Chapter carrying its korea and chinese
 * attributes. Open clears and refills the same list object, so references obtained earlier from
 * GetChapterList see the new data.
 */
package com.lantevo.kptword;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Book {
	
	public static class Chapter{
		public String Korea;
		public String Chinese;
		/**
		 * Position in the list at parse time, which is also the base name of the chapter's audio
		 * asset.
		 */
		public int Id;
		/**
		 * Open sets it to false for every chapter it parses.
		 */
		public boolean Focused;
	}
	
	private static List<Chapter> _books = new ArrayList<Chapter> ();
	
	public static boolean Open(InputStream input) {
		
		_books.clear();
		
    	try {
    		  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		  DocumentBuilder builder = factory.newDocumentBuilder();
    		  
    		  Document doc = builder.parse(input);
		      Element books = doc.getDocumentElement();
    		  // Only the first book element is read. If there is none, item(0) returns null and
    		  // the resulting exception lands in the catch, leaving the list empty.
    		  NodeList nodes = books.getElementsByTagName("book").item(0).getChildNodes();
    		  for (int i = 0; i < nodes.getLength(); i++) {
    		        Node node = nodes.item(i);
    		        if (node.getNodeType() == Node.ELEMENT_NODE) {
    		        	Element book = (Element) node;
    		        	Chapter temp = new Chapter();
    		        	// Ids count only element children, so they stay 0-based and without gaps
    		        	// even when whitespace text nodes sit between elements.
    		        	temp.Id = _books.size();
    		        	temp.Korea = book.getAttribute("korea");
    		        	temp.Chinese = book.getAttribute("chinese");
    		        	temp.Focused = false;
    		        	_books.add(temp);
    		        }
    		    }
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    	
    	return true;
	}

	/**
	 * Returns the live list, so Focused changes made through it are seen by every caller.
	 */
	public static List<Chapter> GetChapterList(){
		return _books;
	}
	
	public static int GetChapterCount(){
		return _books.size();
	}
	
	/**
	 * id is used as a list index, so an out-of-range value throws IndexOutOfBoundsException.
	 */
	public static Chapter GetChapterById(int id){
		return _books.get(id);
	}
}
