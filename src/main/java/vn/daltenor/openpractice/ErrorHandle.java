/*
 * Collects the stack traces of errors passed to handle and shows them one at a time in dialogs.
 * Each dialog can be closed or can post its trace to an error-log endpoint. Closing, cancelling or
 * a finished send pops the next trace from a stack, so queued errors come out newest first. The
 * device id and app version are static fields that each constructor overwrites, and the static
 * send helpers read them.
 */
package vn.daltenor.openpractice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import com.vn.daltenor.invoker.Invoker;
import com.vn.daltenor.invoker.Task;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import vn.daltenor.remoting.core.ServiceFactory;
import vn.daltenor.rio.service.exception.InvalidSessionException;
import vn.daltenor.rio.service.model.ServerInfo;

public class ErrorHandle implements Invoker.IErrorHandle {
    /**
     * Base URL that buildUrl puts in front of every action path.
     */
    private static final String ACTIVATION_URL = "http://crm.example/action";

    /**
     * Static, so the most recently built handler decides the id and version sent with every
     * report.
     */
    private static String ANDROID_DEVICE_ID;
    private static String CURRENT_VERSION;

    /**
     * Form field names used in the error-log POST body.
     */
    public static final String PARAM_STACK_TRACE = "sta";
    public static final String PARAM_SYSTIEM_INFO = "sys";
    public static final String PARAM_OS = "os";
    public static final String PARAM_MACHINE_ID = "mid";

    // just in case multiple errors occur
    Stack<String> errorMsgs = new Stack<String>();

    Context activity;

    /**
     * True while a dialog is on screen; handle checks it so that new errors wait on the stack
     * instead of opening a second dialog.
     */
    private boolean isShowing = false;

    public ErrorHandle(Context activity) {
        this.activity = activity;
        ANDROID_DEVICE_ID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        CURRENT_VERSION = activity.getString(R.string.app_version);
    }

    @Override
    public void handle(final Throwable t) {
        // Session-expiry errors are dropped with no dialog and no record.
        if (t instanceof InvalidSessionException) {
            return;
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        // Example: A's dialog is showing and B, then C, arrive; both wait, and after A closes, C
        // is shown and then B.
        errorMsgs.push(sw.toString());
        if (!isShowing) {
            showErrorDialog();
        }
    }

    private void showErrorDialog() {
        // An empty stack ends the chain of dialogs that each close or send starts.
        if (errorMsgs.size() == 0) {
            return;
        }
        final String msg = errorMsgs.pop();

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Có lỗi xảy ra");
        dialog.setMessage(msg);
        dialog.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                isShowing = false;
                showErrorDialog();
            }
        });
        dialog.setPositiveButton("Gửi chi tiết lỗi", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The flag is cleared before sending, so an error arriving during the send opens
                // its own dialog at once. The next queued trace appears in updateUI after the send
                // completes. If the send fails, the failure is printed, handleErrorInUI returns
                // true, and this path does not call showErrorDialog.
                isShowing = false;
                Invoker.invoke(new Task<Void, Void>() {

                    @Override
                    public Void operate(Void... inputs) {
                        invokeErrorLogManager("/saveErrorLog", new BasicNameValuePair(PARAM_STACK_TRACE, msg));
                        return null;
                    }

                    @Override
                    public void updateUI(Void output) {
                        showErrorDialog();
                    }

                    @Override
                    protected boolean supportCancel() {
                        return true;
                    }

                    @Override
                    public boolean handleErrorInUI(Throwable t) {
                        t.printStackTrace();
                        return true;
                    }

                    @Override
                    public String getDescription() {
                        return "Đang gửi chi tiết lỗi";
                    }
                }, activity, new Void[] { null });
            }
        });

        AlertDialog alertDialog = dialog.create();
        // The cast needs the context given to the constructor to be an Activity; any other Context
        // throws ClassCastException here.
        alertDialog.setOwnerActivity((Activity)activity);
        alertDialog.setCancelable(true);
        // Back or an outside touch acts like the close button and moves on to the next error.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                isShowing = false;
                showErrorDialog();
            }
        });
        alertDialog.show();
        // Set only after show, so an exception in show leaves the flag false.
        isShowing = true;
    }

    /**
     * Adds each pair as a query parameter, using "?" before the first and "&" after. Values are
     * URL-encoded as UTF-8 but names are not. For example, path "/a" with pairs x="1 2" and y="z"
     * gives the base URL + "/a?x=1+2&y=z". With no pairs, only base plus path is returned.
     */
    public static String buildUrl(String actionPath, NameValuePair... args) {
        String url = ACTIVATION_URL + actionPath;
        for (NameValuePair pair : args) {
            url += (url.indexOf("?") > 0 ? "&" : "?");
            url += pair.getName() + "=";
            try {
                url += URLEncoder.encode(pair.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // impossible
            }
        }
        return url;
    }

    /**
     * Builds newline-separated key:value lines behind the prefix "AndroidClient:". Build.SERIAL is
     * added only on API 9 and above, and the server version reads "NULL" when no server info is
     * known.
     */
    private static String getSystemInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("\nBuild.ID:" + android.os.Build.ID);
        builder.append("\nBuild.Version.SDK.Int:" + android.os.Build.VERSION.SDK_INT);
        builder.append("\nBuild.Brand:" + android.os.Build.BRAND);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            builder.append("\nBuild.Serial:" + android.os.Build.SERIAL);
        }
        builder.append("\nApp.Version:" + CURRENT_VERSION);
        builder.append("\nDevice.AndroidId:" + getDeviceId());
        ServerInfo serverInfo = ServiceFactory.getServerInfo();
        builder.append("\nServer.Version:" + (serverInfo == null ? "NULL" : serverInfo.getVersion()));
        
        return "AndroidClient:" + builder.toString();
    }

    private static String getDeviceId() {
        return ANDROID_DEVICE_ID;
    }

    /**
     * buildUrl gets only the path here, so the given pairs go in the form body after sys, mid and
     * os, not in the URL. IO failures, a missing status line and any status other than 200 or 404
     * become RuntimeExceptions; a 404 counts as success.
     */
    private static void invokeErrorLogManager(String actionPath, NameValuePair... args) {
        String url = buildUrl(actionPath);
        System.out.println("invokeErrorLogManager");
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);

        // fill params
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_SYSTIEM_INFO, getSystemInfo()));
        params.add(new BasicNameValuePair(PARAM_MACHINE_ID, getDeviceId()));
        params.add(new BasicNameValuePair(PARAM_OS, "Android"));
        for (NameValuePair pair : args) {
            params.add(new BasicNameValuePair(pair.getName(), pair.getValue()));
        }

        // prepare entity
        UrlEncodedFormEntity urlEncodedFormEntity = null;
        try {
            urlEncodedFormEntity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            // impossible
        }
        post.setEntity(urlEncodedFormEntity);

        // request
        HttpResponse response = null;
        try {
            response = client.execute(post);
        } catch (ClientProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        StatusLine statusLine = response.getStatusLine();
        if (statusLine == null) {
            throw new RuntimeException();
        }

        if (statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND || statusLine.getStatusCode() == HttpStatus.SC_OK) {
            return;
        } else {
            throw new RuntimeException();
        }
    }
}
