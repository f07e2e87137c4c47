/*
 * Turns a laid-out view tree into an XSL-FO document saved as a .fo file, and uploads a file to a
 * print endpoint by multipart HTTP POST. createFoDataFrom sets the static scaled and root fields,
 * then walks the tree through appendBlock, which hands each leaf to getElementValue.
 * getElementValue reads those fields again through projection and offset, so these helpers give
 * sensible values only after a createFoDataFrom call, and two exports running at once would share
 * the same fields. print is independent and takes any file, such as the one createFoDataFrom
 * returns.
 */
package vn.daltenor.openpractice.printing;

import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vn.daltenor.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import vn.daltenor.commons.FileUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.commons.XMLUtil;

public class PrintingUtil {
	/**
	 * Ratio of the root view's width in pixels to the printable width totalPx; projection
	 * multiplies every size and position by it. Example: a root 1059 px wide gives 1059 / 2117.6 ≈
	 * 0.5, so a 300 px offset is written as 150px. It stays 0 until createFoDataFrom runs, which
	 * makes every projected value 0.
	 */
	private static float scaled = 0;
	/**
	 * The view being exported, set with scaled; blocks are placed from its top left corner.
	 */
	private static View root;
	// pixels per centimeter
	private static float pxcm = 117.647064f;
	
	// printable width: 18cm (21cm page minus 1.5cm margins on each side)
	private static float totalPx = 18 * pxcm;
	
	public static final int BODY_PADDING = 20;
	public static final int EXTRA_PADDING = 20;
	/**
	 * Builds the FO tree for rootView and saves it as a new .fo file named by a random UUID. It
	 * returns that file, or null when creating or saving it throws. The view should already be
	 * laid out, since its width, height and child positions all come from layout.
	 */
	public static File createFoDataFrom(ViewGroup rootView) {
		scaled = rootView.getWidth() / totalPx;
		root = rootView;
		System.out.println("Scaled is " + scaled);
		
		Document document = XMLUtil.newDocument();
        
        Element foRoot = document.createElement("fo:root");
        foRoot.setAttribute("xmlns:fo", "http://www.w3.org/1999/XSL/Format");
        document.appendChild(foRoot);
        
        Element layoutMasterSet = document.createElement("fo:layout-master-set");
        foRoot.appendChild(layoutMasterSet);
        
        Element simplePageMaster = document.createElement("fo:simple-page-master");
        simplePageMaster.setAttribute("master-name", "A4");
        simplePageMaster.setAttribute("page-width", "21cm");
        
        
        // Page height follows the view's height at pxcm pixels per centimeter and never goes below
        // the A4 height of 29.7cm, so a long view goes on one tall page. Example: a 4000 px view
        // gives 4000 / 117.647 = 34.0cm; a 2000 px view gives 17.0cm and is raised to 29.7cm.
        float realHeightCm = rootView.getHeight() / pxcm ;
        if (realHeightCm < 29.7f) realHeightCm = 29.7f;
        
        simplePageMaster.setAttribute("page-height", realHeightCm + "cm");
        
        Element regionBody = document.createElement("fo:region-body");
        regionBody.setAttribute("margin-top", "2cm");
        regionBody.setAttribute("margin-bottom", "2cm");        
        regionBody.setAttribute("margin-left", "1.5cm");
        regionBody.setAttribute("margin-right", "1.5cm");
        simplePageMaster.appendChild(regionBody);
        layoutMasterSet.appendChild(simplePageMaster);
        
        Element pageSequence = document.createElement("fo:page-sequence");
        pageSequence.setAttribute("master-reference", "A4");
        foRoot.appendChild(pageSequence);
        
        Element flow = document.createElement("fo:flow");
        flow.setAttribute("flow-name", "xsl-region-body");
        pageSequence.appendChild(flow);
        
        Element blockNode = document.createElement("fo:block");        
        flow.appendChild(blockNode);
        
        appendBlock(rootView, document, blockNode);
        
        File folder = new File(Environment.getExternalStorageDirectory(), "/FOFiles");
        if (!folder.exists()) folder.mkdir();
        
        FileUtil.empty(folder);
        
        File file = new File(folder, UUID.randomUUID().toString() + ".fo");
        try {
			if (!file.exists()) file.createNewFile();
			XMLUtil.saveXML(document, file.getAbsolutePath());
			return file;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return null;
	}
	
	/**
	 * Recursion flattens the group structure. Groups add nothing themselves, and each non-group
	 * descendant gets its own block-container directly under flow, in depth-first child order.
	 * Views for which getElementValue returns null are left out.
	 */
	private static void appendBlock(ViewGroup viewGroup, Document document, Element flow) {
		int totalChild = viewGroup.getChildCount();
		for (int i = 0; i < totalChild; i++) {
			View view = viewGroup.getChildAt(i);
			
			if (view instanceof ViewGroup) {
				appendBlock((ViewGroup) view, document, flow);
			} else {
				Element block = document.createElement("fo:block");
				Element blockContainer = document.createElement("fo:block-container");
				
				block = getElementValue(view, block, blockContainer, document);
				
				if (block != null) {				
					blockContainer.appendChild(block);
					flow.appendChild(blockContainer);
				}
			}
		}
	}
	
	/**
	 * Only TextView and the daltenor ImageView produce output. TextView is tested first, so a view
	 * matching both is printed as text.
	 */
	private static Element getElementValue(View view, Element blockView, Element blockContainerView, Document document) {
		boolean hasValue = false;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			
			CharSequence charSequence = textView.getText();
			String data = charSequence.toString();
			// Text that ValidationUtil.containsText rejects becomes an empty string, so the block
			// is still emitted and keeps its position.
			if (!ValidationUtil.containsText(data)) {
				data = "";
			}
			
			blockView.setTextContent(data);
			blockView.setAttribute("text-align", "justify");
			blockView.setAttribute("font-family", "\"Linux Libertine\", serif");
			
			Typeface typeface = textView.getTypeface();
			if (typeface != null){
				if(typeface.isBold()){
					blockView.setAttribute("font-weight", "bold");
				}
				if(typeface.isItalic()){
					blockView.setAttribute("font-style", "italic");
				}
			}
			hasValue = true;			
		} else if (view instanceof ImageView) {			
			ImageView imageView = (ImageView) view;
			
			// Images are sized from the view returned by getParentView, not from the image view
			// itself; createImageView in OPClientUtil returns the holder layout here.
			View parent = imageView.getParentView();
			
			Element externalGraphicView = document.createElement("fo:external-graphic");
			String url = imageView.getUrl();
			if (ValidationUtil.containsText(url)) {
				externalGraphicView.setAttribute("src", url);	
			}
			
			externalGraphicView.setAttribute("width", String.valueOf(projection(parent.getWidth())) + "px");
			externalGraphicView.setAttribute("height", String.valueOf(projection(parent.getHeight())) + "px");
			
			blockView.appendChild(externalGraphicView);
			
			hasValue = true;			
		}
		
		// Images take the projected holder width. Text spans the full width. Both are placed
		// absolutely at the projected coordinates from the root.
		if (hasValue) {
			View parent = view;
			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				parent = imageView.getParentView();
				blockContainerView.setAttribute("width", String.valueOf(projection(parent.getWidth())) + "px");
			} else {
				blockContainerView.setAttribute("width", "100%");
			}
			blockContainerView.setAttribute("position", "absolute");
			
			blockContainerView.setAttribute("top", String.valueOf(projection(offset(parent, true))) + "px");
			blockContainerView.setAttribute("left", String.valueOf(projection(offset(parent, false))) + "px");
			blockContainerView.setAttribute("height", String.valueOf(projection(parent.getHeight())) + "px");
			
			return blockView;
		}
		return null;
	}
	
	/**
	 * The view's top or left from the exported root, through every group between them, since
	 * appendBlock flattens nested groups into one flow.
	 */
	private static int offset(View view, boolean top) {
		int offset = 0;
		// Sums getTop or getLeft of the view and of each ancestor up to, but not including, root;
		// the walk also ends when a parent is not a View. Example: a label with top 10 inside a
		// group with top 50 that sits directly in root gives 60.
		for (View v = view; v != null && v != root; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			offset += top ? v.getTop() : v.getLeft();
		}
		return offset;
	}

	/**
	 * Scales a pixel value by scaled and rounds down. Example: with scaled 0.5, 301 becomes 150.
	 */
	private static int projection(int value) {
		return (int) Math.floor((float) value * scaled);
	}
	
	public static final String DEFAULT_PRINTER_URL = "http://192.168.100.132:8910/print";
	
	/**
	 * Uploads the file as a multipart part named file to DEFAULT_PRINTER_URL, with a new
	 * DefaultHttpClient for each call. It returns true only when the response status is 200; any
	 * other status or a thrown exception gives false.
	 */
	public static boolean print(File foFile) {
		boolean result = false;
	    HttpClient httpclient = new DefaultHttpClient();
	     
	    String contentType = "application/pdf";
	    // Only the .fo extension changes the part's content type; every other file is sent as
	    // application/pdf.
	    if (foFile.getAbsolutePath().endsWith(".fo")) contentType = "application/xml+fo";
	    
	    HttpPost httppost = new HttpPost(DEFAULT_PRINTER_URL);
		FileBody fileBody = new FileBody(foFile, contentType);
		FormBodyPart filePart = new FormBodyPart("file",fileBody);
		
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		entity.addPart(filePart);    
		
		httppost.setEntity(entity);
		HttpResponse response;
		try {
			response = httpclient.execute(httppost);
			result = response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
