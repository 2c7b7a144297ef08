package app.player;



public class VoicePlayer {
}
