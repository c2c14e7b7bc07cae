/*
 * Holds a named, colored array of creatures (stored as passed, not copied) with a running elapsed
 * time that addElapsed grows and returns.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.graphics.Color;

import mm.adventuro.entities.Creatura;

public class CreatureGroup {

    private String name;
    private float elapsed;
    private Color color;
    private Creatura[] creatures;

    public CreatureGroup(String name, float elapsed, Color color, Creatura[] creatures) {
        this.name = name;
        this.elapsed = elapsed;
        this.color = color;
        this.creatures = creatures;
    }

    /**
     * Adds the delta to the running total and returns the new total, e.g. 1.5 plus 0.25 gives
     * 1.75.
     */
    public float addElapsed(float elapsed) {
        this.elapsed += elapsed;
        return this.elapsed;
    }

    public Creatura[] getCreatures() {
        return creatures;
    }

    public String getName () {
        return name;
    }

    public Color getColor () {
        return color;
    }
}
