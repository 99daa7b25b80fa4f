package rs.rensania.fxml;

import javafx.scene.Node;

/**
 * The loaded view and its controller, the result of an FXMLTask.
 */
public class FXMLValuePair<V extends Node, C> {

    private final V view;
    private final C controller;

    public FXMLValuePair(V view, C controller) {
        this.view = view;
        this.controller = controller;
    }

    public V getView() {
        return view;
    }

    public C getController() {
        return controller;
    }
}
