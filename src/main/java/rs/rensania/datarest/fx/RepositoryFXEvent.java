/*
 * Carries the outcome of a repository operation as a JavaFX event: either a result value with an
 * optional source, or a Throwable. The static event types form a tree under OK and ERROR, with
 * REFRESH as a third root. A handler for a parent type such as SAVE_OK therefore covers INSERT_OK
 * and UPDATE_OK when a dispatcher walks supertypes, as RepositoryFX does.
 */
package rs.rensania.datarest.fx;

import javafx.event.Event;
import javafx.event.EventType;

public class RepositoryFXEvent<R> extends Event {

	private static final long serialVersionUID = 7468829397451823004L;

	/**
	 * Each constructor sets at most one of exception and value; the other stays null.
	 */
	private final Throwable exception;
	private final R value;

	public RepositoryFXEvent(EventType<? extends Event> eventType) {
		super(eventType);
		this.exception = null;
		this.value = null;
	}
	
	/**
	 * Failure form: value stays null.
	 */
	public RepositoryFXEvent(EventType<? extends Event> eventType, Throwable exception) {
		super(eventType);
		this.exception = exception;
		this.value = null;
	}
	
	public RepositoryFXEvent(EventType<? extends Event> eventType, R value) {
		super(null, null, eventType);
		this.exception = null;
		this.value = value;
	}
	
	/**
	 * The source is typed R, so RepositoryFX passes the entity being saved or deleted here, and
	 * null for reads.
	 */
	public RepositoryFXEvent(EventType<? extends Event> eventType, R value, R source) {
		super(source, null, eventType);
		this.exception = null;
		this.value = value;
	}

	public Throwable getException() {
		return exception;
	}

	public R getValue() {
		return value;
	}
	

	/**
	 * The name-only constructor places OK, ERROR and REFRESH directly under the JavaFX root event
	 * type.
	 */
	public static final EventType<RepositoryFXEvent<?>> OK = 
			new EventType<>("OK");
	public static final EventType<RepositoryFXEvent<?>> ERROR = 
			new EventType<>("ERROR");
	
	public static final EventType<RepositoryFXEvent<?>> REFRESH = 
			new EventType<>("REFRESH");

	public static final EventType<RepositoryFXEvent<?>> SAVE_OK = 
			new EventType<>(OK, "SAVE_OK");
	public static final EventType<RepositoryFXEvent<?>> SAVE_ERROR = 
			new EventType<>(ERROR, "SAVE_ERROR");
	public static final EventType<RepositoryFXEvent<?>> INSERT_OK = 
			new EventType<>(SAVE_OK, "INSERT_OK");
	public static final EventType<RepositoryFXEvent<?>> INSERT_ERROR = 
			new EventType<>(SAVE_ERROR, "INSERT_ERROR");
	public static final EventType<RepositoryFXEvent<?>> UPDATE_OK = 
			new EventType<>(SAVE_OK, "UPDATE_OK");
	public static final EventType<RepositoryFXEvent<?>> UPDATE_ERROR = 
			new EventType<>(SAVE_ERROR, "UPDATE_ERROR");
	
	/**
	 * Delete types sit directly under OK and ERROR, not under SAVE, so save filters never see
	 * deletes.
	 */
	public static final EventType<RepositoryFXEvent<?>> DELETE_OK = 
			new EventType<>(OK, "DELETE_OK");
	public static final EventType<RepositoryFXEvent<?>> DELETE_ERROR = 
			new EventType<>(ERROR, "DELETE_ERROR");
	
	/**
	 * Parent of the four read kinds, so one READ_OK filter catches single, template, collection
	 * and template-list reads.
	 */
	public static final EventType<RepositoryFXEvent<?>> READ_OK = 
			new EventType<>(OK, "READ_OK");
	public static final EventType<RepositoryFXEvent<?>> READ_ERROR = 
			new EventType<>(ERROR, "READ_ERROR");
	public static final EventType<RepositoryFXEvent<?>> READ_ONE_OK = 
			new EventType<>(READ_OK, "READ_ONE_OK");
	public static final EventType<RepositoryFXEvent<?>> READ_ONE_ERROR = 
			new EventType<>(READ_ERROR, "READ_ONE_ERROR");
	public static final EventType<RepositoryFXEvent<?>> READ_TEMPLATE_OK = 
			new EventType<>(READ_OK, "READ_TEMPLATE_OK");
	public static final EventType<RepositoryFXEvent<?>> READ_TEMPLATE_ERROR = 
			new EventType<>(READ_ERROR, "READ_TEMPLATE_ERROR");
	public static final EventType<RepositoryFXEvent<?>> READ_MANY_OK = 
			new EventType<>(READ_OK, "READ_MANY_OK");
	public static final EventType<RepositoryFXEvent<?>> READ_MANY_ERROR = 
			new EventType<>(READ_ERROR, "READ_MANY_ERROR");
	public static final EventType<RepositoryFXEvent<?>> READ_TEMPLATES_OK = 
			new EventType<>(READ_OK, "READ_TEMPLATES_OK");
	public static final EventType<RepositoryFXEvent<?>> READ_TEMPLATES_ERROR = 
			new EventType<>(READ_ERROR, "READ_TEMPLATES_ERROR");

}
