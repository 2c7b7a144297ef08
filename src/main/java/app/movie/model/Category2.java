package app.movie.model;

public class Category2 implements java.io.Serializable {
}
