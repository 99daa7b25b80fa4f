package rs.rensania.fxml;

/**
 * Callback invoked on the controller after its view has been loaded.
 */
public interface PostLoad {
    
    void postLoad();
}
