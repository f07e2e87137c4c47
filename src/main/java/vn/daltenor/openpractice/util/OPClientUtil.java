/*
 * Static helpers for the client screens that share no state between calls. They cast contexts,
 * walk view trees and chain keyboard focus, and turn medical values and session reasons into
 * display text through ReferenceData lookups. They also build photo URLs through StorageManager,
 * rank search matches, group items by the stemmed first letter of their summary, and expand a
 * composite value's memo into child values. The photo URL helpers all end in getPhotoUrl, and
 * createMap feeds each item to pushToMap.
 */
package vn.daltenor.openpractice.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.vn.daltenor.iinterface.IImageLoader;
import com.vn.daltenor.iinterface.ISummarizer;
import com.vn.daltenor.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ObjectTransferUtils;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.model.AllergyType;
import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.MedicalValueStatus;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.op.service.model.ValueType;
import vn.daltenor.openpractice.BaseFragmentActivity;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.iinterface.ITravelListener;
import vn.daltenor.rio.service.model.ServerInfo;
import vn.daltenor.storage.IStorageHandler;
import vn.daltenor.storage.StorageManager;

public class OPClientUtil {
	/**
	 * Returns null for a null context and for any context that is not a BaseFragmentActivity.
	 */
	public static IImageLoader getImageLoader(Context mContext) {
		if (mContext != null && mContext instanceof BaseFragmentActivity) {
			return ((BaseFragmentActivity) mContext).getImageLoader();
		}
		return null;
	}
	
	public static Activity getActivity(Context mContext) {
		if (mContext instanceof Activity) {
			return (Activity) mContext;
		}
		return null;
	}

	/**
	 * An unknown code gives an empty string rather than null.
	 */
	public static String formatMedilcaValueName(String code) {
		MedicalValueSchema schema = ReferenceData.findMedicalValueSchemaByCode(code);
		if (schema == null) return "";
		
		return schema.getName();
	}
	
	/**
	 * Only non-group views are tested, and the match is on the exact class name, so subclasses are
	 * not reported; with TextView.class, for example, an EditText is skipped. Groups are descended
	 * into but never passed to the listener.
	 */
	public static void travelViews(ViewGroup parent, Class<?> klass, ITravelListener<Object> listener) {
		int totalChild = parent.getChildCount();
		for (int i = 0; i < totalChild; i++) {
			View view = parent.getChildAt(i);
			
			if (view instanceof ViewGroup) {
				travelViews((ViewGroup) view, klass, listener);
			} else {
				if (view.getClass().getName().equals(klass.getName())) {
					if (listener != null) {
						listener.onDestination(view);
					}
				}
			}
		}
	}
	
	/**
	 * Wires each listed view to move focus to the next id, in argument order. Ids that are not
	 * found are skipped, but the view before a missing id still points at it, so focus stops there
	 * instead of jumping ahead. The last view gets the Next IME action but no target.
	 */
	public static void initRequestFocus(final View parent, Integer... ids) {
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			
			View sender = parent.findViewById(id);
			if (sender == null) continue;
			if (sender instanceof TextView) {
				((TextView) sender).setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
			
			if (i + 1 >= ids.length) {
				//end
				return;
			}
			
			final Integer nextId  = ids[i+1];			
			if (sender instanceof EditText) {
				((EditText)sender).setOnEditorActionListener(new OnEditorActionListener() {		
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// The receiver is looked up when the action fires, so it only has to exist
						// by then.
						View receiver = parent.findViewById(nextId);
						if (receiver != null) {
							if (actionId == EditorInfo.IME_ACTION_NEXT) {
								receiver.requestFocus();
								return true;
							}
						}
						return false;
					}
				});
			}
			
			sender.setNextFocusDownId(nextId);
		}
	}
	
	/**
	 * Splits the disease codes on commas without trimming, and puts each known ICD code on its own
	 * line as "code - name"; for example, "A01, B02" looks up " B02" with its leading space. When
	 * no code is known, the diagnosis is used if it has text and no template code is set;
	 * otherwise the chief complaint is used.
	 */
	public static String summaryMedicalSessionReason(MedicalSession data) {
		
		String result = "";
		if (data.getDiseaseCode() != null) {
	    	String[] ids = data.getDiseaseCode().split(",");
	    	
	    	for (String id : ids) {

	    		Disease disease = ReferenceData.getDiseaseByICDCode(id);
		    	if (disease != null) {
		    		if (result.length() > 0) result += "\n";
		    		result += String.format("%s - %s", disease.getCode(), disease.getName());
		    	}
	    	}
	    	if(ValidationUtil.containsText(result))
			return result;
		}
		if (ValidationUtil.containsText(data.getDiagnosis()) && !ValidationUtil.containsText(data.getDiagnosisTemplateCode())) {
			result = data.getDiagnosis();
		} else {
			result = data.getChiefComplaint();
		}
		
		return result;
	}
	
	/**
	 * Any other enum value gives "Khác"; a null type throws NullPointerException at the switch.
	 */
	public static String getAllergyTypeName(AllergyType type) {
		String name = "Thuốc";
		
		switch (type) {
			case Medicine:
				name = "Thuốc";
				break;
			case Food:
				name = "Thực phẩm";
				break;
			case Env:
				name = "Môi trường";
				break;
			default:
				name = "Khác";
				break;
		}
		return name;
	}
	
	/**
	 * Replaces the holder's contents with one image view that fills it. The view reports the
	 * holder through getParentView, which PrintingUtil uses for printed size and position. When
	 * the superclass reports a size of zero or less, as before layout, the view falls back to the
	 * holder's size.
	 */
	public static ImageView createImageView(final LinearLayout holder, final Drawable defaultImage) {
		holder.removeAllViews();
		ImageView imageView = new ImageView(holder.getContext()) {
			@Override
			public IImageLoader getImageLoader() {
				return OPClientUtil.getImageLoader(holder.getContext());
			}

			@Override
			public View getParentView() {
				return holder;
			}
			
			@Override
			public int realHeight() {
				int height = super.realHeight();
				if (height <= 0) height = holder.getHeight();
				return height;
			}
			
			@Override
			public int widthDimenResourceId() {
				return R.dimen.patient_info_avartar_width;
			}
			
			
			@Override
			public int heightDimenResourceId() {
				return R.dimen.patient_info_avartar_height;
			}
			
			@Override
			public int realWidth() {
				int width = super.realWidth();
				if (width <= 0) width = holder.getWidth();
				return width;
			}
			
			@Override
			public Drawable defaultImage() {
				return defaultImage;
			}
		}; 
		holder.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		holder.invalidate();
		return imageView;
	}

	
	public static String formatMedicalValue(BaseMedicalValue object) {
		return formatMedicalValue(object, true);
	}
	
	/**
	 * Returns an empty string for null or New values, and "?" plus the raw string when the code
	 * has no schema; otherwise the schema type picks the format. The unit flag adds
	 * schema.getUnit() only for Number and EnumWithNumber.
	 */
	public static String formatMedicalValue(BaseMedicalValue object, boolean unit) {
		
		if (object == null) return "";
		
		if (object.getStatus() == MedicalValueStatus.New) return "";
		
		String value = null;
		
		MedicalValueSchema schema = ReferenceData.findMedicalValueSchemaByCode(object.getCode());
		
		if (schema == null) {
			return "?" + object.getStringValue();
		}
		
		switch (schema.getType()) {
			case Number:
				// Formats with the default locale, so the decimal separator may be a comma; 36.5
				// becomes "36.50" before removeZeroSign.
				value = String.format("%.2f", object.getNumberValue());
				
				value = FormatUtil.removeZeroSign(value);
				
				if (unit) {
					value = String.format("%s %s", value, schema.getUnit());
				}
				break;
				
			case Enum:
				value = "" + object.getEnumValue();			
				break;
				
			case EnumWithNumber:
				System.out.println("Format enum: " + schema.getName() + " enumvalue: " + object.getEnumValue());
				
				value = FormatUtil.formatQuantity((float) object.getNumberValue());
				value = FormatUtil.removeZeroSign(value);
				if (unit) {
					value = String.format("%s (%s %s)", object.getEnumValue(), value, schema.getUnit());
				} else {
					value = String.format("%s (%s)", object.getEnumValue(), value);
				}
				break;
				
			case Memo:
			case Composite:
				if (ValidationUtil.containsText(object.getMemoValue())) {
					value = "(Đã có kết quả)";
				} else {
					value = "";
				}
				break;
				
			default:
				value = "" + object.getStringValue();
				break;
			
		}
		
		return value;
	}
	
	/**
	 * Patient photos get the system/ prefix; server logos in getServerPhotoUrl do not.
	 */
	public static String getPatientPhotoUrl(Patient patient) {
		String photoUrl = null;
		if (patient != null && !ValidationUtil.isNullOrEmpty(patient.getPhotoResourceId())) {
			String photoResourceId = "system/" + patient.getPhotoResourceId();
			photoUrl = OPClientUtil.getPhotoUrl(photoResourceId);
		}
		return photoUrl;
	}
	
	public static String getServerPhotoUrl(ServerInfo serverInfo) {
		String photoUrl = null;
		if (serverInfo != null && !ValidationUtil.isNullOrEmpty(serverInfo.getLogoResourceId())) {
			String photoResourceId = serverInfo.getLogoResourceId();
			photoUrl = OPClientUtil.getPhotoUrl(photoResourceId);
		}
		return photoUrl;
	}
	
	public static String getPhotoUrl(String photoResourceId) {
		IStorageHandler storageHandler = StorageManager.getHandler();
		if (storageHandler != null && !ValidationUtil.isNullOrEmpty(photoResourceId)) {
			return storageHandler.getResourceURI(photoResourceId);
		}
		return null;
	}
	
	public static int getDefaultAvatarResourceId(Gender gender) {
		return gender == Gender.Female ? R.drawable.avatar_female : (gender == Gender.Male ? R.drawable.avatar_male : R.drawable.default_avatar);
	}
	
	/**
	 * Scores pattern against word by finding each pattern character in the sorted characters of
	 * word and weighting its index by length raised to the remaining positions, like digits in
	 * base length. Example: pattern "ab" and word "ba" sort to "ab", giving 2^1*0 + 2^0*1 = 1.
	 * Absent characters get binarySearch's negative insertion result and pull the score down; null
	 * input gives 0.
	 */
	public static int rank(String pattern, String word) {
		int result = 0;
		
		if (word != null && pattern != null) {
		    char[] patternChars = pattern.toCharArray();
		    char[] wordChars = word.toCharArray();
		    Arrays.sort(wordChars);
		    int length = patternChars.length;
		    for (int i = 0; i < length; i++) {
		    	result = (int) (result + java.lang.Math.pow(length, (length - (i + 1))) * Arrays.binarySearch(wordChars, patternChars[i]));
		    }
		}
		
	    return result;
	}
	
	
	public static boolean isTabletDevice(Context activityContext) {
		return activityContext.getResources().getBoolean(R.bool.is_tablet);
	}
	
	/**
	 * Groups items by the key that pushToMap derives. Items whose summary is null or empty are
	 * dropped, and an item already in its bucket by equals is not added again.
	 */
	public static <T> Map<String, List<T>> createMap(List<T> list, ISummarizer<T> summarizer) {
		Map<String, List<T>> result = new HashMap<String, List<T>>();
		for (T item : list) {
			pushToMap(result, item, summarizer);
		}
		return result;
	}
	
	public static <T> void pushToMap(Map<String, List<T>> result, T item, ISummarizer<T> summarizer) {
		String summary = summarizer.summarize(item);
		if (summary != null && summary.length() > 0) {
			// The key is one UTF-16 char, stemmed and then lowercased, which is the same rule
			// firstKey uses.
			String key = summary.substring(0, 1);
			//stem it
			key = FormatUtil.stemVietnamese(key).toLowerCase();
			List<T> list = result.get(key);
			if (list == null) {
				list = new ArrayList<T>();
				result.put(key, list);
			}
			if(!list.contains(item)) {
				list.add(item);
			}
		}
	}
	
	/**
	 * Lower numbers mean closer matches: 1 for a case-insensitive prefix of display, 2 for a
	 * prefix after stemming both strings, 3 for containment after stemming, and 0 for no match. An
	 * empty keyword always gives 1.
	 */
	public static int getRank(String keyword, String display) {
		String displayVns = FormatUtil.stemVietnamese(display.toLowerCase());
		String keywordVns = FormatUtil.stemVietnamese(keyword.toLowerCase());
		
		if (display != null && display.toLowerCase().startsWith(keyword.toLowerCase())) {
			return 1;
		} else if (displayVns.startsWith(keywordVns)) {
			return 2;
		} else if (displayVns.contains(keywordVns)) {
			return 3;
		}
		
		return 0;
	}
	
	public static String firstKey(String string) {
		String key = "";
		
		if (string != null && string.length() > 0) {
			key = string.substring(0, 1);
			
			//stem it
			key = FormatUtil.stemVietnamese(key).toLowerCase();
		}
		return key;
	}
	
	public static final int MAX_ICD_ITEMS = 50;

	/**
	 * Builds one child value per child schema, in schema order, from the memo parsed as a
	 * code-to-string map. Children found in the memo take the parent's status. In test mode, codes
	 * missing from the memo and numbers that fail to parse are left out; otherwise they are kept
	 * with status New. Example: memo {"a":"x"} with a Number child a gives value 0 with status
	 * New, or nothing in test mode.
	 */
	public static List<BaseMedicalValue> constructCompositeChildItems(BaseMedicalValue medicalValue, MedicalValueSchema medicalValueSchema, boolean test) {
		List<BaseMedicalValue> children = new ArrayList<BaseMedicalValue>();
		
		Map<String, String> memoValue;
		
		String memoText = medicalValue.getMemoValue();
		if (ValidationUtil.containsText(memoText)) {
			memoValue = ObjectTransferUtils.toObject(memoText);
		} else {
			memoValue = new HashMap<String, String>();
		}
		
		for (MedicalValueSchema childMedicalValueSchema : medicalValueSchema.getChildSchemas()) {
			BaseMedicalValue childMedicalValue = new BaseMedicalValue();
			String code = childMedicalValueSchema.getCode();
			
			childMedicalValue.setCode(code);
			
			System.out.println("Parsing for code: " + code);
			if (!memoValue.containsKey(code)) {
				//no further validation
				if (!test) {					
					childMedicalValue.setStatus(MedicalValueStatus.New);		
					children.add(childMedicalValue);
				}
				continue;
			} 
			childMedicalValue.setStatus(medicalValue.getStatus());
			
			String value = memoValue.get(code);
			
			System.out.println("Value: " + value);
			
			switch (childMedicalValueSchema.getType()) {
			case Number:
				try {
					childMedicalValue.setNumberValue(Double.parseDouble(value));
				} catch (Exception e) {
					childMedicalValue.setNumberValue(0);
					System.out.printf("UNABLE TO PARSE '%s' for '%s'\n", value, code);
					childMedicalValue.setStatus(MedicalValueStatus.New);
					
					// This continue applies to the for loop, so the child is not added.
					if (test) {
						continue;
					}
				}
				break;
			case Enum:
				childMedicalValue.setEnumValue(value);
				break;
			default:
				childMedicalValue.setStringValue(value);
				break;
			}
			
			children.add(childMedicalValue);
		}
		
		return children;
	}


}
