/*
 * Shows a patient's allergies and lets the user add, edit or delete them through dialogs and
 * long-press actions. setData stores the patient and calls updateUI, which rebuilds the list from
 * patient.getAllergies(). Add and edit dialogs both wrap an AllergyEditorView, and each one
 * reassigns the shared alertDialog and allergyEditorView fields that the positive-button handlers
 * read. Each change runs as an Invoker task that edits the patient's own allergy list in place,
 * creates unknown allergies first, sends the whole list through updatePatientAllergies, and fires
 * a modification event for the patient.
 */
package vn.daltenor.openpractice.patient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.commons.ActionItem;
import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.ListView;

import java.util.Arrays;
import java.util.List;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.model.Allergy;
import vn.daltenor.op.service.model.Patient;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.remoting.core.ServiceFactory;

public class AllergiesView extends LinearLayout {
	private TextView addAllergyButton;
	private LinearLayout container;
	/**
	 * Set by setData; updateUI and every task read it, so setData must run before the view is
	 * shown.
	 */
	private Patient patient;
	/**
	 * Holds the most recently opened dialog, whether it is the add or the edit dialog; the button
	 * handlers dismiss whichever is stored here.
	 */
	private AlertDialog alertDialog;

	/**
	 * The editor inside the open dialog; it is replaced each time a dialog opens.
	 */
	private AllergyEditorView allergyEditorView;
	
	public AllergiesView(Context context) {
		super(context);

		this.removeAllViews();
		LayoutInflater.from(getContext()).inflate(R.layout.allergy_view,
				this);
	}

	public void setData(Patient patient) {
		this.patient = patient;
		
		updateUI();
	}
	
	/**
	 * Can be called again to refresh: the old list view is removed and a new one is built from the
	 * patient's current allergies.
	 */
	public void updateUI() {
		container = (LinearLayout)findViewById(R.id.container_allergies_item);
		container.removeAllViews();
		
		addAllergyButton = (TextView) findViewById(R.id.btn_add_allergy);
		addAllergyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Context context = getContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// A null allergy opens the editor empty, for adding.
				allergyEditorView = new AllergyEditorView(context, null);
				builder.setView(allergyEditorView);
				builder.setTitle("Dị ứng");

				builder.setPositiveButton("Thêm", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UIUtil.hideSoftKeyboard(allergyEditorView);
					}
				});

				builder.setCancelable(true);

				alertDialog = builder.create();

				// Replace the positive button's handler so the dialog stays open on invalid input
				DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
					@Override
					public void onShow(final DialogInterface dl) {
						final Button addButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
						addButton.setOnClickListener(onClickListener);
					}
				};

				alertDialog.setOnShowListener(onShowListener);
				alertDialog.show();
			}
		});
		
		AllergriesListView allergyListView = new AllergriesListView(getContext());
		allergyListView.setItems(patient.getAllergies());
		allergyListView.setOnItemLongClicked(new ListView.OnItemLongClicked<Allergy>() {

			@Override
			public boolean longClicked(int position, Allergy data, View view) {
				// Each long press offers the same two actions, update and delete, applied to the
				// pressed allergy.
				List<ActionItem<Allergy>> actions = Arrays.asList(allergyEditor, allergyDeletor);
				
				UIUtil.showActions(getContext(), view, data, actions);
				return true;
			}
		});
		container.addView(allergyListView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	
	/**
	 * Handles the add dialog's positive button. An empty or missing name keeps the dialog open and
	 * shows a hint; otherwise the dialog closes and the task below runs.
	 */
	android.view.View.OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(final View arg0) {
			final Allergy data = allergyEditorView.getAllergy();
			if (data != null && ValidationUtil.containsText(data.getName())) {
				UIUtil.hideSoftKeyboard(allergyEditorView);
				alertDialog.dismiss();
				Invoker.invoke(new Task<Void, Allergy>() {

					@SuppressWarnings("unchecked")
					@Override
					public Allergy operate(Void... inputs) {
						IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
						
						Allergy newAllergy = ensurePersistedAllergy(data);
						// The match is by id, so choosing an allergy the patient already has adds
						// nothing and sends no update.
						if (!isExisted(newAllergy)) {
							List<Allergy> allergies = patient.getAllergies();
							allergies.add(newAllergy);						
							
							medicalService.updatePatientAllergies(patient.getId(),
																  allergies);
						}
						return null;
					}
					
					@Override
					public void updateUI(Allergy output) {
						// Receives the Allergy returned by operate, which is always null here; the
						// event just tells listeners that the patient changed.
						DataEventManager.fireModificationEvent(patient, null);
					}
				}, (Activity)getContext(), (Void)null);
			} else {
				vn.daltenor.openpractice.util.UIUtil.showText("Nhập tên dị ứng", getContext());
			}
		}
	};

	/**
	 * Opens the edit dialog for the long-pressed allergy, with its name and type pre-filled.
	 */
	ActionItem<Allergy> allergyEditor = new ActionItem<Allergy>("Cập nhật dị ứng") {

		@Override
		public void run(final Allergy value) {
			Context context = getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			allergyEditorView = new AllergyEditorView(AllergiesView.this.getContext(), value);
			builder.setView(allergyEditorView);
			builder.setTitle("Cập nhật dị ứng");

			DialogInterface.OnClickListener onClickListenerUpdate = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};
			
			builder.setPositiveButton("Cập nhật", onClickListenerUpdate);
			builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setCancelable(true);
			alertDialog = builder.create();
			
			// Stores the allergy being edited in the shared listener; its task reads it back
			// through getData to remove that entry.
			onShowListener.setData(value);
			alertDialog.setOnShowListener(onShowListener);
			alertDialog.show();
		}
	};
	
	/**
	 * Shared by every edit dialog; like the add dialog, it replaces the positive button's handler
	 * when the dialog is shown, so validation can keep the dialog open.
	 */
	OnShowListenerImplement<Allergy> onShowListener = new OnShowListenerImplement<Allergy>() {
		
		@Override
		public void onShow(DialogInterface dl) {
			final Button addButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Allergy data = allergyEditorView.getAllergy();
					if (data != null && ValidationUtil.containsText(data.getName())) {
						UIUtil.hideSoftKeyboard(allergyEditorView);
						alertDialog.dismiss();
						
						Invoker.invoke(new Task<Void, Allergy>() {

							@SuppressWarnings("unchecked")
							@Override
							public Allergy operate(Void... inputs) {
								IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
								
								// Drop the edited allergy before adding its replacement
								List<Allergy> allergies = patient.getAllergies();								
								// List.remove matches by equals and not by id; if no element
								// matches, nothing is removed.
								allergies.remove(getData());
								
								Allergy newAllergy = ensurePersistedAllergy(data);
								if (!isExisted(newAllergy)) {
									allergies.add(newAllergy);						
								}
								// Sent either way, so an edit into an allergy the patient already
								// has still drops the edited one on the server too.
								medicalService.updatePatientAllergies(patient.getId(),
																	  allergies);
								return null;
							}
							
							@Override
							public void updateUI(Allergy output) {
								DataEventManager.fireModificationEvent(patient, null);
							}

							@Override
							public String getDescription() {
								return "Cập nhật dị ứng...";
							}
						}, (Activity)getContext(), (Void)null);
					} else {
						vn.daltenor.openpractice.util.UIUtil.showText("Nhập tên dị ứng", getContext());
					}
				}
			});
		}
	};

	/**
	 * Removes the allergy by equality from the patient's list and sends the reduced list without
	 * asking for confirmation.
	 */
	ActionItem<Allergy> allergyDeletor = new ActionItem<Allergy>("Xóa dị ứng") {

		@Override
		public void run(final Allergy data) {
			
			Invoker.invoke(new Task<Void, Allergy>() {

				@Override
				public Allergy operate(Void... inputs) {
					IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
					
					List<Allergy> allAllergies = patient.getAllergies();
					
					allAllergies.remove(data);
					medicalService.updatePatientAllergies(patient.getId(),
														  allAllergies);
					return null;
				}

				@Override
				public String getDescription() {
					return "Xóa dị ứng...";
				}
				
				@Override
				public void updateUI(Allergy output) {
					DataEventManager.fireModificationEvent(patient, null);
				}
			}, (Activity)getContext(), (Void)null);
		}
	};
	
	// Allergies without a valid id are created on the server and added to the reference data
	private Allergy ensurePersistedAllergy(Allergy allergy) {
		// Any id of zero or less counts as unsaved; getAllergy in AllergyEditorView sets id 0 for
		// new or retyped allergies.
		if (allergy.getId() <= 0) {
			IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
			allergy.setId(0);

			// The server assigns the id, and the stored allergy is fetched back so the list holds
			// the server's copy, which is also added to the autocomplete's reference data.
			int id = medicalService.addAllergy(allergy);
			Allergy createdAllergy = medicalService.getAllergyById(id);
			ReferenceData.getAllergies().add(createdAllergy);
			return createdAllergy;
		}
		return allergy;
	}
	
	/**
	 * Compares ids only, so a newly created allergy with a fresh id never counts as a duplicate.
	 */
	private boolean isExisted(Allergy allergy) {
		for (Allergy item : patient.getAllergies()) {
			if (item.getId() == allergy.getId()) {
				return true;
			}
		}
		return false;
	}
}
