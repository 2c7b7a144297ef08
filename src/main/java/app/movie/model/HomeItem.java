package app.movie.model;

public class HomeItem implements java.io.Serializable {
}
