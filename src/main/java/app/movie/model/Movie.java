/*
 * Holds one film as Gson reads it from the movie API's JSON, mostly as text, with current_film as
 * an int and score as an unannotated double. getVideo adapts a film to the video tab's Video
 * model. It marks the video as a movie and links it to its group when it has one, so menus and the
 * player built for videos can take films. LastViewed.convertToMovie builds the other direction,
 * from a watch record into a Movie.
 */
package app.movie.model;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.model.tab_video.FilmGroup;
import com.jalrolix.mocha.model.tab_video.Video;

import java.io.Serializable;

/**
 * A film of the Keeng movies service (MovieApi), as its API returns it (Gson).
 */
public class Movie implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("image_path")
    private String imagePath;
    @SerializedName("poster_path")
    private String posterPath;
    @SerializedName("link_wap")
    private String linkWap;
    @SerializedName("share_link")
    private String shareLink;
    @SerializedName("duration")
    private String duration;
    @SerializedName("id_group")
    private String idGroup;
    /**
     * An int, so a JSON value Gson cannot read as a number fails the whole parse; LastViewed
     * parses its text form before setting it.
     */
    @SerializedName("current_film")
    private int currentFilm;
    /**
     * Kept as text exactly as sent; nothing in this class interprets these flags.
     */
    @SerializedName("is_narrative")
    private String isNarrative;
    @SerializedName("is_subtitle")
    private String isSubtitle;
    @SerializedName("total")
    private String total;
    @SerializedName("type_film")
    private String typeFilm;
    /**
     * No annotation, so Gson maps it from a key named score when present; otherwise it stays 0.0.
     */
    private double score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getLinkWap() {
        return linkWap;
    }

    public void setLinkWap(String linkWap) {
        this.linkWap = linkWap;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(String idGroup) {
        this.idGroup = idGroup;
    }

    public int getCurrentFilm() {
        return currentFilm;
    }

    public void setCurrentFilm(int currentFilm) {
        this.currentFilm = currentFilm;
    }

    public String getIsNarrative() {
        return isNarrative;
    }

    public void setIsNarrative(String isNarrative) {
        this.isNarrative = isNarrative;
    }

    public String getIsSubtitle() {
        return isSubtitle;
    }

    public void setIsSubtitle(String isSubtitle) {
        this.isSubtitle = isSubtitle;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTypeFilm() {
        return typeFilm;
    }

    public void setTypeFilm(String typeFilm) {
        this.typeFilm = typeFilm;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * The film as a video of the video tab, for its menus and player.
     */
    public static Video getVideo(Movie movie) {
        // The movie argument must not be null. Only id, title, description, image path, link and
        // group carry over; poster, share link, duration, current part, the flags, total, type and
        // score are not copied.
        Video video = new Video();
        video.setId(movie.getId());
        video.setTitle(movie.getName());
        video.setDescription(movie.getDescription());
        video.setImagePath(movie.getImagePath());
        // link_wap, not share_link, becomes the video's link.
        video.setLink(movie.getLinkWap());
        // Marks the Video as coming from a film, so code reading it can tell films from ordinary
        // videos.
        video.setMovie(true);
        // A null or empty id_group leaves the video without a film group. E.g. "" gives none,
        // while "12" gives a group whose only set value is the id 12.
        if (movie.getIdGroup() != null && !movie.getIdGroup().isEmpty()) {
            FilmGroup group = new FilmGroup();
            group.setGroupId(movie.getIdGroup());
            video.setFilmGroup(group);
        }
        return video;
    }
}
