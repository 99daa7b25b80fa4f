package example;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.fx.PagedResourcesFX;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.LocaleContext;
import rs.rensania.fxml.annotation.FXMLView;

/**
 * Lists the books of the backend, adds, deletes and finds them by title.
 */
@FXMLView("books.fxml")
public class BooksController extends FXMLController {

	@Autowired
	private RepositoryFXContext repositories;
	@Autowired
	private LocaleContext locale;

	@FXML
	private ListView<Book> books;
	@FXML
	private Label count;
	@FXML
	private TextField title;
	@FXML
	private TextField search;

	private RepositoryFX<Book> repository;

	@Override
	public void postLoad() {
		doAsync(() -> repositories.<Book>getRepositoryFX("books")).whenDone(repo -> {
			repository = repo;
			PagedResourcesFX<Book> page = repository.getResponseCollection();
			books.setItems(page.responseListProperty().get());
			count.textProperty().bind(Bindings.createStringBinding(() -> locale.getMessage("books.count", page.getTotalElements()),
					page.totalElementsProperty()));
			// the list follows inserts and deletes; reading again brings the total
			repository.setOnSave(e -> search());
			repository.setOnDelete(e -> search());
			repository.readAll();
		});
	}

	@FXML
	private void add() {
		if (!title.getText().isBlank()) {
			repository.insert(new Book(title.getText().trim()));
			title.clear();
		}
	}

	@FXML
	private void delete() {
		Book selected = books.getSelectionModel().getSelectedItem();
		if (selected != null) {
			repository.delete(selected);
		}
	}

	/** Finds the books of the title in the search field, or reads them all when it is empty. */
	@FXML
	private void search() {
		if (search.getText().isBlank()) {
			repository.readAll();
		} else {
			repository.search(RepositorySearch.builder().withRel("findByTitle").withParam("title", search.getText().trim()).build());
		}
	}
}
