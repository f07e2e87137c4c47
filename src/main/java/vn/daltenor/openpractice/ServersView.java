/*
 * A view that lists discovered services sorted by display name and lets the user pick one or type
 * a server address instead. A ServiceManager arrives through setManager or through the
 * "serviceChanged" event on the manager's event hub, and either path ends in refreshView, which
 * copies the manager's available services into the list. The refresh button and the address form
 * both call refreshServiceItems. It runs refreshService on a background task, showing a progress
 * panel in place of the list, buttons and address form, and then brings back the list and buttons.
 * Nothing is listed or refreshed until a manager is bound.
 */
package vn.daltenor.openpractice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.iinterface.ICancelableTask;
import com.vn.daltenor.iinterface.IProgressWatcher;
import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.ListView;
import com.vn.daltenor.widget.ListView.OnItemClicked;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import vn.daltenor.commons.IEventHandler;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.openpractice.broadcast.ServiceManager;
import vn.daltenor.openpractice.broadcast.ServiceManager.ServiceItem;
import vn.daltenor.openpractice.setting.Pref;
import vn.daltenor.openpractice.util.UIUtil;
import vn.daltenor.remoting.core.ServiceFactory;

public class ServersView extends LinearLayout {
	/**
	 * Event key used to subscribe in the constructor and cleared by removeSubcribedEvent. The
	 * event data is expected to be the ServiceManager itself.
	 */
	private static final String SERVICE_CHANGED_KEY = "serviceChanged";
	/**
	 * Null until setManager or a matching event supplies one. Both refresh paths return early
	 * while it is null.
	 */
	ServiceManager manager;
	View progressView;
	LinearLayout serversContainer, buttonContainer, ipContainer;
	EditText ipEditText;
	Button refreshButton, connectAdvanced;
	private ListView<ServiceItem> serviceListView;

	OnItemClicked<ServiceItem> onItemClicked;
	/**
	 * Handle of the latest discovery task. A new refresh cancels one that has not finished before
	 * starting its own.
	 */
	ICancelableTask refreshTask;
	/**
	 * Ignores event data that is not a ServiceManager, null included. It stores the manager, then
	 * posts refreshView to the UI thread unless the activity is finishing. The cast requires the
	 * view's context to be a BaseFragmentActivity.
	 */
	IEventHandler handler = new IEventHandler() {

		@Override
		public void handleEvent(String type, Object result) {
			if (result == null || !(result instanceof ServiceManager)) {
				return;
			}
			ServersView.this.manager = (ServiceManager) result;
			final BaseFragmentActivity activity = (BaseFragmentActivity) ServersView.this.getContext();
			if (activity != null && !activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshView();
					}
				});
			}
		}
	};

	/**
	 * Shows the list instead of the address form and re-runs discovery with no address, so no item
	 * is picked automatically.
	 */
	OnClickListener refreshClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (ServersView.this.manager != null) {
				ipContainer.setVisibility(View.GONE);
				serversContainer.setVisibility(View.VISIBLE);
				refreshServiceItems(ServersView.this.manager, null);
			}
		}
	};

	/**
	 * Works in two steps. The first click only swaps the list for the address form. A click while
	 * the form is visible submits the typed address.
	 */
	OnClickListener connectToIpListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (ipContainer.getVisibility() != View.VISIBLE) {
				serversContainer.setVisibility(View.GONE);
				ipContainer.setVisibility(View.VISIBLE);
			} else {
				final String ip = ipEditText.getText().toString();
				// An empty entry shows a message and leaves the form open, so nothing is saved or
				// refreshed.
				if (ValidationUtil.isNullOrEmpty(ip)) {
					UIUtil.showText("Vui lòng nhập địa chỉ IP máy chủ.", getContext());
					return;
				}
				com.vn.daltenor.commons.UIUtil.hideSoftKeyboard(ipEditText);
				// Stored under the same preference key that createView reads to prefill the field.
				Pref.set(ServiceManager.PREFERRED_IP_KEY, ip);
				// Until a manager is bound the address is only saved; the refresh below then does
				// nothing, as the refresh button does.
				if (manager != null) {
					manager.initSpecUrls();
				}
				ipContainer.setVisibility(View.GONE);
				// Passing the address lets the task's updateUI pick the listed service whose URL
				// matches it.
				refreshServiceItems(manager, ip);
			}
		}
	};

	public ServersView(Context context) {
		super(context);
		// Subscribes before the views exist, but the handler's refreshView returns early until a
		// manager is set.
		ServiceManager.EVENT_HUB.subscribe(SERVICE_CHANGED_KEY, handler);
		createView();
	}

	public void setOnItemClicked(OnItemClicked<ServiceItem> onItemClicked) {
		this.onItemClicked = onItemClicked;
	}

	/**
	 * Ends the event updates started in the constructor by clearing the hub entries under this
	 * view's key.
	 */
	public void removeSubcribedEvent() {
		ServiceManager.EVENT_HUB.clearAll(SERVICE_CHANGED_KEY);
	}

	public void setManager(ServiceManager manager) {
		this.manager = manager;
		refreshView();
	}

	private void createView() {
		removeAllViews();
		final FrameLayout serverListContainer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.servers_view, null);
		progressView = serverListContainer.findViewById(R.id.progress_view);
		connectAdvanced = (Button) serverListContainer.findViewById(R.id.advancedConnectButton);
		connectAdvanced.setOnClickListener(connectToIpListener);

		ipContainer = (LinearLayout) serverListContainer.findViewById(R.id.specIpContainer);
		serversContainer = (LinearLayout) serverListContainer.findViewById(R.id.listServerContainer);
		buttonContainer = (LinearLayout) serverListContainer.findViewById(R.id.buttonContainer);

		ipEditText = (EditText) serverListContainer.findViewById(R.id.ipEditText);
		// Prefills the saved address, or an empty field if none is stored, and puts the cursor
		// after its last character.
		ipEditText.setText(Pref.get(ServiceManager.PREFERRED_IP_KEY, ""));
		ipEditText.setSelection(ipEditText.getText().toString().length());

		serviceListView = new ListView<ServiceItem>(this.getContext()) {

			@Override
			protected int getItemLayoutId() {
				return R.layout.service_item;
			}

			@Override
			protected void setupItem(int index, ServiceItem data, View itemView) {
				TextView serviceTitle = (TextView) itemView.findViewById(R.id.service_item_title);
				TextView serviceUrl = (TextView) itemView.findViewById(R.id.service_item_url);
				ImageView imageView = (ImageView) itemView.findViewById(R.id.caret);
				// The caret shows only on rows whose URL the factory reports as connected.
				boolean showCaret = ServiceFactory.isConnectedTo(data.url);
				imageView.setVisibility(showCaret ? View.VISIBLE : View.GONE);
				serviceTitle.setText(data.displayName);
				serviceUrl.setText(data.url);
			}
		};

		refreshButton = (Button) serverListContainer.findViewById(R.id.refreshServer);
		refreshButton.setOnClickListener(refreshClickListener);
		// Same id as serversContainer, so the list sits inside the panel that the address form
		// swaps with.
		LinearLayout serverContainer = (LinearLayout) serverListContainer.findViewById(R.id.listServerContainer);
		serverContainer.addView(serviceListView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		progressView.setVisibility(View.GONE);
		// Forwards to the onItemClicked field as it is when the click happens, so setOnItemClicked
		// also takes effect after the view is built.
		serviceListView.setOnItemClicked(new OnItemClicked<ServiceItem>() {

			@Override
			public void clicked(int index, ServiceItem data) {
				if (onItemClicked != null) {
					onItemClicked.clicked(index, data);
				}
			}
		});

		addView(serverListContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The constructor calls this before any manager is set, so this call returns at once.
		refreshView();
	}

	/**
	 * Does nothing when the manager is null. ipString may hold several addresses separated by
	 * semicolons, or be null for a plain refresh.
	 */
	public void refreshServiceItems(final ServiceManager boundServiceManager, final String ipString) {
		if (boundServiceManager == null) {
			return;
		}
		if (refreshTask != null && !refreshTask.finish()) {
			refreshTask.cancel();
			refreshTask = null;
		}
		refreshTask = Invoker.invoke(new Task<Void, Void>() {

			@Override
			public Void operate(Void... inputs) {
				boundServiceManager.refreshService();
				return null;
			}

			@Override
			public String getDescription() {
				return "Tìm máy chủ trong mạng...";
			}

			@Override
			public boolean handleErrorInUI(Throwable ex) {
				// Returning true marks these two exception types as handled. Other errors go to
				// the default handling.
				if (ex instanceof RejectedExecutionException || ex instanceof IllegalStateException) {
					return true;
				}
				return super.handleErrorInUI(ex);
			}

			@Override
			protected boolean supportCancel() {
				return false;
			}

			@Override
			public void updateUI(Void res) {
				if (!ValidationUtil.containsText(ipString)) {
					return;
				}
				String[] ips = ipString.split(";");
				List<ServiceItem> items = ServersView.this.serviceListView.getItems();
				if (items == null || ips == null || ips.length == 0) {
					return;
				}
				// The break ends the scan of parts for one item only. Every matching item still
				// fires, and each is reported with index 0 whatever its position.
				for (ServiceItem found : items) {
					for (String str : ips) {
						if (found.url != null && found.url.contains(str)) {
							if (ServersView.this.onItemClicked != null) {
								ServersView.this.onItemClicked.clicked(0, found);
							}
							break;
						}
					}
				}
			}
		}, new IProgressWatcher() {
			// Restores the list and buttons. The address form stays hidden until the advanced
			// button is pressed again.
			@Override
			public void onTaskEnds() {
				progressView.setVisibility(View.GONE);
				serversContainer.setVisibility(View.VISIBLE);
				buttonContainer.setVisibility(View.VISIBLE);

			}

			@Override
			public void onTaskBegins() {
				progressView.setVisibility(View.VISIBLE);
				((TextView) progressView.findViewById(R.id.progress_msg)).setText("Đang tìm máy chủ có trong mạng...");
				serversContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.GONE);
				ipContainer.setVisibility(View.GONE);
			}

			@Override
			public void onInfo(String message) {
			}
		}, new Void[] { null });
	}

	public ListView<ServiceItem> getServiceListView() {
		return serviceListView;
	}

	/**
	 * Returns until both the list view and a manager exist. It is called from setManager, the
	 * event handler and createView.
	 */
	public void refreshView() {
		if (serviceListView == null || manager == null) {
			return;
		}
		// Sorts a copy: the manager's list is changed by discovery threads and, before API 24,
		// refuses the in-place sort. Every displayName must be non-null or the comparator throws.
		List<ServiceItem> services = new ArrayList<ServiceItem>(manager.getAvailableServices());
		Comparator<ServiceItem> comparator = new Comparator<ServiceItem>() {
			@Override
			public int compare(ServiceItem first, ServiceItem second) {
				return first.displayName.compareToIgnoreCase(second.displayName);
			}
		};
		Collections.sort(services, comparator);
		this.serviceListView.setItems(services);
	}
}
