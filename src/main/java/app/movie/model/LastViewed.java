package app.movie.model;

public class LastViewed implements java.io.Serializable {
}
