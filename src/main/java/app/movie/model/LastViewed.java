/*
 * Records a film the user watched, as Gson reads it from snake_case keys; watchedTime and
 * totalTime are numbers and everything else is text. convertToMovie turns an entry into a Movie so
 * the film can be handled like any other. Only the fields the two types share are copied. The
 * playback ones (time_seek, id_part, throughput, total_time_play, watchedTime, totalTime) stay
 * behind.
 */
package app.movie.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A film the user watched: where they stopped and how long it runs.
 */
public class LastViewed implements Serializable {
    /**
     * Kept as text here although Movie stores it as an int; convertToMovie parses it.
     */
    @SerializedName("current_film")
    private String currentFilm;
    @SerializedName("id_film")
    private String idFilm;
    @SerializedName("id_group")
    private String idGroup;
    @SerializedName("id_part")
    private String idPart;
    @SerializedName("image_path")
    private String imagePath;
    @SerializedName("poster_path")
    private String posterPath;
    @SerializedName("name")
    private String name;
    /**
     * Seek position and duration arrive as text and are not parsed anywhere in this class.
     */
    @SerializedName("time_seek")
    private String timeSeek;
    @SerializedName("duration")
    private String duration;
    @SerializedName("type_film")
    private String typeFilm;
    @SerializedName("total")
    private String total;
    @SerializedName("link_wap")
    private String linkWap;
    @SerializedName("share_link")
    private String shareLink;
    @SerializedName("throughput")
    private String throughput;
    @SerializedName("total_time_play")
    private String totalTimePlay;
    /**
     * Unlike the other keys these are camelCase and read as longs; a missing key leaves 0.
     */
    @SerializedName("watchedTime")
    private long watchedTime;
    @SerializedName("totalTime")
    private long totalTime;

    /**
     * Getter only: the share link is filled by Gson and has no setter here.
     */
    public String getShareLink() {
        return shareLink;
    }

    public String getCurrentFilm() {
        return currentFilm;
    }

    public void setCurrentFilm(String currentFilm) {
        this.currentFilm = currentFilm;
    }

    public String getIdFilm() {
        return idFilm;
    }

    public void setIdFilm(String idFilm) {
        this.idFilm = idFilm;
    }

    public String getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(String idGroup) {
        this.idGroup = idGroup;
    }

    public String getIdPart() {
        return idPart;
    }

    public void setIdPart(String idPart) {
        this.idPart = idPart;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeSeek() {
        return timeSeek;
    }

    public void setTimeSeek(String timeSeek) {
        this.timeSeek = timeSeek;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTypeFilm() {
        return typeFilm;
    }

    public void setTypeFilm(String typeFilm) {
        this.typeFilm = typeFilm;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getLinkWap() {
        return linkWap;
    }

    public void setLinkWap(String linkWap) {
        this.linkWap = linkWap;
    }

    public String getThroughput() {
        return throughput;
    }

    public void setThroughput(String throughput) {
        this.throughput = throughput;
    }

    public String getTotalTimePlay() {
        return totalTimePlay;
    }

    public void setTotalTimePlay(String totalTimePlay) {
        this.totalTimePlay = totalTimePlay;
    }

    public long getWatchedTime() {
        return watchedTime;
    }

    public void setWatchedTime(long watchedTime) {
        this.watchedTime = watchedTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * The film this entry is about.
     */
    public static Movie convertToMovie(LastViewed lastViewed) {
        // Builds a new Movie on each call, so lastViewed must not be null. Description, narrative,
        // subtitle and score are never set and keep their defaults.
        Movie movie = new Movie();
        movie.setId(lastViewed.getIdFilm());
        movie.setName(lastViewed.getName());
        movie.setImagePath(lastViewed.getImagePath());
        movie.setPosterPath(lastViewed.getPosterPath());
        movie.setLinkWap(lastViewed.getLinkWap());
        movie.setShareLink(lastViewed.getShareLink());
        // Duration is copied as text, unchanged; watchedTime and totalTime are not used for it.
        movie.setDuration(lastViewed.getDuration());
        movie.setIdGroup(lastViewed.getIdGroup());
        movie.setTypeFilm(lastViewed.getTypeFilm());
        movie.setTotal(lastViewed.getTotal());
        // current_film is text here and an int in Movie: "3" gives 3, while null, "" or "3a" throw
        // NumberFormatException, which is swallowed so currentFilm stays 0.
        try {
            movie.setCurrentFilm(Integer.parseInt(lastViewed.getCurrentFilm()));
        } catch (NumberFormatException ignored) {
        }
        return movie;
    }
}
