package com.jalrolix.mocha.module.movie.event;



public class WatchStatus {
}
