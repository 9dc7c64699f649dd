/*
 * Html calls handleTag for tags it does not handle itself, so "<ul><li>A</li><li>B</li></ul>" gets
 * a new line and a bullet before A and before B, then a closing new line.
 */
package com.rentanex.drivedroid.ui;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Adds what Html.fromHtml leaves out: list items become bulleted lines.
 */
public class HtmlTagHandler implements Html.TagHandler {
	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if ("li".equalsIgnoreCase(tag) && opening) {
			output.append("\n\u2022 ");
		} else if ("ul".equalsIgnoreCase(tag) && !opening) {
			output.append("\n");
		}
	}
}
