/*
 * Wraps a Repository so that each REST call runs on its own background thread and its result comes
 * back as JavaFX events. Every public operation builds a Task and passes it to executeTask, which
 * tracks how many tasks are running. When a task ends it runs an optional callback, then the event
 * filters along the event type chain, then the matching listener list, then one handler slot.
 * Create, update, delete and single reads report to crudListeners, and collection reads report to
 * searchListeners. followLink, readAll and search also refresh the shared responseCollection.
 * Failures set exceptionProperty and go to onError in place of the operation's own handler.
 */
package rs.rensania.datarest.fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.util.Callback;

import javax.naming.OperationNotSupportedException;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;

import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.repository.Repository;
import rs.rensania.datarest.repository.RepositorySearch;

/**
 * The repository is enabled for data communication with REST backend. It can
 * get and post data into REST controller in background tasks and fires events
 * with the results. Also provides paging support.
 * 
 *
 * @param <E>
 *            resource entity type
 */
public class RepositoryFX<E extends ResourceEntity> {

	/**
	 * All network work is delegated to this Repository, which the constructor builds from the URI,
	 * entity class, params and client.
	 */
	private final Repository<E> repository;

	private final List<RepositoryFXListener<E>> crudListeners = new ArrayList<>();
	private final List<RepositoryFXListener<PagedResources<E>>> searchListeners = new ArrayList<>();

	/**
	 * One shared page object that followLink, readAll and search overwrite in turn; readTemplates
	 * does not touch it.
	 */
	private final PagedResourcesFX<E> responseCollection = new PagedResourcesFX<>();

	/**
	 * Each slot holds one handler, and its setter replaces any earlier one.
	 */
	private EventHandler<RepositoryFXEvent<E>> onSave;
	private EventHandler<RepositoryFXEvent<E>> onDelete;
	private EventHandler<RepositoryFXEvent<E>> onReadOne;
	private EventHandler<RepositoryFXEvent<E>> onReadTemplate;
	private EventHandler<RepositoryFXEvent<PagedResources<E>>> onReadCollection;
	private EventHandler<RepositoryFXEvent<PagedResources<E>>> onReadTemplates;
	/**
	 * One error handler shared by every operation, whatever event type failed.
	 */
	private EventHandler<RepositoryFXEvent<?>> onError;

	/**
	 * Keyed by EventType name, not by instance, with each name mapping to its handlers in the
	 * order they were added.
	 */
	private Map<String, List<EventHandler<RepositoryFXEvent<?>>>> eventFilters = new HashMap<>();

	/**
	 * Holds the most recent failure; a later success does not clear it.
	 */
	private final ObjectProperty<Throwable> exception = new SimpleObjectProperty<>();

	private final BooleanProperty running = new SimpleBooleanProperty();
	/** Tasks started and not yet ended; running stays true while any is in flight. */
	private final AtomicInteger tasksRunning = new AtomicInteger();

	private String id;

	public RepositoryFX(String repositoryId, String repoUri,
			Class<E> entityClass, Params params, RestClient client) {
		id = repositoryId;
		repository = new Repository<>(repoUri, entityClass, params, client);
	}

	public String getId() {
		return id;
	}

	/**
	 * The callback runs before any event is sent, so state it updates, such as responseCollection,
	 * is already current when filters, listeners and the handler see the event.
	 */
	protected <T> void executeTask(Task<T> task,
			EventHandler<RepositoryFXEvent<T>> handler, EventType<RepositoryFXEvent<?>> success,
			EventType<RepositoryFXEvent<?>> fail, Callback<T, Void> callback, List<RepositoryFXListener<T>> listeners,
			T source) {
		// Example: two tasks start and the count goes to 2, so running is true; the first ends at
		// 1, still true; the second ends at 0 and running turns false.
		running.set(tasksRunning.incrementAndGet() > 0);
		// Task success and failure handlers run on the JavaFX Application Thread, so this code and
		// everything it calls may update the UI.
		task.setOnSucceeded(workerEvent -> {
			running.set(tasksRunning.decrementAndGet() > 0);
			if (callback != null)
				callback.call(task.getValue());
			RepositoryFXEvent<T> event = new RepositoryFXEvent<T>(success,
					task.getValue(), source);
			// Order of delivery: filters first, walking up the type chain, then listeners, then
			// the handler slot.
			triggerEvents(success, event);
			listeners.stream().forEach(l -> l.onEvent(event));
			if (handler != null)
				handler.handle(event);
		});
		task.setOnFailed(workerEvent -> {
			running.set(tasksRunning.decrementAndGet() > 0);
			if (task.getException() != null)
				this.exceptionProperty().set(task.getException());
			// A failure event carries the exception but no value and no source.
			RepositoryFXEvent<T> event = new RepositoryFXEvent<T>(fail,
					task.getException());
			triggerEvents(fail, event);
			listeners.stream().forEach(l -> l.onEvent(event));
			// On failure the operation's own handler is not called; only onError is.
			if (onError != null)
				onError.handle(event);
			task.getException().printStackTrace();
		});
		// A new non-daemon thread is made for each call, so the JVM does not exit while a request
		// is still running.
		Thread t = new Thread(task);
		t.setDaemon(false);
		t.start();
	}

	@SuppressWarnings("unchecked")
	private <T> void triggerEvents(EventType type, RepositoryFXEvent<T> event) {
		if (eventFilters.get(type.getName()) != null)
			eventFilters.get(type.getName()).stream()
					.forEach(h -> h.handle(event));
		if (type.getSuperType() != null)
			triggerEvents(type.getSuperType(), event);
	}

	/**
	 * Lets outside code send an event through the same filter chain; listeners and handler slots
	 * are not called.
	 */
	public <T> void triggerEvents(RepositoryFXEvent<T> event) {
		triggerEvents(event.getEventType(), event);
	}

	public void insert(E entity) {
		Task<E> task = new Task<E>() {
			@Override
			protected E call() throws Exception {
				return repository.insert(entity);
			}
		};
		// The before listeners run on the caller's thread, before the background thread starts.
		crudListeners.forEach(l -> l.beforeCreate(entity));
		// afterCreate receives the entity returned by the repository, not the one passed in.
		executeTask(task, onSave, RepositoryFXEvent.INSERT_OK, RepositoryFXEvent.INSERT_ERROR, saved -> {
			crudListeners.forEach(l -> l.afterCreate(saved));
			return null;
		}, crudListeners, entity);
	}

	public void update(E resource) {
		Task<E> task = new Task<E>() {
			@Override
			protected E call() throws Exception {
				return repository.update(resource);
			}
		};
		crudListeners.forEach(l -> l.beforeUpdate(resource));
		executeTask(task, onSave, RepositoryFXEvent.UPDATE_OK, RepositoryFXEvent.UPDATE_ERROR, updated -> {
			// afterUpdate is called with no argument, even though the updated entity is available
			// here.
			crudListeners.forEach(l -> l.afterUpdate());
			return null;
		}, crudListeners, resource);
	}

	public void delete(E resource) {
		Task<E> task = new Task<E>() {
			@Override
			protected E call() throws Exception {
				repository.delete(resource);
				// Returns the argument so that afterDelete and the event value receive the entity
				// that was deleted.
				return resource;
			}
		};
		crudListeners.forEach(l -> l.beforeDelete(resource));
		executeTask(task, onDelete, RepositoryFXEvent.DELETE_OK, RepositoryFXEvent.DELETE_ERROR, deleted -> {
			crudListeners.forEach(l -> l.afterDelete(deleted));
			return null;
		}, crudListeners, resource);
	}

	public void readOne(Link link) {
		Task<E> task = new Task<E>() {
			@Override
			protected E call() throws Exception {
				return repository.getSingle(link);
			}
		};
		// No callback and no source; the result reaches crudListeners and onReadOne only.
		executeTask(task, onReadOne, RepositoryFXEvent.READ_ONE_OK, RepositoryFXEvent.READ_ONE_ERROR, null,
				crudListeners, null);
	}

	public void readTemplate(Params params) {
		Task<E> task = new Task<E>() {
			@Override
			protected E call() throws Exception {
				// The new link is looked up on the background thread; if it is missing, the
				// exception sends this call down the READ_TEMPLATE_ERROR path to onError.
				Link l = repository.getLink("new");
				if (l != null) {
					return repository.getSingle(l, params);
				} else {
					throw new OperationNotSupportedException("No template provider link");
				}
			}
		};
		executeTask(task, onReadTemplate, RepositoryFXEvent.READ_TEMPLATE_OK, RepositoryFXEvent.READ_TEMPLATE_ERROR,
				null, crudListeners, null);
	}

	/**
	 * Same as readTemplate with null params.
	 */
	public void readTemplate() {
		readTemplate(null);
	}

	/**
	 * Follows a link by relation name; followLink with a Link object below loads that exact URI.
	 */
	public void followLink(String rel) {
		Task<PagedResources<E>> task = new Task<PagedResources<E>>() {
			@Override
			protected PagedResources<E> call() throws Exception {
				return repository.followLink(rel);
			}
		};
		Callback<PagedResources<E>, Void> callback = new Callback<PagedResources<E>, Void>() {
			@Override
			public Void call(PagedResources<E> collection) {
				// A null response leaves the previous page in responseCollection, but the success
				// event still fires with a null value.
				if (collection != null)
					responseCollection.update(collection);
				return null;
			}
		};
		executeTask(task, onReadCollection, RepositoryFXEvent.READ_MANY_OK,
				RepositoryFXEvent.READ_MANY_ERROR, callback, searchListeners, null);
	}

	public void followLink(Link link) {
		Task<PagedResources<E>> task = new Task<PagedResources<E>>() {
			@Override
			protected PagedResources<E> call() throws Exception {
				return repository.getCollection(link);
			}
		};
		Callback<PagedResources<E>, Void> callback = new Callback<PagedResources<E>, Void>() {
			@Override
			public Void call(PagedResources<E> collection) {
				if (collection != null)
					responseCollection.update(collection);
				return null;
			}
		};
		executeTask(task, onReadCollection, RepositoryFXEvent.READ_MANY_OK,
				RepositoryFXEvent.READ_MANY_ERROR, callback, searchListeners, null);
	}

	public void readAll() {
		Task<PagedResources<E>> task = new Task<PagedResources<E>>() {
			@Override
			protected PagedResources<E> call() throws Exception {
				// Loads the collection through the repository's self link.
				return repository.followLink("self");
			}
		};
		Callback<PagedResources<E>, Void> callback = new Callback<PagedResources<E>, Void>() {
			@Override
			public Void call(PagedResources<E> collection) {
				if (collection != null)
					responseCollection.update(collection);
				return null;
			}
		};
		executeTask(task, onReadCollection, RepositoryFXEvent.READ_MANY_OK, RepositoryFXEvent.READ_MANY_ERROR,
				callback, searchListeners, null);
	}

	public void search(RepositorySearch search) {
		// A null search returns at once: no task starts, running does not change and no event
		// fires.
		if (search == null)
			return;
		Task<PagedResources<E>> task = new Task<PagedResources<E>>() {
			@Override
			protected PagedResources<E> call() throws Exception {
				return repository.search(search);
			}
		};
		Callback<PagedResources<E>, Void> callback = new Callback<PagedResources<E>, Void>() {
			@Override
			public Void call(PagedResources<E> collection) {
				if (collection != null)
					responseCollection.update(collection);
				return null;
			}
		};
		executeTask(task, onReadCollection, RepositoryFXEvent.READ_MANY_OK,
				RepositoryFXEvent.READ_MANY_ERROR, callback, searchListeners, null);
	}

	public void readTemplates(String relativePath) {
		Task<PagedResources<E>> task = new Task<PagedResources<E>>() {
			@Override
			protected PagedResources<E> call() throws Exception {
				return repository.getCollection(relativePath);
			}
		};
		// Template results are not stored in responseCollection; they reach only searchListeners
		// and onReadTemplates.
		executeTask(task, onReadTemplates, RepositoryFXEvent.READ_TEMPLATES_OK,
				RepositoryFXEvent.READ_TEMPLATES_ERROR, null, searchListeners, null);
	}

	public final ObjectProperty<Throwable> exceptionProperty() {
		return this.exception;
	}

	public final BooleanProperty runningProperty() {
		return this.running;
	}

	public void setOnSave(EventHandler<RepositoryFXEvent<E>> onSaveEventHandler) {
		onSave = onSaveEventHandler;
	}

	public void setOnDelete(EventHandler<RepositoryFXEvent<E>> onDeleteEventHandler) {
		onDelete = onDeleteEventHandler;
	}

	public void setOnReadOne(EventHandler<RepositoryFXEvent<E>> onReadEventHandler) {
		onReadOne = onReadEventHandler;
	}

	public void setOnReadTemplate(EventHandler<RepositoryFXEvent<E>> onReadTemplateEventHandler) {
		onReadTemplate = onReadTemplateEventHandler;
	}

	public void setOnReadCollection(EventHandler<RepositoryFXEvent<PagedResources<E>>> onReadManyEventHandler) {
		onReadCollection = onReadManyEventHandler;
	}

	public void setOnReadTempaltes(EventHandler<RepositoryFXEvent<PagedResources<E>>> onReadTemplatesEventHandler) {
		onReadTemplates = onReadTemplatesEventHandler;
	}

	public void setOnError(EventHandler<RepositoryFXEvent<?>> onError) {
		this.onError = onError;
	}

	public Link getSearchLink(String rel) {
		return repository.getSearchLink(rel);
	}

	public RepositorySearch getLastSearch() {
		return repository.getLastSearch();
	}

	public Params getStaticParams() {
		return repository.getStaticParams();
	}

	/**
	 * Because filters are keyed by name, a filter on a parent type such as OK also receives every
	 * descendant success, and adding the same handler twice makes it run twice.
	 */
	public void addEventFilter(EventType<RepositoryFXEvent<?>> type,
			EventHandler<RepositoryFXEvent<?>> handler) {
		List<EventHandler<RepositoryFXEvent<?>>> handlers = eventFilters.get(type.getName());
		if (handlers == null) {
			handlers = new ArrayList<>();
			eventFilters.put(type.getName(), handlers);
		}
		handlers.add(handler);
	}

	public void addCrudListener(RepositoryFXListener<E> listener) {
		crudListeners.add(listener);
	}

	public void removeCrudListener(RepositoryFXListener<E> listener) {
		crudListeners.remove(listener);
	}

	public void addSearchListener(RepositoryFXListener<PagedResources<E>> listener) {
		searchListeners.add(listener);
	}

	public void removeSearchListener(RepositoryFXListener<PagedResources<E>> listener) {
		searchListeners.remove(listener);
	}

	/**
	 * Returns this so that several static params can be chained.
	 */
	public RepositoryFX<E> staticParam(String key, Object value) {
		repository.staticParam(key, value);
		return this;
	}

	public void putStaticParams(Params params) {
		repository.putStaticParams(params);
	}

	public PagedResourcesFX<E> getResponseCollection() {
		return responseCollection;
	}

	public boolean isSearchable() {
		return repository.isSearchable();
	}

	/**
	 * False for a repository that is not searchable, even before any search link lookup.
	 */
	public boolean supportsSearch(String rel) {
		if (!isSearchable())
			return false;
		if (repository.getSearchLink(rel) !=  null)
			return true;
		return false;
	}

	public boolean isPaged() {
		return repository.isPaged();
	}

	public boolean containsLink(String rel) {
		if (repository.getLink(rel) != null)
			return true;
		return false;
	}

	public Class<E> getEntityClass() {
		return repository.getEntityClass();
	}

	public Repository<E> getRepository() {
		return repository;
	}
}
