/*
 * Describes one control placed on a template: its type, id, class to build, position, size, font,
 * colour, printability and a string map of extra settings read through getExtra. It is
 * serializable so a parsed template can be stored, while the built control is transient and the
 * measured realPosition and realSize are filled in later. Vertical and horizontal lists link it to
 * other records it depends on. copy makes a new record that shares the settings but starts with no
 * control, no measured values and empty dependency lists.
 */
package vn.daltenor.openpractice.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacroInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String id;
	/**
	 * The control made for this record on screen; it is not kept when the template is serialized.
	 */
	private transient BaseMacro createMacro;
	private String displayName;
	/**
	 * Class of the control to build for this record, such as CheckboxMacro.
	 */
	private Class<? extends BaseMacro> implementationClass;
	private Position2D position = new Position2D(0, 0);
	private Size2D size = null;

	/**
	 * Measured values, null until set; copy resets them to null.
	 */
	private Position2D realPosition;
	private Size2D realSize;

	private String textColorCode = null;
	private FontSpec font = null;
	private boolean printable = true;
	private boolean idGenerated = false;

	/**
	 * addDepend only adds to the vertical list, skipping a record already in it.
	 */
	private List<MacroInfo> verticalDepencies = new ArrayList<MacroInfo>();
	private List<MacroInfo> horizontalDepencies = new ArrayList<MacroInfo>();

	/**
	 * Keys read by the macros include textContent, truePrintingValue, falsePrintingValue and
	 * options.
	 */
	private Map<String, String> extraConfiguration = new HashMap<String, String>();

	public String getId() {
		return id;
	}

	public void setMacroCreated(BaseMacro createMacro) {
		this.createMacro = createMacro;
	}

	public BaseMacro getCreateMacro() {
		return createMacro;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	public Class<? extends BaseMacro> getImplementationClass() {
		return implementationClass;
	}

	public void setImplementationClass(
			Class<? extends BaseMacro> implementationClass) {
		this.implementationClass = implementationClass;
	}

	public Map<String, String> getExtraConfiguration() {
		return extraConfiguration;
	}

	public void setExtraConfiguration(Map<String, String> extraConfiguration) {
		this.extraConfiguration = extraConfiguration;
	}

	/**
	 * Uses containsKey, so a key mapped to null gives null rather than defaultValue; only an
	 * absent key gives defaultValue.
	 */
	public String getExtra(String name, String defaultValue) {
		if (this.extraConfiguration.containsKey(name)) {
			return this.extraConfiguration.get(name);
		} else {
			return defaultValue;
		}
	}

	public Position2D getPosition() {
		return position;
	}

	public void setPosition(Position2D pos) {
		this.position = pos;
	}

	public Size2D getSize() {
		return size;
	}

	/**
	 * size may be null, as it is until a size is set.
	 */
	public void setSize(Size2D size) {
		this.size = size;
		System.out.println("Set size for macro " + this + " is "
				+ (this.size == null ? null : this.size.getWidth() + "," + this.size.getHeight()));
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public FontSpec getFont() {
		return font;
	}

	public void setFont(FontSpec font) {
		this.font = font;
	}

	public String getTextColorCode() {
		return textColorCode;
	}

	public void setTextColorCode(String textColorCode) {
		this.textColorCode = textColorCode;
	}

	public boolean isPrintable() {
		return printable;
	}

	public void setPrintable(boolean printable) {
		this.printable = printable;
	}

	public boolean isIdGenerated() {
		return idGenerated;
	}

	public void setIdGenerated(boolean idGenerated) {
		this.idGenerated = idGenerated;
	}

	public void setVerticalDepencies(List<MacroInfo> depends) {
		this.verticalDepencies = depends;
	}

	public List<MacroInfo> getVerticalDepencies() {
		return this.verticalDepencies;
	}

	public void addDepend(MacroInfo depend) {
		// contains uses equals, which MacroInfo does not override, so a duplicate means the very
		// same record.
		if (!verticalDepencies.contains(depend))
			verticalDepencies.add(depend);
	}

	public Size2D getRealSize() {
		return realSize;
	}

	public void setRealSize(Size2D realSize) {
		this.realSize = realSize;
	}

	public Position2D getRealPosition() {
		return realPosition;
	}

	public void setRealPosition(Position2D realPosition) {
		this.realPosition = realPosition;
	}

	public List<MacroInfo> getHorizontalDepencies() {
		return horizontalDepencies;
	}

	public void setHorizontalDepencies(List<MacroInfo> horizontalDepencies) {
		this.horizontalDepencies = horizontalDepencies;
	}

	public MacroInfo copy() {
		MacroInfo copyInfo = new MacroInfo();
		copyInfo.setDisplayName(this.getDisplayName());
		// The extras map, font, position and size are shared with the original, so changing one of
		// them through either record changes both.
		copyInfo.setExtraConfiguration(this.getExtraConfiguration());
		copyInfo.setFont(this.getFont());
		// Dependency lists and the built control are not carried over, so the copy starts unlinked
		// and unbuilt.
		copyInfo.setHorizontalDepencies(new ArrayList<MacroInfo>());
		copyInfo.setId(this.getId());
		copyInfo.setIdGenerated(this.isIdGenerated());
		copyInfo.setImplementationClass(this.getImplementationClass());
		copyInfo.setMacroCreated(null);
		copyInfo.setPosition(this.getPosition());
		copyInfo.setPrintable(this.isPrintable());

		copyInfo.setRealPosition(null);
		copyInfo.setRealSize(null);
		copyInfo.setSize(this.getSize());
		copyInfo.setTextColorCode(this.getTextColorCode());
		copyInfo.setType(this.getType());
		copyInfo.setVerticalDepencies(new ArrayList<MacroInfo>());
		return copyInfo;
	}

}
