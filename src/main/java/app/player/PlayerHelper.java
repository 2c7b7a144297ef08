package app.player;



public class PlayerHelper {
}
