package app.movie.model;

public class Movie implements java.io.Serializable {
}
