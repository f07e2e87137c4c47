/*
 * Shows and edits a patient's medical history as a list in four sections (current illnesses, past
 * major illnesses, past surgeries and family member illnesses), with an "other info" footer below.
 * setData stores the patient id and loads the history through IMedicalService on the Invoker. Each
 * load builds a new SectionListView whose header add buttons and row long-click actions open an
 * AlertDialog around a kind-specific editor. Each add, edit, delete or save sends the kind's whole
 * illness list, or the footer text, to the service and then calls setData again, so the list and
 * footer are rebuilt from the server. Instance state such as index, medicalHistoryEditor,
 * alertDialog and patientMedicalHx is shared by these dialog flows.
 */
package vn.daltenor.openpractice.patient.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.commons.ActionItem;
import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.ListView;
import com.vn.daltenor.widget.SectionListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.ICommonOPService;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.model.ContentTemplate;
import vn.daltenor.op.service.model.CurrentIllness;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.FamilyMemberIllness;
import vn.daltenor.op.service.model.Illness;
import vn.daltenor.op.service.model.PastMajorIllness;
import vn.daltenor.op.service.model.PastSurgery;
import vn.daltenor.op.service.model.PatientMedicalHx;
import vn.daltenor.openpractice.BaseFragmentActivity;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.TemplateContentEditor;
import vn.daltenor.openpractice.TemplateContentEditorActivity;
import vn.daltenor.openpractice.model.CollectionHx;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.remoting.core.ServiceFactory;

public class CollectionMedicalHistoryView extends LinearLayout {
	private EditText content;
	private String otherInfo;
	private int patientId;

	/**
	 * The dialog that is open now. The onShow listeners and the positive-button handlers reach its
	 * button and dismiss it through this field, so each flow assigns it before calling show.
	 */
	private AlertDialog alertDialog;

	private TextView btn_save;
	private List<Illness> loader;

	private LinearLayout templateContentContainer;
	private TemplateContentEditor contentEditor;
	/**
	 * Filled template form handed back through setTemplateResult. getContent returns it in
	 * template mode when contentEditor is null.
	 */
	private String templateResult;

	private Button btn_view;
	/**
	 * Template code of the footer from the last setDataFooter call. When it contains text the
	 * footer is in form mode and getContent ignores the plain text box.
	 */
	private String templateCode;

	/**
	 * Request code used when the footer starts TemplateContentEditorActivity for a result, so the
	 * host activity can match the returned form.
	 */
	public static final int REQUEST_TEMPLATE_VIEWER = 123;

	public CollectionMedicalHistoryView(Context context) {
		super(context);
		removeAllViews();
		// The inflated group layout must contain container_collection_medical_history, because
		// createListView looks it up on each load.
		LayoutInflater.from(getContext()).inflate(
				R.layout.collection_medical_history_group, this);
	}

	/**
	 * Each call starts a new asynchronous load and rebuilds the whole list and footer when it
	 * returns. Every completed server task in this class calls it again to refresh the view.
	 */
	public void setData(int patientId) {
		this.patientId = patientId;
		updateUi();
	}

	SectionListView<Illness> sectionListView;

	/**
	 * Editor for the dialog that is open now. createEditorForKind replaces it, and it stays null
	 * for a kind index other than 1 to 4.
	 */
	AbstractMedicalHistoryEditor medicalHistoryEditor = null;

	/**
	 * Kind of the dialog that is open now, from 1 to 4 in the order current, past major, surgery,
	 * family. getMessage reads it to choose the validation hint.
	 */
	int index = 0;

	/**
	 * Starts as an empty object and is replaced by each load, possibly by null when the service
	 * returns none.
	 */
	private PatientMedicalHx patientMedicalHx = new PatientMedicalHx();

	/**
	 * Only the runtime type of clazz picks the section, so callers pass a fresh empty instance of
	 * the kind they want. Items are added to a new list, and a null list from hx leaves the
	 * section empty instead of failing.
	 */
	private SectionListView.Section<Illness> getSectionIllness(PatientMedicalHx hx, Illness clazz) {
		SectionListView.Section<Illness> section = new SectionListView.Section<Illness>();
		section.setItems(new ArrayList<Illness>());
		if (clazz instanceof CurrentIllness) {
			section.setTitle("Bệnh hiện tại");
			// The des value is the kind index as text. initHeaderView puts it on the add button's
			// tag, and onClickListenerAdd parses it back, so "1" to "4" must match the cases of
			// createEditorForKind and getMessage.
			section.setDes("1");
			if (hx.getCurrentIllnesses() != null)
				section.getItems().addAll(hx.getCurrentIllnesses());
		} else if (clazz instanceof PastMajorIllness) {
			section.setTitle("Bệnh trong quá khứ");
			section.setDes("2");
			if (hx.getPastMajorIllnesses() != null)
				section.getItems().addAll(hx.getPastMajorIllnesses());
		} else if (clazz instanceof PastSurgery) {
			section.setTitle("Phẫu thuật");
			section.setDes("3");
			if (hx.getPastSurgeryOperation() != null)
				section.getItems().addAll(hx.getPastSurgeryOperation());
		} else if (clazz instanceof FamilyMemberIllness) {
			section.setTitle("Bệnh của thành viên GĐ");
			section.setDes("4");
			if (hx.getFamilyMemberIllnesses() != null)
				section.getItems().addAll(hx.getFamilyMemberIllnesses());
		}
		// Every section starts expanded. A click on its header flips this flag.
		section.setOpenned(true);
		return section;
	}

	/**
	 * The service call runs in operate with the patient id passed as the task input. updateUI then
	 * stores the result and builds the sections. When the result is null no section is added, but
	 * the list view and footer are still built.
	 */
	private void getPatientMedicalHistory() {
		final List<SectionListView.Section<Illness>> listSection = new ArrayList<SectionListView.Section<Illness>>();
		Invoker.invoke(new Task<Integer, PatientMedicalHx>() {

			@Override
			public PatientMedicalHx operate(Integer... inputs) throws Exception {
				IMedicalService medicalService = ServiceFactory
						.get(IMedicalService.class);
				return medicalService
						.getPatientMedicalHx(inputs[0]);
			}

			@Override
			public void updateUI(PatientMedicalHx patientMedicalHx) {
				// Stored before the sections are built because getFooterView, the dialog editors
				// and the server tasks all read this field, not the local value.
				CollectionMedicalHistoryView.this.patientMedicalHx = patientMedicalHx;
				if (patientMedicalHx != null) {
					listSection
							.add(getSectionIllness(patientMedicalHx, new CurrentIllness()));
					listSection.add(getSectionIllness(patientMedicalHx,
							new PastMajorIllness()));
					listSection.add(getSectionIllness(patientMedicalHx,
							new PastSurgery()));
					listSection.add(getSectionIllness(patientMedicalHx,
							new FamilyMemberIllness()));
				}
				// The list view has to exist before setSections, since createListView assigns
				// sectionListView anew on every load.
				createListView();
				sectionListView.setSections(listSection);
			}
		}, getContext(), patientId);
	}

	private void updateUi() {
		getPatientMedicalHistory();
	}

	/**
	 * Runs for a section header's add button. Example: the surgery header carries tag "3", so
	 * index becomes 3 and a PastSurgeryOperationEditor is built over the hx's surgery list.
	 */
	View.OnClickListener onClickListenerAdd = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			index = Integer.parseInt(v.getTag().toString());
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			createEditorForKind(index, patientMedicalHx);
			builder.setView(medicalHistoryEditor);
			builder.setTitle(medicalHistoryEditor.editorTitle());

			// This no-op listener only makes the dialog show a positive button. The real handler
			// is attached in onShow, because a button click listener on AlertDialog dismisses the
			// dialog, and this dialog must stay open when validation fails.
			builder.setPositiveButton("Thêm",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Click is handled by the listener set in onShow
						}
					});
			builder.setNegativeButton("Hủy",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UIUtil.hideSoftKeyboard(medicalHistoryEditor);
						}
					});
			builder.setCancelable(true);
			alertDialog = builder.create();
			DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dl) {
					// getButton only returns the button once the dialog is shown. Replacing the
					// button's own click listener here stops the automatic dismiss.
					Button addButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					addButton.setOnClickListener(onClickListenerAlertDialogAdd);
				}
			};
			alertDialog.setOnShowListener(onShowListener);
			alertDialog.show();
		}
	};

	/**
	 * Builds a new value object from the editor and checks it. If it passes, the object is
	 * appended with id 0 to the editor's illness list, the dialog is closed and the whole list is
	 * sent to the server under the editor's class name.
	 */
	View.OnClickListener onClickListenerAlertDialogAdd = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			UIUtil.hideSoftKeyboard(medicalHistoryEditor);
			Illness illness = medicalHistoryEditor.createEmptyValueObject();
			medicalHistoryEditor.updateValue(illness);
			String name = "";
			// The display name comes from the ICD code when ReferenceData knows that code,
			// formatted as "code: name". Otherwise the typed name is used, and it stays empty when
			// both are missing.
			Disease disease = ReferenceData.getDiseaseByICDCode(illness.getDiseaseGroupCode());
			if (disease != null) {
				name = disease.getCode() + ": " + disease.getName();
			} else if (illness.getName() != null) {
				name = illness.getName();
			}
			String familyRelationship = illness.getFamilyRelationship();
			boolean valid = true;
			// An entry is rejected when it has no name. A family member entry is also rejected
			// when it has no relationship. The dialog then stays open and shows the kind's hint
			// from getMessage.
			if (!ValidationUtil.containsText(name)
					|| (FamilyMemberIllness.class.getName().equals(
							medicalHistoryEditor.getClassName()) && !ValidationUtil
							.containsText(familyRelationship))) {
				// Takes the rejected object out of the editor's list, if it is there, so a later
				// valid submit does not send it.
				medicalHistoryEditor.getIllnessList().remove(illness);
				vn.daltenor.openpractice.util.UIUtil.showText(getMessage(), getContext());
				valid = false;
			}
			if (valid) {
				// A date is optional. When one is set, its year must be from 1800 to the current
				// year inclusive: 1799 or next year is refused with a message, and the dialog
				// stays open.
				if (illness.getWhen() != null) {
					Calendar now = Calendar.getInstance();
					int yearCurrent = now.get(Calendar.YEAR);
					Calendar year = Calendar.getInstance();
					year.setTime(illness.getWhen());
					System.out.println("year : " + yearCurrent);
					if (year.get(Calendar.YEAR) < 1800 || year.get(Calendar.YEAR) > yearCurrent) {
						vn.daltenor.openpractice.util.UIUtil.showText(
								"Định dạng năm từ 1800 đến " + yearCurrent, getContext());
						return;
					}
				}

				List<Illness> currentIllnessList = medicalHistoryEditor.getIllnessList();
				// An id of 0 marks the entry as new for the server call, which receives the full
				// list and not just this item.
				illness.setId(0);
				currentIllnessList.add(illness);

				// Dismissed before the task starts, so the refresh in updateUI rebuilds the view
				// with no dialog still attached.
				alertDialog.dismiss();
				Invoker.invoke(new Task<List<Illness>, Void>() {

					@Override
					public Void operate(List<Illness>... inputs) {
						IMedicalService medicalService = ServiceFactory
								.get(IMedicalService.class);
						// The list replaces the kind's illnesses on the record given by
						// patientMedicalHx.getId(), and the class name of the editor selects the
						// kind.
						medicalService.updatePatientMedicalHxIllness(
								patientMedicalHx.getId(), inputs[0],
								medicalHistoryEditor.getClassName());
						return null;
					}

					@Override
					public String getDescription() {
						return "Thêm tiền sử bệnh...";
					}

					@Override
					public void updateUI(Void output) {
						setData(patientId);
					}
					
				}, getContext(), currentIllnessList);

			}
		}
	};

	/**
	 * The "edit" action from a row's long-click menu. It rebuilds an editor of the row's kind,
	 * fills it from the row and shows it in a dialog whose positive button is wired through
	 * onShowListenerUpdate.
	 */
	ActionItem<Illness> illnessEditor = new ActionItem<Illness>("Cập nhật bệnh") {

		@Override
		public void run(final Illness data) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			// Detaches the previous editor from the dialog that held it before a new one is
			// created and placed in this dialog.
			ViewGroup viewParent = medicalHistoryEditor != null ? ((ViewGroup) medicalHistoryEditor
					.getParent())
					: null;
			if (viewParent != null)
				viewParent.removeView(medicalHistoryEditor);
			// The kind is taken from the row's runtime type here, since an edit has no tagged
			// header button.
			index = getKindCollectionMedicalHistory(data);
			createEditorForKind(index, patientMedicalHx);
			medicalHistoryEditor.initWith(data);
			builder.setView(medicalHistoryEditor);

			builder.setPositiveButton("Cập nhật",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Click is handled by the listener set in onShow
						}
					});
			builder.setNegativeButton("Hủy",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							UIUtil.hideSoftKeyboard(medicalHistoryEditor);
						}
					});
			builder.setCancelable(true);
			alertDialog = builder.create();
			// onShowListenerUpdate is one shared instance, so the row must be set on it before
			// every show. The click handler reads it later through getData.
			onShowListenerUpdate.setData(data);
			alertDialog.setOnShowListener(onShowListenerUpdate);
			alertDialog.show();
		}
	};

	/**
	 * Wires the positive button of the edit dialog. The handler gives the editor a fresh copy of
	 * the kind's list, writes the edited values into the row object and validates them as the add
	 * flow does. It then sends the editor's list to the server.
	 */
	OnShowListenerImplement<Illness> onShowListenerUpdate = new OnShowListenerImplement<Illness>() {

		@Override
		public void onShow(DialogInterface dialog) {
			Button addButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			View.OnClickListener onClickListenerUpdate = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UIUtil.hideSoftKeyboard(medicalHistoryEditor);
					Illness data = getData();
					// getListIllness copies the lists into a new list, so what goes to the server
					// never changes patientMedicalHx's own lists directly.
					List<Illness> currentIllnessList = getListIllness(data);
					medicalHistoryEditor.setIllnessList(currentIllnessList);
					medicalHistoryEditor.updateValue(data);
					String name = "";
					Disease disease = ReferenceData.getDiseaseByICDCode(data.getDiseaseGroupCode());
					if (disease != null) {
						name = disease.getCode() + ": " + disease.getName();
					} else if (data.getName() != null) {
						name = data.getName();
					}
					String familyRelationship = data.getFamilyRelationship();
					boolean valid = true;
					if (!ValidationUtil.containsText(name)
							|| (FamilyMemberIllness.class.getName().equals(
									medicalHistoryEditor.getClassName()) && !ValidationUtil
									.containsText(familyRelationship))) {
						// As in the add flow, a rejected row is taken out of the editor's list and
						// the dialog stays open.
						medicalHistoryEditor.getIllnessList().remove(data);
						vn.daltenor.openpractice.util.UIUtil.showText(getMessage(), getContext());
						valid = false;
					}
					if (valid) {
						if (data.getWhen() != null) {
							Calendar now = Calendar.getInstance();
							int yearCurrent = now.get(Calendar.YEAR);
							Calendar year = Calendar.getInstance();
							year.setTime(data.getWhen());
							System.out.println("year : " + year.get(Calendar.YEAR));
							if (year.get(Calendar.YEAR) < 1800 || year.get(Calendar.YEAR) > yearCurrent) {
								vn.daltenor.openpractice.util.UIUtil.showText(
										"Định dạng năm từ 1800 đến " + yearCurrent, getContext());
								return;
							}
						}
						// Unlike the add flow, nothing is appended and the id is kept, because the
						// edited object is already in the copied list.
						List<Illness> updateIllnessList = medicalHistoryEditor.getIllnessList();
						alertDialog.dismiss();
						Invoker.invoke(new Task<List<Illness>, Void>() {

							@Override
							public Void operate(List<Illness>... inputs) {
								IMedicalService medicalService = ServiceFactory
										.get(IMedicalService.class);
								medicalService.updatePatientMedicalHxIllness(
										patientMedicalHx.getId(), inputs[0],
										medicalHistoryEditor.getClassName());
								return null;
							}

							@Override
							public String getDescription() {
								return "Cập nhật tiền sử bệnh...";
							}

							@Override
							public void updateUI(Void output) {
								CollectionMedicalHistoryView.this.setData(patientId);
							}
						}, getContext(), updateIllnessList);
						
					}
				}
			};
			addButton.setOnClickListener(onClickListenerUpdate);
		}
	};

	/**
	 * The "delete" action from a row's long-click menu. It removes the row from a copy of its
	 * kind's list and sends the rest to the server, with no confirmation dialog.
	 */
	ActionItem<Illness> illnessDeletor = new ActionItem<Illness>("Xóa bệnh") {

		@Override
		public void run(final Illness data) {
			// A row of a kind only appears when the hx getter for that kind returned a list at
			// load time, so the copy made here has a source. remove relies on the row being that
			// same object or equal to an element.
			final List<Illness> currentIllnessList = getListIllness(data);
			// The kind is sent as the row's runtime class name, because no editor is involved in
			// this flow.
			final String nameClazz = data.getClass().getName();
			currentIllnessList.remove(data);
			
			Invoker.invoke(new Task<List<Illness>, Void>() {

				@Override
				public Void operate(List<Illness>... inputs) {
					IMedicalService medicalService = ServiceFactory
							.get(IMedicalService.class);
					medicalService.updatePatientMedicalHxIllness(
							patientMedicalHx.getId(), inputs[0],
							nameClazz);
					return null;
				}

				@Override
				public String getDescription() {
					return "Xóa tiền sử bệnh...";
				}

				@Override
				public void updateUI(Void output) {
					setData(patientId);
				}
			}, getContext(), currentIllnessList);
		}
	};

	/**
	 * Handler of the footer's save button, also called from setTemplateResult. The text is read
	 * before the task starts, so later typing is not sent.
	 */
	View.OnClickListener onClickListenerSave = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			final String finalHx = getContent();
			Invoker.invoke(new Task<Void, Void>() {

				@Override
				public Void operate(Void... arg0) {
					IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
					// The template code is sent back unchanged, and it is null when no hx was
					// loaded.
					medicalService.updatePatientMedicalHx(patientId, finalHx, patientMedicalHx == null ? null
							: patientMedicalHx.getOtherInfoTemplateCode());
					return null;
				}

				@Override
				public String getDescription() {
					return "Lưu thông tin khác...";
				}

				@Override
				public void updateUI(Void output) {
					setData(patientId);
				}
			}, getContext(), new Void[0]);
			// Hides the keyboard of the plain text box, even when the footer is in template mode.
			UIUtil.hideSoftKeyboard(content);
		}
	};

	/**
	 * Builds a new SectionListView and puts it in place of whatever the container held. Its
	 * overrides inflate and fill rows and headers, and its footer is the other-info area. Tablets
	 * and phones use different row and header layouts.
	 */
	private void createListView() {
		sectionListView = new SectionListView<Illness>(getContext()) {

			@Override
			public void initItemView(View view, Illness data, int position) {

				if (data != null) {
					// The mode falls back to current illnesses for a row that matches none of the
					// four kinds, which hides both the year and the relationship columns.
					CollectionHx currentMode = CollectionHx.CurrentIllnesses;
					if (data instanceof CurrentIllness)
						currentMode = CollectionHx.CurrentIllnesses;
					else if (data instanceof PastMajorIllness)
						currentMode = CollectionHx.PastMajorIllnesses;
					else if (data instanceof PastSurgery)
						currentMode = CollectionHx.PastSurgeryOperation;
					else if (data instanceof FamilyMemberIllness)
						currentMode = CollectionHx.FamilyMemberIllnesses;
					TextView nameDisease = (TextView) view
							.findViewById(R.id.content_collection_medical_history_item);
					Disease disease = ReferenceData.getDiseaseByICDCode(data.getDiseaseGroupCode());
					String name;
					if (disease != null) {
						name = disease.getCode() + ": " + disease.getName();
					} else {
						name = data.getName();
					}
					nameDisease.setText(name);

					LinearLayout containerYear = (LinearLayout) view
							.findViewById(R.id.container_year_collection_medical_history);

					LinearLayout relationShipContainer = (LinearLayout) view
							.findViewById(R.id.container_family_member);

					relationShipContainer
							.setVisibility(currentMode == CollectionHx.FamilyMemberIllnesses ? View.VISIBLE
									: View.GONE);
					// The year column is always hidden for current illnesses. For other kinds it
					// is also hidden when no date is set, because yearText stays empty.
					containerYear
							.setVisibility(currentMode == CollectionHx.CurrentIllnesses ? View.GONE
									: View.VISIBLE);
					TextView year = (TextView) view
							.findViewById(R.id.year_collection_medical_history_item);
					// The year is formatted with the pattern "yyyy", so only the year of the date
					// is shown.
					String yearText = "";
					if (data.getWhen() != null) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
						yearText = sdf.format(data.getWhen());
					} else {
						containerYear.setVisibility(ValidationUtil.isNullOrEmpty(yearText) ? View.GONE
								: View.VISIBLE);
					}
					year.setText(yearText);
					TextView familyMemberView = (TextView) view
							.findViewById(R.id.family_member_collection_medical_history_item);
					familyMemberView.setText(data.getFamilyRelationship());
				}
			}

			@Override
			public View createItemView(Illness data, int position) {
				return LayoutInflater.from(getContext())
						.inflate(OPClientUtil.isTabletDevice(getContext()) ? R.layout.collection_medical_history_item
								: R.layout.phone_collection_medical_history_item, null);
			}

			@Override
			public void initHeaderView(View view, SectionListView.Section<Illness> data, int position) {
				TextView title = (TextView) view
						.findViewById(R.id.title_group_header_collection_medical_history);
				title.setText(data.getTitle());

				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.image_header_collection_medical_history);
				ImageView imageOpen = (ImageView) view
						.findViewById(R.id.collection_medical_history_header_icon_open);
				ImageView imageClose = (ImageView) view
						.findViewById(R.id.collection_medical_history_header_icon_close);
				// The open and closed icons are the reverse of each other. The extra container
				// shows only while the section is collapsed.
				imageClose.setVisibility(data.isOpenned() ? View.GONE : View.VISIBLE);
				imageOpen.setVisibility(data.isOpenned() ? View.VISIBLE : View.GONE);

				View containerView = view
						.findViewById(R.id.container_header_view_collection_medical_history);
				containerView
						.setVisibility(!data.isOpenned() ? View.VISIBLE : View.GONE);
				TextView btn_add = (TextView) view
						.findViewById(R.id.btn_add_collection_medical_history);
				// The section's des value, "1" to "4", becomes the button tag that
				// onClickListenerAdd parses into a kind index.
				btn_add.setTag(data.getDes());
				btn_add.setOnClickListener(onClickListenerAdd);

			}

			@Override
			public View createSectionHeaderView(SectionListView.Section<Illness> data, int position) {
				return LayoutInflater.from(getContext())
						.inflate(
								OPClientUtil.isTabletDevice(getContext()) ? R.layout.header_group_collection_medical_history
										: R.layout.phone_header_group_collection_medical_history,
								null);
			}

			@Override
			protected View getFooterView() {
				LinearLayout footer = (LinearLayout) LayoutInflater.from(getContext())
						.inflate(R.layout.collection_medical_history_orther, null);
				templateContentContainer = (LinearLayout) footer
						.findViewById(R.id.contentOtherInfo);

				btn_view = (Button) footer
						.findViewById(R.id.btn_view_collection_medical_history);
				btn_save = (TextView) footer
						.findViewById(R.id.btn_save_collection_medical_history_orther);
				btn_save.setOnClickListener(onClickListenerSave);
				content = (EditText) footer
						.findViewById(R.id.content_collection_medical_history_orther);

				// The footer is built from the hx loaded most recently, empty when none was
				// returned. It also fills content, btn_save and btn_view, which setDataFooter and
				// getContent depend on.
				setDataFooter(patientMedicalHx == null ? null : patientMedicalHx.getOtherInfo(),
						patientMedicalHx == null ? null : patientMedicalHx.getOtherInfoTemplateCode());
				return footer;
			}

		};
		sectionListView.setDeviderHeight(0);
		LinearLayout container = (LinearLayout) findViewById(R.id.container_collection_medical_history);
		// The list from the previous load is removed, so repeated loads do not stack list views.
		container.removeAllViews();
		sectionListView
				.setOnItemLongClicked(new ListView.OnItemLongClicked<Object>() {

					@Override
					public boolean longClicked(int index, Object data, View view) {
						// Only rows holding an Illness get the edit and delete menu. Returning
						// true marks the long-click as handled for every item, headers included.
						if (data instanceof Illness) {
							List<ActionItem<Illness>> actions = Arrays.asList(
									illnessEditor, illnessDeletor);
							UIUtil.showActions(getContext(), view, (Illness) data, actions);
						}
						return true;
					}
				});
		sectionListView.setOnItemClicked(new ListView.OnItemClicked<Object>() {

			@Override
			public void clicked(int index, Object data) {
				// A click on a section header toggles its open state and redraws the list. Clicks
				// on rows do nothing here.
				if (data instanceof SectionListView.Section) {
					SectionListView.Section<Illness> section = (SectionListView.Section<Illness>) data;
					section.setOpenned(!section.isOpenned());
					sectionListView.notifyChanged();
				}
			}
		});

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		sectionListView.setLayoutParams(layoutParams);
		container.addView(sectionListView, layoutParams);
	}

	/**
	 * Hint shown when an add or edit is rejected, chosen by index. Kinds 1 and 2 share the ICD-10
	 * hint, and any other index gives an empty message.
	 */
	private String getMessage() {
		String message = "";
		if (index == 1 || index == 2) {
			message = "Nhập tên bệnh hay mã bệnh theo ICD-10";
		} else if (index == 3) {
			message = "Nhập tên phẫu thuật";
		} else if (index == 4) {
			message = "Nhập tên bệnh hay mã bệnh theo ICD-10 và mối quan hệ với thành viên ";
		}
		return message;
	}

	/**
	 * The editor gets the hx's list for its kind, so the add flow reads and appends to that list
	 * through getIllnessList. The hx must not be null here.
	 */
	private void createEditorForKind(int index, PatientMedicalHx patientMedicalHx) {
		medicalHistoryEditor = null;
		switch (index) {
		case 1:
			medicalHistoryEditor = new CurrentIllnessEditor(getContext(),
					patientMedicalHx.getCurrentIllnesses());
			break;
		case 2:
			medicalHistoryEditor = new PastMajorIllnessesEditor(getContext(),
					patientMedicalHx.getPastMajorIllnesses());
			break;
		case 3:
			medicalHistoryEditor = new PastSurgeryOperationEditor(getContext(),
					patientMedicalHx.getPastSurgeryOperation());
			break;
		case 4:
			medicalHistoryEditor = new FamilyMemberIllnessEditor(getContext(),
					patientMedicalHx.getFamilyMemberIllnesses());
			break;
		default:
			break;
		}
	}

	/**
	 * The result matches the section des values and the cases of createEditorForKind. It is 0 for
	 * any other type, which then leaves no editor.
	 */
	private int getKindCollectionMedicalHistory(Object data) {
		return data instanceof CurrentIllness ? 1
				: data instanceof PastSurgery ? 3
						: data instanceof PastMajorIllness ? 2
								: data instanceof FamilyMemberIllness ? 4 : 0;
	}

	/**
	 * A new list holding the kind's current items, so removing from or passing on the result
	 * leaves patientMedicalHx's lists unchanged. An unknown type gives an empty list.
	 */
	private List<Illness> getListIllness(Object data) {
		List<Illness> illnesses = new ArrayList<Illness>();
		if (data instanceof CurrentIllness) {
			illnesses.addAll(patientMedicalHx.getCurrentIllnesses());
		} else if (data instanceof PastSurgery) {
			illnesses.addAll(patientMedicalHx.getPastSurgeryOperation());
		} else if (data instanceof PastMajorIllness) {
			illnesses.addAll(patientMedicalHx.getPastMajorIllnesses());
		} else if (data instanceof FamilyMemberIllness) {
			illnesses.addAll(patientMedicalHx.getFamilyMemberIllnesses());
		}
		return illnesses;
	}

	/**
	 * Needs content, templateContentContainer, btn_save and btn_view to have been set by
	 * getFooterView. Without a template code the plain text box is shown with otherInfo. With a
	 * code the box is hidden and the template is fetched asynchronously to set up the form button.
	 */
	public void setDataFooter(String otherInfo, final String templateCode) {
		this.otherInfo = otherInfo;
		this.templateCode = templateCode;

		// The text box is hidden at once, but the form container and its button only appear when
		// the template fetch returns.
		if (ValidationUtil.containsText(templateCode)) {
			content.setVisibility(View.GONE);
			Invoker.invoke(new Task<Void, ContentTemplate>() {

				@Override
				public ContentTemplate operate(Void... inputs) throws Exception {
					ICommonOPService commonOPService = ServiceFactory
							.get(ICommonOPService.class);
					return commonOPService
							.getContentTemplateByCode(templateCode);
				}

				@Override
				public void updateUI(ContentTemplate output) {

					// When no template is returned, the text box stays hidden and the form
					// container is not shown.
					if (output != null) {
						Bundle bundle = new Bundle();
						// The saved form value goes into the bundle only when there is text, so an
						// empty record opens a blank form.
						if (ValidationUtil.containsText(otherInfo)) {
							bundle.putString(TemplateContentEditor.VALUE, otherInfo);
						}

						bundle.putInt(TemplateContentEditor.SESSION_ID, -1);
						bundle.putString(TemplateContentEditor.TEMPLATE, output.getTemplateXML());
						bundle.putString(TemplateContentEditorActivity.TITLE, output.getName());
						bundle.putInt(TemplateContentEditorActivity.TAB_INDEX, 0);
						bundle.putBoolean(TemplateContentEditor.CAN_ZOOM, false);

						// The save button is hidden in form mode. The filled form comes back
						// through setTemplateResult, which saves it.
						templateContentContainer.setVisibility(View.VISIBLE);
						btn_save.setVisibility(View.GONE);
						btn_view.setText(output.getName());
						View.OnClickListener viewContentTemplate = new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The host context must be a BaseFragmentActivity, since the
								// editor is started for a result from it with
								// REQUEST_TEMPLATE_VIEWER.
								Intent intent = new Intent(getContext(),
										TemplateContentEditorActivity.class);
								intent.putExtra(TemplateContentEditorActivity.BUNDLE, bundle);

								((BaseFragmentActivity) getContext())
										.startActivityForResult(intent,
												REQUEST_TEMPLATE_VIEWER);

							}
						};
						btn_view.setOnClickListener(viewContentTemplate);
					}
				}

			}, getContext(), new Void[]{null});

		} else {
			// Plain mode: the form container is hidden and the text box shows otherInfo as it is,
			// which may be null.
			templateContentContainer.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			content.setText(otherInfo);
		}

	}


	/**
	 * Without a template code this returns the text box's text, or null before a footer was built.
	 * With a code it returns contentEditor's content when an editor is set, otherwise
	 * templateResult.
	 */
	public String getContent() {
		return !ValidationUtil.containsText(templateCode) ? (content != null ? content
				.getText().toString() : null)
				: (contentEditor != null ? contentEditor.getContent()
						: templateResult);

	}

	private final class onTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String info = otherInfo;
			boolean equal = false;
			if (info != null) {
				equal = info.equals(content.getText());
			}
			if (equal) {
			}
		}
	}

	/**
	 * The filled form comes back from the template editor; it is saved at once, since "Lưu" is
	 * hidden in form mode.
	 */
	public void setTemplateResult(String templateResult) {
		this.templateResult = templateResult;
		// Passing btn_save as the clicked view is enough, because the save handler ignores its
		// argument.
		onClickListenerSave.onClick(btn_save);
	}
}
