/*
 * Pairs a name with an integer point count; both fields stay publicly mutable.
 */
package unnamed;

public final class ScoreEntry
{

    /**
     * Stores both arguments unchecked, so a null name or negative points are kept as given.
     */
    public ScoreEntry(String name, int points)
    {
        this.name = name;
        this.points = points;
    }

    public String name;
    public int points;
}
