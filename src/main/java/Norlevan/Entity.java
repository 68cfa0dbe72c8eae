package Norlevan;

/**
 * Something on the board that can be switched on and off.
 */
public class Entity {

    public boolean active = true;

    public void setActive(boolean active) {
        this.active = active;
    }
}
