package vn.daltenor.op.server;

import java.util.ArrayList;
import java.util.List;

import vn.daltenor.op.service.model.ContentTemplate;

/**
 * The stand-in server's ICommonOPService calls: reference strings, places and content templates
 * of the seed.
 */
public class CommonService {
	private final PracticeServer server;

	CommonService(PracticeServer server) {
		this.server = server;
	}

	public List<String> findReferenceData(String type, String query) {
		for (PracticeData.References references : server.getData().references) {
			if (references.type.equals(type)) {
				return matching(references.values, query);
			}
		}
		return new ArrayList<String>();
	}

	public List<String> findPlaces(String query) {
		return matching(server.getData().places, query);
	}

	public ContentTemplate getContentTemplateByCode(String code) {
		for (ContentTemplate template : server.getData().templates) {
			if (template.getCode().equals(code)) {
				return template;
			}
		}
		return null;
	}

	private static List<String> matching(List<String> values, String query) {
		List<String> result = new ArrayList<String>();
		for (String value : values) {
			if (PracticeData.contains(value, query)) {
				result.add(value);
			}
		}
		return result;
	}
}
