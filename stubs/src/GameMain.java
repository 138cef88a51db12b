package src;

/**
 * Stand-in for the outside ad service that SaveTask runs between levels. It shows no ad, so tick
 * does nothing.
 */
public final class GameMain {
    public static final GameMain instance = new GameMain();

    public final void tick() {
    }
}
