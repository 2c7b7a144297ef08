package com.jalrolix.mocha.module.movie.model;

import java.io.Serializable;

public class MovieItem implements Serializable {
}
