package rs.rensania.datarest.client;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.concurrent.Task;

import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;
import org.springframework.http.HttpHeaders;
import org.springframework.util.Assert;

import rs.rensania.datarest.client.parametrizedType.ResponseType;
import rs.rensania.task.UIAccessor;

/**
 * Base class which gives additional methods for exploring related HATEOAS links and collections
 *
 */
@XmlRootElement
public class ResourceEntity extends ResourceSupport {

	private static final Logger logger = LoggerFactory.getLogger(ResourceEntity.class);
	/**
	 * Shared by all entities for association updates, whose body is a single URI
	 * ("text/uri-list").
	 */
	private static final HttpHeaders headers = new HttpHeaders();

	static {
		headers.add("Content-type", "text/uri-list");
	}

	/**
	 * Execute operations asynchronously
	 */
	public static class Response<T> {

		Supplier<T> supplier;
		private UIAccessor uiAccessor;

		public Response(Supplier<T> supplier) {
			this.supplier = supplier;
		}

		/**
		 * Runs the supplier on a new non-daemon thread, which keeps the JVM alive until it ends.
		 * The JavaFX Task invokes its callbacks on the FX application thread. The UI is locked
		 * before start and unlocked on either outcome. On failure the consumer is never called;
		 * the task's exception is logged.
		 */
		public void get(Consumer<T> object) {

			// create a task of the given supplier
			Task<T> task = new Task<T>() {
				protected T call() throws Exception {
					return supplier.get();
				}
			};

			// invoke callback after operation succeeds
			task.setOnSucceeded(e -> {
				if (uiAccessor != null) {
					uiAccessor.unlockUI();
				}
				object.accept(task.getValue());
			});

			// log on error
			task.setOnFailed(e -> {
				if (uiAccessor != null) {
					uiAccessor.unlockUI();
				}
				logger.error("Can't execute GET task", task.getException());
			});

			// create and start the thread
			Thread t = new Thread(task);
			t.setDaemon(false);
			if (uiAccessor != null) {
				uiAccessor.lockUI();
			}
			t.start();
		}

		public Response<T> uiAccessor(UIAccessor accessor) {
			this.uiAccessor = accessor;
			return this;
		}
	}

	/**
	 * Excludes empty links from JSON serialization
	 */
	@Override
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	public List<Link> getLinks() {
		return super.getLinks();
	}

	/**
	 * Explore related single resource
	 * 
	 * @param rel  link relation name
	 * @param type related entity type
	 * @return related entity
	 */
	@JsonIgnore
	public <E extends ResourceEntity> E getRelatedEntity(String rel, Class<E> type) {
		// Relies on the global RestClient instance. A missing link for rel passes null on.
		return RestClient.instance().getSingle(this.getLink(rel), type);
	}

	/**
	 * Explores related single resource asynchronously
	 * 
	 * @param rel  link relation name
	 * @param type related entity type
	 * @return callback object
	 */
	@JsonIgnore
	public <E extends ResourceEntity> Response<E> relatedEntity(String rel, Class<E> type) {
		return new Response<E>(() -> getRelatedEntity(rel, type));
	}

	/**
	 * Explore related resource collection
	 * 
	 * @param relation link relation name
	 * @param entityClass related entity class
	 * @return related entities
	 */
	@JsonIgnore
	public <E extends ResourceEntity> Collection<E> getRelatedEntities(String relation, Class<E> entityClass) {
		return RestClient.instance().getCollection(this.getLink(relation), ResponseType.resources(entityClass)).getContent();
	}

	/**
	 * Explore related resource collection
	 * 
	 * @param relation link relation name
	 * @param entityClass related entity class
	 * @return related resources with HAL links
	 */
	@JsonIgnore
	public <E extends ResourceEntity> Resources<E> getRelatedResources(String relation, Class<E> entityClass) {
		return RestClient.instance().getResources(this.getLink(relation), entityClass);
	}

	/**
	 * Explores related resource collection asynchronously
	 * 
	 * @param relation link relation name
	 * @param entityClass related entity class
	 * @return callback object
	 */
	@JsonIgnore
	public <E extends ResourceEntity> Response<Collection<E>> relatedEntities(String relation, Class<E> entityClass) {
		return new Response<Collection<E>>(() -> getRelatedEntities(relation, entityClass));
	}

	/**
	 * Explores related resource collection asynchronously
	 * 
	 * @param rel link relation name
	 * @param entityClass related entity class
	 * @return callback object
	 */
	@JsonIgnore
	public <E extends ResourceEntity> Response<Resources<E>> relatedResources(String rel, Class<E> entityClass) {
		return new Response<>(() -> this.getRelatedResources(rel, entityClass));
	}

	/**
	 * <p>Sets link to the provided related entity.</p>
	 * 
	 * <p>If there is no link on this entity with the given relation name, and the given 
	 * relation name is equal to one of the <i>String</i> fields on this entity, it sets 
	 * the field's value to be the <i>href</i> value of the related entity's self 
	 * link.</p>
	 * 
	 * @param rel relation name
	 * @param entity related entity
	 */
	@JsonIgnore
	public <E extends ResourceEntity> void setRelatedEntity(String rel, E entity) {
		validateArgs(rel, entity);

		// With a link, the change goes to the server at once. Otherwise only the local field
		// changes and nothing is sent.
		if (this.getLink(rel) != null) {
			setRelatedEntityInstant(rel, entity);
		}
		// if there is no link with provided [rel], but there is a field with this name
		else {
			try {
				// getField finds only public fields, inherited ones included. A missing field or a
				// failed type check throws IllegalArgumentException, as in addRelatedEntity.
				Field field = this.getClass().getField(rel);

				// Assert.isTrue throws IllegalArgumentException to the caller.
				Assert.isTrue(String.class.equals(field.getType()), 
						String.format("Field '%s' must be of type String in order to set the related entity. Class: %s", rel, this.getClass().getName()));

				field.setAccessible(true);

				// set field's value to be the related entity's href 
				field.set(this, entity.getLink("self").getHref());

				field.setAccessible(false);
			} catch (NoSuchFieldException | IllegalAccessException e) {
				throw new IllegalArgumentException(String.format("Can't set related entity. Field '%s' could not be set. Class: %s", rel, this.getClass().getName()), e);
			}
		}
	}

	/**
	 * Instantly set the related entity to the server
	 */
	@JsonIgnore
	private <E extends ResourceEntity> void setRelatedEntityInstant(String rel, E entity) {
		// PUT with a uri-list body replaces the association with the entity's self href. getId()
		// returns that self link, checked by validateArgs.
		RestClient.instance().getHttpClient().put(this.getLink(rel).getHref(), entity.getId().getHref(), String.class, headers);
	}

	/**
	 * <p>Adds link to the provided related entity.</p>
	 * 
	 * <p>If there is no link on this entity with the given relation name, and the given 
	 * relation name is equal to one of the <i>Collection&ltString&gt</i> fields on this entity, it adds 
	 * the related entitiy's self link <i>href</i> as a value to that field collection.</p>
	 * 
	 * @param rel relation name
	 * @param entity related entity
	 */
	@JsonIgnore
	public <E extends ResourceEntity> void addRelatedEntity(String rel, E entity) {

		validateArgs(rel, entity);

		if (this.getLink(rel) != null) {
			addRelatedEntityInstant(rel, entity);
		}
		// if there is no link with provided [rel], but there is a field with this name
		else {
			try {

				Field field = this.getClass().getField(rel);

				// we want to ensure that field's generic type is Collection<String>
				// this is represented by an interface Type (in this case - ParametrizedType)
				// ParametrizedType exposes its actual type arguments
				Assert.isTrue(Collection.class.isAssignableFrom(field.getType()) && ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] == String.class, 
						String.format("Field '%s' must be a collection of strings in order to add the related entity. Class: %s", rel, this.getClass().getName()));

				field.setAccessible(true);

				Collection<String> collection = (Collection<String>) field.get(this);

				// if the collection is not set - instantiate it, as a set for a Set field
				if (collection == null) {
					collection = Set.class.isAssignableFrom(field.getType()) ? new LinkedHashSet<>() : new ArrayList<>();
					field.set(this, collection);
				}

				// add related entity's self link to the field
				collection.add(entity.getId().getHref());

				field.setAccessible(false);

			} catch (NoSuchFieldException e) { // if an accessible field was not found, throw an exception
				// A missing field propagates as IllegalArgumentException, and so do all other failures.
				throw new IllegalArgumentException(String.format("Can't set related entity. Field '%s' could not be found. Class: %s", rel, this.getClass().getName()));

			} catch (IllegalAccessException | ClassCastException e) {
				throw new IllegalArgumentException(String.format("Can't add related entity. Field '%s' could not be set. Class: %s", rel, this.getClass().getName()), e);
			}
		}

	}

	private <E extends ResourceEntity> void addRelatedEntityInstant(String rel, E entity) {
		// POST adds to the association instead of replacing it as PUT does.
		RestClient.instance().getHttpClient().post(this.getLink(rel).getHref(), entity.getId().getHref(), String.class, headers);
	}

	/**
	 * Throws IllegalArgumentException if rel is null or empty, entity is null, or entity has no
	 * self link.
	 */
	private <E extends ResourceEntity> void validateArgs(String rel, E entity) {
		Assert.hasLength(rel, "Rel value must not be empty");
		Assert.notNull(entity, "Provided entity must not be null");
		Assert.notNull(entity.getLink("self"), "Provided entity does not contain the self link");
	}

}
