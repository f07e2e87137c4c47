/*
 * Turns the XML reply of IMedicalService.getAllCodedDiseases into a list of Disease objects using
 * SAX. prefferred selects this parser only for that exact service and method name. fromXml then
 * streams the input through a BaseSAXHandler that reports element paths. Each item path starts a
 * new Disease, its child elements fill id, name, enName and code, and the item's own end tag adds
 * it to the list. Any exception makes the result null rather than a partial list.
 */
package vn.daltenor.openpractice.xmlintercep;

import com.vn.daltenor.parser.BaseSAXHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.remoting.core.IXmlIntercepParser;
import vn.daltenor.remoting.core.XmlIntercepParser;

public class DisseaCodeXmlIntercepParser implements IXmlIntercepParser {

	private static final String SERVICE_NAME = IMedicalService.class.getName();
	private static final String TAG = Disease.class.getName();
	/**
	 * For example "/list/vn.daltenor.op.service.model.Disease"; its fields are child paths such as
	 * that path plus "/id".
	 */
	private static final String TAG_PATH = "/list/" + TAG;

	@Override
	public boolean prefferred(String serviceName, String methodName) {
		boolean result =  SERVICE_NAME.equals(serviceName) && "getAllCodedDiseases".equals(methodName);
		System.out.println("Preferred: " + result);
		return result;
	}

	@Override
	public Object fromXml(InputStream is, String serviceName, String methodName) {
		try {
			System.out.println("Begin parse...");
			final List<Disease> diseases = new ArrayList<Disease>();

			XMLReader xmlReader = XmlIntercepParser.createXmlReader();

			xmlReader.setContentHandler(new BaseSAXHandler() {
				// The item being filled, shared between the start and end callbacks. It stays set
				// after an item ends until the next item starts.
				Disease disease = null;

				@Override
				protected void onStartElement(String path, String name) {
					if (TAG_PATH.equals(path)) {
						disease = new Disease();
					}
				}

				@Override
				protected void onEndElement(String path, String name, String text) {
					super.onEndElement(path, name, text);
					// The item is added at its own end tag, after its child end tags have already
					// set its fields.
					if (TAG_PATH.equals(path) && disease != null) {
						diseases.add(disease);
					}
					if ((TAG_PATH + "/id").equals(path)) {
						// Radix 10, so "42" gives 42. Non-numeric text throws
						// NumberFormatException, and an id outside any item meets a null disease;
						// nothing in this handler catches either case.
						disease.setId(Integer.parseInt(text, 10));
					}
					if ((TAG_PATH + "/name").equals(path)) {
						disease.setName(text);
					}
					if ((TAG_PATH + "/enName").equals(path)) {
						disease.setEnName(text);
					}
					if ((TAG_PATH + "/code").equals(path)) {
						disease.setCode(text);
					}
				}
			});

			// Parsing blocks until the stream is consumed, and the callbacks fill the list that is
			// then returned.
			xmlReader.parse(new InputSource(is));
			System.out.println("End parse... not null");
			return diseases;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Got error when parse sax");
			System.out.println("End parse... null");
			return null;
		}
	}

}
