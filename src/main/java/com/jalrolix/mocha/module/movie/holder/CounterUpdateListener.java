package com.jalrolix.mocha.module.movie.holder;



public interface CounterUpdateListener {
}
