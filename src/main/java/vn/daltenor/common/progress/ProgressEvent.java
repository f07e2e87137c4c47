/*
 * Carries one job notification to monitors: the job, the event type and, for progress reports, a
 * workload, a completed count, a message and an optional extra value.
 */
package vn.daltenor.common.progress;

public class ProgressEvent {
	private IProgressiveJob job;
	public static enum EventType {
		Started, Progressed, Paused, Canceled, Finished
	}
	
	private EventType type = EventType.Progressed;
	
	private int workLoad;
	private int completed;
	
	private String message;
	
	/**
	 * Progress report, so the type is set to Progressed; completed is counted against workload,
	 * e.g. 3 of 10.
	 */
	public ProgressEvent(IProgressiveJob job, int workload, int completed, String message) {
		super();
		this.job = job;
		this.type = EventType.Progressed;
		this.workLoad = workload;
		this.completed = completed;
		this.message = message;
	}

	/**
	 * Lifecycle event with no figures: workload and completed stay 0, and message stays null.
	 */
	public ProgressEvent(IProgressiveJob job, EventType type) {
		super();
		this.job = job;
		this.type = type;
	}

	public int getWorkLoad() {
		return workLoad;
	}

	public void setWorkLoad(int workLoad) {
		this.workLoad = workLoad;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public IProgressiveJob getJob() {
		return job;
	}

	public void setJob(IProgressiveJob job) {
		this.job = job;
	}

	public EventType getType() {
		return type;
	}

	public void setType(EventType type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Extra payload for monitors; it stays null unless a caller sets it.
	 */
	private Object value = null;
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	public Object getValue() {
		return value;
	}
}
