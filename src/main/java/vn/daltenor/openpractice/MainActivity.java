/*
 * Login screen that finds a server, checks it answers, and signs the user in. onCreate wires the
 * views, subscribes to SecurityManager.EVENT_HUB events and calls checkNetwork, which either opens
 * the no-connection screen, pings the last used IP, or opens the IP prompt. pingService runs on an
 * Invoker task, points the global ServiceFactory at the chosen URL and, on success, calls
 * setConnectTo to show the login panel. attempLogin can only sign in once connectTo is set; after
 * sign-in it stores the server and user in Pref, refreshes ReferenceData and opens
 * RecentMedicalSessionActivity.
 */
package vn.daltenor.openpractice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;
import com.vn.daltenor.widget.ImageView;
import com.vn.daltenor.widget.ListView;

import java.util.Date;
import java.util.HashMap;

import vn.daltenor.commons.IEventHandler;
import vn.daltenor.commons.ValidationUtil;
import vn.daltenor.openpractice.broadcast.NetworkStatusBroadcastReceiver;
import vn.daltenor.openpractice.broadcast.ServiceManager;
import vn.daltenor.openpractice.setting.Pref;
import vn.daltenor.openpractice.util.IInputListener;
import vn.daltenor.openpractice.util.Log;
import vn.daltenor.openpractice.util.OPClientUtil;
import vn.daltenor.openpractice.util.UIUtil;
import vn.daltenor.remoting.SecurityManager;
import vn.daltenor.remoting.core.RemoteException;
import vn.daltenor.remoting.core.ServiceFactory;
import vn.daltenor.rio.service.ISecurityService;
import vn.daltenor.rio.service.exception.AuthenticationException;
import vn.daltenor.rio.service.exception.UserNotFoundException;
import vn.daltenor.rio.service.model.ServerInfo;
import vn.daltenor.rio.service.model.User;

/*
 * Login screen: connects to a server by its IP address and signs the user in.
 */
public class MainActivity extends BaseFragmentActivity {
	/**
	 * Pref key for the host of the last server signed into; attempLogin writes it, while
	 * checkNetwork and the IP prompt's default text read it.
	 */
	private static final String LAST_CONNECTED_IP = "last.connected.ip";

	public static Date timeServer = null;

	LinearLayout progressContainer;

	/**
	 * Server whose ping last succeeded, set only through setConnectTo; it stays null until then,
	 * and the login button, the reconnect prompt and the logged-out handlers all read it.
	 */
	ServiceManager.ServiceItem connectTo;
	TextView serverIpTextView;
	TextView serverDisplayNameTextView;
	TextView chooseServerButton;
	EditText username;
	EditText password;
	Button loginButton;
	LinearLayout loginPanel;
	LinearLayout serverLogo;
	ServersView serversView;
	/**
	 * Hands the discovery service, bound while this screen is shown, to the list of servers.
	 */
	private final ServiceConnection discovery = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// serversView is created in onCreate, before onStart binds, so it is already set when
			// the service connects.
			serversView.setManager(((ServiceManager.ServiceManagerBinder) binder).getService());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the Pref.get calls later in onCreate and in the prompt's defaultText.
		Pref.init(this);
		// Runs before the subscribe calls below, so they are not removed by it.
		SecurityManager.EVENT_HUB.clearAll();

		this.setContentView(R.layout.activity_login);

		loginPanel = (LinearLayout) findViewById(R.id.loginPanel);
		serverLogo = (LinearLayout) findViewById(R.id.image_container);
		serverIpTextView = (TextView) findViewById(R.id.server_ip_textview);
		serverDisplayNameTextView = (TextView) findViewById(R.id.loginMsg);
		chooseServerButton = (TextView) findViewById(R.id.chooseServerButton);
		// The servers found on the network; a tap connects as the IP prompt does.
		serversView = new ServersView(this);
		((LinearLayout) findViewById(R.id.serversContainer)).addView(serversView);
		serversView.setOnItemClicked(new ListView.OnItemClicked<ServiceManager.ServiceItem>() {
			@Override
			public void clicked(int index, ServiceManager.ServiceItem item) {
				// true ends any current session before switching servers.
				pingService(item, true);
			}
		});
		chooseServerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Progress stays visible while the prompt is open; the cancel runnable or the end
				// of pingService hides it.
				MainActivity.this.progressContainer.setVisibility(View.VISIBLE);
				UIUtil.prompt(
						MainActivity.this.getCurrentActivity(),
						true,
						new IInputListener() {

							@Override
							public void onInput(String ip) {
								System.out.println("Got input ip:" + ip);

								ServiceManager.ServiceItem si = new ServiceManager.ServiceItem();
								si.displayName = ip;
								si.url = String.format(
										"http://%s:9999/op/transport", ip);
								pingService(si, true);
							}

							@Override
							public String getHint() {
								return "Ví dụ: 192.168.100.20";
							}

							@Override
							public String defaultText() {
								return Pref.get(LAST_CONNECTED_IP, "");
							}

						},
						"Nhập địa chỉ IP của máy chủ EvoMed để tiến hành kết nối",
						"Hủy", "Kết nối", new Runnable() {

							@Override
							public void run() {
								progressContainer.setVisibility(View.GONE);
							}
						}, null);
			}
		});

		username = (EditText) findViewById(R.id.usernameEditText);
		password = (EditText) findViewById(R.id.passwordEditText);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// connectTo is null until a ping succeeds; attempLogin then only shows a message.
				attempLogin(MainActivity.this.connectTo);
			}
		});

		String lastUserName = Pref.get(Pref.LAST_USER_NAME, "");
		// With a remembered user name, focus skips to the password field.
		if (lastUserName.length() == 0) {
			username.requestFocus();
		} else {
			username.setText(lastUserName);
			password.requestFocus();
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id,
					KeyEvent keyEvent) {
				// Accepts the custom login action, IME_NULL, or a call with no KeyEvent. Returning
				// attempLogin's result tells the editor whether the action was consumed, which is
				// false only when no server is chosen.
				if (id == R.id.login || id == EditorInfo.IME_NULL
						|| keyEvent == null) {
					return MainActivity.this.attempLogin(connectTo);
				}
				return false;
			}
		});

		progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
		// Shown from the start; the ping or the prompt started by checkNetwork hides it again.
		progressContainer.setVisibility(View.VISIBLE);

		SecurityManager.EVENT_HUB.subscribe(SecurityManager.NO_TRANSPORT, new IEventHandler() {
			// Keeps at most one error prompt open; the prompt's button resets it.
			boolean isShow = false;

			public void handleEvent(String eventName, Object data) {
				if (!isShow) {
					HashMap<String, Object> param = null;

					if (data instanceof HashMap) {
						param = (HashMap<String, Object>) data;
					}

					// Failed "ping" calls are skipped because pingService's handleErrorInUI
					// reports those. Data that is not a HashMap counts as a non-ping call.
					if (!"ping".equals(param == null ? "" : param.get("method"))) {
						this.isShow = true;
						// The prompt is posted to the UI thread because the event may be raised
						// from a worker.
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UIUtil.prompt(
										MainActivity.this
												.getCurrentActivity(),
										"Có lỗi khi xử lý dữ liệu với máy chủ.",
										MainActivity.this.connectTo != null ? "Kết nối lại"
												: "Đóng", new Runnable() {
											@Override
											public void run() {
												isShow = false;
												if (MainActivity.this.connectTo != null) {
													// false reconnects without a signOut before
													// ServiceFactory is re-initialised.
													MainActivity.this
															.pingService(
																	MainActivity.this.connectTo,
																	false);
												}
											}
										});
							}
						});
					}

				}

			}
		});

		SecurityManager.EVENT_HUB.subscribe(SecurityManager.EVENT_CONNECTION, new IEventHandler() {

			@Override
			public void handleEvent(String eventName, Object data) {
				// data must be a non-null Boolean, or the cast and unboxing throw.
				boolean isSuccess = (Boolean) data;

				Log.d("Connection " + isSuccess);

				// Every connection change re-runs checkNetwork, so regaining the network pings the
				// saved IP again.
				MainActivity.this.checkNetwork();
			}
		});

		// Back from the sessions screen after a log-out, the same server's login panel shows
		// again; after a change of server, the prompt for its address.
		SecurityManager.EVENT_HUB.subscribe(SecurityManager.EVENT_LOGGED_OUT, new IEventHandler() {
			@Override
			public void handleEvent(String eventName, Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (connectTo != null) {
							// Reuses the server info kept in ServiceFactory, so the same server's
							// panel returns without a new ping.
							setConnectTo(connectTo, ServiceFactory.getServerInfo());
						}
					}
				});
			}
		});
		SecurityManager.EVENT_HUB.subscribe(SecurityManager.EVENT_LOGGED_OUT_SILENTLY, new IEventHandler() {
			@Override
			public void handleEvent(String eventName, Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null serverInfo hides and clears the panel, and the click then opens
						// the IP prompt.
						setConnectTo(connectTo, null);
						chooseServerButton.performClick();
					}
				});
			}
		});

		// Set after the VISIBLE mode above, so this later call decides the keyboard state at
		// start.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.checkNetwork();
	}

	/**
	 * Called at creation and on each EVENT_CONNECTION. With no network it shows
	 * NoConnectionActivity only if isAnyActivityActived is true. With a network it pings the saved
	 * IP, or opens the IP prompt when no IP is saved.
	 */
	private void checkNetwork() {
		boolean connected = NetworkStatusBroadcastReceiver.isNetworkAvailable(this.getCurrentActivity());
		if (!connected) {
			boolean isAnyActivityActived = isAnyActivityActived();
			
			System.out.println("Any activity actived " + isAnyActivityActived);
			
			if (isAnyActivityActived) {
				this.startActivity(
						NoConnectionActivity.class);
			}
		} else {
			String lastIp = Pref.get(LAST_CONNECTED_IP, "");

			if (ValidationUtil.containsText(lastIp)) {
				ServiceManager.ServiceItem si = new ServiceManager.ServiceItem();
				si.url = String.format("http://%s:9999/op/transport", lastIp);
				si.displayName = lastIp;

				pingService(si, true);
			} else {
				chooseServerButton.performClick();
			}
		}
	}

	/**
	 * Returns false only when serviceItem is null. Empty fields and a started sign-in both return
	 * true, so true does not mean signed in, because sign-in finishes later on the Invoker task.
	 */
	public boolean attempLogin(ServiceManager.ServiceItem serviceItem) {
		boolean success = false;

		if (serviceItem == null) {
			UIUtil.showText("Hãy chọn máy chủ để đăng nhập",
					this.getCurrentActivity());
		} else {
			final String user = this.username.getText().toString();
			final String pass = this.password.getText().toString();

			if (TextUtils.isEmpty(user)) {
				UIUtil.showText("Nhập tên đăng nhập",
						this.getCurrentActivity());
				success = true;
			} else {
				if (TextUtils.isEmpty(pass)) {
					UIUtil.showText("Nhập mật khẩu", this.getCurrentActivity());
					success = true;
				} else {
					// The keyboard is hidden before the progress of the sign-in task appears.
					com.vn.daltenor.commons.UIUtil.hideSoftKeyboard(username);
					com.vn.daltenor.commons.UIUtil.hideSoftKeyboard(password);

					Invoker.invoke(new Task<Void, User>() {
						@Override
						public User operate(Void... params) {
							// Runs off the UI thread against the endpoint that pingService set in
							// ServiceFactory.
							return SecurityManager.signIn(user, pass);
						}

						@Override
						public void updateUI(User output) {
							if (output != null) {
								MainActivity.this.loginPanel.setVisibility(View.INVISIBLE);
								
								try {
									Uri uri = Uri.parse(serviceItem.url);
									Pref.set(LAST_CONNECTED_IP, uri.getHost());
								} catch (Exception e) {
									
								}

								Pref.set(Pref.LAST_CONNECT_SERVER_ID, serviceItem.serverId);
								Pref.set(Pref.LAST_CONNECT_SERVER_NAME, serviceItem.displayName);
								Pref.set(Pref.LAST_USER_NAME, user);

								// When the ping's server info is present, its id and name replace
								// the values just taken from the service item.
								ServerInfo si = ServiceFactory.getServerInfo();
								
								if (si != null) {
									Pref.set(Pref.LAST_CONNECT_SERVER_ID, si.getServerId());
									Pref.set(Pref.LAST_CONNECT_SERVER_NAME, si.getServerString());
								} 
								
								// Reference data loads before the sessions screen opens;
								// supportCancel is false, so this load cannot be cancelled midway.
								Invoker.invoke(
										new Task<Void, Void>() {
											@Override
											public Void operate(
													Void... params) {
												ReferenceData
														.refresh(MainActivity.this
																.getCurrentActivity());
												return null;
											}

											@Override
											public void updateUI(Void output) {
												MainActivity.this.loginPanel
														.setVisibility(View.INVISIBLE);
												MainActivity.this
														.startActivityForResult(
																new Intent(
																		MainActivity.this
																				.getCurrentActivity(),
																		RecentMedicalSessionActivity.class),
																0);
											}

											@Override
											public String getDescription() {
												return "Đang tải dữ liệu...";
											}

											@Override
											protected boolean supportCancel() {
												return false;
											}
										},
										MainActivity.this.getCurrentActivity(),
										(Void) null);
							}
						}

						@Override
						public boolean handleErrorInUI(Throwable t) {
							// Returning true marks the error as handled here after the message is
							// shown.
							MainActivity.this.processLoginError(t);
							return true;
						}

						@Override
						public String getDescription() {
							return "Đăng nhập...";
						}
					}, this.getCurrentActivity(), (Void) null);

					success = true;
				}
			}
		}

		return success;
	}

	/**
	 * Maps the exception type to a message, and every branch sets one. Only a wrong name or
	 * password selects the user name for retyping.
	 */
	private void processLoginError(Throwable t) {
		String errorMessage = null;
		if (t instanceof AuthenticationException) {
			errorMessage = "Tên đăng nhập hoặc mật khẩu bị sai.";
			this.username.selectAll();
			this.username.requestFocus();
		} else if (t instanceof UserNotFoundException) {
			errorMessage = "Tài khoản không tồn tại.";
		} else {
			errorMessage = "Có lỗi xảy ra khi đăng nhập. Vui lòng thử lại sau.";
		}

		if (errorMessage != null) {
			UIUtil.showText(errorMessage, this.getCurrentActivity());
		}
	}

	/**
	 * Sets connectTo whatever serverInfo is, and rebuilds the logo image with the launcher icon as
	 * its fallback. Non-null serverInfo shows the filled login panel; null hides and clears it.
	 * The password field is cleared in both cases.
	 */
	private void setConnectTo(ServiceManager.ServiceItem service,
			ServerInfo serverInfo) {

		connectTo = service;

		ImageView serverLogoImage = OPClientUtil.createImageView(serverLogo,
				getResources().getDrawable(R.drawable.ic_launcher));
		serverLogoImage
				.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
		String serverPhotoUrl = OPClientUtil.getServerPhotoUrl(serverInfo);

		if (serverPhotoUrl != null) {
			// The image cache is keyed by the URL's hashCode; clearing it makes a new photo under
			// the same URL load fresh.
			getImageLoader().clearCache(
					String.valueOf(serverPhotoUrl.hashCode()));
		}

		if (serverInfo != null) {
			// login panel, include server image, name and fields
			loginPanel.setVisibility(View.VISIBLE);
			serverDisplayNameTextView.setText(service.displayName);
			serverDisplayNameTextView.setSelected(true);
			serverIpTextView.setText(service.url);
			String lastUserName = Pref.get(Pref.LAST_USER_NAME, "");
			username.setText(lastUserName);
			if (ValidationUtil.containsText(lastUserName)) {
				password.requestFocus();
			} else {
				username.requestFocus();
			}
			
			serverLogoImage.setImageSource(serverPhotoUrl,
					R.dimen.server_avartar_width, R.dimen.server_avartar_height);
		} else {
			loginPanel.setVisibility(View.INVISIBLE);
			serverDisplayNameTextView.setText("");
			serverDisplayNameTextView.setSelected(false);
			serverIpTextView.setText("");
			username.setText("");
		}
		
		password.setText("");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding here and unbinding in onStop pairs every visible period with one binding to the
		// discovery service.
		bindService(new Intent(this, ServiceManager.class), discovery, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(discovery);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sign-out is passed to runOnBackground so this network call stays off the UI thread.
		serversView.removeSubcribedEvent();
		this.runOnBackground(new Runnable() {

			@Override
			public void run() {
				SecurityManager.signOut(true);
			}
		}, null);
	}

	/**
	 * The Invoker task runs operate off the UI thread, then either updateUI or handleErrorInUI.
	 * signout controls whether the current session ends first.
	 */
	private void pingService(final ServiceManager.ServiceItem item,
			final boolean signout) {

		Invoker.invoke(new Task<Void, ServerInfo>() {

			@Override
			public ServerInfo operate(Void... params) {

				// Signing out before ServiceFactory.init sends the sign-out to the old endpoint,
				// not the new one.
				if (signout) {
					SecurityManager.signOut(false);
				}

				ServiceFactory.init(item.url);
				Log.d("Ping service: " + item.url);
				ServerInfo si = ServiceFactory.get(ISecurityService.class)
						.ping();
				// The item's name becomes the server's own string instead of the typed IP, and
				// setConnectTo shows it.
				item.displayName = si.getServerString();
				si.setWebServiceBaseUrl(item.url);
				return si;
			}

			@Override
			public boolean handleErrorInUI(Throwable t) {
				progressContainer.setVisibility(View.GONE);
				// After a failure ServiceFactory points back at the server still connected, so
				// later calls do not go to the failed URL.
				if (connectTo != null) {
					ServiceFactory.init(connectTo.url);
				}
				if (t instanceof RemoteException) {
					UIUtil.showText(
							"Kết nối đến máy chủ EvoMed tại " + item.url
									+ " thất bại. Vui lòng thử lại sau.",
							getCurrentActivity());
				} else {
					UIUtil.showText("Kết nối đến máy chủ thất bại.",
							getCurrentActivity());
				}
				return true;
			}

			@Override
			public void updateUI(ServerInfo output) {
				// Skips all UI work if the screen closed while the ping ran.
				if (isFinishing()) {
					return;
				}
				progressContainer.setVisibility(View.GONE);

				// Stored globally before setConnectTo so the EVENT_LOGGED_OUT handler can read it
				// back through getServerInfo.
				ServiceFactory.setServerInfo(output);

				setConnectTo(item, output);
			}

			@Override
			protected boolean supportCancel() {
				return true;
			}

			@Override
			public String getDescription() {
				return "Kết nối tới máy chủ " + item.displayName;
			}
		}, getCurrentActivity(), (Void) null);
	}

	/**
	 * Posts the text to the UI thread so a worker thread may call this; does nothing when the
	 * layout has no messageInfoTextView.
	 */
	public void onInfo(String msg) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TextView tv = (TextView) MainActivity.this
						.findViewById(R.id.messageInfoTextView);
				if (tv != null) {
					tv.setText(msg);
				}
			}
		});
	}

}
