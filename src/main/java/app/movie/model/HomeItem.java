package app.movie.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A box of the movies home page (MovieApi.getHome): its title and films.
 */
public class HomeItem implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("listFilm")
    private ArrayList<Movie> listFilm;

    public String getName() {
        return name;
    }

    public ArrayList<Movie> getListFilm() {
        return listFilm;
    }
}
