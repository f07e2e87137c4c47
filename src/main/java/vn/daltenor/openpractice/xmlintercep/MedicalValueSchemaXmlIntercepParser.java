/*
 * Turns the XML reply of IMedicalService.getAllSchema into a list of MedicalValueSchema objects,
 * with the same path-driven SAX approach as the disease parser. Each item path creates a schema,
 * and its children set text, numeric and enum fields by exact path match. The item's end tag adds
 * the schema to the list. A conversion error inside an item nulls the current schema, which drops
 * that item and ignores its remaining children, while parsing carries on with the next item.
 * Failures outside the per-item handling, such as malformed XML, make the whole result null.
 */
package vn.daltenor.openpractice.xmlintercep;

import com.vn.daltenor.parser.BaseSAXHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.model.MedicalServiceCategory;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.ValueType;
import vn.daltenor.remoting.core.IXmlIntercepParser;
import vn.daltenor.remoting.core.XmlIntercepParser;

public class MedicalValueSchemaXmlIntercepParser implements IXmlIntercepParser {

	private static final String SERVICE_NAME = IMedicalService.class.getName();
	private static final String TAG = MedicalValueSchema.class.getName();
	private static final String TAG_PATH = "/list/" + TAG;

	@Override
	public boolean prefferred(String serviceName, String methodName) {
		return SERVICE_NAME.equals(serviceName) && "getAllSchema".equals(methodName);
	}

	@Override
	public Object fromXml(InputStream is, String serviceName, String methodName) {
		try {
			final List<MedicalValueSchema> schemas = new ArrayList<MedicalValueSchema>();

			XMLReader xmlReader = XmlIntercepParser.createXmlReader();

			xmlReader.setContentHandler(new BaseSAXHandler() {
				// This is null before the first item starts and after a conversion fails, until
				// the next item start replaces it.
				MedicalValueSchema schema;

				@Override
				protected void onStartElement(String path, String name) {
					if (TAG_PATH.equals(path)) {
						schema = new MedicalValueSchema();
					}
				}

				@Override
				protected void onEndElement(String path, String name, String text) {
					super.onEndElement(path, name, text);

					// The item is added after its children have run. A schema nulled by a failed
					// conversion is never added.
					if (TAG_PATH.equals(path) && schema != null) {
						schemas.add(schema);
					}

					// A malformed number or an unknown name drops only the item that holds it.
					if (schema == null) {
						// Returning here skips child paths that come before any item or that
						// belong to a dropped item, so no setter runs on null.
						return;
					}
					try {
						if ((TAG_PATH + "/id").equals(path)) {
							// NumberFormatException is a subclass of IllegalArgumentException, so
							// a bad id such as "4x" is caught below and drops the item.
							schema.setId(Integer.parseInt(text, 10));
						}
						if ((TAG_PATH + "/name").equals(path)) {
							schema.setName(text);
						}
						if ((TAG_PATH + "/code").equals(path)) {
							schema.setCode(text);
						}
						if ((TAG_PATH + "/type").equals(path)) {
							// The text must match a ValueType constant name exactly, including case.
							// Otherwise valueOf throws and the item is dropped.
							schema.setType(ValueType.valueOf(text));
						}
						if ((TAG_PATH + "/unit").equals(path)) {
							schema.setUnit(text);
						}
						if ((TAG_PATH + "/minValue").equals(path)) {
							// Text such as "36.5" or "1e3" parses. Empty or non-numeric text throws
							// and drops the item.
							schema.setMinValue(Double.parseDouble(text));
						}
						if ((TAG_PATH + "/maxValue").equals(path)) {
							// This follows the same parse rule as minValue: "120" gives 120.0, and
							// empty text drops the item.
							schema.setMaxValue(Double.parseDouble(text));
						}
						if ((TAG_PATH + "/enumValues").equals(path)) {
							schema.setEnumValues(text);
						}
						if ((TAG_PATH + "/hint").equals(path)) {
							schema.setHint(text);
						}
						if ((TAG_PATH + "/medicalServiceCategory").equals(path)) {
							// Like ValueType, the text must exactly equal a MedicalServiceCategory
							// constant name, or the item is dropped.
							schema.setMedicalServiceCategory(MedicalServiceCategory.valueOf(text));
						}
						if ((TAG_PATH + "/template").equals(path)) {
							schema.setTemplate(text);
						}
						if ((TAG_PATH + "/aka").equals(path)) {
							schema.setAka(text);
						}
						if ((TAG_PATH + "/purpose").equals(path)) {
							schema.setPurpose(text);
						}
						if ((TAG_PATH + "/onlineReferenceURL").equals(path)) {
							schema.setOnlineReferenceURL(text);
						}
						if ((TAG_PATH + "/note").equals(path)) {
							schema.setNote(text);
						}
						if ((TAG_PATH + "/source").equals(path)) {
							schema.setSource(text);
						}
						if ((TAG_PATH + "/addonUUID").equals(path)) {
							schema.setAddonUUID(text);
						}
					} catch (IllegalArgumentException e) {
						// With schema null, the item's later children return early and its end tag
						// does not add it. The next item start creates a fresh schema.
						e.printStackTrace();
						schema = null;
					}
				}
			});

			xmlReader.parse(new InputSource(is));
			// This list holds only the items that converted without error, in document order.
			return schemas;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
