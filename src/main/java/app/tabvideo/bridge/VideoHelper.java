package app.tabvideo.bridge;



public class VideoHelper {
}
