/*
 * Shows a medical session's lab values and its server-calculated values as two collapsible
 * sections, and lets the user add, edit and delete lab values. setData stores the session and
 * calls getLabValue, which fetches calculated values through Invoker and then rebuilds the list
 * through createListView. setData must run before any click or action handler, since they all read
 * medicalSession. Each add, edit or delete sends its change to IMedicalService inside a Task and
 * then fires a modification event on the session instead of editing the displayed list. The
 * alertDialog and addLabValueItemView fields are shared between the dialog builders and their
 * button listeners.
 */
package vn.daltenor.openpractice.patient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vn.daltenor.commons.ActionItem;
import com.vn.daltenor.commons.UIUtil;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.ListView;
import com.vn.daltenor.widget.SectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.commons.data.event.DataEventManager;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.model.BaseMedicalValue;
import vn.daltenor.op.service.model.CalculatedMedicalValue;
import vn.daltenor.op.service.model.CalculationSpecification;
import vn.daltenor.op.service.model.LabValue;
import vn.daltenor.op.service.model.MedicalServiceCategory;
import vn.daltenor.op.service.model.MedicalSession;
import vn.daltenor.op.service.model.MedicalValueSchema;
import vn.daltenor.op.service.model.MedicalValueStatus;
import vn.daltenor.op.service.model.ValueType;
import vn.daltenor.openpractice.BaseFragmentActivity;
import vn.daltenor.openpractice.R;
import vn.daltenor.openpractice.ReferenceData;
import vn.daltenor.openpractice.TemplateContentEditor;
import vn.daltenor.openpractice.TemplateContentEditorActivity;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.remoting.core.ServiceFactory;

public class LabValuesView extends LinearLayout {
	/**
	 * RELATED_LAB_VALUE keys the extra bundle that labValueEditor attaches when opening the memo
	 * editor; MEDICAL_SESSION and LAB_VALUE_ID key the serialized session and the lab value id
	 * inside that bundle.
	 */
	public static final String MEDICAL_SESSION = "medicalSession";
	public static final String RELATED_LAB_VALUE = "relatedLabValue";
	public static final String LAB_VALUE_ID = "labValueId";
	private SectionListView<BaseMedicalValue> sectionListView;
	private MedicalSession medicalSession;

	private TextView addButton;
	/**
	 * Editor of the add dialog, rebuilt on every add-button click and read by onClickListenerAdd,
	 * so it only refers to the latest add dialog.
	 */
	private LabValueItemEditorView addLabValueItemView;
	/**
	 * Holds whichever add or edit dialog was created last; the show and click listeners reach
	 * their dialog through this field to fetch its positive button or dismiss it.
	 */
	private AlertDialog alertDialog;

	ProgressBar progressBar;
	/**
	 * Shows progressBar while getLabValue's task runs and hides it afterwards; info messages are
	 * ignored. The other tasks in this class pass the Activity instead.
	 */
	IProgressWatcher progressWatcher;

	public LabValuesView(Context context) {
		super(context);
		// The layout is inflated with this view as its root, so existing children are cleared
		// first.
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(R.layout.lab_value_view,
				this);
		progressBar= (ProgressBar)findViewById(R.id.progress_bar_lab_value);
		progressWatcher= new IProgressWatcher() {

			@Override
			public void onTaskEnds() {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onTaskBegins() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onInfo(String msg) {
				
			}
		};
		addButton = (TextView) this.findViewById(R.id.addLabValueButton);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Context context = getContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				// Built with a null value each time, so every add dialog starts blank.
				addLabValueItemView = new LabValueItemEditorView(getContext(),
						null);
				builder.setView(addLabValueItemView);

				builder.setTitle("Thêm cận lâm sàng");
				// The positive button gets an empty handler here only so that it exists; its real
				// listener is swapped in once the dialog is shown, because AlertDialog's own
				// button handling would dismiss the dialog even when validation fails.
				builder.setPositiveButton("Thêm",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				builder.setNegativeButton("Hủy",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Hides the keyboard before the negative button closes the dialog.
								UIUtil.hideSoftKeyboard(addLabValueItemView);
							}
						});
				builder.setCancelable(true);
				alertDialog = builder.create();
				// getButton only returns the button after the dialog is shown, hence the swap
				// happens in the show listener.
				alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dl) {
						Button addButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

						addButton.setOnClickListener(onClickListenerAdd);
					}
				});
				alertDialog.show();
			}
		});
	}

	public void setData(final MedicalSession medicalSession) {
		this.medicalSession = medicalSession;
		// Any change to the session reloads both sections.
		updateUI();
	}

	/**
	 * Returns the schema hint only for Number, Enum and EnumWithNumber schemas; an unknown code or
	 * any other type, such as Memo, gives an empty string.
	 */
	private String getHint(String code) {
		final MedicalValueSchema medicalValueSchema = ReferenceData
				.findMedicalValueSchemaByCode(code);
		if (medicalValueSchema == null) {
			return "";
		} else if (medicalValueSchema.getType() == ValueType.Number
				|| medicalValueSchema.getType() == ValueType.Enum
				|| medicalValueSchema.getType() == ValueType.EnumWithNumber) {
			return medicalValueSchema.getHint();
		}
		return "";
	}

	private void getLabValue() {
		// A fresh section list is built on each load and handed to a newly created list view.
		final List<SectionListView.Section<BaseMedicalValue>> listSection = new ArrayList<SectionListView.Section<BaseMedicalValue>>();

		Invoker.invoke(new Task<Integer, List<CalculatedMedicalValue>>() {

			@Override
			public List<CalculatedMedicalValue> operate(Integer... inputs) {
				IMedicalService medicalService = ServiceFactory
						.get(IMedicalService.class);

				// inputs[0] is the session id passed as the last argument of Invoker.invoke.
				return medicalService.getCalculatedValues(inputs[0]);
			}

			@Override
			public void updateUI(List<CalculatedMedicalValue> output) {
				SectionListView.Section<BaseMedicalValue> sectionLabValue = new SectionListView.Section<>();
				sectionLabValue.setItems(new ArrayList<BaseMedicalValue>());
				// Lab values come from the session object, not from the service call; a null list
				// leaves this section empty but still shown.
				final List<LabValue> labValues = medicalSession.getLabValues();
				sectionLabValue.setTitle("Cận lâm sàng");
				if (labValues != null) {
					sectionLabValue.getItems().addAll(labValues);
				}
				sectionLabValue.setOpenned(true);
				listSection.add(sectionLabValue);

				SectionListView.Section<BaseMedicalValue> sectionCalculateValues = new SectionListView.Section<>();
				sectionCalculateValues
						.setItems(new ArrayList<BaseMedicalValue>());
				sectionCalculateValues.setTitle("Tính toán tự động");
				if (output != null) {

					// Sorts the service output in place by calculation display name; when either
					// code has no calculation specification the pair is treated as equal.
					Collections.sort(output, new Comparator<BaseMedicalValue>() {

						@Override
						public int compare(BaseMedicalValue lhs, BaseMedicalValue rhs) {
							final CalculationSpecification s1 = ReferenceData
									.getCalculationSpecByKey(lhs.getCode());
							final CalculationSpecification s2 = ReferenceData
									.getCalculationSpecByKey(rhs.getCode());

							if (s1 != null && s2 != null) {
								return s1.getDisplayName().compareTo(
										s2.getDisplayName());
							} else {
								return 0;
							}
						}

					});

					sectionCalculateValues.getItems().addAll(output);
				}
				sectionCalculateValues.setOpenned(true);
				listSection.add(sectionCalculateValues);

				// The list view is recreated before the sections are set, so each load replaces
				// the previous one.
				createListView();
				sectionListView.setSections(listSection);
			}

			public String getDescription() {
				return "Tải giá trị tính toán tự động...";
			}
		}, progressWatcher, medicalSession.getId());

	}

	private void createListView() {
		sectionListView = new SectionListView<BaseMedicalValue>(getContext()) {

			@Override
			public void initItemView(View view, BaseMedicalValue data, int position) {

				final ImageView icon = (ImageView) view
						.findViewById(R.id.lab_value_icon);
				final TextView name = (TextView) view
						.findViewById(R.id.name_medical_session_detail_labvalues);
				final TextView hint = (TextView) view
						.findViewById(R.id.reference_data_medical_session_detail_labvalues);
				if (data != null) {
					MedicalValueSchema medicalValueSchema = ReferenceData
							.findMedicalValueSchemaByCode(data.getCode());

					// Without a schema the row keeps its inflated layout, with no text or icon
					// set.
					if (medicalValueSchema == null) {
						return;
					}

					String value = OPClientUtil.formatMedicalValue(data);
					String displayValue = medicalValueSchema.getName();

					// The value is HTML-escaped before being wrapped in bold tags, so characters
					// like < in it display literally.
					value = StringEscapeUtils.escapeHtml(value);

					// Example: schema name "Glucose" with value "5.6" gives "Glucose: <b>5.6</b>";
					// an empty value shows the name alone.
					name.setText(Html.fromHtml(displayValue
							+ (ValidationUtil.containsText(value) ? ": <b>" + value
									+ "</b>" : "")));
					String hintText = medicalValueSchema.getHint();

					hint.setVisibility(View.GONE);

					int iconResourceId = 0;

					// Calculated values get the calculator icon and a hint filtered through
					// getHint, while lab values keep the schema hint of any type and an icon
					// chosen by service category.
					if (data instanceof CalculatedMedicalValue) {
						iconResourceId = R.drawable.calculator;
						hintText = getHint(data.getCode());
					} else {
						iconResourceId = getCategoryResourceId(medicalValueSchema
								.getMedicalServiceCategory());
					}

					icon.setImageResource(iconResourceId);
					if (!ValidationUtil.containsText(hintText)) {
						hint.setVisibility(View.GONE);
					} else {
						hint.setVisibility(View.VISIBLE);
						hint.setText("Giá trị tham chiếu: " + hintText);
					}

				}

			}

			@Override
			public View createItemView(BaseMedicalValue data, int position) {
				return LayoutInflater.from(getContext())
						.inflate(R.layout.lab_value_item, null);
			}

			@Override
			public void initHeaderView(View view,
					Section<BaseMedicalValue> data, int position) {
				final TextView title = (TextView) view
						.findViewById(R.id.title_group_header_lab_value);
				title.setText(data.getTitle());

				final LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.image_header_lab_value);

				final ImageView imageOpen = (ImageView) view
						.findViewById(R.id.lab_value_header_icon_open);
				final ImageView imageClose = (ImageView) view
						.findViewById(R.id.lab_value_header_icon_close);
				// Exactly one of the open and close icons is visible, following the section's open
				// state.
				imageClose.setVisibility(data.isOpenned() ? View.GONE
						: View.VISIBLE);
				imageOpen.setVisibility(data.isOpenned() ? View.VISIBLE
						: View.GONE);
				final View containerView = view
						.findViewById(R.id.container_header_view_lab_value);
				// The header's container is shown only while the section is collapsed.
				containerView.setVisibility(!data.isOpenned() ? View.VISIBLE
						: View.GONE);

			}

			@Override
			public View createSectionHeaderView(
					Section<BaseMedicalValue> data, int position) {
				return LayoutInflater.from(
						getContext()).inflate(R.layout.header_group_lab_value,
						null);
			}

		};
		sectionListView.setDeviderHeight(0);
		final LinearLayout containerLabValues = (LinearLayout) findViewById(R.id.container_lab_value_listview);
		// Clears the container so that only the newly built list view remains in it.
		containerLabValues.removeAllViews();
		sectionListView.setOnItemClicked(new ListView.OnItemClicked<Object>() {

			@Override
			public void clicked(int index, Object data) {
				// A header click flips the section's open state and redraws the list; clicks on
				// calculated values fall through both branches and do nothing.
				if (data instanceof SectionListView.Section<?>) { // click header

					final SectionListView.Section<BaseMedicalValue> section = (SectionListView.Section<BaseMedicalValue>) data;
					section.setOpenned(!section.isOpenned());
					sectionListView.notifyChanged();

				} else if (data instanceof LabValue) {
					final LabValue labValue = (LabValue) data;
					final MedicalValueSchema medicalValueSchema = ReferenceData
							.findMedicalValueSchemaByCode(labValue.getCode());
					if (medicalValueSchema == null) {
						return;
					}

					// Memo values open the template editor activity; the cast requires this view
					// to be hosted in a BaseFragmentActivity.
					if (medicalValueSchema.getType() == ValueType.Memo) {
						final Intent intent = new Intent(getContext(),
								TemplateContentEditorActivity.class);
						final Bundle bundle = new Bundle();
						bundle.putInt(TemplateContentEditor.SESSION_ID, medicalSession.getId());
						bundle.putString(TemplateContentEditorActivity.SCHEMA_CODE,
								medicalValueSchema.getCode());
						bundle.putString(TemplateContentEditor.VALUE,
								labValue.getMemoValue());
						bundle.putString(TemplateContentEditorActivity.TITLE,
								medicalValueSchema.getName());
						// Zoom is allowed when opened by a plain click, while the edit action
						// opens the same editor with zoom disabled.
						bundle.putBoolean(TemplateContentEditor.CAN_ZOOM, true);

						intent.putExtra(TemplateContentEditorActivity.BUNDLE, bundle);

						((BaseFragmentActivity) getContext())
								.startActivity(intent);
					} else if (medicalValueSchema.getType() == ValueType.Composite) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								getContext());
						builder.setTitle("Kết quả "
								+ medicalValueSchema.getName());

						final LabValueListView labValueListView = new LabValueListView(
								getContext());
						final List<BaseMedicalValue> childLabValues = OPClientUtil
								.constructCompositeChildItems(labValue,
										medicalValueSchema, true);
						// A composite value with no child items opens no dialog.
						if (childLabValues.size() == 0) {
							return;
						}
						labValueListView.setItems(childLabValues);
						builder.setView(labValueListView);
						final AlertDialog compositeValuesDialog = builder
								.create();

						compositeValuesDialog.show();
					}

				}
			}
		});

		sectionListView
				.setOnItemLongClicked(new ListView.OnItemLongClicked<Object>() {

					@Override
					public boolean longClicked(int index, Object data, View view) {
						// Long clicks are reported as handled for every item except a lab value
						// whose code has no schema.
						boolean result = true;
						if (data instanceof LabValue) {
							final LabValue labValue = (LabValue) data;
							final MedicalValueSchema medicalValueSchema = ReferenceData
									.findMedicalValueSchemaByCode(labValue
											.getCode());
							if (medicalValueSchema == null) {
								return false;
							}

							final List<ActionItem<LabValue>> actions = new ArrayList<ActionItem<LabValue>>();

							// Example: a Number value formatted as "5" gives the menu [update,
							// delete value, delete], while an empty value gives [update, delete].
							String value = OPClientUtil.formatMedicalValue(labValue);
							if (ValidationUtil.isNullOrEmpty(value)) {
								actions.add(labValueDeletor);
							} else {
								actions.add(labValueDeletorValue);
								actions.add(labValueDeletor);
							}

							if (medicalValueSchema.getType() != ValueType.Composite) {
								// Inserted at index 0 so that update heads the menu; Composite
								// values never get it.
								actions.add(0, labValueEditor);
							}

							UIUtil.showActions(getContext(), view,
									labValue, actions);
						}

						return result;
					}
				});
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		sectionListView.setLayoutParams(layoutParams);
		containerLabValues.addView(sectionListView, layoutParams);
	}

	/**
	 * Maps a service category to its icon drawable; any category not listed yields 0.
	 */
	public static int getCategoryResourceId(MedicalServiceCategory category) {
		int imageResourceId = 0;
		switch (category) {
		case MedicalTest:
			imageResourceId = R.drawable.medicaltest;
			break;
		case Examination:
			imageResourceId = R.drawable.examination;
			break;
		case Nursing:
			imageResourceId = R.drawable.nursing;
			break;
		case XRay:
			imageResourceId = R.drawable.xray;
			break;
		case UltraSound:
			imageResourceId = R.drawable.ultrasound;
			break;
		case Endo:
			imageResourceId = R.drawable.endo;
			break;
		}
		return imageResourceId;
	}

	/**
	 * Handles the add dialog's positive button: asks for a name when no lab value is built, asks
	 * for a value when validation fails, rejects duplicates, and otherwise saves and closes the
	 * dialog.
	 */
	OnClickListener onClickListenerAdd = new OnClickListener() {

		@Override
		public void onClick(View v) {
			UIUtil.hideSoftKeyboard(addLabValueItemView);
			final LabValue labValue = addLabValueItemView.getLabValue();
			// The dialog stays open here so the user can correct the entry.
			if (labValue == null) {
				vn.daltenor.openpractice.util.UIUtil
						.showText(
								"Nhập tên cho cận lâm sàng",
								getContext());
			} else {
				if (addLabValueItemView.isValidValue()) {
					labValue.setStatus(MedicalValueStatus.ValueProvided);

					List<LabValue> currentLabValues = medicalSession
							.getLabValues();
					// A session with no lab values yet gets an empty list, which the first one
					// joins.
					if (currentLabValues == null) {
						currentLabValues = new ArrayList<LabValue>();
						medicalSession.setLabValues(currentLabValues);
					}
					// Duplicates are found by comparing schema names: adding a value whose schema
					// is named "Glucose" to a session already holding a "Glucose" value shows a
					// message and leaves the dialog open.
					for (LabValue item : currentLabValues) {
						MedicalValueSchema currentMedicalValueSchema = ReferenceData
								.findMedicalValueSchemaByCode(item.getCode());
						String currentValue = currentMedicalValueSchema
								.getName();

						MedicalValueSchema medicalValueSchema = ReferenceData
								.findMedicalValueSchemaByCode(labValue
										.getCode());
						String value = medicalValueSchema.getName();

						if (currentValue.equals(value)) {
							vn.daltenor.openpractice.util.UIUtil
									.showText(
											currentValue
													+ " đã có trong danh sách",
											getContext());
							return;
						}
					}
					// The dialog is dismissed only after every check has passed.
					alertDialog.dismiss();

					final Task<Void, LabValue> task = new Task<Void, LabValue>() {

						@Override
						public LabValue operate(Void... inputs) {
							List<LabValue> labValues = medicalSession.getLabValues();
							// A copy of the session list plus the new value is sent as the full
							// list; the session's own list is not changed here.
							List<LabValue> save = new ArrayList<LabValue>(labValues);
							if (labValue != null) {
								save.add(labValue);
							}

							final IMedicalService medicalService = ServiceFactory
									.get(IMedicalService.class);
							medicalService.updateLabValues(medicalSession.getId(), save);

							return null;
						}

						@SuppressWarnings("unchecked")
						public String getDescription() {
							return "Cập nhật cận lâm sàng...";
						}

						@Override
						public void updateUI(LabValue output) {
							// Saving only fires a modification event on the session; the view is
							// not rebuilt directly here.
							DataEventManager.fireModificationEvent(medicalSession, null);
						}

					};
					// The cast requires the hosting context to be an Activity.
					Invoker.invoke(task, (Activity) getContext(),
							new Void[] { null });
				} else {
					vn.daltenor.openpractice.util.UIUtil
							.showText(
									"Nhập giá trị cho cận lâm sàng",
									getContext());
				}
			}
		}
	};

	/**
	 * Edits a lab value: Memo values open the template editor activity, while other types open an
	 * editor dialog prefilled with the value.
	 */
	ActionItem<LabValue> labValueEditor = new ActionItem<LabValue>(
			"Cập nhật cận lâm sàng") {

		public void run(final LabValue value) {
			final MedicalValueSchema schema = ReferenceData
					.findMedicalValueSchemaByCode(value.getCode());

			if (schema == null)
				return;

			if (schema.getType() == ValueType.Memo) {
				final Intent intent = new Intent(getContext(),
						TemplateContentEditorActivity.class);
				final Bundle bundle = new Bundle();

				bundle.putInt(TemplateContentEditor.SESSION_ID, medicalSession.getId());
				bundle.putString(TemplateContentEditorActivity.SCHEMA_CODE,
						schema.getCode());
				bundle.putString(TemplateContentEditor.VALUE, value.getMemoValue());
				bundle.putString(TemplateContentEditorActivity.TITLE, schema.getName());
				bundle.putBoolean(TemplateContentEditor.CAN_ZOOM, false);
				// Unlike the plain-click path, this also passes tab index 0 and a related bundle
				// holding the serialized session and the lab value id.
				bundle.putInt(TemplateContentEditorActivity.TAB_INDEX, 0);

				final Bundle relatedBundle = new Bundle();
				relatedBundle.putSerializable(MEDICAL_SESSION, medicalSession);
				relatedBundle.putInt(LAB_VALUE_ID, value.getId());

				intent.putExtra(RELATED_LAB_VALUE, relatedBundle);

				intent.putExtra(TemplateContentEditorActivity.BUNDLE, bundle);

				((BaseFragmentActivity) getContext()).startActivity(intent);
			} else {
				final Context context = getContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				// A local editor prefilled with the value; it shadows the field used by the add
				// dialog.
				final LabValueItemEditorView addLabValueItemView = new LabValueItemEditorView(
						getContext(), value);
				builder.setView(addLabValueItemView);

				builder.setTitle("Cập nhật cận lâm sàng");
				builder.setPositiveButton("Cập nhật",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				builder.setNegativeButton("Hủy",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								UIUtil.hideSoftKeyboard(addLabValueItemView);
							}
						});
				builder.setCancelable(true);
				alertDialog = builder.create();
				alertDialog
						.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dl) {
								Button addButton = alertDialog
										.getButton(AlertDialog.BUTTON_POSITIVE);

								OnClickListener onClickListenerUpdateLabValue = new OnClickListener() {

									@Override
									public void onClick(View v) {
										UIUtil.hideSoftKeyboard(addLabValueItemView);
										final LabValue labValue = addLabValueItemView
												.getLabValue();

										// When the editor yields no lab value, the dialog just
										// closes without saving.
										if (labValue == null) {
											alertDialog.dismiss();
										} else if (!addLabValueItemView
												.isValidValue()) {
											vn.daltenor.openpractice.util.UIUtil
													.showText(
															"Nhập giá trị cho cận lâm sàng",
															getContext());
										} else {

											labValue.setStatus(MedicalValueStatus.ValueProvided);
											alertDialog.dismiss();

											final Task<Void, LabValue> task = new Task<Void, LabValue>() {

												@Override
												public LabValue operate(Void... inputs) {
													final List<LabValue> labValues = medicalSession
															.getLabValues();

													final List<LabValue> itemsToSave = new ArrayList<LabValue>(
															labValues);
													// The original value is removed from a copy of the
													// session list by equality, and the edited one is
													// appended, so editing A in [A, B] sends [B, A'].
													itemsToSave.remove(value);
													itemsToSave.add(labValue);

													final IMedicalService medicalService = ServiceFactory
															.get(IMedicalService.class);
													medicalService
															.updateLabValues(
																	medicalSession
																			.getId(),
																	itemsToSave);

													return null;
												}

												@SuppressWarnings("unchecked")
												public String getDescription() {
													return "Cập nhật cận lâm sàng...";
												}

												@Override
												public void updateUI(
														LabValue output) {
													DataEventManager
															.fireModificationEvent(
																	medicalSession,
																	null);
												}

											};
											Invoker.invoke(task,
													(Activity) getContext(),
													new Void[] { null });
										}

									}
								};
								addButton.setOnClickListener(onClickListenerUpdateLabValue);
							}
						});
				alertDialog.show();
			}

		}
	};

	/**
	 * Clears only the stored value of the lab value with this code, keeping the entry;
	 * labValueDeletor below removes the whole entry by code.
	 */
	ActionItem<LabValue> labValueDeletorValue = new ActionItem<LabValue>(
			"Xóa giá trị cận lâm sàng") {

		public void run(final LabValue data) {
			final Task<Void, LabValue> task = new Task<Void, LabValue>() {

				@Override
				public LabValue operate(Void... inputs) {

					final IMedicalService medicalService = ServiceFactory
							.get(IMedicalService.class);
							final int medicalSessionId = medicalSession.getId();
					medicalService.removeLabValueValue(medicalSessionId,
							data.getCode());

					return null;
				}

				@SuppressWarnings("unchecked")
				public String getDescription() {
					return "Xóa giá trị cận lâm sàng...";
				}

				@Override
				public void updateUI(LabValue output) {
					DataEventManager.fireModificationEvent(medicalSession, null);
				}

			};
			Invoker.invoke(task, (Activity) getContext(), new Void[] { null });
		}
	};

	ActionItem<LabValue> labValueDeletor = new ActionItem<LabValue>(
			"Xóa cận lâm sàng") {

		public void run(final LabValue data) {
			final Task<Void, LabValue> task = new Task<Void, LabValue>() {

				@Override
				public LabValue operate(Void... inputs) {

					final IMedicalService medicalService = ServiceFactory
							.get(IMedicalService.class);
					final int medicalSessionId = medicalSession.getId();
					medicalService.removeLabValue(medicalSessionId,
							data.getCode());

					return null;
				}

				@SuppressWarnings("unchecked")
				public String getDescription() {
					return "Xóa cận lâm sàng...";
				}

				@Override
				public void updateUI(LabValue output) {
					DataEventManager.fireModificationEvent(medicalSession, null);
				}

			};
			Invoker.invoke(task, (Activity) getContext(), new Void[] { null });
		}
	};

	/**
	 * Refreshing reloads both sections from the service and the session.
	 */
	private void updateUI() {
		 getLabValue();
	}
}
