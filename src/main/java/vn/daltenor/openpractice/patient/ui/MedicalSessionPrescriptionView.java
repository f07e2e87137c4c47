/*
 * Shows a medical session's treatment plan text and its prescription drug list, and lets the user
 * edit the plan and add, change or delete drugs. setData stores the session and calls updateUI,
 * which rebuilds the list and wires the listeners. Every change runs as an Invoker task: it sends
 * the plan and a prescription through IMedicalService.updateTreatmentPlan, reloads the session
 * from IPatientService into medicalSession, then fires a DataEventManager modification event with
 * it. The add and update dialogs share the fields alertDialog and addPrescriptionView with their
 * button listeners, so those listeners act on the dialog most recently opened.
 */
package vn.daltenor.openpractice.patient.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.commons.ActionItem;
import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.iinterface.ICollapseAble;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.EditText;
import com.vn.daltenor.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.IPatientService;
import vn.daltenor.op.service.model.DrugProduct;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.Prescription;
import vn.daltenor.op.service.model.PrescriptionItem;
import vn.daltenor.openpractice.CollapseAbleViews;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.openpractice.util.TextWatcherAdapter;
import vn.daltenor.remoting.core.ServiceFactory;

public class MedicalSessionPrescriptionView extends LinearLayout {
	/**
	 * The session being shown; after every server call it is replaced by the freshly fetched copy,
	 * so later listeners read the latest data.
	 */
	private MedicalSession medicalSession;
	private EditText planText;
	private TextView addPrescription;
	private AddMedicalSessionPrescription addPrescriptionView;
	/**
	 * Stays null on tablets and until setParentView runs; it is handed to the plan editor.
	 */
	ICollapseAble collapseAble;
	private ActionsView containerUpdate;
	String planCurrent = null;
	/**
	 * Holds the add or update dialog most recently created; the positive-button listeners dismiss
	 * whichever is stored here.
	 */
	private AlertDialog alertDialog;
	private MedicalSessionPrescriptionListView prescriptionListView;

	public MedicalSessionPrescriptionView(Context context) {
		super(context);
		removeAllViews();

		LayoutInflater.from(getContext()).inflate(R.layout.medical_session_prescription, this);
	}

	public void setParentView(View parentView) {
		// Collapse behaviour is set up only on non-tablet devices; on tablets collapseAble stays
		// null.
		if (!OPClientUtil.isTabletDevice(getContext())) {
			collapseAble = new CollapseAbleViews(parentView, R.id.topScreenContainer);
			// planText is null until the first updateUI, which applies collapseAble itself, so
			// this works whether it is called before or after setData.
			if (planText != null) {
				planText.setCollapseAble(collapseAble);
			}
		}

	}

	/**
	 * A null session is stored, but the UI already shown is left as it was.
	 */
	public void setData(MedicalSession data) {
		this.medicalSession = data;
		if (medicalSession != null) {
			updateUI();
		}
	}

	private void updateUI() {
		// The list view is recreated on each call, so items from the previous session do not
		// remain.
		LinearLayout container = (LinearLayout) findViewById(R.id.container_prescription_listview);
		container.removeAllViews();
		prescriptionListView = new MedicalSessionPrescriptionListView(getContext());
		container.addView(prescriptionListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		planText = (EditText) findViewById(R.id.plan_medical_session_prescription);
		planText.setCollapseAble(collapseAble);
		addPrescription = (TextView) findViewById(R.id.add_prescription);
		containerUpdate = (ActionsView) findViewById(R.id.action_medical_session_prescription);

		// The save bar starts hidden and is shown only once the plan text differs from the stored
		// plan.
		containerUpdate.setVisibility(View.GONE);
		if (medicalSession.getPrescription() != null) {
			prescriptionListView.setItems(medicalSession.getPrescription().getItems());
		}

		// A long press on an item offers the update and delete actions; returning false for a null
		// item leaves the event unhandled.
		prescriptionListView.setOnItemLongClicked(new ListView.OnItemLongClicked<PrescriptionItem>() {

			@Override
			public boolean longClicked(int index, PrescriptionItem data, View view) {
				if (data != null) {
					List<ActionItem<PrescriptionItem>> actions = Arrays.asList(updatePrescription, deletePrescription);
					UIUtil.showActions(getContext(), view, data, actions);
					return true;
				}
				return false;
			}
		});

		planText.setText(medicalSession.getPlan());
		// planCurrent holds plan text the user had not saved when a drug was added. When the
		// refreshed session rebuilds this view, that text is put back and the save bar is shown.
		// It is cleared, whether or not it differed, so it is restored only once.
		if (planCurrent != null && !planCurrent.equals(medicalSession.getPlan())) {
			planText.setText(planCurrent);
			containerUpdate.setVisibility(View.VISIBLE);
		}
		planCurrent = null;

		planText.addTextChangedListener(new TextWatcherAdapter(planText) {
			@Override
			public void afterTextChanged(Editable s) {
				// Examples: with a stored plan of "A", typing "A" hides the save bar; with no
				// stored plan, an empty field hides it; any other text shows it.
				boolean changed = true;
				final String valueEdit = editText.getText().toString();
				if (medicalSession.getPlan() != null) {
					if (valueEdit.equals(medicalSession.getPlan())) {
						changed = false;
					}
				} else {
					if (ValidationUtil.isNullOrEmpty(editText.getText().toString())) {
						changed = false;
					}
				}
				containerUpdate.setVisibility(changed ? View.VISIBLE : View.GONE);
			}
		});

		addPrescription.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				final Context context = getContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Each add dialog gets a fresh editor with no item; onClickListenerAddDrug later
				// reads the drug, quantity and usage from this field.
				addPrescriptionView = new AddMedicalSessionPrescription(getContext(), null);
				builder.setView(addPrescriptionView);
				builder.setTitle("Thêm thuốc vào toa");
				// Real handler is attached in onShow so the dialog stays open when validation fails
				builder.setPositiveButton("Thêm", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UIUtil.hideSoftKeyboard(addPrescriptionView);
					}
				});

				builder.setCancelable(true);
				alertDialog = builder.create();
				DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						// The button exists only once the dialog is shown. With this listener in
						// place, the dialog is not dismissed on its own; onClickListenerAddDrug
						// dismisses it after its checks pass.
						Button addButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						addButton.setOnClickListener(onClickListenerAddDrug);
					}
				};
				alertDialog.setOnShowListener(onShowListener);
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						UIUtil.hideSoftKeyboard(addPrescriptionView);
					}
				});

				alertDialog.show();

			}
		});

		containerUpdate.setSaveClickListener(saveOnClickListener);
		// Cancel puts back the stored plan, or an empty field when there is none, and hides the
		// save bar.
		containerUpdate.setCancelClickListener(new OnClickListener() {
			public void onClick(View v) {
				planText.setText("");
				if (medicalSession.getPlan() != null) {
					planText.setText(medicalSession.getPlan().toString());
				}
				UIUtil.hideSoftKeyboard(planText);
				planText.clearFocus();
				containerUpdate.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Sends the typed plan together with the session's current prescription, first attaching an
	 * empty Prescription when the session has none, and then reloads the session.
	 */
	View.OnClickListener saveOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UIUtil.hideSoftKeyboard(planText);
			Invoker.invoke(new Task<MedicalSession, Void>() {

				@Override
				public Void operate(MedicalSession... inputs) {
					IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
					if(medicalSession.getPrescription() == null){
						medicalSession.setPrescription(new Prescription());
					}
					medicalService.updateTreatmentPlan(medicalSession.getId(), planText.getText().toString(),medicalSession.getPrescription());

					// The reloaded session replaces the field, so the event below and later edits
					// see what the server now holds.
					medicalSession = ServiceFactory.get(IPatientService.class)
							.getMedicalSessionById(medicalSession.getId());

					return null;
				}

				@Override
				public void updateUI(Void output) {
					containerUpdate.setVisibility(View.GONE);
					planText.clearFocus();
					
					
					DataEventManager.fireModificationEvent(medicalSession, null);
				}
			}, getContext(), new MedicalSession[] { medicalSession });
		}
	};

	/**
	 * Checks run in order: a drug must be chosen, the quantity must not be -1, and the drug must
	 * not already be in the prescription. Any failure shows a message and leaves the dialog open.
	 */
	View.OnClickListener onClickListenerAddDrug = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			UIUtil.hideSoftKeyboard(addPrescriptionView);
			final DrugProduct drug = addPrescriptionView.getDrugProduct();
			if (drug == null) {
				vn.daltenor.openpractice.util.UIUtil.showText("Nhập tên thuốc", getContext());
			} else {
				final float quantity = addPrescriptionView.getQuantity();
				if (quantity == -1) {
					vn.daltenor.openpractice.util.UIUtil.showText("Nhập số lượng thuốc", getContext());
				} else {
					final String desUsage = addPrescriptionView.getDesUsage();
					if (medicalSession.getPrescription() != null) {
						for (PrescriptionItem prescriptionItem : medicalSession.getPrescription().getItems()) {
							// Drugs are matched with equals; a match stops here without sending
							// anything.
							if (prescriptionItem.getDrug().equals(drug)) {
								vn.daltenor.openpractice.util.UIUtil.showText(drug.getName() + " đã có trong toa." + "Vui lòng chọn thuốc khác.",
										getContext());
								return;
							}
						}
					}
					// The dialog is dismissed only after every check has passed.
					alertDialog.dismiss();
					Invoker.invoke(new Task<MedicalSession, Void>() {

						// A new Prescription is built instead of changing the session's own one.
						List<PrescriptionItem> prescriptionItems = new ArrayList<PrescriptionItem>();
						PrescriptionItem prescriptionItem = new PrescriptionItem();
						final Prescription prescription = new Prescription();

						@Override
						public Void operate(MedicalSession... inputs) {
							prescriptionItem.setDrug(drug);
							prescriptionItem.setGuide(desUsage);
							prescriptionItem.setQuantity(quantity);
							
							
							prescriptionItems.add(prescriptionItem);
							if (medicalSession.getPrescription() != null) {
								// Inserting at index 1 after the single new item puts the new drug
								// first; for example, existing items [X, Y] become [new, X, Y].
								prescriptionItems.addAll(1, medicalSession.getPrescription().getItems());
							}
							prescription.setItems(prescriptionItems);
							IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
							// The stored plan is sent rather than the typed text, so unsaved plan
							// edits are kept out of this call; updateUI keeps them in planCurrent
							// instead.
							medicalService.updateTreatmentPlan(medicalSession.getId(), medicalSession.getPlan(),
									prescription);
		
							medicalSession = ServiceFactory.get(IPatientService.class).getMedicalSessionById(
									medicalSession.getId());

							return null;
						}

						@Override
						public void updateUI(Void output) {
							// Keeps the typed plan text so the rebuilt view can put it back and
							// show the save bar.
							planCurrent = planText.getText().toString();
							planText.clearFocus();
							DataEventManager.fireModificationEvent(medicalSession, null);
						}
					}, getContext(), new MedicalSession[] { medicalSession });
				}
			}
		}

	};

	/**
	 * Matches by drug id compared with ==, not by equals.
	 */
	private boolean existDrug(DrugProduct drug, List<PrescriptionItem> list) {
		for (PrescriptionItem item : list) {
			if (item.getDrug().getId() == drug.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The item picked for update; onClickListenerPrescriptionUpdate removes it from the list
	 * before adding the edited item.
	 */
	private PrescriptionItem prescriptionItemRemove;

	/**
	 * Removes the item from the session's own Prescription object in place, then sends that
	 * prescription with the stored plan and reloads the session.
	 */
	ActionItem<PrescriptionItem> deletePrescription = new ActionItem<PrescriptionItem>("Xóa thuốc") {

		@Override
		public void run(final PrescriptionItem prescriptionItem) {
			if (prescriptionItem != null) {
				Invoker.invoke(new Task<MedicalSession, Void>() {

					// The prescription is captured when the task is created, before operate
					// changes it.
					final Prescription prescriptionDelete = medicalSession.getPrescription();

					@Override
					public Void operate(MedicalSession... inputs) {
						
						prescriptionDelete.getItems().remove(prescriptionItem);
						IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
						medicalService.updateTreatmentPlan(medicalSession.getId(),
								medicalSession.getPlan(), prescriptionDelete);
						
						medicalSession = ServiceFactory.get(IPatientService.class).getMedicalSessionById(
								medicalSession.getId());

						return null;
					}

					@Override
					public void updateUI(Void output) {
						DataEventManager.fireModificationEvent(medicalSession, null);
					}
				}, getContext(), new MedicalSession[] { medicalSession });
			}
		}
	};

	ActionItem<PrescriptionItem> updatePrescription = new ActionItem<PrescriptionItem>("Cập nhật toa thuốc") {

		@Override
		public void run(PrescriptionItem data) {
			// Remembered so the original entry can be swapped for the edited one.
			prescriptionItemRemove = data;
			Context context = getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The editor is prefilled with the chosen item; its positive button is rewired in
			// onShow, the same way as in the add dialog.
			addPrescriptionView = new AddMedicalSessionPrescription(getContext(), data);
			builder.setView(addPrescriptionView);
			builder.setTitle("Cập nhật thuốc vào toa");
			builder.setPositiveButton("Cập nhật toa thuốc", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					UIUtil.hideSoftKeyboard(addPrescriptionView);
				}
			});

			builder.setCancelable(true);

			alertDialog = builder.create();

			DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					Button addButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					addButton.setOnClickListener(onClickListenerPrescriptionUpdate);

				}
			};

			alertDialog.setOnShowListener(onShowListener);
			alertDialog.show();
		}
	};

	/**
	 * Only the quantity is checked. A null result from the editor does nothing and leaves the
	 * dialog open.
	 */
	View.OnClickListener onClickListenerPrescriptionUpdate = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			UIUtil.hideSoftKeyboard(addPrescriptionView);
			final PrescriptionItem dataUpdate = addPrescriptionView.getPrescription();
			if (dataUpdate != null) {
				if (dataUpdate.getQuantity() == -1) {
					vn.daltenor.openpractice.util.UIUtil.showText("Nhập số lượng thuốc", getContext());
				} else {
					alertDialog.dismiss();
					Invoker.invoke(new Task<MedicalSession, Void>() {
						@Override
						public Void operate(MedicalSession... inputs) {

							if (medicalSession.getPrescription() != null) {
								Prescription prescriptionUpdate = medicalSession.getPrescription();
								// The original is removed from the list and the edited item is
								// appended, so an updated drug moves to the end; for example,
								// updating X in [X, Y, Z] gives [Y, Z, X'].
								prescriptionUpdate.getItems().remove(prescriptionItemRemove);
								prescriptionUpdate.getItems().add(dataUpdate);
								IMedicalService medicalService = ServiceFactory.get(IMedicalService.class);
								medicalService.updateTreatmentPlan(medicalSession.getId(), medicalSession.getPlan(),
										prescriptionUpdate);
								
								// Nothing is sent or reloaded when the session has no
								// prescription, and the event below then carries the unchanged
								// session.
								medicalSession = ServiceFactory.get(IPatientService.class).getMedicalSessionById(
										medicalSession.getId());
							}

							return null;
						}

						@Override
						public void updateUI(Void output) {
							DataEventManager.fireModificationEvent(medicalSession, null);
						}
					}, getContext(), new MedicalSession[] { medicalSession });
				}
			}
		}
	};

}
