/*
 * Builds a PDF report of sensor statistics from a RatioInfo with iText, drawing on the Android
 * resources of the given Context. generateReport first calls setTitle, which sets the margins,
 * opens the Document and writes a logo, title and timestamp header. It then adds one table per
 * device, numbered 1 to 4. Each table is assembled from the private cell helpers, which share the
 * fonts and colours built once in the constructor. Values are read from RatioInfo arrays indexed
 * by device first and statistic second.
 */
package com.zalradex.pikkulab.ratio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import com.zalradex.pikkulab.R;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RatioPDF {
	private Document docu;
	private String title;
	private RatioInfo ratioInfo;
	private Context context;
	private Font titleBlueFont;
	private Font whiteFont;//12
	private Font boldFont;
	private Font sectionFont;//16
	private Font smallFont;//12
	private BaseColor bk;
	private BaseColor pikkublue;
	private SimpleDateFormat sf=new SimpleDateFormat("dd/MM/yyyy HH:mm");
	/**
	 * Only stores references and prepares styling, so nothing is written until generateReport
	 * runs. The blue (0,73,118) is shared by the title font, the bold font and pikkublue, and
	 * pikkublue is the fill behind the white value text.
	 */
	public RatioPDF(PdfWriter writer,Document documento,Context context,RatioInfo ratioInfo,String title) 
	{
		this.docu=documento;
		this.title=title;
		this.ratioInfo=ratioInfo;
		this.context=context;
		titleBlueFont=new Font(FontFamily.HELVETICA, 20, Font.BOLD,new BaseColor(0,73,118));
		whiteFont=new Font(FontFamily.HELVETICA, 12, Font.BOLD,new BaseColor(255,255,255));
		boldFont=new Font(FontFamily.HELVETICA, 16, Font.BOLD,new BaseColor(0,73,118));
		sectionFont=new Font(FontFamily.HELVETICA, 16, Font.BOLD,new BaseColor(212,15,125));
		smallFont= new Font(FontFamily.HELVETICA, 12,Font.BOLD);
		bk=new BaseColor(237,239,238);
		pikkublue=new BaseColor(0,73,118);
	}
	private Paragraph  spacePar(){
		Paragraph  p=new Paragraph(".");
		p.setSpacingAfter(20f);
		return p;
	}
	/**
	 * Must run before anything else is added, because it is the point where the Document is
	 * opened; margins are set first so the first page already uses them.
	 */
	protected void setTitle() throws DocumentException 
	{
		docu.setMargins(10, 5, 10, 10);
		docu.open();
		Options o=new BitmapFactory.Options();
		// Turning off scaling decodes the logo at its stored pixel size instead of adjusting it to
		// the screen density, so the image size in the PDF does not depend on the device.
		o.inScaled=false;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap logo=BitmapFactory.decodeResource(context.getResources(),R.drawable.pikku_small,o);
		// PNG is lossless, so Android ignores the quality argument of 10 here; the whole bitmap is
		// re-encoded into the byte stream that iText reads next.
		logo.compress(CompressFormat.PNG, 10, stream);
		// If iText cannot read the image bytes, the stack trace is printed and the report
		// continues without a logo rather than failing.
		try {
			Image img=Image.getInstance(stream.toByteArray());
			img.setAlignment(Element.ALIGN_CENTER);
			docu.add(img);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		docu.add(Chunk.NEWLINE);
		docu.add(Chunk.NEWLINE);
		Paragraph p=new Paragraph(title,titleBlueFont);
		p.setAlignment(Paragraph.ALIGN_CENTER);
		docu.add(p);
		
		// Stamps the time of generation, formatted as day/month/year and 24-hour time in the
		// default locale.
		Paragraph mensaje=new Paragraph(sf.format(new Date()),smallFont);
		mensaje.setAlignment(Paragraph.ALIGN_CENTER);
		docu.add(mensaje);
		docu.add(Chunk.NEWLINE);
		docu.add(Chunk.NEWLINE);
	}




	private PdfPCell cellSessionStatBlockName(String s){
		PdfPCell cellStatName=new PdfPCell();
		cellStatName.setBorder(Rectangle.NO_BORDER);
		Paragraph m=new Paragraph(s, boldFont);
		m.setAlignment(Paragraph.ALIGN_CENTER);
		cellStatName.addElement(m);
		return cellStatName;
	}
	private PdfPCell cellSessionStatName(String s){
		PdfPCell cellStatName=new PdfPCell();
		cellStatName.setBorder(Rectangle.NO_BORDER);
		Paragraph m=new Paragraph(s);
		m.setAlignment(Paragraph.ALIGN_CENTER);
		cellStatName.addElement(m);
		return cellStatName;
	}
	/**
	 * Every current caller passes true for both flags, so all value cells get the blue fill with
	 * white text. Only the left and right borders are enabled, both in pikkublue, which gives
	 * vertical rules between the values.
	 */
	private  PdfPCell cellRatioValue(String s,boolean spacing,boolean top){
		PdfPCell cellStat=new PdfPCell();
		cellStat.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
		if (!top){
			cellStat.setBorderColorTop(bk);
		}

		cellStat.setBorderColorLeft(pikkublue);
		cellStat.setBorderColorRight(pikkublue);

		if (spacing){
			cellStat.setBackgroundColor(pikkublue);
		}
		Paragraph m=new Paragraph(s,whiteFont);
		m.setAlignment(Paragraph.ALIGN_CENTER);
		cellStat.addElement(m);
		return cellStat;
	}
	private  PdfPCell cellNoBorder(String s,boolean effect){
		PdfPCell cellStat=new PdfPCell();
		cellStat.setBorder(Rectangle.NO_BORDER);
		if (effect){
			cellStat.setBackgroundColor(BaseColor.LIGHT_GRAY);
		}

		Paragraph m=new Paragraph(s);
		m.setAlignment(Paragraph.ALIGN_CENTER);
		cellStat.addElement(m);
		return cellStat;
	}
	/**
	 * Spans 4 of the table's 7 columns with 10 points of padding below. The caller's completeRow
	 * fills the other 3 columns with default cells.
	 */
	private PdfPCell cellDeviceSectionTitle(String s){
		PdfPCell cellStatName=new PdfPCell();
		cellStatName.setBorder(Rectangle.NO_BORDER);
		Paragraph m=new Paragraph(s, sectionFont);
		m.setAlignment(Paragraph.ALIGN_LEFT);
		int pad = 10;
		cellStatName.setColspan(4);
		cellStatName.setPaddingBottom(pad);
		cellStatName.addElement(m);
		return cellStatName;
	}
	/**
	 * Any device number passed in must be a valid first index of every RatioInfo array used here.
	 * Each row also reads second indices up to 3, and up to 4 for the angle and rotation rows, or
	 * the call throws ArrayIndexOutOfBoundsException. The column weights sum to 3.5, so at 80%
	 * page width the wide first and last columns each take 0.75/3.5, about 21% of the table.
	 */
	public PdfPTable createDeviceReport(int device){
		PdfPTable tdevReport = new PdfPTable(new float[]{0.75f,0.5f,0.5f,0.5f,0.5f,0.5f,0.75f});
		tdevReport.setWidthPercentage(80);
		// These defaults apply to every cell added as a plain String and to the filler cells that
		// completeRow creates, so labels are centred and borderless.
		tdevReport.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
		tdevReport.getDefaultCell().setBorder(Rectangle.NO_BORDER);
		tdevReport.addCell(cellDeviceSectionTitle("Device"+ device));
		tdevReport.completeRow();

		tdevReport.addCell("");
		tdevReport.addCell("Current");
		tdevReport.addCell("Min");
		tdevReport.addCell("Avg");
		tdevReport.addCell("Max");
		tdevReport.completeRow();
		String[] titles={"AcelX","AcelY","AcelZ","IncXY","IncZY","RotY"};
		tdevReport.addCell(titles[0]);
		// Statistic indices are read in the order 0, 2, 3, 1 to match the headers Current, Min,
		// Avg, Max. Locale.UK forces a dot as the decimal separator, and %.1f rounds to one place,
		// e.g. 9.81 becomes "9.8".
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acx[device][0]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acx[device][2]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acx[device][3]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acx[device][1]),true,true));
		// With only 5 of the 7 cells given, completeRow pads the row with 2 borderless empty cells
		// so the next label starts a new row.
		tdevReport.completeRow();
		tdevReport.addCell(titles[1]);
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acy[device][0]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acy[device][2]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acy[device][3]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acy[device][1]),true,true));
		tdevReport.completeRow();
		tdevReport.addCell(titles[2]);
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acz[device][0]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acz[device][2]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acz[device][3]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.acz[device][1]),true,true));
		tdevReport.completeRow();
		// A single empty cell completed to a full row acts as a blank spacer between the
		// acceleration block and the angle block.
		tdevReport.addCell("");
		tdevReport.completeRow();
		tdevReport.addCell("");
		tdevReport.addCell("Current");
		tdevReport.addCell("Min");
		tdevReport.addCell("Avg");
		tdevReport.addCell("Max");
		tdevReport.addCell("Offset");
		tdevReport.completeRow();

		tdevReport.addCell(titles[3]);
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.angxy[device][0]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.angxy[device][2]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.angxy[device][3]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.angxy[device][1]),true,true));
		// Index 4, shown under Offset, is read only for the angle and rotation rows, so these rows
		// have 6 cells and just one filler.
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.angxy[device][4]),true,true));

		tdevReport.completeRow();
		tdevReport.addCell(titles[4]);
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.angzy[device][0]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.angzy[device][2]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.angzy[device][3]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.angzy[device][1]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.angzy[device][4]),true,true));
		tdevReport.completeRow();
		tdevReport.addCell(titles[5]);
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.roty[device][0]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.roty[device][2]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.roty[device][3]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.roty[device][1]),true,true));
		tdevReport.addCell(cellRatioValue(""+String.format(Locale.UK, "%.1f", ratioInfo.roty[device][4]),true,true));
		tdevReport.completeRow();

		return tdevReport;
	}


	/**
	 * Writes the header first, because setTitle opens the Document. It then adds the tables for
	 * devices 1 to 4 in order, so the page flow follows that sequence.
	 */
	public void generateReport() throws DocumentException{
		setTitle();
		docu.add(createDeviceReport(1));
		docu.add(createDeviceReport(2));
		docu.add(createDeviceReport(3));
		docu.add(createDeviceReport(4));
	}
}
