/*
 * Renders a document made of rows of fixed-width character cells, either as HTML for display or
 * PDF input, or as a CPCL label-printer job. Both renderers first pass the model through
 * formatDoc. That step applies number formats and wraps text longer than a cell into extra rows.
 * It also spreads the underline, inverse and page-break flags over the wrapped lines and marks the
 * document as formatted. Sizes are given in millimetres and character counts and are converted to
 * printer pixels from the dpi. The HTML path emits one inline-block div per cell with CSS classes
 * for alignment and rules, while the CPCL path emits positioned text, image and line commands with
 * a running y offset.
 */
package biz.pridevel.paddysystem.docbuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DocBuilder {

	/**
	 * Creates html document suitable for use as input html for pdf creation
	 * @param doc Data for the document
	 * @param baseURL base url for the font and the images, eg https://docs.example/docfonts/
	 * @param dpi dots per inch for the printer
	 * @param fontmm width of char in mm
	 * @param marginmm margin width in mm
	 * @return The html file
	 */
	private static String getHtmlPdf(DocFullObj doc, String baseURL, float dpi, float fontmm, float marginmm){
		return getHtml(doc, baseURL, null, dpi, fontmm, marginmm, true);
	}
	
	/**
	 * Creates html document suitable for use as html
	 * @param doc Data for the document
	 * @param baseURL base url for the font and the images, eg https://docs.example/docfonts/
	 * @param images Map containing base64 encoded images with their name as key
	 * @param dpi dots per inch for the printer
	 * @param fontmm width of char in mm
	 * @param marginmm margin width in mm
	 * @return The html file
	 */
	public static String getHtmlDoc(DocFullObj doc, String baseURL, Map<String, String> images, float dpi, float fontmm, float marginmm){
		return getHtml(doc, baseURL, images, dpi, fontmm, marginmm, false);
	}
	
	/**
	 * Shared by both HTML entry points; forpdf adds a paged-media header and gives cells a -4px
	 * right margin.
	 */
	private static String getHtml(DocFullObj doc, String baseURL, Map<String, String> images, float dpi, float fontmm, float marginmm, boolean forpdf){
		// Formatting changes the passed object and sets its flag, so rendering the same object
		// again does not rewrap it.
		if (!doc.formatted) doc = formatDoc(doc);
		StringBuilder rows = new StringBuilder();
		// Each cell and rule is shifted right by this margin and shortened by it, so the margin
		// comes out of the cell's own width.
		float margin = fromMM2PX(marginmm, dpi);
		// Reset per row and summed over that row's cells; after the loop it holds the last row's
		// width, which sizes the body together with two margins.
		float width = 0;

		for (DocRowObj row: doc.rows) {
			float myheight = fromMM2PX(row.mm, dpi);
			StringBuilder classUnderline = new StringBuilder(); 
			int cellNumber = 1;
			width = 0;
			// Rows flagged 1 or 2 open a page-break-inside: avoid wrapper, and rows flagged 0 or 2
			// close one after their cells.
			if (row.pb == 1 || row.pb == 2) rows.append("<div style=\"page-break-inside: avoid;\" >");
			for (DocCellObj cell: row.cs) {
				// Example: fontmm 1.5 and 20 chars at 203 dpi give 1.5*20*203/25.4 ≈ 239.8 px.
				float cwidth = fromMM2PX(fontmm * cell.c, dpi);
				StringBuilder classt = new StringBuilder();
				if (cell.al.equalsIgnoreCase("r")) classt.append(" rr ");
				else if (cell.al.equalsIgnoreCase("c")) classt.append(" cc ");
				// -1 inverts the cell; 1 to 3 pick the u1..u3 border styles in the stylesheet, and
				// a higher value gets a class with no style.
				if (cell.ln == -1) classt.append(" in ");
				else if (cell.ln == 1) classt.append(" u1");
				else if (cell.ln > 1) classt.append(" u").append(cell.ln).append(" ");
				StringBuilder classi;
				if (classt.length() > 1) {
					classi = new StringBuilder("class =\"def ").append(classt).append("\" ");
				} else classi = new StringBuilder("class =\"def \" ");

				if (cell.g != null && !cell.g.isEmpty()) {
					String image;
					// An image found in the map is inlined as a JPEG data URI; otherwise it is
					// loaded from baseURL as name.jpg.
					if (images !=null && images.containsKey(cell.g)) {
						image = "\"data:image/jpeg;base64," + escapeHtml(images.get(cell.g)) + "\"";
					} else {
						image = "\"" + baseURL + escapeHtml(cell.g) + ".jpg\"";
					}
					rows.append("<div ").append(classi).append(" style=\"margin-left:").append(margin).append("px; width:").append(cwidth-margin).append("px; height:").append(myheight).append("px; line-height:").append(myheight+margin).append("px;\"> <img src=").append(image).append("  width=\"").append(cwidth-margin).append("px\" height=\"auto\"></div>");
				} else if (cell.t != null && (!cell.t.isEmpty() || row.cs.size() != 1)) {

					rows.append("<div ").append(classi).append(" style=\"margin-left:").append(margin).append("px; width:").append(cwidth-margin).append("px; height:").append(myheight).append("px; line-height:").append(myheight+margin).append("px;\">");

					// ev above zero wraps the escaped text in a red inner div.
					if (cell.ev > 0) {
						rows.append("<div style=\"color:#E94B35\" >").append(escapeHtml(cell.t)).append("</div>");
					} else rows.append(escapeHtml(cell.t));
					rows.append("</div>");
				} else {
					// Reached for null text, or for empty text in a row's only cell: a 2 px high
					// spacer as wide as the cell.
					rows.append("<div  style=\"margin:0px; width:").append(cwidth-margin).append("px; height:2px;\" > </div>");
				}

				//text underline
				if (cellNumber == row.cs.size() && row.ln > 0) {
					if(row.ln == 1)classUnderline.append("class =\" def u1\" ");
					else if(row.ln > 1)classUnderline.append("class =\" def u").append(row.ln).append("\" ");
					// The row underline is a separate div after the last cell; width holds the
					// previous cells' sum, so it spans the whole row minus the margin.
					if(classUnderline.length() > 1)rows.append("<div ").append(classUnderline).append(" style=\"margin-left:").append(margin).append("px; width:").append(width+cwidth-margin).append("px; \"> </div>");
				}
				cellNumber++;
				width = width + cwidth;
			}
			if (row.pb == 0 || row.pb == 2) rows.append("</div>");
		}

		String fonts =  "@font-face {font-family: 'Monaco'; src: url('"+baseURL+"Monaco.ttf') format('truetype');}  ";
		String pages = "";
		String font;
		if (forpdf) {
			// Page margin boxes print the transaction id top left and "pg n / total" top right on
			// each PDF page.
			pages = "@page { @top-left { content: \"tr-id: "+ doc.transactionID +"\"; } @top-right { content: \"pg \" counter(page) \" / \" counter(pages); } }";
			font = "div.def {margin-right: -4px; font-family: 'Monaco', sans-serif;font-size: 16px; display: inline-block; vertical-align: middle; overflow:hidden;} ";
		} else font = "div.def {font-family: 'Monaco', sans-serif;font-size: 16px; display: inline-block; vertical-align: middle; overflow:hidden;} ";

		return "<!DOCTYPE html> <html> <head> " + "<style type=\"text/css\"> " + fonts +
				pages + " div.rr {text-align:right;} div.cc {text-align:center;} div.in {background-color:#000;color:#FFF;} div.u1 {border-bottom: 1px dotted #484848;} div.u2 {border-bottom: 1px solid #484848;} div.u3 {border-bottom: 2px solid #484848;} " +
				" " + font + "</style> </head> " +
				"<body  style=\"width:"+ (width + 2 * margin) + "px;\" > " +
				rows +
				"</body> </html> ";
	}

	/**
	 * Positions are in dots: x steps across the cells from the left margin, and y grows by each
	 * line's height plus padding.
	 */
	public static String getZebraDoc(DocFullObj doc, float dpi, float fontmm, float paddingmm, float marginmm) {
		if (!doc.formatted) doc = formatDoc(doc);
		StringBuilder cpcl = new StringBuilder();
		float margin = fromMM2PX(marginmm, dpi);
		float padding = dpi * paddingmm/25.4f;
		float yoffset = 0;

		// Wrapping runs again into a new list; formatted cells do not keep f, so number formats
		// are not applied a second time.
		DocFullObj reformatted = new DocFullObj();
		reformatted.rows = formatDoc(doc.rows);
		for (DocRowObj row: reformatted.rows) {
			// Example: a 3 mm row at 203 dpi is 3*203/25.4 ≈ 24 dots high.
			float lineheight = row.mm * dpi/25.4f;
			float step = margin;
			int cellcount = 0;
			for (DocCellObj cell : row.cs) {
				cellcount++;
				float width = fontmm * dpi/25.4f * cell.c;
				float stretch = 0;
				// Right alignment shifts by the free space; e.g. c 10, fontmm 1.5, 203 dpi, text
				// "abc", padding 1 mm: 119.9 - 36.0 - 8.0 - 2 ≈ 73.9 dots. Center uses half of it,
				// and left stays 0. After formatting, t is never null.
				if (cell.al.equalsIgnoreCase("r")) stretch = width - (fontmm * dpi/25.4f * cell.t.length()) - padding - 2;
				else if (cell.al.equalsIgnoreCase("c")) stretch = width/2 - (fontmm * dpi/25.4f * cell.t.length()) / 2 - padding;
				if (cell.t != null && !cell.t.isEmpty()) {
					// Text uses font 7 size 0. An image is printed only when the text is empty,
					// which holds for the first line of a formatted image cell.
					cpcl.append("T 7 0 ").append(stretch + step).append(" ").append(yoffset).append("\r\n").append(cell.t).append("\r\n");
				} else if (cell.g != null && !cell.g.isEmpty()) {
					cpcl.append("PCX ").append(stretch + step).append(" ").append(yoffset).append(" !<").append(cell.g).append(".pcx\r\n");
				}
				if (cell.ln != 0 && cell.ln == 1) cpcl.append("PATTERN 106 \r\n"); //dots
				else if (cell.ln != 0) cpcl.append("PATTERN 100 \r\n"); //lines
				// The inverse is a vertical inverse line from the row's top to its bottom, as
				// thick as the cell width minus padding, so it covers the cell.
				if (cell.ln == -1) cpcl.append("INVERSE-LINE ").append(step).append(" ").append(yoffset).append(" ").append(step).append(" ").append(yoffset + lineheight).append(" ").append(width - padding).append("\r\n");
				// The rule thickness is ln-1: ln 2 gives 1 dot, ln 3 gives 2, and a dotted ln 1
				// passes 0.
				if (cell.ln > 0) cpcl.append("LINE ").append(step).append(" ").append(yoffset + lineheight).append(" ").append(step + width - padding).append(" ").append(yoffset + lineheight).append(" ").append(cell.ln - 1).append("\r\n");
				if (cellcount == row.cs.size() && row.ln > 0) {
					if(row.ln == 1) cpcl.append("PATTERN 106 \r\n");
					else cpcl.append("PATTERN 100 \r\n");
					// The row rule runs along the row's bottom edge, from the left margin to the
					// end of the last cell.
					cpcl.append("LINE ").append(margin).append(" ").append(yoffset + lineheight).append(" ").append(step + width - padding).append(" ").append(yoffset + lineheight).append(" ").append(row.ln - 1).append("\r\n");
				}
				step = step + width;
			}
			yoffset = lineheight + padding + yoffset;
		}

		StringBuilder document = new StringBuilder();
		// Header: offset 0, horizontal and vertical resolution from dpi, label height as the total
		// y advance plus three margins, and one copy; then the settings, the body and PRINT.
		document.append("! 0 ").append(dpi).append(" ").append(dpi).append(" ").append(yoffset + 3 * margin).append(" 1\r\nENCODING UTF-8\r\nON-FEED REPRINT\r\nJOURNAL\r\n").append(cpcl).append("PRINT\r\n");

		return document.toString();
	}

	/**
	 * 25.4 mm per inch; e.g. 3 mm at 203 dpi ≈ 23.98 px.
	 */
	private static float fromMM2PX(float mm, float dpi){
		return mm * dpi/25.4f;
	}
	/**
	 * Escapes the five HTML-significant characters; null is returned as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	/**
	 * Changes the given object in place and returns it.
	 */
	private static DocFullObj formatDoc(DocFullObj doc) {
		doc.formatted = true;
		doc.rows = formatDoc(doc.rows);
		return doc;
	}
	/**
	 * Each input row becomes as many output rows as its tallest wrapped cell needs. Each output
	 * cell copies the alignment, width and ev of its source and takes one wrapped line.
	 */
	private static List<DocRowObj> formatDoc(List<DocRowObj> rows) {
		List<DocRowObj> doc = new ArrayList<>();
		int rowOffset = 0;
		for (DocRowObj row: rows){
			Map<Integer, List<String>> values = new HashMap<>();
			int iMax = 1;
			int cellIndex = 0;
			for (DocCellObj cell: row.cs) {
				int width = cell.c-1; //keep some space between cells
				List<String> list = new ArrayList<>();
				if (cell.f != null && !cell.f.isEmpty()
						&& cell.t != null && cell.t.length() > 0) {
					DecimalFormat df = new DecimalFormat(cell.f);
					// A non-numeric t makes Double.valueOf throw NumberFormatException.
					cell.t = df.format(Double.valueOf(cell.t));
				}
				// Greedy wrap on single spaces: a word joins the current line if it fits, counting
				// the trailing space already on that line.
				if (cell.t != null && cell.t.length() > width) { //has to be wrapped
					String[] spline = cell.t.split(" ");
					String line = "";
					for(String s: spline){
						// Example, c 6 (width 5): "ab cd" gives "ab ", then "cd" fits in 5-3=2, so
						// the line becomes "ab cd " and its trailing space is stripped later.
						if (s.length() <= width-line.length()) { // can fit in line
							line = line + s + " ";
						} else { //have to make new line or put it in the next one
							if (!line.equals("")){ //new line for word
								list.add(line);
								line = "";
							}

							// Example, width 4, word "abcdefghij": "abcd" and "efgh" become lines
							// and "ij " starts the current line; characters beyond three widths
							// are not written.
							if (s.length() > width) { // have to force write the damn thing
								for (int i = 0; i <= 2; i++) { //no more than 3 chunks of a word
									int begin = i * width;
									int end = (i + 1) * width;
									// A chunk that ends exactly at the word's end is treated as
									// remainder, so the word's tail stays on the current line for
									// the words that follow.
									if (begin < s.length() && end < s.length()) {
										list.add(s.substring(begin, end));
									} else if (begin < s.length()) line = line + s.substring(begin) + " "; //write the damn remainder
								}
							} else line = line + s + " ";
						}

					}
					// The last partial line is always added, so a wrapped cell yields at least one
					// line.
					list.add(line);
				} else list.add(cell.t);

				values.put(cellIndex, list);
				if (list.size() > iMax) iMax = list.size();
				cellIndex++;

			}
			for (int i = 0; i < row.cs.size(); i++) {
				DocCellObj cell = row.cs.get(i);
				for (int c = 0; c < iMax; c++){
					DocRowObj docrow;
					// The first cell creates the output rows; later cells append to them, found at
					// offset rowOffset, the count of rows already produced.
					if (i == 0) docrow = new DocRowObj();
					else docrow = doc.get(c+rowOffset);
					DocCellObj newcell = new DocCellObj();
					docrow.cs.add(newcell);
					newcell.al = cell.al;
					newcell.c = cell.c;
					// An image goes only on the group's first line.
					if (c == 0) newcell.g = cell.g;
					newcell.ev = cell.ev;
					if (i == 0) {
						docrow.mm = row.mm;
						docrow.ln = row.ln;
						doc.add(docrow);
						// The row's underline is kept only on the group's last line and the
						// inverse (-1) on every line; the other lines get 0.
						if ((row.ln > 0 && c == iMax-1) || row.ln == -1 ) {
							docrow.ln = row.ln;
						} else docrow.ln = 0;
						if (row.pb == 1 && c == 0) docrow.pb = 1;
						else if (row.pb == 0 && c == iMax - 1) docrow.pb = 0;
						if (iMax > 1 && c == 0 && row.pb == 0) docrow.pb = 2;
						else if (iMax > 1 && c == 0) docrow.pb = 1;
						else if (iMax > 1 && c == iMax-1 && row.pb == 1) docrow.pb = 2;
						else if (iMax > 1 && c == iMax - 1) docrow.pb = 0;
					}
					// A cell's rule goes on the last line only, and the inverse on all lines.
					if ((cell.ln > 0 && c == iMax-1) || cell.ln == -1) {
						newcell.ln = cell.ln;
					} else newcell.ln = 0;
					// Cells with fewer lines than the tallest get empty text; trailing whitespace
					// left by wrapping is stripped.
					if (c < values.get(i).size() && values.get(i).get(c) != null){
						newcell.t = values.get(i).get(c).replaceAll("\\s+$", "");
					} else newcell.t = "";
				}

			}
			rowOffset = rowOffset + iMax;
		}

		return doc;
	}

}
