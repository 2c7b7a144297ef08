package com.jalrolix.mocha.module.movie.listener;



public interface CategoryDetailEventHandler {
}
