/*
 * Returns the given node unchanged, so wrapping leaves the view as it is.
 */
package rs.rensania.fxml;

import javafx.scene.Node;

/**
 * Noop wrapper
 */
public class WrapperDefault implements Wrapper<Node> {

    @Override
    public Node wrap(Node node) {
        return node;
    }   
}
