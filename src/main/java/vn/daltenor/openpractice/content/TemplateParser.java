/*
 * Reads one page of a template drawing into a ParsedTemplate: its title, its size and one
 * MacroInfo per shape, holding position, size, font, text color, id, display name, type and the
 * macro class chosen to render it. parseTemplate(String) builds a DOM and queries it by XPath.
 * parseTemplate(InputStream, int) streams the XML with SAX, gathers each shape's attributes and
 * metadata into a map, and hands that map to preprocess. Both routes use the same static helpers
 * to turn transform, box, font, color and type strings into values, and they fall back to the
 * origin, a zero size or null when a string does not match.
 */
package vn.daltenor.openpractice.content;

import com.vn.daltenor.parser.BaseSAXHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import vn.daltenor.commons.NamespaceContext;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.commons.XMLUtil;

public class TemplateParser {
    /**
     * Only the last two numbers of an SVG matrix(a,b,c,d,e,f), the translation, are captured, and
     * only when unsigned: "matrix(1,0,0,1,40.5,12)" gives (40,12), while a negative translation
     * fails to match.
     */
    private static final Pattern TRANSLATE_ONLY_TRANSFORM_PATTERN = Pattern.compile("^matrix\\([0-9\\-Ee\\.]+\\,[ \t]*[0-9\\-Ee\\.]+\\,[ \t]*[0-9\\-Ee\\.]+\\,[ \t]*[0-9\\-Ee\\.]+\\,[ \t]*([0-9\\.]+)\\,[ \t]*([0-9\\.]+)\\)$");
    /**
     * Matches a "width,height" pair such as "120,30", with optional spaces or tabs after the
     * comma.
     */
    private static final Pattern BOX_VALUE_PATTERN = Pattern.compile("^([0-9\\.]+)\\,[ \t]*([0-9\\.]+)$");
    /**
     * Five "|"-separated fields with a pixel size in the fourth, as in
     * "Arial|bold|normal|12px|none"; pencilToFont reads only the second to fourth fields.
     */
    public static final Pattern FONT_VALUE_PATTERN = Pattern.compile("^([^\\|]+)\\|([^\\|]+)\\|([^\\|]+)\\|([^\\|]+)px\\|([^\\|]+)$");
    /**
     * Needs exactly eight hex digits after "#" and keeps the first six: "#1a2b3cff" becomes
     * "#1a2b3c", while a plain "#1a2b3c" does not match.
     */
    public static final Pattern COLOR_VALUE_PATTERN = Pattern.compile("^(#[0-9a-fA-F]{6,6})[0-9a-fA-F]{2,2}$");
    /**
     * Takes the leading number before the first "|", so "2.5|solid" gives 2; a value with no "|"
     * does not match.
     */
    public static final Pattern STROKE_VALUE_PATTERN = Pattern.compile("^([0-9\\.]+)\\|.*$");

    /**
     * Returns null when the string cannot be parsed or read, after printing the error.
     */
    public static Document parseTemplateToDom(String templateXML) {
        try {
            return XMLUtil.parse(IOUtils.toInputStream(templateXML, "UTF-8"));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Position2D transformToPosition(String transform) {
        // A shape with no transform sits at the origin, as one whose transform does not match.
        if (transform == null) return new Position2D(0, 0);
        Matcher m = TRANSLATE_ONLY_TRANSFORM_PATTERN.matcher(transform);
        System.err.println("Parsing: " + transform);
        if (!m.matches()) {
            System.out.println("Failed to match");
            return new Position2D(0, 0);
        }

        // Decimal offsets are truncated into whole pixels.
        return new Position2D(Float.valueOf(m.group(1)).intValue(), Float.valueOf(m.group(2)).intValue());
    }

    public static Size2D boxToSize(String boxValue) {
        if (boxValue == null) return new Size2D(0, 0);

        Matcher m = BOX_VALUE_PATTERN.matcher(boxValue);
        if (!m.matches()) {
            return new Size2D(0, 0);
        }

        // For "120.7,30" this yields width 120 and height 30; a null or malformed box gives a 0 by
        // 0 size.
        return new Size2D(Float.valueOf(m.group(1)).intValue(), Float.valueOf(m.group(2)).intValue());
    }

    public static String parseColor(String fullValue) {
        if (fullValue == null) return null;

        Matcher m = COLOR_VALUE_PATTERN.matcher(fullValue);
        if (!m.matches()) return null;

        return m.group(1);
    }

    public static int toStrokeWidth(String fullValue) {
        if (fullValue == null) return 0;

        Matcher m = STROKE_VALUE_PATTERN.matcher(fullValue);
        if (!m.matches()) return 0;

        // Null or mismatched input gives a width of 0.
        return Float.valueOf(m.group(1)).intValue();
    }

    public static FontSpec pencilToFont(String fontName) {
        if (fontName == null) return null;
        Matcher m = FONT_VALUE_PATTERN.matcher(fontName);

        if (!m.matches())
            return null;
        // Only the exact words "bold" and "italic" count; any other text in those fields means
        // normal.
        boolean isBold = "bold".equals(m.group(2));
        boolean isItalic = "italic".equals(m.group(3));

        // A fractional size such as "12.5px" is truncated to 12, as box sizes are.
        int fontSize = Float.valueOf(m.group(4)).intValue();

        return new FontSpec(fontSize, isBold, isItalic);
    }

    static void setCommonAttributes(MacroInfo macroInfo, Element el) throws Exception {
        // A malformed font or color value leaves that field null on the macro.
        macroInfo.setFont(pencilToFont(XMLUtil.getNodeValue(el, "./p:metadata/p:property[@name='textFont']/text()")));
        macroInfo.setTextColorCode(parseColor(XMLUtil.getNodeValue(el, "./p:metadata/p:property[@name='textColor']/text()")));
    }

    public static Class<? extends BaseMacro> getMacroImplementationClass(String type, Size2D size) throws Exception {
        Class<? extends BaseMacro> macroImplClass = null;
        if ("Daltenor.OpenPractice.TemplateDesign:textbox".equals(type)) {
            // A textbox at least 30 high becomes a LargeTextMacro; one 29 high, or one with no
            // size, becomes a TextMacro.
            if (size != null && size.getHeight() >= 30) {
                macroImplClass = LargeTextMacro.class;
            } else {
                macroImplClass = TextMacro.class;
            }
        } else if ("Daltenor.OpenPractice.TemplateDesign:Label".equals(type)) {
            macroImplClass = LabelMacro.class;
        } else if ("Daltenor.OpenPractice.TemplateDesign:DynamicText".equals(type) || "Daltenor.OpenPractice.TemplateDesign:RichTextBox".equals(type)) {
            macroImplClass = DynamicLabelMacro.class;
        } else if ("Daltenor.OpenPractice.TemplateDesign:capturedImage".equals(type)) {
            macroImplClass = ImageMacro.class;
        } else if ("Daltenor.OpenPractice.TemplateDesign:combobox".equals(type)) {
            macroImplClass = OptionMacro.class;
        } else if ("Daltenor.OpenPractice.TemplateDesign:checkbox".equals(type)) {
            macroImplClass = CheckboxMacro.class;
        } else if ("Daltenor.OpenPractice.TemplateDesign:nameValueList".equals(type)) {
            // name-value lists have no macro implementation
        } else if ("Daltenor.OpenPractice.TemplateDesign:radioOption".equals(type)) {
            macroImplClass = RadioMacro.class;
        } else if ("Daltenor.Common:Line".equals(type)) {
            macroImplClass = LineMacro.class;
        }

        // Null for name-value lists and for any type not listed above.
        return macroImplClass;
    }

    public static ParsedTemplate parseTemplate(String xml) {
        return parseTemplate(xml, 1);
    }

    public static ParsedTemplate parseTemplate(String xml, int pageIndex) {
        Document doc = parseTemplateToDom(xml);
        Element el = null;
        try {
            // pageIndex counts from 1 here, as XPath position() does, unlike the stream parser,
            // which counts pages from 0.
            el = (Element) XMLUtil.getNode(doc, "/p:Document/p:Pages/p:Page[position()=" + String.valueOf(pageIndex) + "]");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return parseElement(el);
    }

    public static ParsedTemplate parseElement(Element el) {
        final ParsedTemplate template = new ParsedTemplate();
        try {
            template.setTitle(XMLUtil.getNodeValue(el, "./p:Properties/p:Property[@name='name']/text()"));
            // The stream route falls back to 515 instead of 200 for these.
            template.getSize().setWidth(XMLUtil.getNodeIntValue(el, "./p:Properties/p:Property[@name='width']/text()", 200));
            template.getSize().setHeight(XMLUtil.getNodeIntValue(el, "./p:Properties/p:Property[@name='height']/text()", 200));

            XMLUtil.workOn(el, "./p:Content//svg:g[@p:type='Shape']", new XMLUtil.ElementWorker() {
                @Override
                protected void workOnElement(Element el) throws Exception {
                    MacroInfo macroInfo = new MacroInfo();

                    macroInfo.setPosition(transformToPosition(el.getAttribute("transform")));

                    macroInfo.setSize(boxToSize(XMLUtil.getNodeValue(el, "./p:metadata/p:property[@name='box']/text()")));

                    // A shape without a usable box (width 0 or less) takes its size from the width
                    // property, but only when fixedWidth is "true" in any letter case; otherwise
                    // the zero size stays.
                    if (macroInfo.getSize() == null || macroInfo.getSize().getWidth() <= 0) {
                        boolean isFixedWidth = "true".equalsIgnoreCase(XMLUtil.getNodeValue(el, "./p:metadata/p:property[@name='fixedWidth']/text()"));
                        if (isFixedWidth) {
                            macroInfo.setSize(boxToSize(XMLUtil.getNodeValue(el, "./p:metadata/p:property[@name='width']/text()")));
                        }
                    }

                    setCommonAttributes(macroInfo, el);

                    macroInfo.setId(XMLUtil.getNodeValue(el, "./p:metadata/p:property[@name='macroId']/text()"));
                    // Shapes with no macroId get a random UUID and are flagged as having a
                    // generated id.
                    if (macroInfo.getId() == null) {
                        macroInfo.setId(UUID.randomUUID().toString());
                        macroInfo.setIdGenerated(true);
                    }
                    macroInfo.setDisplayName(XMLUtil.getNodeValue(el, "./p:metadata/p:property[@name='displayName']/text()"));
                    macroInfo.setType(el.getAttributeNS(NamespaceContext.NS_URI_PENCIL, "def"));

                    // The size must be set before this call, because the textbox choice depends on
                    // its height.
                    macroInfo.setImplementationClass(getMacroImplementationClass(macroInfo.getType(), macroInfo.getSize()));

                    // Every metadata property, including those already read above, is also copied
                    // raw into the extra configuration by name, and a later property with the same
                    // name overwrites an earlier one.
                    XMLUtil.workOn(el, "./p:metadata/p:property", new XMLUtil.ElementWorker() {
                        @Override
                        protected void workOnElement(Element el) throws Exception {
                            macroInfo.getExtraConfiguration().put(el.getAttribute("name"), el.getTextContent());
                        }
                    });

                    System.out.println("Add macro to template " + macroInfo);
                    template.addMacro(macroInfo);
                }
            });

        } catch (Exception e) {
            // A failure part way keeps the macros added so far, so the template is returned partly
            // filled rather than null.
            e.printStackTrace();
        }
        return template;
    }

    /**
     * Fills a MacroInfo from the flat map built by the stream parser: "transform" and "def" come
     * from the shape element's own attributes, and the other keys come from metadata properties.
     * The steps match parseElement, with the same size fallback and id generation; any exception
     * is printed and leaves only the fields set so far.
     */
    public static void preprocess(MacroInfo macroInfo) {
        try {
            Map<String, String> config = macroInfo.getExtraConfiguration();

            macroInfo.setPosition(transformToPosition(config.get("transform")));

            macroInfo.setSize(boxToSize(config.get("box")));

            if (macroInfo.getSize() == null || macroInfo.getSize().getWidth() <= 0) {
                boolean isFixedWidth = "true".equalsIgnoreCase(config.get("fixedWidth"));
                if (isFixedWidth) {
                    macroInfo.setSize(boxToSize(config.get("width")));
                }
            }

            macroInfo.setId(config.get("macroId"));
            if (macroInfo.getId() == null) {
                macroInfo.setId(UUID.randomUUID().toString());
                macroInfo.setIdGenerated(true);
            }
            macroInfo.setFont(pencilToFont(config.get("textFont")));
            macroInfo.setTextColorCode(parseColor(config.get("textColor")));
            macroInfo.setDisplayName(config.get("displayName"));
            macroInfo.setType(config.get("def"));

            Class<? extends BaseMacro> impl = TemplateParser.getMacroImplementationClass(macroInfo.getType(), macroInfo.getSize());
            macroInfo.setImplementationClass(impl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Streams the XML once and keeps only the page whose zero-based index is pageNumber. Returns
     * null for a null stream or any configuration, parse or read failure, and otherwise returns
     * the template.
     */
    public static ParsedTemplate parseTemplate(InputStream xml, int pageNumber) {
        if (xml == null) return null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // keep external entities out of the parse where the reader supports it
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            final ParsedTemplate template = new ParsedTemplate();
            // Gives the width and height properties an object to fill.
            template.setSize(new Size2D());
            xr.setContentHandler(new BaseSAXHandler() {
                private final int pageIndex = pageNumber;
                // Starts at -1, so the first Page start raises it to 0.
                private int currentPage = -1;
                // Name attribute of the latest page Property, used when that property's text ends.
                private String nameProperty = "";
                // The shape being built; it is replaced at each shape start and added to the
                // template at its end.
                MacroInfo macroInfo = null;
                // Name attribute of the latest metadata property; it is never cleared, so it holds
                // until the next property's name arrives.
                String namePropertyMacroInfo = "";

                @Override
                protected void onEndElement(String xpath, String name, String value) {
                    super.onEndElement(xpath, name, value);
                    if (currentPage == pageIndex) {
                        // A property's text is stored under the name remembered from its name
                        // attribute, so that attribute must be seen before the element ends; an
                        // empty name stores nothing.
                        if ("/Document/Pages/Page/Content/g/metadata/property".equals(xpath) && ValidationUtil.containsText(namePropertyMacroInfo)) {
                            System.out.println("onEndElement:" + xpath + " | Name: " + namePropertyMacroInfo + " | value : " + value);
                            Map<String, String> config = macroInfo.getExtraConfiguration();
                            config.put(namePropertyMacroInfo, value);

                        }
                        // Only direct g children of Content become macros, while the DOM route
                        // takes shapes typed Shape at any depth below Content.
                        if ("/Document/Pages/Page/Content/g".equals(xpath) && macroInfo != null) {
                            Map<String, String> config = macroInfo.getExtraConfiguration();
                            System.out.println("macroInfo Map: " + config.get("box") + "width: " + config.get("width"));
                            preprocess(macroInfo);
                            template.addMacro(macroInfo);
                        }
                        if ("/Document/Pages/Page/Properties/Property".equals(xpath)) {
                            if ("name".equals(nameProperty)) {
                                template.setTitle(value);
                            } else if ("width".equals(nameProperty)) {
                                // A width or height that is not a plain integer, such as "595.5",
                                // falls back to 515.
                                template.getSize().setWidth(TemplateParser.parseInt(value, 515));
                            } else if ("height".equals(nameProperty)) {
                                template.getSize().setHeight(TemplateParser.parseInt(value, 515));
                            }
                        }
                    }
                }

                @Override
                protected void onAttribute(String xpath, String name, String value) {
                    super.onAttribute(xpath, name, value);
                    if (currentPage == pageIndex) {
                        // Built from the attribute's own name, so it equals xpath only for
                        // attributes on the shape's g element, which preprocess later reads as
                        // "transform" and "def".
                        String xpathQuery = "/Document/Pages/Page/Content/g/@" + name;
                        String xpathPropertyQuery = "/Document/Pages/Page/Properties/Property/@" + name;
                        if (!"/Document/Pages/Page/Content/g/metadata/property/@name".equals(xpath) && xpathQuery.equals(xpath)) {
                            // macroInfo comes from onStartElement for this g, so that call must
                            // come before the element's attributes are reported.
                            Map<String, String> config = macroInfo.getExtraConfiguration();
                            config.put(name, value);
                        } else if ("/Document/Pages/Page/Content/g/metadata/property/@name".equals(xpath)) {
                            System.out.println("onAttribute :" + xpath + " | Name : " + name + " | value : " + value);
                            namePropertyMacroInfo = value;
                        } else if (xpathPropertyQuery.equals(xpath)) {
                            nameProperty = value;
                        }
                    }
                }

                @Override
                protected void onStartElement(String xpath, String name) {
                    if ("/Document/Pages/Page".equals(xpath)) {
                        // Every Page is counted, so pages other than pageIndex still advance the
                        // count while their content is ignored.
                        currentPage++;
                    }
                    if (currentPage == pageIndex && "/Document/Pages/Page/Content/g".equals(xpath)) {
                        System.out.println("NewShape shape....");
                        macroInfo = new MacroInfo();
                        // A fresh map per shape keeps one shape's properties from leaking into the
                        // next.
                        macroInfo.setExtraConfiguration(new HashMap<String, String>());
                    }
                }
            });
            xr.parse(new InputSource(xml));
            return template;
        } catch (ParserConfigurationException e) {

        } catch (SAXException e) {

        } catch (IOException e) {

        }
        return null;
    }

    /**
     * Parses in base 10; null, empty or non-integer text and values outside the int range all give
     * defVal.
     */
    private static int parseInt(String value, int defVal) {
        int retVal = defVal;
        try {
            retVal = Integer.parseInt(value, 10);
        } catch (Exception ex) {
            // not a number: keep the default
        }
        return retVal;
    }
}
