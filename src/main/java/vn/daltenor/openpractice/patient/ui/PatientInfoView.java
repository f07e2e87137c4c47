/*
 * Shows one patient's details inside a LinearLayout that swaps between a read-only layout and an
 * editor layout, each with a tablet and a phone variant. setData stores the patient and fills the
 * read-only fields. The update link switches currentMode to Edit and rebuilds, and editView then
 * fills the editor controls from data and wires Save and Cancel. Save builds a new Patient from
 * the editor values and hands a task to Invoker that updates and reloads the patient through
 * IPatientService; the result replaces data and a modification event is fired. currentMode and
 * data are the shared state every rebuild reads, so data must be set before Edit mode is entered.
 */
package vn.daltenor.openpractice.patient.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.iinterface.ICollapseAble;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.DynamicAutoCompleteEditTextView;
import com.vn.daltenor.widget.ImageView;
import com.vn.daltenor.widget.Spinner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import vn.daltenor.commons.DateUtil;
import vn.daltenor.commons.FormatUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.ICommonOPService;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.Gender;
import vn.daltenor.op.service.model.GenderRange;
import vn.daltenor.op.service.model.MaritalStatus;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.iface.AbstractRankedMatchingContentProvider;
import vn.daltenor.openpractice.model.MaritalStatusRange;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.remoting.core.ServiceFactory;
import vn.daltenor.storage.StorageManager;

public class PatientInfoView extends LinearLayout {
	
	// view
	private TextView namePatient;
	private TextView codePatient;
	private TextView genderView ;
	private TextView dobView;
	private TextView occupationPatient;
	private TextView addressPatient;
	private TextView notePatient;
	private TextView contactPatient;
	private TextView updateView;
	
	// editor
	private EditText editGivenName;
	private EditText editFamilyName;
	private EditText houseNumber;
	private Spinner genderSpinner;
	private TextView editDOB;
	private android.widget.ImageView editDOBIcon;
	private Spinner maritalStatusSpinner;
	private EditText editContactInfo;
	private EditText editNote;
	private DatePickerDialog dobDatePicker;
	
	private LinearLayout avatarContainer;
	private ImageView avatarImageView;
	private DynamicAutoCompleteEditTextView<String> occupationAutoComplete;
	private DynamicAutoCompleteEditTextView<String> addressAutoComplete;
	private ActionsView containerAction;
	
	private enum Mode {
		View,
		Edit
	}
	
	/**
	 * Decides which layout initView inflates; only the update link, Save and Cancel change it, and
	 * each change is followed by initView.
	 */
	private Mode currentMode = Mode.View;
	/**
	 * The patient being shown. The editor code and the save listener dereference it without null
	 * checks, which holds because the update link that opens Edit mode is wired only when data is
	 * non-null.
	 */
	Patient data;  
	/**
	 * Optional; initView checks it for null and uses it only on phones, showing it in view mode
	 * and hiding it in edit mode.
	 */
	ICollapseAble collapseAble;
	
	/**
	 * Builds view mode with no patient, so only the layout and avatar container exist until
	 * setData fills the fields.
	 */
	public PatientInfoView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Takes effect on the next initView call; the current show or hide state is not changed here.
	 */
	public void setCollapseAble(ICollapseAble collapseAble){
		this.collapseAble = collapseAble;
	}
	
	private void initView() {
		boolean isTablet = OPClientUtil.isTabletDevice(getContext());
		if (currentMode == Mode.View) {
			initView(isTablet ? R.layout.patient_line : R.layout.phone_patient_line);
			avatarContainer.setVisibility(isTablet ? View.VISIBLE : View.GONE);
			// A freshly inflated layout has empty text fields, so the patient has to be written
			// into them again after every rebuild.
			if(this.data != null){
				updateBackground();
			}
			if(collapseAble != null && !isTablet){
				collapseAble.show();
			}
		}else{
			// The editor controls exist only after this inflation, so editView must run after it
			// and not before.
			initView(isTablet ? R.layout.patient_line_editor : R.layout.phone_patient_line_editor);
			editView();
			if(collapseAble != null && !isTablet){
				collapseAble.hide();
			}
		}
	}
	/**
	 * True while the editor layout is showing.
	 */
	public boolean isEditMode(){
		return currentMode==Mode.Edit;
	}
	private void initView(final int layout) {
		// Removing the old child first keeps only one layout inside this view, so later
		// findViewById calls resolve to the new controls.
		this.removeAllViews();
		View view = LayoutInflater.from(getContext()).inflate(layout,  null);
		this.addView(view,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		avatarContainer = (LinearLayout) findViewById(R.id.avatar_container);
		// On a tablet, the default avatar goes in first. With a patient present, a gender-based
		// default avatar is created and the photo is loaded from the storage URI "system/" plus
		// the patient's photo resource id.
		if(OPClientUtil.isTabletDevice(getContext())){
			avatarContainer.setVisibility(View.VISIBLE);
			this.avatarImageView = OPClientUtil.createImageView(avatarContainer, this.getResources().getDrawable(R.drawable.default_avatar));
			if(this.data != null){
				this.avatarImageView = OPClientUtil.createImageView(avatarContainer, this.getResources().getDrawable(OPClientUtil.getDefaultAvatarResourceId(this.data.getGender())));
				this.avatarImageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
				String photoUrl = StorageManager.getHandler().getResourceURI("system/" + this.data.getPhotoResourceId());
				this.avatarImageView.setImageSource(photoUrl, R.dimen.patient_info_avartar_large_width, R.dimen.patient_info_avartar_large_height);
				
			}
		}else{
			avatarContainer.setVisibility(View.GONE);
		}
		
	}
	
	OnClickListener savePatientInfoListener = new OnClickListener() {

		// Both start empty and are overwritten at the start of each click before anything reads
		// them.
		String givenName = "";
		String familyName = "";

		@Override
		public void onClick(View v) {

			givenName = editGivenName.getText().toString().trim();
			familyName = editFamilyName.getText().toString().trim();

			// The new Patient carries only the id taken from data plus the editor values; anything
			// this listener does not set keeps the default of a new Patient.
			Patient patient = new Patient();
			patient.setId(data.getId());
			// Both names must contain text. Otherwise a message is shown and the view stays in
			// edit mode with the typed values intact.
			if (ValidationUtil.containsText(givenName)
					&& ValidationUtil.containsText(familyName)) {
				patient.setGivenName(editGivenName.getText().toString().trim());
				patient.setFamilyName(editFamilyName.getText().toString().trim());
				String addressString = "";
				// A picked suggestion wins over the typed text. For example, typing "Hu" and
				// picking "Hue" saves "Hue", while typing "Hue" without picking anything saves the
				// raw text "Hue".
				if( addressAutoComplete.getSelectedItem().size() > 0){
					
					addressString = addressAutoComplete.getSelectedItem().get(0);
				}else{
					addressString = addressAutoComplete.getText();
				}
				patient.setStreetAddress(houseNumber.getText().toString().trim());
				patient.setPlace(addressString.trim());
				patient.setAdministrationNote(data.getAdministrationNote());
				// If the DOB text does not parse, the stack trace is printed, no DOB is set and
				// the save still goes ahead.
				try {
					patient.setDob(DateUtil.parseDate(editDOB.getText()
							.toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The casts rely on editView having filled the spinners with GenderRange and
				// MaritalStatusRange items.
				patient.setGender(((GenderRange) genderSpinner
						.getSelectedItem()).getGender());
				patient.setMaritalStatus(((MaritalStatusRange) maritalStatusSpinner
								.getSelectedItem()).getMaritalStatus());
				String occupationString = "";
				if( occupationAutoComplete.getSelectedItem().size() > 0){
					occupationString = occupationAutoComplete.getSelectedItem().get(0);
				}else{
					occupationString = occupationAutoComplete.getText();
				}
				patient.setOccupation(occupationString.trim());
				patient.setContactInfo(editContactInfo.getText().toString().trim());
				patient.setAdministrationNote(editNote.getText().toString().trim());


				Invoker.invoke(new Task<Patient, Patient>() {
					@Override
					public Patient operate(Patient... params) {
						// Re-reading the patient by id after the update makes the result reflect
						// what the service stored, not what was sent.
						IPatientService patientService = ServiceFactory
								.get(IPatientService.class);
						patientService.updatePatient(patient);
						return patientService.getPatientById(patient.getId());
					}
					@Override
					public void updateUI(Patient result) {
						// givenName and familyName are fields of this listener and are reassigned
						// on every click, so this re-check reads the values from the latest click.
						if (ValidationUtil.containsText(givenName)
								&& ValidationUtil.containsText(familyName)) {
							// The reloaded patient becomes the shared state, and the same object
							// is passed to the modification event so listeners see the stored
							// values.
							data = result;
							DataEventManager.fireModificationEvent(data, null);
							UIUtil.hideSoftKeyboard(occupationPatient);
							UIUtil.hideSoftKeyboard(addressPatient);
							UIUtil.hideSoftKeyboard(houseNumber);
							UIUtil.hideSoftKeyboard(notePatient);
							UIUtil.hideSoftKeyboard(editContactInfo);
						}
					}

				},  getContext(), data);
				
				// This runs right after Invoker.invoke returns, not inside updateUI, so the
				// rebuilt view shows whatever data holds at that moment.
				currentMode = Mode.View;
				initView();
			} else {
				vn.daltenor.openpractice.util.UIUtil.showText("Nhập họ và tên bệnh nhân đầy đủ", getContext());
			}
		}
	};

	
	/**
	 * Stores the patient and refreshes the read-only fields of the current layout.
	 */
	public void setData(Patient data) {
		this.data = data;
		updateBackground();
	}

	/**
	 * Looks up the controls in the currently inflated layout. An id missing from that layout
	 * leaves the field null, which editView checks.
	 */
	private void findControlEditing() {
		editGivenName = (EditText) findViewById(R.id.given_name_patient_line_editor);
		editFamilyName = (EditText) findViewById(R.id.family_name_patient_line_editor);
		
		houseNumber = (EditText) findViewById(R.id.houseNumberEditor);
		genderSpinner = (Spinner) findViewById(R.id.gender_patient_line_editor);
		
		maritalStatusSpinner = (Spinner) findViewById(R.id.marital_status_patient_line_editor);
		editContactInfo = (EditText) findViewById(R.id.contact_patient_line_editor);
		editNote = (EditText) findViewById(R.id.note_patient_line_editor);
		editDOB = (TextView) findViewById(R.id.dob_patient_line_editor);
		editDOBIcon = (android.widget.ImageView) findViewById(R.id.dob_icon_patient_line_editor);
		
		containerAction = (ActionsView) findViewById(R.id.action_patient_editor);
	}
	
	/**
	 * Each editor control is filled only if the inflated layout contains it. containerAction,
	 * editDOBIcon and the two autocomplete containers are used unchecked, so every editor layout
	 * must contain them.
	 */
	private void editView(){
		// The lookups must come first, because every step below writes into the controls found
		// here.
		findControlEditing();
		if (editGivenName != null) {
			editGivenName.setText(data.getGivenName());
		}
		if (editFamilyName != null) {
			editFamilyName.setText(data.getFamilyName());
		}
		
		if (houseNumber != null) {
			houseNumber.setText(data.getStreetAddress());
		}
		if (genderSpinner != null) {
			// The choices always appear in the order Female, Male, Unspecified. The current value
			// is selected through a fresh GenderRange built from the patient's gender.
			List<Object> genders = new ArrayList<Object>();
			
			genders.add(new GenderRange(Gender.Female));
			genders.add(new GenderRange(Gender.Male));
			genders.add(new GenderRange(Gender.Unspecified));
			GenderRange genderSelected = new GenderRange(data.getGender());
			genderSpinner.setItems(genders);
			genderSpinner.setSelectedItem(genderSelected);
		}
		if(maritalStatusSpinner != null){ 
			// Same pattern for marital status, with a fixed order of Single, Married, Unspecified.
			List<Object> maritalStatus = new ArrayList<Object>();
			maritalStatus.add(new MaritalStatusRange(MaritalStatus.Single));
			maritalStatus.add(new MaritalStatusRange(MaritalStatus.Married));
			maritalStatus.add(new MaritalStatusRange(MaritalStatus.Unspecified));
			MaritalStatusRange maritalStatusSelected = new MaritalStatusRange(
					data.getMaritalStatus());
			maritalStatusSpinner.setItems(maritalStatus);
			maritalStatusSpinner.setSelectedItem(maritalStatusSelected);
		}
		
		if (editDOB != null) {
			String datePatient = DateUtil.formatOnlyDate(data.getDob());
			// An empty formatted date shows the placeholder text instead of a blank field.
			editDOB.setText(ValidationUtil.containsText(datePatient) ? datePatient
					: "Thay đổi");
			final OnClickListener dobOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Today is the picker's starting point when no DOB exists. The patient object
					// gets no date until one is picked.
					Date startDay = data.getDob();
					// Calendar months are zero-based, so month goes straight into
					// DatePickerDialog, which uses the same convention.
					if (startDay == null) {
						startDay = DateUtil.today();
					}
					Calendar c = Calendar.getInstance();
					c.setTime(startDay);
					int day = c.get(Calendar.DAY_OF_MONTH);
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					// A new dialog is built on every click, so it always opens at the patient's
					// stored DOB or today's date, not at a date picked earlier and left unsaved.
					dobDatePicker = new DatePickerDialog(v.getContext(),
							new PickDate(), year, month, day);
					if (dobDatePicker != null) {
						dobDatePicker.show();
					}
				}
			};
			// The date text and its icon share the listener, so a tap on either one opens the
			// picker.
			editDOB.setOnClickListener(dobOnClickListener);
			editDOBIcon.setOnClickListener(dobOnClickListener);

		}	
		
		// Both builders must run before the focus chain below, because they assign jobId and
		// addressId to the autocomplete text views.
		createOccupationAutoComplete();
		createAddressAutoComplete();
		
		
		// Sets the focus order from family name through to note, using ids from the inflated
		// layout and the two autocomplete views.
		OPClientUtil.initRequestFocus(this, 
				new Integer[]{R.id.family_name_patient_line_editor,
						R.id.given_name_patient_line_editor,
						R.id.gender_patient_line_editor,
						R.id.marital_status_patient_line_editor,
						R.id.dob_icon_patient_line_editor,
						R.id.jobId,
						R.id.contact_patient_line_editor,
						R.id.houseNumberEditor,
						R.id.addressId,
						R.id.note_patient_line_editor
						});
		
		if (editContactInfo != null) {
			editContactInfo
					.setText(data.getContactInfo());
		}
		if (editNote != null) {
			editNote.setText(data.getAdministrationNote());
		}
		
		
		// Save goes through savePatientInfoListener, which reads the controls found above.
		containerAction.setSaveClickListener(savePatientInfoListener);
		containerAction.setCancelClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancel discards the editor values and rebuilds view mode from data, which has
				// not been changed.
				currentMode = Mode.View;
				UIUtil.hideSoftKeyboard(PatientInfoView.this);
				initView();
			}
		});
	}
	
	/**
	 * The container is emptied and given a new autocomplete each time, so repeated entries into
	 * Edit mode do not stack widgets. Suggestions come from findPlaces for the typed query and are
	 * ordered by OPClientUtil.getRank.
	 */
	private void createAddressAutoComplete(){
		LinearLayout addressContainer = (LinearLayout) findViewById(R.id.address_patient_line_editor);
		addressContainer.removeAllViews();
		this.addressAutoComplete = new DynamicAutoCompleteEditTextView<String>(this.getContext()) {
			@Override
			protected void setupView(int position, String data, View dropdownView) {
				super.setupView(position, data, dropdownView);
				TextView textView = (TextView)dropdownView.findViewById(android.R.id.text1);
				textView.setTextColor(Color.BLACK);
				int padding = this.getResources().getDimensionPixelSize(R.dimen.list_item_padding);
				textView.setPadding( padding, padding, padding, padding);
				textView.setText(data);
			}
		};
		MultiAutoCompleteTextView completeTextView = this.addressAutoComplete.getAutoCompleteTextView();
		// This id ties the address field into the focus chain, and the next-focus ids move from
		// the address to the note editor.
		completeTextView.setId(R.id.addressId);
		completeTextView.setTextColor(Color.BLACK);
		completeTextView.setNextFocusDownId(R.id.note_patient_line_editor);
		completeTextView.setNextFocusRightId(R.id.note_patient_line_editor);
		this.addressAutoComplete.setContentProvider(new AbstractRankedMatchingContentProvider<String>() {

			@Override
			public List<String> getAvailableItems(String query) {
				return ServiceFactory.get(ICommonOPService.class).findPlaces(query);
			}

			@Override
			public String summarize(String object) {
				return object;
			}
			
			@Override
			protected int getRankedMatching(String item, String constraint) {
				return OPClientUtil.getRank(item, constraint); 
			}
		});
		
		// Single selection matches the save listener, which reads only the first selected item.
		this.addressAutoComplete.setSupportMultiAutoComplete(false);
		this.addressAutoComplete.addOnItemSelectedListener(new DynamicAutoCompleteEditTextView.OnItemSelected<String>() {
			@Override
			public void onItemSelected(String data) {
				
			}
		});
		// Starts from the stored place, so saving without edits writes the same place back.
		this.addressAutoComplete.setText(data.getPlace());
		addressContainer.addView(this.addressAutoComplete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Built like the address field, but suggestions come from reference data under the key
	 * "recentJob", and focus moves on to the contact field.
	 */
	private void createOccupationAutoComplete() {
				
		LinearLayout occupationContainer = (LinearLayout) findViewById(R.id.occupation_patient_line_editor);
		occupationContainer.removeAllViews();
		this.occupationAutoComplete = new DynamicAutoCompleteEditTextView<String>(this.getContext()) {
			@Override
			protected void setupView(int position, String data, View dropdownView) {
				super.setupView(position, data, dropdownView);
				TextView textView = (TextView)dropdownView.findViewById(android.R.id.text1);
				int padding = this.getResources().getDimensionPixelSize(R.dimen.list_item_padding);
				textView.setPadding( padding, padding, padding, padding);
				textView.setText(data);
			}
		};
		MultiAutoCompleteTextView completeTextView = this.occupationAutoComplete.getAutoCompleteTextView();
		completeTextView.setId(R.id.jobId);
		completeTextView.setTextColor(Color.BLACK);
		completeTextView.setNextFocusDownId(R.id.contact_patient_line_editor);
		completeTextView.setNextFocusRightId(R.id.contact_patient_line_editor);
		this.occupationAutoComplete.setContentProvider(new AbstractRankedMatchingContentProvider<String>() {

			@Override
			public List<String> getAvailableItems(String query) {
				return ServiceFactory.get(ICommonOPService.class).findReferenceData("recentJob", query);
			}
			
			@Override
			protected int getRankedMatching(String item, String constraint) {
				return OPClientUtil.getRank(item, constraint); 
			}

			@Override
			public String summarize(String object) {
				return object;
			}
		});
		
		this.occupationAutoComplete.setSupportMultiAutoComplete(false);
		this.occupationAutoComplete.addOnItemSelectedListener(new DynamicAutoCompleteEditTextView.OnItemSelected<String>() {
			@Override
			public void onItemSelected(String data) {
				
			}
		});
		
		// Starts from the stored occupation, so a save with no edits keeps it.
		this.occupationAutoComplete.setText(this.data.getOccupation());
		occupationContainer.addView(this.occupationAutoComplete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Looks up the read-only controls in the current layout; any id the layout lacks leaves its
	 * field null.
	 */
	private void findControlView() {
		namePatient = (TextView) findViewById(R.id.name_patient_line);
		codePatient = (TextView) findViewById(R.id.code_patient_line);
		genderView = (TextView) findViewById(R.id.gender_patient_line);
		dobView = (TextView) findViewById(R.id.dob_patient_line);
		occupationPatient = (TextView) findViewById(R.id.occupation_patient_line);
		addressPatient = (TextView) findViewById(R.id.address_patient_line);
		notePatient = (TextView) findViewById(R.id.note_patient_line);
		contactPatient = (TextView) findViewById(R.id.contact_patient_line);
	}
	
	/**
	 * Does nothing without a patient. Text fields are null-checked, but avatarContainer and
	 * updateView are used unchecked, so every view layout must contain both.
	 */
	private void updateBackground() {
		if (data != null) {
			findControlView();
			if(namePatient != null){
				namePatient.setText(data.getFullName());	
			}
			if(codePatient != null){
				codePatient.setText(data.getCode());
			}
			GenderRange gender = new GenderRange(data.getGender());
			MaritalStatusRange maritalStatus = new MaritalStatusRange(
					data.getMaritalStatus());

			if (genderView != null) {
				// Gender and marital status share one line as "<gender> - <status>", each rendered
				// through its own toString.
				genderView.setText(gender.toString() + " - "
						+ maritalStatus);	
			}
			// A missing DOB shows as empty text rather than going through the formatter.
			String dobText = data.getDob() == null ? "" : FormatUtil.formatDOB(data
					.getDob());
			if(dobView != null){
				dobView.setText(dobText);
			}
			if(occupationPatient != null){
				occupationPatient.setText(data.getOccupation());
			}
			if(addressPatient != null){
				addressPatient.setText(data.getFullAddress());
			}
			if(notePatient != null){
				notePatient.setText(data.getAdministrationNote());
			}
			if(contactPatient != null){
				contactPatient.setText(data.getContactInfo());
			}
			
			// On phones the container is GONE, so the avatar is built but stays hidden.
			this.avatarImageView = OPClientUtil.createImageView(avatarContainer, this.getResources().getDrawable(OPClientUtil.getDefaultAvatarResourceId(this.data.getGender())));
			String photoUrl = StorageManager.getHandler().getResourceURI("system/" + this.data.getPhotoResourceId());
			this.avatarImageView.setImageSource(photoUrl, R.dimen.patient_info_avartar_large_width, R.dimen.patient_info_avartar_large_height);			
			
			updateView = (TextView) findViewById(R.id.update_patient_line);
			updateView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The only way into Edit mode. It is reachable only after a patient is set,
					// because this listener is wired only when data is non-null.
					currentMode = Mode.Edit;
					initView();
				}
			});
		}
		
	}
	
	/**
	 * Writes the picked date into the DOB text only; the patient object is unchanged until Save
	 * parses that text.
	 */
	private class PickDate implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			view.updateDate(year, monthOfYear, dayOfMonth);
			// monthOfYear arrives zero-based from the picker and is passed on unchanged to
			// DateUtil.fromDate.
			Date date = DateUtil.fromDate(year, monthOfYear, dayOfMonth);
			editDOB.setText(DateUtil.formatOnlyDate(date));
			dobDatePicker.hide();
		}
	}

}
