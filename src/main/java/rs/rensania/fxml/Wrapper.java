/*
 * Replaces or encloses a view's root node and returns the new root.
 */
package rs.rensania.fxml;

import javafx.scene.Node;

public interface Wrapper<T extends Node> {
    
    T wrap(Node node);
}
