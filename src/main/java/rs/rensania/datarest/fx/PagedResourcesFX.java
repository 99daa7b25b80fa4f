/*
 * Holds one page of a paged REST response as JavaFX properties that views can bind to. update is
 * the only method here that fills it: it stores the raw PagedResources, copies its content into
 * two observable lists, sets the next and previous flags from the response links, and copies the
 * totals from the page metadata. The link getters read the stored response, so they need an
 * earlier update call.
 */
package rs.rensania.datarest.fx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;
import org.springframework.hateoas.PagedResources.PageMetadata;

import rs.rensania.datarest.client.ResourceEntity;

public class PagedResourcesFX<E extends ResourceEntity> {

	private ObjectProperty<PageMetadata> pageMetaData = new SimpleObjectProperty<>();

	/**
	 * Content of the current page; setAll in update replaces the whole list in one change.
	 */
	private ListProperty<E> resultList = new SimpleListProperty<>(
			FXCollections.observableArrayList());

	/**
	 * update clears and refills the list held here instead of setting a new one, so listeners on
	 * the property itself do not fire on update; only observers of the list see the change.
	 */
	private ObjectProperty<ObservableList<E>> responseList = new SimpleObjectProperty<>(
			FXCollections.observableArrayList());

	/**
	 * Page size kept as text with a default of 50; update never changes it.
	 */
	private StringProperty pageSize = new SimpleStringProperty("50");

	private BooleanProperty hasNextPage = new SimpleBooleanProperty(false);

	private BooleanProperty hasPreviousPage = new SimpleBooleanProperty(false);

	private LongProperty totalElements = new SimpleLongProperty();

	private LongProperty totalPages = new SimpleLongProperty();

	/**
	 * Raw response from the last update; null until update is first called.
	 */
	private PagedResources<E> resources;

	public PagedResourcesFX() {
	}

	public void update(PagedResources<E> pagedResources) {
		resources = pagedResources;
		// getContent is copied, not bound, so later changes to the response do not reach the list.
		resultList.setAll(pagedResources.getContent());
		responseList.get().clear();
		responseList.get().addAll(pagedResources.getContent());
		// The flags depend only on whether the response has links named next and prev, not on the
		// metadata.
		hasNextPage.set(pagedResources.hasLink("next"));
		hasPreviousPage.set(pagedResources.hasLink("prev"));
		// A response without metadata leaves pageMetaData and the totals as they were, either from
		// the previous page or at their initial null and zero.
		if (pagedResources.getMetadata() != null) {
			pageMetaData.set(pagedResources.getMetadata());
			totalElements.set(pagedResources.getMetadata().getTotalElements());
			totalPages.set(pagedResources.getMetadata().getTotalPages());
		}
	}

	public final ObjectProperty<PageMetadata> pageMetaDataProperty() {
		return this.pageMetaData;
	}

	public final PageMetadata getPageMetaData() {
		return this.pageMetaDataProperty().get();
	}

	public final void setPageMetaData(final PageMetadata pageMetaData) {
		this.pageMetaDataProperty().set(pageMetaData);
	}

	public final ListProperty<E> resultListProperty() {
		return this.resultList;
	}

	public final ObjectProperty<ObservableList<E>> responseListProperty() {
		return this.responseList;
	}

	public final StringProperty pageSizeProperty() {
		return this.pageSize;
	}

	public final String getPageSize() {
		return this.pageSizeProperty().get();
	}

	public final void setPageSize(final String pageSize) {
		this.pageSizeProperty().set(pageSize);
	}

	public final BooleanProperty hasNextPageProperty() {
		return this.hasNextPage;
	}

	public final boolean hasNextPage() {
		return this.hasNextPageProperty().get();
	}

	/**
	 * Reads the stored response, so update must have run first; check hasNextPage before relying
	 * on the result.
	 */
	public final Link getLinkToNextPage() {
		return resources.getLink("next");
	}

	public final BooleanProperty hasPreviousPageProperty() {
		return this.hasPreviousPage;
	}

	public final boolean hasPreviousPage() {
		return this.hasPreviousPageProperty().get();
	}

	/**
	 * Same precondition as getLinkToNextPage, for the prev link.
	 */
	public final Link getLinkToPrevPage() {
		return resources.getLink("prev");
	}

	/**
	 * Returns the response last passed to update, or null before any update.
	 */
	public PagedResources<E> get() {
		return resources;
	}

	public final LongProperty totalElementsProperty() {
		return this.totalElements;
	}

	public final long getTotalElements() {
		return this.totalElementsProperty().get();
	}

	public final void setTotalElements(final long totalElements) {
		this.totalElementsProperty().set(totalElements);
	}

	public final LongProperty totalPagesProperty() {
		return this.totalPages;
	}

	public final long getTotalPages() {
		return this.totalPagesProperty().get();
	}

	public final void setTotalPages(final long totalPages) {
		this.totalPagesProperty().set(totalPages);
	}

}
