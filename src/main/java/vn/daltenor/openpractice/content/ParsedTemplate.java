/*
 * Holds a parsed template: its title, description, page size and its control records keyed by id,
 * serializable as a whole.
 */
package vn.daltenor.openpractice.content;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ParsedTemplate implements Serializable {

	private static final long serialVersionUID = -7083239703960416372L;

	private Map<String, MacroInfo> macroMap = new HashMap<String, MacroInfo>();

	private Size2D size = new Size2D();
	private String title = "";
	private String description = "";

	public Collection<MacroInfo> getMacros() {
		// Returns the map's live values view, in no set order.
		return this.getMacroMap().values();
	}

	public void addMacro(MacroInfo macro) {
		// Keys by getId, so a later record with the same id replaces the earlier one.
		this.getMacroMap().put(macro.getId(), macro);
	}

	public boolean hasMacro(String id) {
		return this.getMacroMap().containsKey(id);
	}

	public Map<String, MacroInfo> getMacroMap() {
		return macroMap;
	}

	public void setMacroMap(Map<String, MacroInfo> macroMap) {
		this.macroMap = macroMap;
	}

	public Size2D getSize() {
		return size;
	}

	public void setSize(Size2D size) {
		this.size = size;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
