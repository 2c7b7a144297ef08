package app.core.base.feature.game.event;

/**
 * Posted on EventBus when the lucky wheel grants turns (the count granted).
 */
public class TurnEvent {
    private final int turn;

    public TurnEvent(int turn) {
        this.turn = turn;
    }

    public int getTurn() {
        return turn;
    }
}
