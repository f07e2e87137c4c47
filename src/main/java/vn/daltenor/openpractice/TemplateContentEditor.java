/*
 * Renders a parsed form template as positioned macro controls inside a zoomable, two-way scrolling
 * container, and serializes the entered values back out. The constructor reads the template text,
 * saved values, zoom flag and session id from a Bundle. viewContent then parses the template on a
 * background task, sorts the macros by y, works out which macros lie above or to the left of each
 * one, and picks a scale. Back on the UI thread, viewTemplate builds off-screen design macros for
 * value lookup, then creates each macro in the container and places it in a later posted pass. The
 * fields scaled, valueMap, calcMap, designedMacros and valueMacros are filled by viewContent, so
 * it must run before getContent returns anything. onActivityResult takes a picked or captured
 * photo, uploads it and sets the result on the chosen image macro.
 */
package vn.daltenor.openpractice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.ZoomControls;

import com.android.camera.CropImage;
import com.vn.daltenor.commons.ActionItem;
import com.vn.daltenor.commons.ICropImageSpec;
import com.vn.daltenor.commons.PhotoUtil;
import com.vn.daltenor.iinterface.ICancelableTask;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import vn.daltenor.common.progress.IProgressMonitor;
import vn.daltenor.common.progress.ProgressEvent;
import vn.daltenor.commons.ObjectTransferUtils;
import vn.daltenor.commons.RegExpUtil;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.op.service.IMedicalService;
import vn.daltenor.op.service.model.CalculatedMedicalValue;
import vn.daltenor.openpractice.content.BaseMacro;
import vn.daltenor.openpractice.content.CheckboxMacro;
import vn.daltenor.openpractice.content.DynamicLabelMacro;
import vn.daltenor.openpractice.content.FontSpec;
import vn.daltenor.openpractice.content.ImageMacro;
import vn.daltenor.openpractice.content.LabelMacro;
import vn.daltenor.openpractice.content.LargeTextMacro;
import vn.daltenor.openpractice.content.MacroInfo;
import vn.daltenor.openpractice.content.MacroMetric;
import vn.daltenor.openpractice.content.OptionMacro;
import vn.daltenor.openpractice.content.ParsedTemplate;
import vn.daltenor.openpractice.content.Position2D;
import vn.daltenor.openpractice.content.ProgressiveDialog;
import vn.daltenor.openpractice.content.RadioMacro;
import vn.daltenor.openpractice.content.Size2D;
import vn.daltenor.openpractice.content.TemplateParser;
import vn.daltenor.openpractice.content.TextMacro;
import vn.daltenor.openpractice.patient.ui.ZoomingAbleView;
import vn.daltenor.openpractice.printing.PrintingUtil;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.openpractice.util.UIUtil;
import vn.daltenor.remoting.core.ServiceFactory;
import vn.daltenor.storage.StorageManager;

public class TemplateContentEditor extends FrameLayout {
	/**
	 * The constructor reads CAN_ZOOM, TEMPLATE, VALUE and SESSION_ID from its Bundle.
	 */
	public static final String CAN_ZOOM = "can_zoom";
	public static final String TEMPLATE = "template";
	public static final String VALUE = "template_value";
	public static final String TITLE = "activity_title";
	public static final String RESULT = "result";
	public static final String SESSION_ID = "session_id";
	public static final String BUNDLE = "bundle";

	/**
	 * Factor from design units to pixels. viewContent sets it to view width / document width on
	 * tablets and to 3 otherwise, and never lets it fall below 1. For example, a 1200 px view and
	 * an 800-unit document give 1.5, while a 600 px view gives 0.75, which is raised to 1.
	 */
	private float scaled;
	/**
	 * It is static, so it is shared by every instance. It holds the macro whose image change was
	 * requested, so that onActivityResult, which runs after another activity returns, can find it.
	 */
	private static MacroInfo imageForMacro;
	/**
	 * Saved values keyed by macro id, parsed from valueString in viewContent. If parsing fails it
	 * keeps its previous content, and it is set to an empty map when it is still null.
	 */
	private Map<String, String> valueMap;
	/**
	 * The load task that is running; viewContent cancels it before starting another.
	 */
	private ICancelableTask cancelableTask;
	/**
	 * 0 selects input mode and the design template. Any other value parses the template again with
	 * that index to get the printing layout.
	 */
	private int tabIndex;
	private String valueString = null;
	private String templateString = null;
	/**
	 * Calculated values keyed by code, used to fill $C{...} placeholders. They are fetched only on
	 * a reload with a positive session id; otherwise the previous map is kept.
	 */
	private Map<String, CalculatedMedicalValue> calcMap = new HashMap<String, CalculatedMedicalValue>();
	/**
	 * -1 means no session, so no calculated values are fetched.
	 */
	private int medicalSessionId = -1;
	/**
	 * The template parsed with index 0.
	 */
	ParsedTemplate designTemplate;
	/**
	 * The template whose macros are rendered. It is the same object as designTemplate when
	 * tabIndex is 0.
	 */
	private ParsedTemplate printingTemplate;
	/**
	 * Design macros created off-screen and keyed by id, used to turn stored option, checkbox and
	 * radio values into printing text for $M{...}.
	 */
	private HashMap<String, MacroInfo> designedMacros = new HashMap<String, MacroInfo>();
	/**
	 * The rendered macros keyed by id; getContent reads their values from here.
	 */
	private HashMap<String, MacroInfo> valueMacros = new HashMap<String, MacroInfo>();
	private ZoomingAbleView zoomingAbleView;
	ZoomControls controller;
	ScrollView scrollView;
	HorizontalScrollView horizontalScrollView;
	/**
	 * Attached to printButton, which the constructor hides. It builds FO data from the container
	 * on a background task, then prompts with the outcome.
	 */
	View.OnClickListener printListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Invoker.invoke(new Task<Void, Boolean>() {

				@Override
				public Boolean operate(Void... input) throws Exception {
					File f = PrintingUtil
							.createFoDataFrom(templateContainer);
					if (f != null)
						return false;
					return false;
				}

				@Override
				public boolean handleErrorInUI(Throwable exception) {
					exception.printStackTrace();
					return true;
				}

				@Override
				public void updateUI(Boolean output) {

					UIUtil.prompt(getContext(), "Send print Ok? " + output,
							"OK", null);
				}

			}, getContext(), new Void[] { null });
		}
	};
	Button printButton;
	private FrameLayout templateContainer;
	/**
	 * When an image load task ends, it redraws both the container and the zooming view so the new
	 * bitmap shows.
	 */
	IProgressWatcher imageListener = new IProgressWatcher() {

		@Override
		public void onTaskEnds() {
			templateContainer.invalidate();
			zoomingAbleView.forceInvalidate();

		}

		@Override
		public void onTaskBegins() {

		}

		@Override
		public void onInfo(String info) {

		}
	};
	/**
	 * Attached to an image macro's change button in input mode only. The button's tag carries the
	 * MacroInfo. Both actions store it in imageForMacro before starting the activity, so
	 * onActivityResult knows which macro to update.
	 */
	View.OnClickListener changeImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is set in setValueMap when the change button is enabled.
			Object tag = view.getTag(R.id.ralatedTag);
			if (tag != null && tag instanceof MacroInfo) {
				final MacroInfo info = (MacroInfo) tag;
				List<ActionItem<MacroInfo>> actions = new ArrayList<ActionItem<MacroInfo>>();

				ActionItem<MacroInfo> choseFromGallery = new ActionItem<MacroInfo>(
						"Chọn hình có trong thiết bị...") {
					@Override
					public void run(MacroInfo data) {
						imageForMacro = data;
						PhotoUtil.startPhotoPickerActivity((Activity) getContext());
					}
				};
				// The capture action is offered only when the device reports at least one camera.
				int cams = Camera.getNumberOfCameras();
				if (cams > 0) {
					ActionItem<MacroInfo> capturePhoto = new ActionItem<MacroInfo>(
							"Chụp hình...") {
						@Override
						public void run(MacroInfo data) {
							imageForMacro = data;
							PhotoUtil.startPhotoCaptureActivity((Activity) getContext());
						}
					};
					actions.add(capturePhoto);
				}

				// The gallery action is added in every case, after capture when capture is
				// present.
				actions.add(choseFromGallery);
				com.vn.daltenor.commons.UIUtil.showActions(getContext(), view, info, actions);
			}
		}
	};




	/**
	 * Collects id -> value from the rendered macros and serializes the map to an XML string.
	 * Labels and dynamic labels are skipped because their value is display text rather than input.
	 * The result is empty if nothing has been rendered. viewContent reads valueString back with
	 * the same utility's toObject.
	 */
	public String getContent() {
		Map<String, String> mapValues = new HashMap<String, String>();
		for (String id : valueMacros.keySet()) {

			MacroInfo info = valueMacros.get(id);
			if (info == null)
				continue;
			BaseMacro macro = info.getCreateMacro();

			if (macro == null)
				continue;

			if (macro instanceof LabelMacro
					|| macro instanceof DynamicLabelMacro)
				continue;
			System.out.println("Put: " + info.getId() + " value: "
					+ macro.getValue());
			mapValues.put(info.getId(), macro.getValue());
		}
		return ObjectTransferUtils.xmlSerializeAsString(mapValues);
	}

	/**
	 * Takes effect on the next viewContent.
	 */
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public void setValueString(String valueString) {
		this.valueString = valueString;
	}

	/**
	 * Cancels any earlier load, clears the container and starts a background task. The reload flag
	 * decides whether calculated values are fetched again. The task's output goes to viewTemplate
	 * on the UI thread.
	 */
	public void viewContent(int tabIndex, final boolean reload) {
		if (cancelableTask != null)
			cancelableTask.cancel();
		this.tabIndex = tabIndex;
		// Cleared at once, so old controls are not shown while the new load runs.
		templateContainer.removeAllViews();
		this.cancelableTask = Invoker.invoke(
				new Task<Void, List<MacroInfo>>() {

					@Override
					public List<MacroInfo> operate(Void... input)
							throws Exception {
						// Only a positive session id together with reload fetches values.
						// Otherwise calcMap from the previous load stays in use.
						if (medicalSessionId > 0 && reload) {
							List<CalculatedMedicalValue> calculatedValues = ServiceFactory
									.get(IMedicalService.class)
									.getCalculatedValues(medicalSessionId);
							calcMap = new HashMap<String, CalculatedMedicalValue>();
							for (CalculatedMedicalValue value : calculatedValues) {
								calcMap.put(value.getCode(), value);
							}
						}
						// A parse failure is ignored, and valueMap keeps whatever it held before.
						if (ValidationUtil.containsText(valueString)) {
							try {
								valueMap = ObjectTransferUtils
										.toObject(valueString);
							} catch (Exception e) {
								// ignored
							}
						}
						long t = System.currentTimeMillis();
						// Cleared before parsing, so both maps refer only to macros from this
						// load.
						designedMacros.clear();
						valueMacros.clear();
						designTemplate = TemplateParser
								.parseTemplate(IOUtils
										.toInputStream(templateString), 0);
						// Reusing designTemplate for tab 0 avoids parsing the same text twice.
						printingTemplate = tabIndex == 0 ? designTemplate
								: TemplateParser
										.parseTemplate(
												IOUtils
														.toInputStream(templateString),
												tabIndex);

						// A null printing template yields an empty list, and
						// renderParsedTemplateImpl then only clears the container.
						List<MacroInfo> macroInfos = preProcess(printingTemplate == null ? new ArrayList<MacroInfo>()
								: printingTemplate.getMacros());
						int docWidth = getDocumentWidth(tabIndex == 0 ? designTemplate
								: printingTemplate);
						// getWidth is 0 before the view is laid out; on a tablet that gives a
						// scale of 0, which the clamp below raises to 1.
						int width = getWidth();
						boolean tablet = getResources().getBoolean(
								R.bool.is_tablet);
						if (tablet)
							scaled = (float) width / docWidth;
						else
							scaled = 3;
						if (scaled < 1)
							scaled = 1;
						System.out.println("Document Width: " + docWidth
								+ ", Screen width: " + width + " Scaled :"
								+ scaled);
						long c = System.currentTimeMillis() - t;
						System.out.println("Cost: " + c);
						// Guarantees setValueMap can call valueMap.get without a null check.
						if (valueMap == null)
							valueMap = new HashMap<String, String>();
						return macroInfos;
					}

					@Override
					public String getDescription() {
						return "Đang xử lý...";
					}

					@Override
					public void updateUI(List<MacroInfo> output) {
						viewTemplate(output);

					}
				}, getContext(), new Void[] { null });

	}


	/**
	 * Returns 0 for a null template. A missing or non-positive width falls back to the display
	 * width in pixels, which the constructor stores in MacroMetric.DISPLAY_METRIC.
	 */
	private int getDocumentWidth(ParsedTemplate template) {
		if (template == null)
			return 0;
		Size2D size = template.getSize();
		if (size == null || size.getWidth() <= 0) {
			System.err.println("Can not found document width");
			return MacroMetric.DISPLAY_METRIC.widthPixels;
		}

		return size.getWidth();
	}


	/**
	 * Returns this class's own handler rather than View's. View.getHandler gives null until the
	 * view is attached, and renderParsedTemplateImpl posts to this handler.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Walks up the parent chain while parents are FrameLayouts and asks each one not to intercept
	 * touches. It stops at the first parent that is not a FrameLayout. ScrollView and
	 * HorizontalScrollView are FrameLayout subclasses, so both scroll containers receive the
	 * request.
	 */
	private void requestDisallowInterceptTouchEvent(FrameLayout layout,
			boolean disallow) {
		layout.requestDisallowInterceptTouchEvent(disallow);
		ViewParent parent = layout.getParent();
		if (parent != null)
			if (parent instanceof FrameLayout)
				requestDisallowInterceptTouchEvent((FrameLayout) parent,
						disallow);
	}

	/**
	 * Inflates the editor layout into this view. A null bundle means zoom is enabled and there is
	 * no template, values or session. With a non-null bundle that lacks CAN_ZOOM, getBoolean
	 * returns false, so zoom is off.
	 */
	public TemplateContentEditor(Context context, Bundle value) {
		super(context);
		removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.activity_template_content_editor, this);
		printButton = (Button) findViewById(R.id.printTemplate);
		printButton.setOnClickListener(printListener);
		printButton.setVisibility(GONE);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		templateContainer = (FrameLayout) findViewById(R.id.template_viewer);
		zoomingAbleView = (ZoomingAbleView) findViewById(R.id.zoomViewer);
		zoomingAbleView.setMaxZoom(4f);
		zoomingAbleView.setEnablePinchToZoom(false);
		zoomingAbleView.setDrawingCacheEnabled(false);
		// Keep the parent containers from intercepting touch events
		zoomingAbleView.setInterceptEvent(new ZoomingAbleView.OnInterceptEvent() {
			@Override
			public void onIntercepEvent(View v, boolean isIntercept) {
				if (isIntercept)
					requestDisallowInterceptTouchEvent(
							(FrameLayout) v, true);
			}
		});
		zoomingAbleView.setZoomStep(0.4f);
		// Returning true while the zooming view pinches or scrolls consumes the event, so the
		// scroll views do not move at the same time.
		OnTouchListener scrollListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return zoomingAbleView.isPinching()
						|| zoomingAbleView.isScrolling();
			}
		};
		scrollView.setOnTouchListener(scrollListener);
		horizontalScrollView.setOnTouchListener(scrollListener);
		// A static metric that getDocumentWidth falls back to; it is set again each time an editor
		// is constructed.
		MacroMetric.DISPLAY_METRIC = getResources().getDisplayMetrics();
		valueString = value == null ? null : value.getString(VALUE);
		boolean zoom = value == null ? true : value.getBoolean(CAN_ZOOM);
		zoomingAbleView.setEnableZoom(zoom);
		System.out.println("Value: " + valueString);
		templateString = value == null ? null : value.getString(TEMPLATE);
		System.out.println("Design: " + templateString);

		controller = (ZoomControls) findViewById(R.id.zoomControls);
		controller.setVisibility(zoom ? VISIBLE : GONE);
		// An absent key gives -1, which turns off calculated values.
		medicalSessionId = value == null ? -1 : value.getInt(SESSION_ID, -1);
		// The zoom listeners are registered only when zoom is enabled; otherwise the controls stay
		// hidden.
		if (zoom) {
			ZoomingAbleView.ZoomViewListener zoomListener = new ZoomingAbleView.ZoomViewListener() {

				@Override
				public void onZooming(float scale, float x, float y) {

				}

				@Override
				public void onZoomStarted(float scale, float x, float y) {

				}

				@Override
				public void onZoomEnded(float scale, float x, float y) {
					// Keeps the buttons in step after a gesture zoom ends.
					validateZoomButtons();

				}
			};
			zoomingAbleView.setListner(zoomListener);
			controller.setOnZoomInClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (zoomingAbleView.canZoomIn()) {
						zoomingAbleView.zoomInorOut(false);
						// Refreshed after each step, so the buttons follow canZoomIn and
						// canZoomOut.
						validateZoomButtons();
					}

				}
			});

			controller.setOnZoomOutClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (zoomingAbleView.canZoomOut()) {
						zoomingAbleView.zoomInorOut(true);
						validateZoomButtons();
					}

				}
			});
		}

	}

	/**
	 * Skipped while a crop or upload is running. A reload then would replace the MacroInfo
	 * objects, and the upload result would be written to the old image macro.
	 */
	public void invalidateOrientation(boolean resize) {
		if (!processing)
			viewContent(tabIndex, resize);
	}

	private void validateZoomButtons() {
		controller.setIsZoomInEnabled(zoomingAbleView.canZoomIn());
		controller.setIsZoomOutEnabled(zoomingAbleView.canZoomOut());
	}

	/**
	 * Design macros are created first, so $M lookups made in setValueMap while rendering can find
	 * them.
	 */
	private void viewTemplate(List<MacroInfo> output) {
		if (designTemplate != null) {
			createDesignedMacros(designTemplate.getMacros());
		}
		renderParsedTemplateImpl(output);

	}

	/**
	 * For each macro, it computes dependencies against a copy of the list that leaves that macro
	 * out. The list is copied once per macro, so the work grows with the square of the macro
	 * count.
	 */
	private void calculateDependencies(List<MacroInfo> macroInfos) {
		for (MacroInfo info : macroInfos) {
			List<MacroInfo> clones = new ArrayList<MacroInfo>(macroInfos);
			clones.remove(info);
			List<MacroInfo> verticalDep = getVerticalDependencies(info, clones);
			info.setVerticalDepencies(verticalDep);
			List<MacroInfo> horizontalDep = getHorizontalDependencies(info,
					clones);
			info.setHorizontalDepencies(horizontalDep);
			System.out.println("Macro Y:" + info.getPosition().getY()
					+ ", Dependen on vertical: " + verticalDep.size()
					+ ", horizontal:" + horizontalDep.size());

		}
	}

	/**
	 * Keeps the macros that lie strictly to the left and whose vertical span contains this macro's
	 * top or bottom edge. For example, with this macro at x 200 and y 50–80, and another at x 10
	 * and y 40–60, the top edge 50 falls in 40–60 and 200 > 10, so the other macro is kept. A
	 * macro whose span lies wholly inside this one's, such as y 55–60, is not kept.
	 */
	private List<MacroInfo> getHorizontalDependencies(MacroInfo one,
			List<MacroInfo> macroInfos) {
		List<MacroInfo> result = new ArrayList<MacroInfo>();
		Position2D onePosition = one.getPosition();
		int onePositionX = onePosition.getX();
		int onePositionYTop = onePosition.getY();
		int onePositionYBottom = onePositionYTop
				+ one.getSize().getHeight();
		for (MacroInfo info : macroInfos) {
			Position2D position = info.getPosition();
			int macroPositionX = position.getX();
			int macroPositionYTop = position.getY();
			int macroPositionB = position.getY()
					+ info.getSize().getHeight();
			if (((macroPositionYTop <= onePositionYTop && onePositionYTop <= macroPositionB) || (onePositionYBottom >= macroPositionYTop && onePositionYBottom <= macroPositionB))
					&& onePositionX > macroPositionX)
				result.add(info);

		}
		return result;
	}

	/**
	 * Every macro whose bottom is above this macro's top is kept, whatever its x. For example, a
	 * macro at y 100 with height 20 ends at 120, which is above a top of 130, so it is kept. A
	 * macro that reaches down to or past this macro's top is kept only when none of the four inner
	 * tests holds.
	 */
	private List<MacroInfo> getVerticalDependencies(MacroInfo one,
			List<MacroInfo> macroInfos) {
		List<MacroInfo> result = new ArrayList<MacroInfo>();
		Position2D onePosition = one.getPosition();
		int onePositionX = onePosition.getX();

		for (MacroInfo info : macroInfos) {
			Position2D position = info.getPosition();
			int macroPositionX = position.getX();
			int macroPositionY = position.getY();
			int macroPosHeight = info.getSize().getHeight();
			int macroPosWidth = info.getSize().getWidth();
			if (onePosition.getY() <= position.getY() + macroPosHeight
					&& (macroPositionX >= onePositionX
					|| onePositionX >= macroPositionX
							+ macroPosWidth
					|| macroPositionY >= onePositionX
					|| onePositionX >= macroPositionY
							+ macroPosHeight))
				continue;
			result.add(info);

		}
		return result;
	}

	private boolean isInputMode() {
		return tabIndex == 0;
	}

	/**
	 * Works in two passes. The first pass creates each macro's control and adds it to the
	 * container. The second pass, posted to the handler, reads each control's real size, computes
	 * its real position and sets its margins.
	 */
	private void renderParsedTemplateImpl(final List<MacroInfo> macroInfos) {
		templateContainer.removeAllViews();
		templateContainer
				.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		templateContainer.requestLayout();
		// An empty list leaves the container cleared.
		if (macroInfos == null || macroInfos.size() == 0)
			return;
		// The container stays hidden until the posted pass has placed the controls, so they are
		// not seen stacked at the origin.
		templateContainer.setVisibility(INVISIBLE);
		Size2D docSize = printingTemplate.getSize();
		// A template may declare no size, as getDocumentWidth allows.
		System.out.println("ParsedTemplate " + printingTemplate
				+ " with size: " + (docSize == null ? null : docSize.getWidth() + ":"
				+ docSize.getHeight()));
		System.out.println("Size of macro " + macroInfos.size()
				+ " first document width: "
				+ realValue(getDocumentWidth(printingTemplate)));

		for (final MacroInfo info : macroInfos) {
			// A macro with no implementation class gets no control and is not put in valueMacros,
			// so getContent omits it.
			final Class<? extends BaseMacro> implClass = info
					.getImplementationClass();
			if (implClass != null) {
				try {
					System.out
							.println("Add macro " + info + "class" + implClass);
					// newInstance needs an accessible no-argument constructor. Any failure from
					// here on is printed, and that macro is skipped.
					BaseMacro macro = implClass.newInstance();
					macro.setExtra(info.getExtraConfiguration());
					macro.init(templateContainer);
					// Font, width and value are set before the control is added to the container.
					setValueMap(macro, info);

					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

					View control = macro.getControl();
					templateContainer.addView(control, params);
					control.setTag(R.id.ralatedTag, info);
					info.setMacroCreated(macro);
					// If two macros share an id, the later one replaces the earlier in
					// valueMacros.
					valueMacros.put(info.getId(), info);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
		templateContainer.requestLayout();
		templateContainer.invalidate();
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				// The list is sorted by design y, so a dependency that starts higher normally has
				// its real position set before this macro reads it. A dependency whose real
				// position is not yet set is skipped.
				for (MacroInfo info : macroInfos) {

					BaseMacro macro = info.getCreateMacro();
					if (macro == null)
						continue;
					System.out.println("Size of macro " + macro + ":"
							+ macro.getValue() + " is "
							+ macro.realWidth()
							+ ", "
							+ macro.realHeight()
							+ ", "
							+ (info.getSize() == null ? "0" : info
									.getSize().getHeight()));

					info.setRealSize(new Size2D(macro.realWidth(), macro
							.realHeight()));
					List<MacroInfo> verticalDepencies = info
							.getVerticalDepencies();
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
					int x = info.getPosition().getX();
					info.setRealPosition(new Position2D());
					// Outside input mode the macro keeps its design x, and its y, scaled as x is,
					// grows so that the scaled gap to each macro above it is kept. For example, at
					// scale 1 a dependency designed at y 100 with height 20, above a macro at y
					// 130, gives a gap of 10. If that dependency's real y is 100 and its real
					// height is 50, this macro moves to y 160.
					if (!isInputMode()) {
						info.getRealPosition().setX(x);
						if (verticalDepencies == null
								|| verticalDepencies.size() == 0) {
							// With no dependency above it, the macro keeps its scaled design y.
							int y = (int) realValue(info.getPosition().getY());
							info.getRealPosition().setY(y);
						} else {
							// Push the macro down below the real bottom of the macros above it
							int y = (int) realValue(info.getPosition().getY());
							for (MacroInfo dep : verticalDepencies) {
								Position2D realPosition = dep
										.getRealPosition();
								if (realPosition == null)
									continue;
								int delta = info.getPosition().getY()
										- dep.getPosition().getY()
										- dep.getSize().getHeight();
								int belowDependencyY = realPosition.getY()
										+ dep.getRealSize().getHeight()
										+ (int) realValue(delta);
								y = Math.max(y, belowDependencyY);

							}
							info.getRealPosition().setY(y);

						}
					} else {
						// In input mode, dependencies are ignored and each macro sits at its
						// design position with y scaled.
						info.getRealPosition().setX(
								info.getPosition().getX());
						info.getRealPosition()
								.setY(
										(int) realValue(info
												.getPosition()
												.getY()));
					}

					// The left margin goes through realValue in both modes. The top margin uses
					// the stored real y as it is, which is already scaled in both modes.
					params.setMargins((int) realValue(info.getRealPosition().getX()),
							info.getRealPosition().getY(), 0, 0);
					macro.getControl().setLayoutParams(params);
				}
				System.out.println("Template size before: "
						+ templateContainer.getWidth() + ", "
						+ templateContainer.getHeight());

				// Finds the last macro in y order that has a real position, and uses its real
				// bottom as the container's minimum height. For example, a real y of 900 and a
				// real height of 60 give 960.
				MacroInfo later = null;
				Position2D laterPosition = null;
				for (int i = macroInfos.size() - 1; i >= 0; i--) {
					MacroInfo info = macroInfos.get(i);
					Position2D position = info.getRealPosition();
					if (position == null)
						continue;
					later = info;
					laterPosition = position;

					break;

				}
				if (later != null && laterPosition != null) {
					float v = laterPosition.getY()
							+ later.getRealSize().getHeight();
					int h = (int) v;
					templateContainer.setMinimumHeight(h);
					System.out.println("Min document height: " + h);
				}

				// The new margins need a fresh layout pass; the container is then shown again.
				templateContainer.forceLayout();
				templateContainer.requestLayout();
				templateContainer.invalidate();
				templateContainer.setVisibility(VISIBLE);
				// View.post runs after this message, so the logged size reflects the layout
				// requested above.
				post(new Runnable() {

					@Override
					public void run() {
						System.out.println("Template size after: "
								+ templateContainer.getWidth() + ", "
								+ templateContainer.getHeight());
					}
				});

			}
		});

	}

	/**
	 * Scales and rounds down. For example, 25 at a scale of 1.5 gives 37.5, which becomes 37.
	 */
	private float realValue(int value) {
		return (float) Math.floor(value * scaled);
	}

	/**
	 * Uses the same rounding down as realValue, but returns an int. For example, 12 at a scale of
	 * 2 gives 24.
	 */
	private int fontSize(int size) {
		return (int) Math.floor(size * scaled);
	}

	/**
	 * Sets up one macro from its info: scaled font, width and then value, by macro type.
	 * DynamicLabelMacro is tested before LabelMacro, so a macro that matches both takes the first
	 * branch. info.getSize() must not be null.
	 */
	public void setValueMap(BaseMacro form, MacroInfo info) {
		if (form == null)
			return;
		FontSpec font = info.getFont();
		int fontSize = font == null ? 12 : font.getSize();
		fontSize = fontSize(fontSize);
		FontSpec spec = new FontSpec(fontSize, font == null ? false
				: font.isBold(), font == null ? false : font.isItalic());
		form.setFontSpec(spec);
		// A design width is scaled to become the default maximum or minimum width for the control.
		float defaultSize = realValue(info.getSize().getWidth());
		// A width of zero or less falls back to the scaled document width, which getDocumentWidth
		// gives for a template that declares no size.
		if (defaultSize <= 0) {
			defaultSize = realValue(printingTemplate.getSize() == null ? getDocumentWidth(printingTemplate)
					: printingTemplate.getSize().getWidth());
		}
		if (form instanceof DynamicLabelMacro) {
			// The mode defaults to simple. In simple mode the expression defaults to an empty
			// string; otherwise it defaults to two double-quote characters.
			String mode = info.getExtra("mode", "simple");
			String defaultValue = info.getExtra("expression", "simple"
					.equalsIgnoreCase(mode) ? "" : "\"\"");
			if (!ValidationUtil.containsText(defaultValue))
				defaultValue = info.getExtra("textContent", "");
			// Each $M{id} becomes the saved value for that id, or "" when there is none. If a
			// design macro with that id is an option, checkbox or radio macro, it becomes that
			// macro's printing text instead. For example, with sex="1" saved and a designed
			// RadioMacro for sex, the placeholder becomes its getPrintingValue("1", info).
			String value = RegExpUtil.replace(defaultValue,
					"\\$M\\{([a-zA-Z0-9\\-_\\.]+)\\}", new RegExpUtil.IEvaluator() {
						@Override
						public String evaluate(String[] data) {
							// data[1] is the id captured by the pattern's group; ids may hold
							// letters, digits, '-', '_' and '.'.
							String id = data[1];
							String currentValue = valueMap.get(id) == null ? ""
									: valueMap.get(id);
							MacroInfo designedInfo = designedMacros.get(id);
							if (designedInfo != null) {
								BaseMacro macro = designedInfo.getCreateMacro();
								if (macro == null)
									return currentValue;
								if (macro instanceof OptionMacro
										|| macro instanceof CheckboxMacro
										|| macro instanceof RadioMacro) {
									currentValue = macro.getPrintingValue(
											currentValue, designedInfo);
									System.out.println("Found get printing value from"
											+ macro + " VALUE: " + currentValue);
									return currentValue;
								}
							}
							System.out.println("return default value for " + id
									+ " is " + currentValue);
							return currentValue;
						}
					});
			// Each $C{code} becomes the calculated string value for that code, or "" when the
			// value is absent or blank.
			value = RegExpUtil.replace(value,
					"\\$C\\{([a-zA-Z0-9\\-_\\.]+)\\}", new RegExpUtil.IEvaluator() {

						@Override
						public String evaluate(String[] data) {
							String id = data[1];
							CalculatedMedicalValue cal = calcMap.get(id);
							String calValue = cal == null ? null : cal
									.getStringValue();
							if (!ValidationUtil.containsText(calValue))
								calValue = "";
							return calValue;
						}
					});
			DynamicLabelMacro dynamic = (DynamicLabelMacro) form;
			dynamic.setMaxWidth((int) defaultSize);
			System.out.println("Macro value: " + value);
			dynamic.setValue(value);
		} else if (form instanceof LabelMacro) {
			System.out.println("Max width of label: " + defaultSize);
			String defaultValue = info.getExtra("label", null);
			LabelMacro labelForm = (LabelMacro) form;
			// The minimum width is applied only outside input mode.
			if (!isInputMode())
				labelForm.setMinWidth((int) defaultSize);
			labelForm.setValue(defaultValue);
		} else {
			// This may be null; it is turned into "" before setValue.
			String currentValue = valueMap.get(info.getId());
			if (form instanceof RadioMacro) {
				RadioMacro radio = (RadioMacro) form;
				String optionString = info.getExtra("options", "");
				radio.setOptions(optionString);

			} else if (form instanceof OptionMacro) {
				OptionMacro option = (OptionMacro) form;
				String optionString = info.getExtra("options", "");
				option.setOptions(optionString);
				option.setMinWidth((int) defaultSize);

			} else if (form instanceof ImageMacro) {
				ImageMacro image = (ImageMacro) form;

				Size2D size = info.getSize();
				// Both dimensions are scaled to pixels.
				image.setSize(new Size2D((int) realValue(size.getWidth()),
						(int) realValue(size.getHeight())));
				image.getImageView().setWatcher(imageListener);
				// Images can be changed only in input mode.
				boolean enableImageChange = tabIndex == 0;
				Button button = image.getChangeImage();
				button.setVisibility(enableImageChange ? View.VISIBLE
						: View.GONE);
				if (enableImageChange) {
					button.setTag(R.id.ralatedTag, info);
					button.setOnClickListener(changeImageListener);

				}

			} else if (form instanceof CheckboxMacro) {
				CheckboxMacro checkbox = (CheckboxMacro) form;
				String value = info.getExtra("textContent", "CheckBox");
				checkbox.setTextContent(value);
			} else if (form instanceof LargeTextMacro) {
				// The division is done in ints, then 1 is added. For example, a height of 75 gives
				// 2 + 1 = 3 lines, and a height of 0 gives 1 line.
				int lines = (int) (Math.floor(info.getSize().getHeight() / 30) + 1);
				LargeTextMacro textForm = (LargeTextMacro) form;
				textForm.setMinLines(lines);
				// A design width of exactly 0 gives a minimum width of 0 rather than the fallback
				// document width; a negative width still gets the fallback.
				if (info.getSize().getWidth() == 0)
					defaultSize = 0;
				textForm.setMinWidth((int) defaultSize);
			} else if (form instanceof TextMacro) {
				TextMacro textForm = (TextMacro) form;
				if (info.getSize().getWidth() == 0)
					defaultSize = 0;
				textForm.setMinWidth((int) defaultSize);
				// A blank saved value falls back to the textContent default.
				if (!ValidationUtil.containsText(currentValue))
					currentValue = info.getExtra("textContent", "");
			}
			currentValue = currentValue == null ? "" : currentValue;
			form.setValue(currentValue);
		}
	}

	/**
	 * Copies the macros, sorts them by design y in ascending order, then fills in their
	 * dependencies. Collections.sort is stable, so macros with equal y keep their parsed order.
	 */
	private List<MacroInfo> preProcess(Collection<MacroInfo> info) {
		ArrayList<MacroInfo> macroInfos = new ArrayList<MacroInfo>(info);
		Collections.sort(macroInfos, new Comparator<MacroInfo>() {

			@Override
			public int compare(MacroInfo lhs,
					MacroInfo rhs) {
				int y1 = lhs.getPosition().getY();
				int y2 = rhs.getPosition().getY();
				return y1 - y2;
			}
		});
		calculateDependencies(macroInfos);
		return macroInfos;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are ignored unless an image macro was chosen first. The crop's request code sets
		// processing; any other code clears it.
		if (imageForMacro == null)
			return;
		if (requestCode == PhotoUtil.CROP_IMAGE_ACTIVITY)
			processing = true;

		else
			processing = false;

		// PhotoUtil runs the pick or capture and crop steps, then calls OnGotImage with a
		// temporary file path.
		PhotoUtil.onPhotoChooserActivityResult(requestCode, resultCode, data,
				getContext(), new ICropImageSpec() {

					@Override
					public void OnGotImage(Bitmap photo, String tempFilePath) {
						System.out.println("Got image...." + photo
								+ ", file path: " + tempFilePath);

						final File file = new File(tempFilePath);
						// When the file is missing, nothing is sent and processing keeps its
						// current value.
						if (!file.exists()) {
							System.err
									.println("File does not existed to send...");
							return;
						}
						Activity activity = OPClientUtil
								.getActivity(getContext());
						// No upload starts once the activity is gone or finishing.
						if (activity == null || activity.isFinishing())
							return;
						sendFileToServer(file);
					}

					// Uploads the file through a ProgressiveSender shown in a dialog that cannot
					// be cancelled. The resend action on error calls this method again with the
					// same file.
					private void sendFileToServer(final File file) {
						final StorageManager.ProgressiveSender sender = new StorageManager.ProgressiveSender(
								file, null);
						final ProgressiveDialog monitor = new ProgressiveDialog(
								getContext());
						monitor.setCancelable(false);
						final IProgressMonitor progressMonitor = new IProgressMonitor() {



							@Override
							public void onStarted(ProgressEvent evt) {
								// This blocks invalidateOrientation for as long as the upload
								// runs.
								processing = true;

							}

							@Override
							public void onProgress(ProgressEvent evt) {

							}

							@Override
							public void onPaused(ProgressEvent evt) {

							}

							@Override
							public void onFinished(ProgressEvent evt) {
								processing = false;
								try {
									// The temporary file is deleted only here, so a resend after
									// an error still finds it.
									file.delete();
								} catch (Exception e) {

								}
								System.out.println("Value: "
										+ evt.getValue());

								Activity activity = (Activity) getContext();
								// A String result becomes the image macro's value, which
								// getContent later returns. runOnUiThread makes the change on the
								// UI thread, where view changes must happen.
								if (imageForMacro != null
										&& imageForMacro.getCreateMacro() != null
										&& evt.getValue() instanceof String) {
									System.out.println("Load new image "
											+ evt.getValue());
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											imageForMacro
													.getCreateMacro()
													.setValue(
															(String) evt
																	.getValue());
										}
									});
								}
								// The content-changed hook runs after every finished upload, even
								// when no image value was set.
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										notifyContentChanged();

									}
								});
							}

							@Override
							public void onError(String message, Exception exception) {
								// The prompt offers cancel, which does nothing, and resend, which
								// uploads the same file again.
								processing = false;
								Activity activity = (Activity) getContext();
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											UIUtil.prompt(getContext(),
													message, "Hủy",
													"Gửi lại",
													new Runnable() {

														@Override
														public void run() {

														}
													}, new Runnable() {

														@Override
														public void run() {
															sendFileToServer(file);
														}
													});
										} catch (Exception e) {
										}
									}
								});
							}

							@Override
							public void onCanceled(ProgressEvent evt) {

							}
						};

						sender.addProgressMonitor(progressMonitor);
						monitor.setAbstractProgressiveJob(sender);
						monitor.invoke();
						System.out.println("Sending...." + file.exists());
					}

					@Override
					public Class<?> cropImageClass() {
						return CropImage.class;
					}

					@Override
					public Bitmap.CompressFormat compress() {
						return Bitmap.CompressFormat.JPEG;
					}

					@Override
					public int compressLevel() {
						return 95;
					}

					@Override
					public int aspectX() {
						return 1;
					}

					@Override
					public int aspectY() {
						return 1;
					}

					@Override
					public boolean returnData() {
						return false;
					}

					@Override
					public int realWidthWish() {
						return 0;
					}

					@Override
					public int realHeightWish() {
						return 0;
					}

					@Override
					public boolean enableFaceDetection() {
						return false;
					}

					@Override
					public String loadingText(boolean crop) {
						return crop ? "Đang cắt hình..." : "Đang lưu hình...";

					}

				});
	}

	/**
	 * True while a crop or upload is in progress; invalidateOrientation checks it.
	 */
	private boolean processing = false;

	/**
	 * Does nothing here; subclasses can override it to react to an uploaded image.
	 */
	protected void notifyContentChanged() {}

	/**
	 * Creates design macros against a plain View that is never added to the screen; they are used
	 * only to turn stored values into printing text. A macro whose creation fails is left out of
	 * designedMacros. A $M lookup made during this pass sees only the design macros created
	 * earlier in the loop.
	 */
	private void createDesignedMacros(
			Collection<MacroInfo> designMacroInfos) {
		View parent = new View(getContext());
		if (designMacroInfos != null)
			for (MacroInfo info : designMacroInfos) {
				Class<? extends BaseMacro> implClass = info
						.getImplementationClass();
				if (implClass != null) {
					try {
						BaseMacro macro = implClass.newInstance();
						macro.setExtra(info.getExtraConfiguration());
						macro.init(parent);
						setValueMap(macro, info);

						info.setMacroCreated(macro);
						System.out.println("Put designed marcro " + macro);
					} catch (Exception e) {
						e.printStackTrace();

						continue;
					}
					designedMacros.put(info.getId(), info);
				}
			}
	}
	/**
	 * Created on the thread that constructs the view and bound to that thread's Looper.
	 */
	Handler handler = new Handler();
}
