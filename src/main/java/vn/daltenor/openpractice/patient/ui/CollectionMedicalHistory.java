/*
 * Shows one patient's medical history one kind at a time, with the kind chosen in a spinner.
 * setData stores the patient and kind, rebuilds the spinner, then calls createView. createView
 * fetches the PatientMedicalHx in a background Task and rebuilds the container. For the four
 * illness kinds it shows an illness list with add, edit and delete actions. For Unspecified it
 * shows a free-text view with a save button. Each load replaces index, patientMedicalHx,
 * medicalHistoryEditor, patientHxListView and otherInfo, and the listeners read these fields, so
 * they act on whatever the last load left. Each illness add, edit or delete sends the kind's whole
 * list to updatePatientMedicalHxIllness, tagged with the editor's class name.
 */
package vn.daltenor.openpractice.patient.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.commons.ActionItem;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.ListView;
import com.vn.daltenor.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.model.Disease;
import vn.daltenor.op.service.model.FamilyMemberIllness;
import vn.daltenor.op.service.model.Illness;
import vn.daltenor.op.service.model.PatientMedicalHx;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.model.CollectionHx;
import vn.daltenor.openpractice.model.KindCollectionMedicalHistory;
import vn.daltenor.openpractice.util.UIUtil;
import vn.daltenor.remoting.core.ServiceFactory;

public class CollectionMedicalHistory extends LinearLayout {

	private LinearLayout container;
	private View view;
	private Spinner kindCollectionHx;
	/**
	 * The kind currently shown; setData and createView overwrite this default.
	 */
	private CollectionHx index = CollectionHx.PastMajorIllnesses;
	/**
	 * Stays 0 until setData is called, and is the id used both to fetch and to save other info.
	 */
	private int patientId = 0;
	/**
	 * Built by createEditorForKind for the four illness kinds; it stays null for Unspecified.
	 */
	AbstractMedicalHistoryEditor medicalHistoryEditor = null;
	private CollectionMedicalHistoryListView patientHxListView;
	private CollectionMedicalHistoryOtherView otherInfo;
	/**
	 * Assigned in the background operate of createView and read afterwards by every listener.
	 */
	PatientMedicalHx patientMedicalHx;

    public CollectionMedicalHistory(Context context) {
        super(context);
        view = LayoutInflater.from(getContext()).inflate(R.layout.collection_medical_history, this);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }


    /**
     * updateUi runs first so that the spinner exists when the listeners later read its selection.
     * The load itself starts with startViewer false.
     */
    public void setData(int patientId, CollectionHx index){
    	this.patientId = patientId;
    	this.index = index;
    	this.updateUi();
    	// The empty label is unused here; the object only carries the kind into createView.
    	this.createView(new KindCollectionMedicalHistory("", index),false);
    }
    /**
     * Builds a new spinner on each call and swaps it into spinnerContainer, replacing the previous
     * one.
     */
    private void updateUi(){
    	LinearLayout spinnerContainer = (LinearLayout) this.findViewById(R.id.spinnerContainer);

		this.kindCollectionHx = new Spinner(getContext()) {

			@Override
			protected int getLayoutItemId() {
				return R.layout.drop_down_item;
			}
		};

		List<Object> listKind = new ArrayList<>();
		listKind.add(new KindCollectionMedicalHistory("Bệnh hiện tại", CollectionHx.CurrentIllnesses));
		listKind.add(new KindCollectionMedicalHistory("Bệnh của thành viên GĐ", CollectionHx.FamilyMemberIllnesses));
		listKind.add(new KindCollectionMedicalHistory("Phẫu thuật", CollectionHx.PastSurgeryOperation));
		listKind.add(new KindCollectionMedicalHistory("Bệnh trong quá khứ", CollectionHx.PastMajorIllnesses));
		listKind.add(new KindCollectionMedicalHistory("Thông tin khác ", CollectionHx.Unspecified));

		this.kindCollectionHx.setItems(listKind);
		// Kinds are equal by their index, so this selects the kind being loaded.
		this.kindCollectionHx.setSelectedItem(new KindCollectionMedicalHistory("", index));

		// Choosing a kind reloads the record and passes startViewer true.
		this.kindCollectionHx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				KindCollectionMedicalHistory itemKind = (KindCollectionMedicalHistory) CollectionMedicalHistory.this.kindCollectionHx.getSelectedItem();
				createView( itemKind,true);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapter) {}
		});

		spinnerContainer.removeAllViews();
		spinnerContainer.addView(kindCollectionHx,new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

    }

    /**
     * Forwarded only when an Unspecified load has created otherInfo; otherwise the result is
     * dropped.
     */
    public void setTemplateResult(String result){
    	if(otherInfo!=null){
    		otherInfo.setTemplateResult(result);
    	}
    }



    /**
     * The editor and the list view get the same list instance, so later actions edit the list that
     * is shown.
     */
    private void updateCollectionHxView(List<Illness> illnessList)
	{
		this.medicalHistoryEditor.setIllnessList(illnessList);
		this.patientHxListView.setItems(illnessList);
	}

    private void createView(final KindCollectionMedicalHistory kind, final boolean startViewer){
    	// The kind shown now, which the editor, the add dialog and the saves use.
    	this.index = kind.getIndex();
    	// operate runs the service fetch with patientId as params[0] and also stores the result in
    	// the field. updateUI then rebuilds the container from it.
    	Invoker.invoke(new Task<Integer, PatientMedicalHx>() {

    		private TextView btn_add;
    		private TextView btn_save;

			@Override
			public PatientMedicalHx operate(Integer... params) {
				IMedicalService service = ServiceFactory.get(IMedicalService.class);
				patientMedicalHx = service.getPatientMedicalHx(params[0]);
				return patientMedicalHx;
			}

			@Override
			public void updateUI(PatientMedicalHx patientMedicalHx) {

				container = (LinearLayout) view.findViewById(R.id.container_collection_medical_history);
				// Clearing first stops views from piling up when the user switches kinds.
				container.removeAllViews();

				btn_add = (TextView) view.findViewById(R.id.btn_add_collection_medical_history);
				btn_save = (TextView) view.findViewById(R.id.btn_save_collection_medical_history);

				// Both buttons start hidden, and each branch then shows only the buttons it needs.
				btn_add.setVisibility(View.GONE);
				btn_save.setVisibility(View.GONE);

				// A fresh list view is made before createEditorForKind, so setLayout applies to
				// this new view.
				patientHxListView = new CollectionMedicalHistoryListView(getContext());

				createEditorForKind(index,patientMedicalHx);

				// startViewer goes through to the other-info view: true when the kind came from
				// the spinner, false from setData.
				if(kind.getIndex() == CollectionHx.Unspecified){
					unspecifiedEditor(btn_save,patientMedicalHx,startViewer);
					btn_save.setOnClickListener(saveListener);
				}else{
					btn_add.setVisibility(View.VISIBLE);
					btn_save.setVisibility(View.GONE);
					// When no editor exists, the list view is reset instead of filled.
					List<Illness> illnessList = medicalHistoryEditor == null? null:medicalHistoryEditor.getIllnessList();
					if(illnessList != null){
						patientHxListView.setItems(illnessList);
					}else{
						patientHxListView.reset();
					}

					container.addView(patientHxListView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

					btn_add.setOnClickListener(addIOnClickListenerItemMedicalHistory);
					btn_save.setOnClickListener(saveListener);

					// A long press offers edit and delete for the pressed illness and consumes the
					// event.
					patientHxListView.setOnItemLongClicked(new ListView.OnItemLongClicked<Illness>() {

						@Override
						public boolean longClicked(int index, Illness data, View view)
						{
							List<ActionItem<Illness>> actions = Arrays.asList(illnessEditor,illnessDeletor);
							com.vn.daltenor.commons.UIUtil.showActions(getContext(), view, data, actions);
							return true;
						}
					});
				}

			}

			@Override
			public String getDescription() {
				// A kind outside the four named cases keeps the generic text, while Unspecified
				// gets its own text.
				String description ="Tải thông tin";
				if(kind.getIndex() != CollectionHx.Unspecified){
					if (kind.getIndex() == CollectionHx.PastMajorIllnesses) {
						description = "Tải thông tin bệnh trong quá khứ...";
					} else if (kind.getIndex() == CollectionHx.FamilyMemberIllnesses) {
						description = "Tải thông tin bệnh thành viên GĐ...";
					} else if (kind.getIndex() == CollectionHx.PastSurgeryOperation) {
						description = "Tải thông tin phẫu thuật...";
					} else if (kind.getIndex() == CollectionHx.CurrentIllnesses) {
						description = "Tải thông tin bệnh hiện tại...";
					}
				}else{
					description = "Tải thông tin khác.";
				}
				return description;
			}
		}, getContext(), patientId);
    }



	/**
	 * Reads the spinner's selection rather than the index field. Unspecified returns "", and any
	 * kind that matches no branch also returns "".
	 */
	private String getMessage(){
		String message ="";
		KindCollectionMedicalHistory kind = (KindCollectionMedicalHistory) kindCollectionHx.getSelectedItem();
		if(kind.getIndex() == CollectionHx.Unspecified){
			return message;
		}
		if(kind.getIndex() == CollectionHx.CurrentIllnesses || kind.getIndex() == CollectionHx.PastMajorIllnesses){
			message ="Nhập tên bệnh hay mã bệnh theo ICD-10";
		}
		else if(kind.getIndex() == CollectionHx.PastSurgeryOperation){
			message ="Nhập tên phẫu thuật";
		}else if(kind.getIndex() ==  CollectionHx.FamilyMemberIllnesses){
			message ="Nhập tên bệnh hay mã bệnh theo ICD-10 và mối quan hệ với thành viên ";
		}


		return message;
	}

	/**
	 * Opens an add dialog whose content is a new editor for the shown kind, seeded from the loaded
	 * record's list.
	 */
	View.OnClickListener addIOnClickListenerItemMedicalHistory = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{

			final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			// The title is read from the editor that exists before createEditorForKind replaces
			// it.
			builder.setTitle(medicalHistoryEditor.editorTitle());

			createEditorForKind(index,patientMedicalHx);

			builder.setView(medicalHistoryEditor);

			// The empty handlers only make the buttons appear; the positive button's behaviour is
			// replaced once the dialog is shown.
			builder.setPositiveButton("Thêm", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});

			builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});

			builder.setCancelable(false);
			alertDialog = builder.create();
			// the positive button gets its own listener so the dialog stays open on invalid input
			DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog)
				{
					// getButton returns a button only after the dialog is shown, which is why the
					// listener is installed inside onShow.
					Button addButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					addButton.setOnClickListener(onClickListener);
				}
			};
			alertDialog.setOnShowListener(onShowListener);
			alertDialog.show();
		}
	};



	private AlertDialog alertDialog;
	/**
	 * Validates and adds the illness typed into the add dialog, then saves the kind's full list.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) {
			// Creates a blank Illness and fills it from the editor's fields.
			final Illness illness = medicalHistoryEditor.createEmptyValueObject();
			medicalHistoryEditor.updateValue(illness);

			String name = "";
			// The name comes first from the ICD lookup on the disease group code, as "code: name".
			// If that lookup fails, the illness's own name is used, and if that is also missing
			// the name stays "".
			Disease disease = ReferenceData.getDiseaseByICDCode(illness.getDiseaseGroupCode());
			if (disease != null) {
				name = disease.getCode() + ": " + disease.getName();
			} else if (illness.getName() != null) {
				name = illness.getName();
			}


			String relationship = illness.getFamilyRelationship();
			// A blank name fails validation. For the family-member editor, a blank relationship
			// also fails.
			if (!ValidationUtil.containsText(name)
					|| (FamilyMemberIllness.class.getName().equals(medicalHistoryEditor.getClassName()) && !ValidationUtil.containsText(relationship)))
			{
				// On failure the illness is removed from the editor's list and a hint for the
				// selected kind is shown. The dialog stays open because this listener never
				// dismisses it.
				medicalHistoryEditor.getIllnessList().remove(illness);
				UIUtil.showText(getMessage(), getContext());
				return;
			}

			final List<Illness> currentIllnessList = medicalHistoryEditor.getIllnessList();
			// The id is set to 0 before the illness is added to the list.
			illness.setId(0); // reset ID

			// The list is changed locally first, and then the whole list is sent as arrays[0].
			currentIllnessList.add(illness);
			Invoker.invoke(
					new Task<List<Illness>, Void>() {

						@Override
						public Void operate(List<Illness>... arrays) {
							IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
							medicalService.updatePatientMedicalHxIllness(patientMedicalHx.getId(), arrays[0], medicalHistoryEditor.getClassName());
							return null;
						}

						@Override
						public String getDescription() {
							return "Thêm tiền sử bệnh...";
						}

						@Override
						public void updateUI(Void data) {
							KindCollectionMedicalHistory itemKind = (KindCollectionMedicalHistory) kindCollectionHx.getSelectedItem();
							// On success the record is fetched again for the spinner's kind, and
							// only then is the dialog dismissed.
							setData(patientId, itemKind.getIndex());

							alertDialog.dismiss();

						}
					}, getContext(), currentIllnessList
					);

		}
	};


	/**
	 * Saves the free text and template code of the other-info view.
	 */
	View.OnClickListener saveListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			final String finalHx = otherInfo.getContent();
			System.out.println("Other info: "+finalHx + "\ncode :"+patientMedicalHx.getOtherInfoTemplateCode());
			// Text with no content is saved as "".
			final String hxOtherInfo = !ValidationUtil.containsText(finalHx) ? "" : finalHx;
			Invoker.invoke(
					new Task<Void, Void>() {

						@Override
						public Void operate(Void... arrays) {
							IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
							// The template code becomes null if no record has been loaded.
							medicalService.updatePatientMedicalHx(patientId, hxOtherInfo, patientMedicalHx==null?null:patientMedicalHx.getOtherInfoTemplateCode());
							return null;
						}

						@Override
						public String getDescription() {
							return "Lưu thông tin khác...";
						}

						@Override
						public void updateUI(Void data) {
							// After saving, the Unspecified view is loaded again.
							setData(patientId, CollectionHx.Unspecified);
						}
					}, getContext()
					);

			// The keyboard is hidden straight after the task is queued, without waiting for the
			// save to finish.
			com.vn.daltenor.commons.UIUtil.hideSoftKeyboard(otherInfo);

		}
	};

	private void createEditorForKind(CollectionHx index,PatientMedicalHx patientMedicalHx){


		// Cleared first, so Unspecified and any unmatched kind leave no editor. Each case hands
		// its editor the record's list for that kind.
		medicalHistoryEditor = null;
		switch (index)
		{
		case PastMajorIllnesses:
			medicalHistoryEditor = new PastMajorIllnessesEditor(getContext(),patientMedicalHx.getPastMajorIllnesses());
			break;

		case PastSurgeryOperation:
			medicalHistoryEditor = new PastSurgeryOperationEditor(getContext(),patientMedicalHx.getPastSurgeryOperation());
			break;

		case FamilyMemberIllnesses:
			medicalHistoryEditor = new FamilyMemberIllnessEditor(getContext(), patientMedicalHx.getFamilyMemberIllnesses());
			break;

		case CurrentIllnesses:
			medicalHistoryEditor = new CurrentIllnessEditor(getContext(), patientMedicalHx.getCurrentIllnesses());
			break;

		default:
			// other kinds have no editor
			break;
		}

		// The list view's layout follows the kind only when a list view already exists.
		if(patientHxListView!=null){
			patientHxListView.setLayout(index);
		}
	}

	/**
	 * Shows the save button and adds an other-info view filled from the record's text and template
	 * code.
	 */
	private void unspecifiedEditor(TextView btn_save ,PatientMedicalHx patientMedicalHx,boolean startViewer){
			btn_save.setVisibility(View.VISIBLE);
			otherInfo = new CollectionMedicalHistoryOtherView(getContext());
			otherInfo.setData(patientMedicalHx.getOtherInfo(), patientMedicalHx.getOtherInfoTemplateCode(), startViewer);
			container.addView(otherInfo,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


    /**
     * Opens an update dialog for one illness, using a new editor prefilled with that illness.
     */
    ActionItem<Illness> illnessEditor = new ActionItem<Illness>("Cập nhật bệnh")
    {
		@Override
		public void run(final Illness data)
		{


			final KindCollectionMedicalHistory kind = (KindCollectionMedicalHistory) kindCollectionHx.getSelectedItem();
			final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // The current editor is detached from any parent before a new editor is built.
            ViewGroup parent = (ViewGroup) medicalHistoryEditor.getParent();
            if (parent != null) {
                parent.removeView(medicalHistoryEditor);
            }

			createEditorForKind(index,patientMedicalHx);
			medicalHistoryEditor.initWith(data);
			builder.setView(medicalHistoryEditor);

			builder.setPositiveButton("Cập nhật", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Writes the dialog's fields into data, then sends the editor's list.
					medicalHistoryEditor.updateValue(data);
					final List<Illness> currentIllnessList = medicalHistoryEditor.getIllnessList();
					Invoker.invoke(
							new Task<List<Illness>, Void>() {

								@Override
								public Void operate(List<Illness>... arrays) {
									IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
									medicalService.updatePatientMedicalHxIllness(patientMedicalHx.getId(), arrays[0], medicalHistoryEditor.getClassName());
									return null;
								}

								@Override
								public String getDescription() {
									return "Cập nhật tiền sử bệnh...";
								}

								@Override
								public void updateUI(Void data) {
									// On success the list view is refreshed from the local list
									// without fetching the record again, unlike the add path.
									updateCollectionHxView(currentIllnessList);
								}
							}, getContext(), currentIllnessList
							);
				}
			});
			builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});

			builder.show();
		}
    };

	/**
	 * Removes the illness from the editor's list, then saves what remains.
	 */
	ActionItem<Illness> illnessDeletor = new ActionItem<Illness>("Xóa bệnh")
    {
		@Override
		public void run(final Illness data)
		{
			final List<Illness> currentIllnessList = medicalHistoryEditor.getIllnessList();
			// The illness is removed by equals before the save, and the list view is refreshed
			// from the local list when the save completes.
			currentIllnessList.remove(data);
			Invoker.invoke(
					new Task<List<Illness>, Void>() {

						@Override
						public Void operate(List<Illness>... arrays) {
							IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
							medicalService.updatePatientMedicalHxIllness(patientMedicalHx.getId(), arrays[0], medicalHistoryEditor.getClassName());
							return null;
						}

						@Override
						public String getDescription() {
							return "Xóa tiền sử bệnh...";
						}

						@Override
						public void updateUI(Void data) {
								updateCollectionHxView(currentIllnessList);
						}
					}, getContext(), currentIllnessList
					);

		}
    };
}
