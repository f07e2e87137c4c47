/*
 * HTTP upload backend, registered under the type "http.chunked". init reads the upload URL and the
 * two multipart field names, alongside the base URL from the parent. store picks an id, then a
 * per-call Sender posts the file and the id as a multipart request on the caller's thread. Results
 * go only to the given monitor: onError for a file or network problem or a non-200 reply, and a
 * Finished event carrying the id on success. The monitor may be null, in which case outcomes are
 * silently dropped.
 */
package vn.daltenor.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

import vn.daltenor.common.progress.IProgressMonitor;
import vn.daltenor.common.progress.ProgressEvent;
import vn.daltenor.openpractice.parameter.Parameter;

public class ChunkedHttpStorage extends AbstractChunkedStorageHandler {

	public static final String PARAM_UPLOAD_URL = "upload.url";
	public static final String PARAM_FILE_FIELD = "file.field";
	public static final String PARAM_ID_FIELD = "id.field";

	protected String uploadUrl = null;
	protected String fileFieldName = null;
	protected String idFieldName = null;

	public String getType() {
		return "http.chunked";
	}

	/**
	 * The parent runs first so the base URL is set. Only the upload URL gets token substitution;
	 * the field names are used as given.
	 */
	public void init(Parameter... parameters) {
		super.init(parameters);

		this.uploadUrl = (String) Parameter.findParameterValue(PARAM_UPLOAD_URL, parameters);
		this.fileFieldName = (String) Parameter.findParameterValue(PARAM_FILE_FIELD, parameters);
		this.idFieldName = (String) Parameter.findParameterValue(PARAM_ID_FIELD, parameters);

		this.uploadUrl = processCommonUrlTokens(this.uploadUrl);
	}

	public void store(File file, Object[] classifications, IProgressMonitor monitor) {
		String uuid;
		// Non-empty classifications give a repeatable system key, such as
		// "system/patient_12/null.png". Otherwise a random id under today's date folder is used.
		if (classifications != null && classifications.length > 0) {
			uuid = generateSystemUUID(classifications, file);
		} else {
			uuid = generateUniqueId(file);
		}

		new Sender(uuid, file, monitor).send();
	}

	/**
	 * Holds the state of one upload, so concurrent store calls do not share fields.
	 */
	class Sender {
		private long total = 0;
		private String uuid = "";
		private File file = null;
		private IProgressMonitor monitor = null;

		Sender(String uuid, File file, IProgressMonitor monitor) {
			this.uuid = uuid;
			this.file = file;
			this.monitor = monitor;
		}

		void send() {
			FileBody fileBody;
			final StringBody nameBody;

			try {
				System.out.println("ChunkedHttpStorage.this.fileFieldName: " + ChunkedHttpStorage.this.fileFieldName);
				fileBody = new TrackedFileBody(file);
				nameBody = new StringBody(uuid);

				// The sum of the file size and the id part's length.
				total = file.length() + nameBody.getContentLength();
			} catch (FileNotFoundException e) {
				if (monitor != null)
					monitor.onError("Kh\u00f4ng t\u00ecm th\u1ea5y file", e);
				return;
			} catch (IOException e) {
				if (monitor != null)
					monitor.onError("L\u1ed7i truy c\u1eadp file", e);
				return;
			}

			HttpClient client = new DefaultHttpClient();
			HttpPost method = new HttpPost(uploadUrl);

			System.out.println("upload " + uploadUrl + " uiid: " + uuid);
			// Two parts are sent: the file under the configured file field, and the generated id
			// under the id field.
			MultipartEntity entity = new MultipartEntity();
			entity.addPart(fileFieldName, fileBody);
			entity.addPart(idFieldName, nameBody);

			method.setEntity(entity);

			HttpResponse response;
			try {
				response = client.execute(method);
				int status = response.getStatusLine().getStatusCode();
				System.out.println("respone from server " + status);
				// Any status other than 200 counts as failure, with the server's reason phrase
				// wrapped as the error cause.
				if (status != HttpStatus.SC_OK) {
					if (monitor != null)
						monitor.onError("L\u1ed7i g\u1eedi file l\u00ean m\u00e1y ch\u1ee7", new Exception(response.getStatusLine().getReasonPhrase()));
				} else {
					if (monitor != null) {
						// The event has no source. Its value is the uuid, which is how callers
						// learn the stored id.
						ProgressEvent event = new ProgressEvent(null, ProgressEvent.EventType.Finished);
						event.setValue(uuid);
						monitor.onFinished(event);
					}
				}
			} catch (Exception e) {
				if (monitor != null)
					monitor.onError("L\u1ed7i g\u1eedi file l\u00ean m\u00e1y ch\u1ee7", e);
			} finally {
				// The client is made for this upload alone; its connections are released with it.
				client.getConnectionManager().shutdown();
			}
		}

		/**
		 * Streams the file through a TrackedOutputStream built with this upload's monitor and the
		 * file size, so writes during the request reach that wrapper.
		 */
		class TrackedFileBody extends FileBody {
			public TrackedFileBody(File file) throws FileNotFoundException {
				super(file);
			}

			public void writeTo(final OutputStream out) throws IOException {
				TrackedOutputStream trackedOutputStream = new TrackedOutputStream(monitor, out);
				trackedOutputStream.setFileSize(file.length());
				super.writeTo(trackedOutputStream);
			}
		}
	}

}
